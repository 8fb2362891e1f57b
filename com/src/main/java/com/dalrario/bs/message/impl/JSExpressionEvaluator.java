/*
 * Builds variable maps from a record's alias values plus its message group name, and evaluates
 * JavaScript expressions against them with one script engine created on the first evaluation.
 */
package com.dalrario.bs.message.impl;

import com.dalrario.bs.message.api.IExpressionEvaluator;
import com.dalrario.bs.message.dto.MessageGroup;
import com.dalrario.commons.exception.GenericException;

import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;
import javax.script.ScriptException;
import javax.script.SimpleBindings;

/**
 * Evaluates JavaScript expressions (Nashorn, through javax.script).
 */
public class JSExpressionEvaluator implements IExpressionEvaluator {

	private ScriptEngine engine;

	@Override
	public Map<String, Object> createBindings(MessageGroup messageGroup,
			Map<String, Object> aliasValues, String expression) {
		Map<String, Object> bindings = new HashMap<String, Object>(aliasValues);
		bindings.put("messageGroup", messageGroup == null ? null : messageGroup.getName());
		return bindings;
	}

	@Override
	public synchronized String evaluate(String expression, Map<String, Object> bindings) {
		// The engine is made lazily under the instance lock, so concurrent callers share it; when
		// none is found it stays null and every call throws.
		if (engine == null) {
			engine = new ScriptEngineManager().getEngineByName("javascript");
			if (engine == null) {
				throw new GenericException("No JavaScript engine on the classpath");
			}
		}
		try {
			// The bindings serve as this evaluation's engine scope; a null result becomes the text
			// "null".
			return String.valueOf(engine.eval(expression, new SimpleBindings(bindings)));
		} catch (ScriptException e) {
			throw new GenericException("Unable to evaluate '" + expression + "'", e);
		}
	}
}
