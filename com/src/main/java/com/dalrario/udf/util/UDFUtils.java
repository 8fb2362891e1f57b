/*
 * Evaluates MVEL expressions and templates against a record's JSON variables, with user defined
 * functions reached through one static chain of variable resolver factories. registerUdfFunc
 * pushes each new definition's layer onto that chain, and evaluateExpresion pushes the record's
 * variables on top for one run. Both lock the class because they change the chain.
 */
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

public class UDFUtils {

	private static final Log LOGGER = LogUtil.getLogger(UDFUtils.class);

	private static final ParserContext EXPR_PARSER_CONTEXT = new ParserContext();

	private static final VariableResolverFactory EXEC_FACTORY = new MapVariableResolverFactory();

	private static final HashSet<String> FUNC_LIST = new HashSet<String>();

	private static Pattern pattern = Pattern.compile("@\\{(.*?)\\}");

	public static synchronized void registerUdfFunc(String funcDef, Object obj, String key) {
		try {
			// Definitions are matched by full text and added before evaluation, so a failing one
			// is logged and not evaluated again.
			if (!FUNC_LIST.contains(funcDef)) {
				FUNC_LIST.add(funcDef);
				VariableResolverFactory functionDefFactory = new MapVariableResolverFactory(new HashMap<String, Object>(), EXEC_FACTORY.getNextFactory());
				functionDefFactory.createVariable("obj" + key, obj);
				functionDefFactory.createVariable("jsondata", new JSONObject());

				MVEL.eval(funcDef, EXPR_PARSER_CONTEXT, functionDefFactory);
				// The new layer is searched first, so a later definition hides an earlier name.
				EXEC_FACTORY.setNextFactory(functionDefFactory);
			}

		} catch (Exception ex) {

			LOGGER.error("Error while registering user defind function.", ex);
		}

	}

	public static synchronized Object evaluateExpresion(String expression, JSONObject vars) {
		try {
			Object result = null;
			// Dollar signs are dropped, then each @{...} fragment whose value is text is wrapped
			// in single quotes so it renders as a literal.
			expression = expression.replace("$", "");
			Matcher matcher = pattern.matcher(expression);
			StringBuffer sb = new StringBuffer();
			while (matcher.find()) {
				Object expVal = TemplateRuntime.eval(matcher.group(), vars);
				if (null != expVal && expVal instanceof String) {
					matcher.appendReplacement(sb, "'" + matcher.group() + "'");
				} else {
					matcher.appendReplacement(sb, matcher.group());
				}
			}
			matcher.appendTail(sb);
			expression = sb.toString();
			// For @{name} with name bob, the template renders 'bob', validateVal re-quotes it as
			// 'bob' and MVEL returns bob.
			result = validateVal(String.valueOf(TemplateRuntime.eval(expression, vars)));

			VariableResolverFactory functionDefFactory = new MapVariableResolverFactory(vars, EXEC_FACTORY.getNextFactory());
			functionDefFactory.createVariable("jsondata", vars);
			EXEC_FACTORY.setNextFactory(functionDefFactory);
			try {
				Serializable exp = MVEL.compileExpression(String.valueOf(result));

				return MVEL.executeExpression(exp, EXEC_FACTORY);
			} finally {
				// Restores the chain head even when compiling or executing throws, so this
				// record's variables do not reach later calls.
				EXEC_FACTORY.setNextFactory(functionDefFactory.getNextFactory());
			}
		} catch (Exception e) {
			LOGGER.error("Error while evaluating mvel Expresion, ", e);
			return null;
		}

	}

	public static Object evalTemplate(String template, Map vars) {
		LOGGER.debug("Inside UDFUtils evalTemplate method.");
		Object result = null;

		try {

			// Only PropertyAccessException is caught and gives null; other failures reach the
			// caller.
			result = TemplateRuntime.eval(template, vars);

		} catch (PropertyAccessException ex) {
			LOGGER.error("Error while executing mvel template, ", ex);
		}

		return result;
	}

	private static String validateVal(String expVal) {
		String val = expVal;
		// Blank text, or text of two characters or fewer, is kept; longer text has its outer
		// characters replaced by single quotes and its inner backslashes and quotes escaped.
		if (null != val && !val.trim().equals("") && val.length() > 2) {
			val = expVal.substring(1, expVal.length() - 1);
			val = val.replace("\\", "\\\\").replace("'", "\\'");
			val = "'" + val + "'";
		}

		return val;
	}
}
