package com.dalrario.commons.util;

import java.util.Map;

/**
 * One HTTP request for {@link HttpUtils#getResponse(HttpRequestInfo)}: the method, the endpoint URL
 * and the request parameters.
 */
public class HttpRequestInfo {

	private String methodType;
	private String endpoint;
	private Map<String, String> params;

	/**
	 * @return the HTTP method, e.g. POST
	 */
	public String getMethodType() {
		return methodType;
	}

	/**
	 * @param methodType
	 *            the HTTP method, e.g. POST
	 */
	public void setMethodType(String methodType) {
		this.methodType = methodType;
	}

	/**
	 * @return the URL called
	 */
	public String getEndpoint() {
		return endpoint;
	}

	/**
	 * @param endpoint
	 *            the URL called
	 */
	public void setEndpoint(String endpoint) {
		this.endpoint = endpoint;
	}

	/**
	 * @return the request parameters, or null
	 */
	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * @param params
	 *            the request parameters
	 */
	public void setParams(Map<String, String> params) {
		this.params = params;
	}
}
