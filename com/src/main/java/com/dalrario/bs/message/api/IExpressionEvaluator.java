package com.dalrario.bs.message.api;

import com.dalrario.bs.message.dto.MessageGroup;

import java.util.Map;

/**
 * Evaluates an expression over a record's values, e.g. the name of the table a record goes to.
 */
public interface IExpressionEvaluator {

	/**
	 * @param messageGroup
	 *            the group of the record's message
	 * @param aliasValues
	 *            the record's values by alias name
	 * @param expression
	 *            the expression the bindings are for
	 * @return the variables the expression sees: the alias values and the group's name under
	 *         {@code messageGroup}
	 */
	Map<String, Object> createBindings(MessageGroup messageGroup, Map<String, Object> aliasValues,
			String expression);

	/**
	 * @param expression
	 *            the expression
	 * @param bindings
	 *            its variables
	 * @return the result as text
	 */
	String evaluate(String expression, Map<String, Object> bindings);
}
