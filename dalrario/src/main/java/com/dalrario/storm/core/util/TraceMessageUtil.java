package com.dalrario.storm.core.util;

import com.dalrario.commons.exception.GenericException;
import com.dalrario.core.model.TraceMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Helpers for {@link TraceMessage}s.
 */
public final class TraceMessageUtil {

	private TraceMessageUtil() {
	}

	/**
	 * Deep copy through Java serialization, so a change to the copy leaves the original as it is.
	 * 
	 * @param traceMessage
	 *            the message
	 * @return its copy
	 */
	public static TraceMessage copyMessage(TraceMessage traceMessage) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			out.writeObject(traceMessage);
			out.close();
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
			return (TraceMessage) in.readObject();
		} catch (IOException e) {
			throw new GenericException("Unable to copy the message", e);
		} catch (ClassNotFoundException e) {
			throw new GenericException("Unable to copy the message", e);
		}
	}
}
