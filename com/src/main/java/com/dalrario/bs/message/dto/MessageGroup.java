package com.dalrario.bs.message.dto;

/**
 * The group a message type belongs to. Its name is bound as {@code messageGroup} when the
 * table name expression is evaluated.
 */
public class MessageGroup {

	/** The group name. */
	private String name;

	/**
	 * @return the group name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the group name
	 */
	public void setName(String name) {
		this.name = name;
	}
}
