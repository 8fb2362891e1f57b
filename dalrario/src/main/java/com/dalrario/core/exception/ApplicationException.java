package com.dalrario.core.exception;

import net.minidev.json.JSONObject;

/**
 * Checked exception of a failed step in processing a message. It names the class where the
 * failure happened and may carry the message data, which the error stream publishes.
 */
public class ApplicationException extends Exception {

	private static final long serialVersionUID = 1L;

	private final String className;
	private final JSONObject jsonData;

	/**
	 * @param className
	 *            the class where the failure happened
	 * @param message
	 *            what went wrong
	 */
	public ApplicationException(String className, String message) {
		this(className, message, null, null);
	}

	/**
	 * @param className
	 *            the class where the failure happened
	 * @param message
	 *            what went wrong
	 * @param cause
	 *            the cause
	 */
	public ApplicationException(String className, String message, Throwable cause) {
		this(className, message, cause, null);
	}

	/**
	 * @param className
	 *            the class where the failure happened
	 * @param cause
	 *            the cause, whose message becomes this one's
	 * @param jsonData
	 *            the message data being processed
	 */
	public ApplicationException(String className, Throwable cause, JSONObject jsonData) {
		this(className, null == cause ? null : cause.getMessage(), cause, jsonData);
	}

	/**
	 * @param className
	 *            the class where the failure happened
	 * @param message
	 *            what went wrong
	 * @param cause
	 *            the cause
	 * @param jsonData
	 *            the message data being processed
	 */
	public ApplicationException(String className, String message, Throwable cause, JSONObject jsonData) {
		super(message, cause);
		this.className = className;
		this.jsonData = jsonData;
	}

	/**
	 * @return the message data being processed, or null
	 */
	public JSONObject getJsonData() {
		return jsonData;
	}

	/**
	 * Names the class where the failure happened in front of the message, as logs show it.
	 */
	@Override
	public String toString() {
		return getClass().getName() + " in " + className + ": " + getMessage();
	}
}
