package com.dalrario.core.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.minidev.json.JSONObject;

/**
 * A message on its way through a pipeline: its JSON data, the components it has passed
 * (stamping data), and how often it was replayed.
 */
public class TraceMessage implements Serializable {

	private static final long serialVersionUID = 4154232870463815744L;
	private JSONObject jsonData;
	private final List<String> stampingData = new ArrayList<String>();
	private int replayCount;

	/**
	 * @return the message's JSON data
	 */
	public JSONObject getJsonData() {
		return jsonData;
	}

	/**
	 * @param jsonData
	 *            the message's JSON data
	 */
	public void setJsonData(JSONObject jsonData) {
		this.jsonData = jsonData;
	}

	/**
	 * @return the names of the components the message has passed, to which each one adds its own
	 */
	public List<String> getStampingData() {
		return stampingData;
	}

	/**
	 * @return how often the message was replayed
	 */
	public int getReplayCount() {
		return replayCount;
	}

	/**
	 * @return the message's JSON data and stamping data, as the error log shows them
	 */
	@Override
	public String toString() {
		return "TraceMessage [jsonData=" + jsonData + ", stampingData=" + stampingData + "]";
	}
}
