package com.dalrario.commons.zookeeper;

import com.dalrario.commons.exception.GenericException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Reads the configuration that ZooKeeper holds for a component.
 */
public final class ZkComponentService {

	private static final ZkComponentService INSTANCE = new ZkComponentService();

	private ZkComponentService() {
	}

	/**
	 * @return the shared service
	 */
	public static ZkComponentService getInstance() {
		return INSTANCE;
	}

	/**
	 * Reads the JSON object of node parentPath/componentName. The declared value type is the one
	 * the bolt assigns to; the values are the JSON values as they are (text, numbers, objects).
	 * 
	 * @param parentPath
	 *            e.g. "/BOLT"
	 * @param componentName
	 *            the component's node name
	 * @return the object's entries; empty for an absent or empty node
	 * @throws GenericException
	 *             when the node holds no JSON object
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public HashMap<String, Map<String, String>> getComponentConfigMap(String parentPath, String componentName) {
		ZKPathInfo pathInfo = new ZKPathInfo(parentPath, componentName);
		byte[] data = ZkService.getInstance().getData(pathInfo);
		HashMap entries = new HashMap<String, Object>();
		if (data != null && data.length > 0) {
			Object json = JSONValue.parse(new String(data, StandardCharsets.UTF_8));
			if (!(json instanceof JSONObject)) {
				throw new GenericException("Node " + pathInfo.getPath() + " holds no JSON object");
			}
			entries.putAll((JSONObject) json);
		}
		return entries;
	}
}
