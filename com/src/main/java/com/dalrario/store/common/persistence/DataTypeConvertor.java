package com.dalrario.store.common.persistence;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * Converts a record value to the Java type of its field, then to the bytes HBase stores.
 */
public final class DataTypeConvertor {

	private DataTypeConvertor() {
	}

	/**
	 * @param value
	 *            the value: a number, a boolean or text
	 * @param type
	 *            the Java type of the field (String, Integer, Long, Float, Double or Boolean)
	 * @return the value as that type, in the bytes of HBase {@code Bytes.toBytes}
	 * @throws NumberFormatException
	 *             when a numeric field's value is not a number
	 * @throws IllegalArgumentException
	 *             when the type is none of the above
	 */
	public static byte[] toBytes(Object value, Class<?> type) {
		String text = String.valueOf(value).trim();
		Number number = value instanceof Number ? (Number) value : null;
		if (type == String.class) {
			return Bytes.toBytes(String.valueOf(value));
		} else if (type == Integer.class) {
			return Bytes.toBytes(number != null ? number.intValue() : Integer.parseInt(text));
		} else if (type == Long.class) {
			return Bytes.toBytes(number != null ? number.longValue() : Long.parseLong(text));
		} else if (type == Float.class) {
			return Bytes.toBytes(number != null ? number.floatValue() : Float.parseFloat(text));
		} else if (type == Double.class) {
			return Bytes.toBytes(number != null ? number.doubleValue() : Double.parseDouble(text));
		} else if (type == Boolean.class) {
			return Bytes.toBytes(Boolean.parseBoolean(text));
		}
		throw new IllegalArgumentException("Unsupported data type " + type);
	}
}
