package com.dalrario.storm.core.hook;

import backtype.storm.hooks.BaseTaskHook;
import backtype.storm.hooks.info.BoltAckInfo;
import backtype.storm.hooks.info.BoltFailInfo;
import backtype.storm.hooks.info.EmitInfo;
import backtype.storm.utils.Utils;

import com.dalrario.notification.metrics.Instrumentation;

/**
 * Storm task hook that meters a bolt's emits (on its own streams, not Storm's system streams such
 * as the acker's), acks and fails under the given name.
 */
public class SAXBoltTaskHook extends BaseTaskHook {

	private final Instrumentation instrumentation;

	/**
	 * @param name
	 *            the namespace of the meters
	 */
	public SAXBoltTaskHook(String name) {
		instrumentation = new Instrumentation(name);
	}

	@Override
	public void emit(EmitInfo info) {
		if (!Utils.isSystemId(info.stream)) {
			instrumentation.meter("emit");
		}
	}

	@Override
	public void boltAck(BoltAckInfo info) {
		instrumentation.meter("ack");
	}

	@Override
	public void boltFail(BoltFailInfo info) {
		instrumentation.meter("fail");
	}
}
