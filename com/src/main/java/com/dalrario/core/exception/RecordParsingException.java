package com.dalrario.core.exception;

/**
 * Thrown when a record cannot be read as its schema requires.
 */
public class RecordParsingException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * @param message
	 *            what went wrong
	 */
	public RecordParsingException(String message) {
		super(message);
	}
}
