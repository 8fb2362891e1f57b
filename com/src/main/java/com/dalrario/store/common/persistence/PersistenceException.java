package com.dalrario.store.common.persistence;

/**
 * Thrown when records cannot be persisted.
 */
public class PersistenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what went wrong
	 */
	public PersistenceException(String message) {
		super(message);
	}

	/**
	 * @param message
	 *            what went wrong
	 * @param cause
	 *            the cause
	 */
	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}

	/**
	 * @param cause
	 *            the cause
	 */
	public PersistenceException(Throwable cause) {
		super(cause);
	}
}
