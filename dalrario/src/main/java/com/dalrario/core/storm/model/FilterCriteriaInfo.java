package com.dalrario.core.storm.model;

import java.io.Serializable;

/**
 * A filter criterion of a stream: the message type it applies to, its MVEL query (which may
 * hold &lt;regex&gt;field:pattern&lt;/regex&gt; parts) and whether its result is negated.
 */
public class FilterCriteriaInfo implements Serializable {

	private static final long serialVersionUID = -3207369453406237818L;
	private String message;
	private String filterQuery;
	private boolean filterNegate;

	/**
	 * @param message
	 *            the message type (saxMessageType) the criterion applies to
	 * @param filterQuery
	 *            the MVEL query, evaluated against the message's JSON
	 * @param filterNegate
	 *            true to let through the messages the query rejects
	 */
	public FilterCriteriaInfo(String message, String filterQuery, boolean filterNegate) {
		this.message = message;
		this.filterQuery = filterQuery;
		this.filterNegate = filterNegate;
	}

	/**
	 * @return the message type the criterion applies to
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the MVEL query
	 */
	public String getFilterQuery() {
		return filterQuery;
	}

	/**
	 * @param filterQuery
	 *            the MVEL query
	 */
	public void setFilterQuery(String filterQuery) {
		this.filterQuery = filterQuery;
	}

	/**
	 * @return true when the query's result is negated
	 */
	public boolean isFilterNegate() {
		return filterNegate;
	}
}
