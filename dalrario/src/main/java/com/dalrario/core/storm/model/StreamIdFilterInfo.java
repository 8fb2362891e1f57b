package com.dalrario.core.storm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A stream of a bolt with the entries of all its {@link StreamIdInfo}s merged: the output
 * fields and reading components of all, the filter of the first.
 */
public class StreamIdFilterInfo implements Serializable {

	private static final long serialVersionUID = -4785468146327431446L;
	private final String emitStreamId;
	private List<String> outputFields;
	private final boolean applyFilter;
	private List<String> componentIds;
	private final List<FilterCriteriaInfo> filterCriteria;

	/**
	 * @param emitStreamId
	 *            the stream id
	 * @param outputFields
	 *            the stream's fields
	 * @param applyFilter
	 *            true when the filter criteria apply
	 * @param componentIds
	 *            the components that read the stream
	 * @param filterCriteria
	 *            the filter criteria
	 */
	public StreamIdFilterInfo(String emitStreamId, List<String> outputFields, boolean applyFilter, List<String> componentIds,
			List<FilterCriteriaInfo> filterCriteria) {
		this.emitStreamId = emitStreamId;
		this.outputFields = outputFields;
		this.applyFilter = applyFilter;
		this.componentIds = componentIds;
		this.filterCriteria = filterCriteria;
	}

	/**
	 * @return the stream id
	 */
	public String getEmitStreamId() {
		return emitStreamId;
	}

	/**
	 * @return the stream's fields
	 */
	public List<String> getOutputFields() {
		return outputFields;
	}

	/**
	 * @param outputFields
	 *            the stream's fields
	 */
	public void setOutputFields(List<String> outputFields) {
		this.outputFields = outputFields;
	}

	/**
	 * @return true when the filter criteria apply
	 */
	public boolean getApplyFilter() {
		return applyFilter;
	}

	/**
	 * @return the components that read the stream
	 */
	public List<String> getComponentIds() {
		return componentIds;
	}

	/**
	 * @param componentIds
	 *            the components that read the stream
	 */
	public void setComponentIds(List<String> componentIds) {
		this.componentIds = componentIds;
	}

	/**
	 * @return the filter criteria
	 */
	public List<FilterCriteriaInfo> getFilterCriteria() {
		return filterCriteria;
	}
}
