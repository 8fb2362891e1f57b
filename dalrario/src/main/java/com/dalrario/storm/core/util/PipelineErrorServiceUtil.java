package com.dalrario.storm.core.util;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.commons.config.IConfiguration;
import com.dalrario.commons.util.LogUtil;
import com.rabbitmq.client.AMQP;
import com.rabbitmq.client.Channel;
import com.rabbitmq.client.Connection;
import com.rabbitmq.client.ConnectionFactory;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import net.minidev.json.JSONObject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;

/**
 * Publishes the pipeline's error messages to the error service, a RabbitMQ queue: the broker at
 * setting {@code error.queue.uri}, the queue named by setting {@code error.queue.name}. One
 * connection per JVM. A broker failure is logged and never thrown, since the bolts call this from
 * their error handling.
 */
public final class PipelineErrorServiceUtil {

	private static final Log LOGGER = LogUtil.getLogger(PipelineErrorServiceUtil.class);
	private static final IConfiguration CONFIG_READER = ConfigReader.getConfigurations();
	private static Connection connection;
	private static Channel channel;

	private PipelineErrorServiceUtil() {
	}

	/**
	 * Connects to the broker and declares the error queue, unless this JVM already has done so.
	 * 
	 * @param topologyName
	 *            the topology that uses the error service
	 * @param errorConfigMap
	 *            the topology's error settings (its {@code expiration} is passed on each publish)
	 */
	public static void init(String topologyName, Map<String, Object> errorConfigMap) {
		LOGGER.info("Error service for topology " + topologyName + ": queue " + queueName() + ", settings "
				+ errorConfigMap);
		getChannel();
	}

	/**
	 * Publishes the given data as an error message.
	 * 
	 * @param tenantId
	 *            the tenant
	 * @param topologyName
	 *            the topology
	 * @param componentName
	 *            the component that failed
	 * @param jsonData
	 *            the data
	 * @param expiration
	 *            the message's time to live in milliseconds (AMQP expiration), or null for none
	 */
	public static void publishErrorMessage(String tenantId, String topologyName, String componentName,
			JSONObject jsonData, String expiration) {
		JSONObject message = header(tenantId, topologyName, componentName);
		message.put("data", jsonData);
		publish(message, expiration);
	}

	/**
	 * Publishes an exception as an error message: its class, message and stack trace.
	 * 
	 * @param tenantId
	 *            the tenant
	 * @param topologyName
	 *            the topology
	 * @param componentName
	 *            the component that failed
	 * @param clazz
	 *            the class of the component
	 * @param exception
	 *            the failure
	 * @param expiration
	 *            the message's time to live in milliseconds (AMQP expiration), or null for none
	 */
	public static void publishErrorMessage(String tenantId, String topologyName, String componentName,
			Class<?> clazz, Throwable exception, String expiration) {
		JSONObject message = header(tenantId, topologyName, componentName);
		message.put("className", clazz.getCanonicalName());
		message.put("errorMessage", String.valueOf(exception.getMessage()));
		StringWriter stackTrace = new StringWriter();
		exception.printStackTrace(new PrintWriter(stackTrace));
		message.put("stackTrace", stackTrace.toString());
		publish(message, expiration);
	}

	/**
	 * @param json
	 *            a JSON object
	 * @param key
	 *            the key
	 * @return the key's value as a String, or "" when absent
	 */
	public static String getValueFromJson(JSONObject json, String key) {
		return getValueFromJson(json, key, "");
	}

	/**
	 * @param json
	 *            a JSON object
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the value when the key is absent
	 * @return the key's value as a String, or the default when absent
	 */
	public static String getValueFromJson(JSONObject json, String key, String defaultValue) {
		Object value = json == null ? null : json.get(key);
		return value == null ? defaultValue : String.valueOf(value);
	}

	/**
	 * @param tenantId
	 *            the tenant
	 * @param topologyName
	 *            the topology
	 * @param componentName
	 *            the component
	 * @return where the error messages of that component go, for the log
	 */
	public static String getPostMessage(String tenantId, String topologyName, String componentName) {
		return "RabbitMQ queue " + queueName() + " (tenant " + tenantId + ", topology " + topologyName
				+ ", component " + componentName + ")";
	}

	private static JSONObject header(String tenantId, String topologyName, String componentName) {
		JSONObject message = new JSONObject();
		message.put("tenant", tenantId);
		message.put("topologyName", topologyName);
		message.put("componentName", componentName);
		return message;
	}

	private static synchronized void publish(JSONObject message, String expiration) {
		Channel target = getChannel();
		if (target == null) {
			LOGGER.error("Error message not published: " + message);
			return;
		}
		AMQP.BasicProperties.Builder properties = new AMQP.BasicProperties.Builder().contentType("application/json");
		if (StringUtils.isNotBlank(expiration)) {
			properties.expiration(expiration.trim());
		}
		try {
			target.basicPublish("", queueName(), properties.build(), message.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			LOGGER.error("Error message not published: " + message, e);
		}
	}

	/**
	 * The channel, connecting first when there is none open (the first time, or after the broker
	 * closed it); null when the broker cannot be reached.
	 */
	private static synchronized Channel getChannel() {
		if (channel != null && channel.isOpen()) {
			return channel;
		}
		try {
			if (connection == null || !connection.isOpen()) {
				ConnectionFactory factory = new ConnectionFactory();
				factory.setUri(CONFIG_READER.getConfiguration("error.queue.uri"));
				connection = factory.newConnection("pipeline-error-service");
			}
			channel = connection.createChannel();
			channel.queueDeclare(queueName(), true, false, false, null);
			return channel;
		} catch (Exception e) {
			LOGGER.error("Error service unavailable (" + queueName() + "): " + e);
			channel = null;
			return null;
		}
	}

	private static String queueName() {
		return CONFIG_READER.getConfiguration("error.queue.name");
	}
}
