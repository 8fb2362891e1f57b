package com.dalrario.bs.metadata.impl;

import com.dalrario.bs.message.dto.Message;
import com.dalrario.commons.config.ConfigReader;
import com.dalrario.commons.exception.GenericException;
import com.dalrario.commons.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.type.TypeReference;

/**
 * The message schemas of every tenant, read once from the JSON classpath resource named by the
 * setting {@code schema.file}: an object from tenant id to the list of that tenant's messages.
 */
public final class SchemaMetadata {

	private static final Log LOGGER = LogUtil.getLogger(SchemaMetadata.class);

	/** A field's data type name to the Java type its values are converted to. */
	public static final Map<String, Class<?>> COLUMNDATATYPE;

	static {
		Map<String, Class<?>> types = new HashMap<String, Class<?>>();
		types.put("string", String.class);
		types.put("int", Integer.class);
		types.put("long", Long.class);
		types.put("float", Float.class);
		types.put("double", Double.class);
		types.put("boolean", Boolean.class);
		COLUMNDATATYPE = Collections.unmodifiableMap(types);
	}

	private static SchemaMetadata instance;

	/** Tenant id to lower-cased message name to message. */
	private final Map<String, Map<String, Message>> messages = new HashMap<String, Map<String, Message>>();

	private SchemaMetadata() {
		String resource = ConfigReader.getConfigurations().getConfiguration("schema.file");
		InputStream in = resource == null ? null
				: SchemaMetadata.class.getClassLoader().getResourceAsStream(resource);
		if (in == null) {
			LOGGER.warn("No schema resource '" + resource + "' on the classpath: no messages known");
			return;
		}
		try {
			Map<String, List<Message>> tenants = new ObjectMapper().readValue(in,
					new TypeReference<Map<String, List<Message>>>() {
					});
			for (Map.Entry<String, List<Message>> tenant : tenants.entrySet()) {
				Map<String, Message> byName = new HashMap<String, Message>();
				for (Message message : tenant.getValue()) {
					byName.put(message.getMessageName().toLowerCase(), message);
				}
				messages.put(tenant.getKey(), byName);
			}
		} catch (IOException e) {
			throw new GenericException("Unable to read schema resource " + resource, e);
		} finally {
			try {
				in.close();
			} catch (IOException e) {
				LOGGER.debug("Closing " + resource, e);
			}
		}
	}

	/**
	 * @return the schemas, read on first use
	 */
	public static synchronized SchemaMetadata getInstance() {
		if (instance == null) {
			instance = new SchemaMetadata();
		}
		return instance;
	}

	/**
	 * @param tenantId
	 *            the tenant
	 * @param messageName
	 *            the message name, in any case
	 * @return the tenant's message of that name, or null
	 */
	public Message getMessage(String tenantId, String messageName) {
		Map<String, Message> byName = messages.get(tenantId);
		return byName == null || messageName == null ? null : byName.get(messageName.toLowerCase());
	}
}
