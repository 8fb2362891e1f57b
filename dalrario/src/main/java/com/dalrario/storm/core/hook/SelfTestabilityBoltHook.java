package com.dalrario.storm.core.hook;

import backtype.storm.hooks.BaseTaskHook;
import backtype.storm.hooks.info.EmitInfo;
import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Fields;
import backtype.storm.utils.Utils;

import com.dalrario.commons.util.LogUtil;
import com.dalrario.core.model.TraceMessage;

import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Storm task hook of the self test: logs, for each tuple the bolt emits on its own streams (not on
 * Storm's system streams such as the acker's), the component, the stream and the value of the
 * message field (the {@code messageTypeId}).
 */
public class SelfTestabilityBoltHook extends BaseTaskHook {

	private static final Log LOGGER = LogUtil.getLogger(SelfTestabilityBoltHook.class);
	private final String componentName;
	private String messageTypeId;
	private TopologyContext context;

	/**
	 * @param componentName
	 *            the component whose emits are logged
	 */
	public SelfTestabilityBoltHook(String componentName) {
		this.componentName = componentName;
	}

	/**
	 * @param messageTypeId
	 *            the output field whose value is logged
	 */
	public void setMessageTypeId(String messageTypeId) {
		this.messageTypeId = messageTypeId;
	}

	@Override
	public void prepare(@SuppressWarnings("rawtypes") Map conf, TopologyContext context) {
		this.context = context;
	}

	@Override
	public void emit(EmitInfo info) {
		if (Utils.isSystemId(info.stream)) {
			return;
		}
		Object value = null;
		Fields fields = context == null ? null : context.getThisOutputFields(info.stream);
		if (fields != null && messageTypeId != null && fields.contains(messageTypeId)) {
			value = info.values.get(fields.fieldIndex(messageTypeId));
		}
		if (value instanceof TraceMessage) {
			value = ((TraceMessage) value).getJsonData();
		}
		LOGGER.info("SelfTest " + componentName + " emitted on " + info.stream + ": " + messageTypeId + "=" + value);
	}
}
