package com.dalrario.framework.api.storm.udf;

import java.io.Serializable;
import java.util.Map;

/**
 * A user defined function that MVEL expressions call.
 */
public interface Function extends Serializable {

	/**
	 * Prepares the function from its configuration.
	 * 
	 * @param conf
	 *            the configuration
	 */
	void init(Map<String, Object> conf);

	/**
	 * Runs the function.
	 * 
	 * @param param
	 *            the arguments of the call
	 * @return the result
	 * @throws Exception
	 *             when the function fails
	 */
	Object execute(Object... param) throws Exception;

	/**
	 * Releases what init took.
	 */
	void cleanup();
}
