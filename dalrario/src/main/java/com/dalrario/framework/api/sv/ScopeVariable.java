package com.dalrario.framework.api.sv;

import java.io.Serializable;

/**
 * A variable that expressions read as {@code @{scope.name}}: its scope is {@code Global} or the
 * name of the topology that owns it. A {@code number} or {@code decimal} data type makes the value
 * a long.
 */
public class ScopeVariable implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;
	private final String scope;
	private final Object value;
	private final String dataType;

	/**
	 * @param name
	 *            the name
	 * @param scope
	 *            Global or a topology name
	 * @param value
	 *            the value
	 * @param dataType
	 *            the data type, such as string or number
	 */
	public ScopeVariable(String name, String scope, Object value, String dataType) {
		this.name = name;
		this.scope = scope;
		this.value = value;
		this.dataType = dataType;
	}

	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Global or a topology name
	 */
	public String getScope() {
		return scope;
	}

	/**
	 * @return the value
	 */
	public Object getValue() {
		return value;
	}

	/**
	 * @return the data type, such as string or number
	 */
	public String getDataType() {
		return dataType;
	}

	@Override
	public String toString() {
		return scope + "." + name + "=" + value + " (" + dataType + ")";
	}
}
