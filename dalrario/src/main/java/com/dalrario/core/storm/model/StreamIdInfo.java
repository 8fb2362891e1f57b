package com.dalrario.core.storm.model;

import java.io.Serializable;
import java.util.List;

/**
 * A stream a bolt emits on, as the topology builder gives it: its id, output fields, the
 * component that reads it, and its filter criteria.
 */
public class StreamIdInfo implements Serializable {

	private static final long serialVersionUID = 6312594377712373262L;
	private String emitStreamId;
	private List<String> outputFields;
	private boolean applyFilter;
	private String componentId;
	private List<FilterCriteriaInfo> filterCriteria;

	/**
	 * @return the stream id; "defaultStream" stands for Storm's default stream, ids starting with
	 *         "saxErrorStream" carry errors
	 */
	public String getEmitStreamId() {
		return emitStreamId;
	}

	/**
	 * @param emitStreamId
	 *            the stream id
	 */
	public void setEmitStreamId(String emitStreamId) {
		this.emitStreamId = emitStreamId;
	}

	/**
	 * @return the stream's fields, e.g. "tracemessage"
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
	 * @param applyFilter
	 *            true when the filter criteria apply
	 */
	public void setApplyFilter(boolean applyFilter) {
		this.applyFilter = applyFilter;
	}

	/**
	 * @return the component that reads the stream
	 */
	public String getComponentId() {
		return componentId;
	}

	/**
	 * @param componentId
	 *            the component that reads the stream
	 */
	public void setComponentId(String componentId) {
		this.componentId = componentId;
	}

	/**
	 * @return the filter criteria
	 */
	public List<FilterCriteriaInfo> getFilterCriteria() {
		return filterCriteria;
	}

	/**
	 * @param filterCriteria
	 *            the filter criteria
	 */
	public void setFilterCriteria(List<FilterCriteriaInfo> filterCriteria) {
		this.filterCriteria = filterCriteria;
	}
}
