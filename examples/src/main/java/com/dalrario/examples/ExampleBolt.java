package com.dalrario.examples;

import backtype.storm.task.OutputCollector;
import backtype.storm.task.TopologyContext;
import backtype.storm.tuple.Tuple;

import com.dalrario.core.exception.ApplicationException;
import com.dalrario.core.model.TraceMessage;
import com.dalrario.storm.core.bolt.AbstractSAXBolt;

import java.util.Map;

/**
 * A pipeline bolt as a host writes one: it puts the values of the config keys named in expfldlst,
 * evaluated for each message, into the message and emits it on its streams.
 */
public class ExampleBolt extends AbstractSAXBolt {

	private static final long serialVersionUID = 2271409733562385105L;

	@Override
	protected void init(@SuppressWarnings("rawtypes") Map stormConf, TopologyContext context, OutputCollector collector) {
		// Nothing of its own to set up.
	}

	@Override
	protected void process(Tuple tuple) throws ApplicationException {
		if (isTickTuple(tuple)) {
			System.out.println(componentName + " got a tick tuple");
			ack(tuple);
			return;
		}
		TraceMessage traceMessage = null;
		try {
			traceMessage = getTraceMessage(tuple);
			Map<String, Object> config = reloadConfigMap(traceMessage.getJsonData());
			for (String key : expKeyList) {
				traceMessage.getJsonData().put(key, config.get(key));
			}
			emit(tuple, traceMessage);
			ack(tuple);
		} catch (Exception e) {
			errorLogging(getClass().getName(), e, traceMessage, tuple);
		}
	}
}
