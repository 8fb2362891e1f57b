package com.dalrario.bs.message.dto;

/**
 * How a message field is stored: its column family, its data type and whether it is encrypted.
 */
public class FieldAlias {

	/** The column family the field is stored in. */
	private String columnFamily;

	/** The data type name (string, int, long, float, double, boolean). */
	private String dataType;

	/** "true" when the field is stored encrypted. */
	private String encrypt;

	/**
	 * @return the column family the field is stored in
	 */
	public String getColumnFamily() {
		return columnFamily;
	}

	/**
	 * @param columnFamily
	 *            the column family the field is stored in
	 */
	public void setColumnFamily(String columnFamily) {
		this.columnFamily = columnFamily;
	}

	/**
	 * @return the data type name, a key of {@code SchemaMetadata.COLUMNDATATYPE}
	 */
	public String getDataType() {
		return dataType;
	}

	/**
	 * @param dataType
	 *            the data type name
	 */
	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	/**
	 * @return "true" (any case) when the field is stored encrypted
	 */
	public String getEncrypt() {
		return encrypt;
	}

	/**
	 * @param encrypt
	 *            "true" when the field is stored encrypted
	 */
	public void setEncrypt(String encrypt) {
		this.encrypt = encrypt;
	}
}
