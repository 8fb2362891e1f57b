package com.dalrario.core.exception;

/**
 * Unchecked exception of a service that cannot be reached (an infrastructure failure, not one of
 * the data).
 */
public class ServiceUnavailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param cause
	 *            the cause
	 */
	public ServiceUnavailableException(Throwable cause) {
		super(cause);
	}
}
