package com.dalrario.bs.message.dto;

/**
 * One field of a message: its name in the record, the alias it is stored under and how it is
 * stored.
 */
public class MessageFields {

	/** The field name in the record. */
	private String name;

	/** The name the field is stored under (the column qualifier). */
	private String aliasName;

	/** How the field is stored. */
	private FieldAlias fieldAlias;

	/**
	 * @return the field name in the record
	 */
	public String getName() {
		return name;
	}

	/**
	 * @param name
	 *            the field name in the record
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @return the name the field is stored under
	 */
	public String getAliasName() {
		return aliasName;
	}

	/**
	 * @param aliasName
	 *            the name the field is stored under
	 */
	public void setAliasName(String aliasName) {
		this.aliasName = aliasName;
	}

	/**
	 * @return how the field is stored
	 */
	public FieldAlias getFieldAlias() {
		return fieldAlias;
	}

	/**
	 * @param fieldAlias
	 *            how the field is stored
	 */
	public void setFieldAlias(FieldAlias fieldAlias) {
		this.fieldAlias = fieldAlias;
	}
}
