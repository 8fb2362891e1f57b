package com.dalrario.core.exception;

/**
 * Unchecked exception that carries a failure out of a method that may not throw checked ones.
 */
public class ApplicationRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause
	 *            the cause
	 */
	public ApplicationRuntimeException(Throwable cause) {
		super(cause);
	}
}
