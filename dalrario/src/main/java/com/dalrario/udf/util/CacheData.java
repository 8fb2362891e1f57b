package com.dalrario.udf.util;

import net.minidev.json.JSONObject;

/**
 * What a cache's loader evaluates for a key: an expression and its variables.
 */
public class CacheData {

	private final String expression;
	private final JSONObject vars;

	/**
	 * @param expression
	 *            the MVEL expression
	 * @param vars
	 *            its variables
	 */
	public CacheData(String expression, JSONObject vars) {
		this.expression = expression;
		this.vars = vars;
	}

	/**
	 * @return the MVEL expression
	 */
	public String getExpression() {
		return expression;
	}

	/**
	 * @return its variables
	 */
	public JSONObject getVars() {
		return vars;
	}
}
