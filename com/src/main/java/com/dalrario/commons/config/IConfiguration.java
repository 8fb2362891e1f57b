package com.dalrario.commons.config;

/**
 * Read access to the platform settings.
 */
public interface IConfiguration {

	/**
	 * @param key
	 *            the setting
	 * @return its value, or null when unset
	 */
	String getConfiguration(String key);

	/**
	 * @param key
	 *            the setting
	 * @return true when the setting is "true" in any case
	 */
	boolean getBoolean(String key);
}
