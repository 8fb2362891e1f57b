package com.dalrario.udf.util;

import com.dalrario.commons.util.LogUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minidev.json.JSONObject;

import org.apache.commons.logging.Log;
import org.mvel2.MVEL;
import org.mvel2.ParserContext;
import org.mvel2.PropertyAccessException;
import org.mvel2.integration.VariableResolverFactory;
import org.mvel2.integration.impl.MapVariableResolverFactory;
import org.mvel2.templates.TemplateRuntime;

/**
 * UDFUtils class is a utility class for mvel framework.
 */
public class UDFUtils {

	private static final Log LOGGER = LogUtil.getLogger(UDFUtils.class);
	private static final ParserContext EXPR_PARSER_CONTEXT = new ParserContext();
	private static final VariableResolverFactory EXEC_FACTORY = new MapVariableResolverFactory();
	private static final HashSet<String> FUNC_LIST = new HashSet<String>();

	private static Pattern pattern = Pattern.compile("@\\{(.*?)\\}");
	private static final String TEMPLATE_NAME_PREFIX = "SAX";

	/**
	 * Method to register user defined funaction to MVEL.
	 * 
	 * @param functionDefinition
	 * @param obj
	 * @param key
	 */
	public static synchronized void registerUdfFunc(String functionDefinition, Object obj, String key) {
		try {
			// The full definition text is the dedup key, and it is added before evaluation, so a
			// definition that fails to evaluate is not retried.
			if (!FUNC_LIST.contains(functionDefinition)) {
				FUNC_LIST.add(functionDefinition);
				// Each registration adds a layer in front of the chain under EXEC_FACTORY, holding
				// the "obj" target the generated definition calls. MVEL resolves names through
				// this chain.
				VariableResolverFactory functionDefFactory = new MapVariableResolverFactory(new HashMap<String, Object>(), EXEC_FACTORY.getNextFactory());
				functionDefFactory.createVariable("obj" + key, obj);
				functionDefFactory.createVariable("jsondata", new JSONObject());
				MVEL.eval(functionDefinition, EXPR_PARSER_CONTEXT, functionDefFactory);
				EXEC_FACTORY.setNextFactory(functionDefFactory);
			}
		} catch (Exception ex) {
			LOGGER.error("Error while registering user defind function.", ex);
		}
	}

	/**
	 * Method to evaluate expression. Key Do not use variable starting from
	 * number.
	 * 
	 * @param expression
	 * @param vars
	 * @return
	 */
	public static synchronized Object evaluateExpresion(String expression, JSONObject vars) {
		// Synchronized because every call replaces the shared factory chain. Each call prepends a
		// layer holding vars, so its names shadow registered functions, and removes it again.
		try {
			expression = expression.replace("$", "");
			Matcher matcher = pattern.matcher(expression);
			StringBuffer sb = new StringBuffer();
			JSONObject templateValues = new JSONObject();
			// Each @{...} template is evaluated against vars and replaced by a generated name,
			// "SAX" plus the template's position from 0, whose value is then stored in vars. For
			// example, "@{Global.key}=='x'" becomes "SAX0=='x'" with SAX0 set to the template result.
			while (matcher.find()) {
				String templateName = TEMPLATE_NAME_PREFIX + templateValues.size();
				templateValues.put(templateName, TemplateRuntime.eval(matcher.group(), vars));
				matcher.appendReplacement(sb, templateName);
			}
			matcher.appendTail(sb);
			expression = sb.toString();
			vars.putAll(templateValues);
			VariableResolverFactory functionDefFactory = new MapVariableResolverFactory(vars, EXEC_FACTORY.getNextFactory());
			functionDefFactory.createVariable("jsondata", vars);
			EXEC_FACTORY.setNextFactory(functionDefFactory);
			try {
				Serializable exp = MVEL.compileExpression(expression);
				return MVEL.executeExpression(exp, EXEC_FACTORY);
			} finally {
				EXEC_FACTORY.setNextFactory(functionDefFactory.getNextFactory());
			}
		} catch (Exception e) {
			// Any failure is logged and null is returned.
			LOGGER.error("Error while evaluating mvel Expresion, ", e);
		}
		return null;
	}

	/**
	 * This method is used to evaluate template.
	 * 
	 * @param template
	 * @param vars
	 * @return Object
	 */
	public static Object evalTemplate(String template, Map vars) {
		LOGGER.debug("Inside UDFUtils evalTemplate method.");
		Object result = null;
		try {
			// Only PropertyAccessException is caught, and other failures reach the caller.
			result = TemplateRuntime.eval(template, vars);
		} catch (PropertyAccessException ex) {
			LOGGER.error("Error while executing mvel template, ", ex);
		}
		return result;
	}

	/**
	 * Test Mehtod for mvel expressions.
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		JSONObject vars = new JSONObject();
		vars.put("key", "Acquisition");
		vars.put("key1", "<a>MB'S</a><a>MB'S</a><a>MB'Swsfwwsdsdad</a>");
		vars.put("ADS2EDIBUOpen", 2233);
		vars.put("ADS2EDIBUClose", 2211);

		JSONObject vars1 = new JSONObject();
		vars1.put("Global", vars);
		System.out.println(UDFUtils.evaluateExpresion("@{Global.key=='Acquisition'?Global.key1:'hello SA'}", vars1));
	}
}
