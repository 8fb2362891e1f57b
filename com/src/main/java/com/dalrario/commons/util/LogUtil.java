package com.dalrario.commons.util;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Hands out the loggers of the platform.
 */
public final class LogUtil {

	private LogUtil() {
	}

	/**
	 * Returns the logger of the given class.
	 * 
	 * @param clazz
	 *            the class that logs
	 * @return the logger
	 */
	public static Log getLogger(Class<?> clazz) {
		return LogFactory.getLog(clazz);
	}
}
