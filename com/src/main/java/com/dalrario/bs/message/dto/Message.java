package com.dalrario.bs.message.dto;

import java.util.ArrayList;
import java.util.List;

/**
 * The schema of one message type: its fields, the fields that make its row key and its
 * timestamp field.
 */
public class Message {

	/** The message name. */
	private String messageName;

	/** The group the message belongs to. */
	private MessageGroup messageGroup;

	/** The name of the field holding the record's timestamp. */
	private String timestampColumn;

	/** The SimpleDateFormat pattern of a timestamp that is not in milliseconds. */
	private String timestampFormat;

	/** The fields whose values, joined, make the row key. */
	private List<String> keyColumns = new ArrayList<String>();

	/** The fields of the message. */
	private List<MessageFields> fields = new ArrayList<MessageFields>();

	/**
	 * @return the message name
	 */
	public String getMessageName() {
		return messageName;
	}

	/**
	 * @param messageName
	 *            the message name
	 */
	public void setMessageName(String messageName) {
		this.messageName = messageName;
	}

	/**
	 * @return the group the message belongs to
	 */
	public MessageGroup getMessageGroup() {
		return messageGroup;
	}

	/**
	 * @param messageGroup
	 *            the group the message belongs to
	 */
	public void setMessageGroup(MessageGroup messageGroup) {
		this.messageGroup = messageGroup;
	}

	/**
	 * @return the name of the field holding the record's timestamp
	 */
	public String getTimestampColumn() {
		return timestampColumn;
	}

	/**
	 * @param timestampColumn
	 *            the name of the field holding the record's timestamp
	 */
	public void setTimestampColumn(String timestampColumn) {
		this.timestampColumn = timestampColumn;
	}

	/**
	 * @return the SimpleDateFormat pattern of a timestamp that is not in milliseconds
	 */
	public String getTimestampFormat() {
		return timestampFormat;
	}

	/**
	 * @param timestampFormat
	 *            the SimpleDateFormat pattern of a timestamp that is not in milliseconds
	 */
	public void setTimestampFormat(String timestampFormat) {
		this.timestampFormat = timestampFormat;
	}

	/**
	 * @return the fields whose values, joined, make the row key
	 */
	public List<String> getKeyColumns() {
		return keyColumns;
	}

	/**
	 * @param keyColumns
	 *            the fields whose values, joined, make the row key
	 */
	public void setKeyColumns(List<String> keyColumns) {
		this.keyColumns = keyColumns;
	}

	/**
	 * @return the fields of the message
	 */
	public List<MessageFields> getFields() {
		return fields;
	}

	/**
	 * @param fields
	 *            the fields of the message
	 */
	public void setFields(List<MessageFields> fields) {
		this.fields = fields;
	}

	/**
	 * @return the names of the fields that are persisted: every field of the message, in order
	 */
	public List<String> getColumnsStoredInPersistence() {
		List<String> names = new ArrayList<String>();
		for (MessageFields field : fields) {
			names.add(field.getName());
		}
		return names;
	}

	/**
	 * @param name
	 *            a field name
	 * @return the field of that name, or null
	 */
	public MessageFields getMessageField(String name) {
		for (MessageFields field : fields) {
			if (field.getName().equals(name)) {
				return field;
			}
		}
		return null;
	}
}
