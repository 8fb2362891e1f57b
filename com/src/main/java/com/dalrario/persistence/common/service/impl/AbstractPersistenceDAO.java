package com.dalrario.persistence.common.service.impl;

import com.dalrario.bs.message.dto.Message;
import com.dalrario.bs.metadata.impl.SchemaMetadata;
import com.dalrario.commons.util.AESUtils;
import com.dalrario.core.exception.RecordParsingException;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.codehaus.jackson.map.ObjectMapper;

/**
 * What the persistence DAOs share: the row key, the timestamp in milliseconds and the failed
 * record entries.
 */
public abstract class AbstractPersistenceDAO {

	/** Separator of the key column values in a row key. */
	private static final String KEY_SEPARATOR = "_";

	/** Writes nested values as JSON text. */
	protected ObjectMapper mapper = new ObjectMapper();

	/** Encrypts the fields flagged encrypt. */
	protected AESUtils aesUtils = new AESUtils();

	/**
	 * @param record
	 *            the record
	 * @param message
	 *            its message
	 * @return the values of the message's key columns joined by "_", or null when the message
	 *         has no key columns
	 * @throws RecordParsingException
	 *             when a key column has no value
	 */
	protected String getKey(Map<String, Object> record, Message message) {
		if (message.getKeyColumns() == null || message.getKeyColumns().isEmpty()) {
			return null;
		}
		StringBuilder key = new StringBuilder();
		for (String column : message.getKeyColumns()) {
			Object value = record.get(column);
			if (value == null) {
				throw new RecordParsingException("Key column '" + column + "' has no value");
			}
			if (key.length() > 0) {
				key.append(KEY_SEPARATOR);
			}
			key.append(value);
		}
		return key.toString();
	}

	/**
	 * @param tenantId
	 *            the tenant
	 * @param messageName
	 *            the message name
	 * @param value
	 *            the timestamp: milliseconds, or text in the message's timestamp format
	 * @param schemaMetadata
	 *            the schemas
	 * @return the timestamp in milliseconds
	 * @throws RecordParsingException
	 *             when the value is neither
	 */
	protected String generateTimeStampInMillis(String tenantId, String messageName, String value,
			SchemaMetadata schemaMetadata) {
		if (value.matches("\\d+")) {
			return value;
		}
		Message message = schemaMetadata.getMessage(tenantId, messageName);
		String format = message == null ? null : message.getTimestampFormat();
		if (format == null) {
			throw new RecordParsingException("Timestamp '" + value + "' is not in milliseconds and "
					+ messageName + " has no timestamp format");
		}
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		dateFormat.setLenient(false);
		try {
			return String.valueOf(dateFormat.parse(value).getTime());
		} catch (ParseException e) {
			throw new RecordParsingException("Timestamp '" + value + "' does not match format '"
					+ format + "'");
		}
	}

	/**
	 * @param tenantId
	 *            the tenant
	 * @param rowId
	 *            the record's row key
	 * @param className
	 *            the class that failed it
	 * @param message
	 *            why it failed
	 * @return the failed record entry: these four under their own names
	 */
	protected Map<String, Object> prepareFailedRecord(String tenantId, String rowId,
			String className, String message) {
		Map<String, Object> failed = new HashMap<String, Object>();
		failed.put("tenantId", tenantId);
		failed.put("rowId", rowId);
		failed.put("className", className);
		failed.put("message", message);
		return failed;
	}

	/**
	 * Closes the connection to the store.
	 */
	protected abstract void closeConnection();
}
