package com.dalrario.commons.exception;

/**
 * Unchecked exception for invalid settings and failures that the caller cannot mend.
 */
public class GenericException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what went wrong
	 */
	public GenericException(String message) {
		super(message);
	}

	/**
	 * @param message
	 *            what went wrong
	 * @param cause
	 *            the cause
	 */
	public GenericException(String message, Throwable cause) {
		super(message, cause);
	}
}
