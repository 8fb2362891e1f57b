package com.dalrario.commons.util;

/**
 * Checks on strings that settings and configuration values need.
 */
public final class StringUtils {

	private StringUtils() {
	}

	/**
	 * @param value
	 *            the string
	 * @return true when the string is null or empty
	 */
	public static boolean isNullOrEmpty(String value) {
		return null == value || value.isEmpty();
	}

	/**
	 * @param value
	 *            the string
	 * @return true when the string has text other than "null", the text that
	 *         {@code String.valueOf} gives for a missing value
	 */
	public static boolean isNotNullString(String value) {
		return !isNullOrEmpty(value) && !"null".equals(value);
	}
}
