package com.dalrario.storm.core.util;

import com.dalrario.commons.exception.GenericException;
import com.dalrario.commons.zookeeper.ZKPathInfo;
import com.dalrario.commons.zookeeper.ZkDelegate;
import com.dalrario.commons.zookeeper.ZkService;
import com.dalrario.framework.api.sv.ScopeVariable;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Reads a tenant's scope variables from ZooKeeper node /SCOPEVARIABLE/&lt;tenantId&gt;, a JSON
 * array of objects with name, scope, value and dataType.
 */
public class ScopeVariableHelper {

	private static final String SCOPE_VARIABLE_PATH = "/SCOPEVARIABLE";
	private static final String GLOBAL_SCOPE = "Global";

	/**
	 * Creates the tenant's node when absent and tells the delegate of each change to it.
	 * 
	 * @param tenantId
	 *            the tenant
	 * @param delegate
	 *            told of each change
	 */
	public void registerAtZKNode(String tenantId, ZkDelegate delegate) {
		ZkService.getInstance().createAndRegisterAtNode(new ZKPathInfo(SCOPE_VARIABLE_PATH, tenantId), delegate);
	}

	/**
	 * @param tenantId
	 *            the tenant
	 * @param topologyName
	 *            the topology whose own variables are wanted besides the Global ones
	 * @return the variables of scope Global or topologyName, keyed scope.name; empty when the
	 *         node is absent or empty
	 * @throws GenericException
	 *             when the node holds no JSON array
	 */
	public HashMap<String, ScopeVariable> loadVariableMapData(String tenantId, String topologyName) {
		ZKPathInfo pathInfo = new ZKPathInfo(SCOPE_VARIABLE_PATH, tenantId);
		byte[] data = ZkService.getInstance().getData(pathInfo);
		HashMap<String, ScopeVariable> variables = new HashMap<String, ScopeVariable>();
		if (data == null || data.length == 0) {
			return variables;
		}
		Object json = JSONValue.parse(new String(data, StandardCharsets.UTF_8));
		if (!(json instanceof JSONArray)) {
			throw new GenericException("Node " + pathInfo.getPath() + " holds no JSON array");
		}
		for (Object item : (JSONArray) json) {
			JSONObject variable = (JSONObject) item;
			String scope = variable.getAsString("scope");
			if (GLOBAL_SCOPE.equals(scope) || (scope != null && scope.equals(topologyName))) {
				String name = variable.getAsString("name");
				variables.put(scope + "." + name, new ScopeVariable(name, scope, variable.get("value"), variable.getAsString("dataType")));
			}
		}
		return variables;
	}
}
