package com.dalrario.notification.metrics;

import com.yammer.metrics.Metrics;
import com.yammer.metrics.core.MetricName;
import com.yammer.metrics.core.TimerContext;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Timers and meters of one component, kept in the yammer metrics default registry under the
 * component's namespace (the metric group), which the reporter of
 * {@code MetricReporterInitializer} shows. Used by one task's thread.
 */
public class Instrumentation {

	private final String namespace;
	private final Map<String, TimerContext> runningTimers = new HashMap<String, TimerContext>();

	/**
	 * @param namespace
	 *            the group under which this component's metrics are named
	 */
	public Instrumentation(String namespace) {
		this.namespace = namespace;
	}

	/**
	 * Starts timing with the named timer.
	 * 
	 * @param name
	 *            the timer
	 */
	public void startTimer(String name) {
		runningTimers.put(name, Metrics.newTimer(new MetricName(namespace, "timer", name), TimeUnit.MILLISECONDS,
				TimeUnit.SECONDS).time());
	}

	/**
	 * Records the time since the named timer was started; nothing when it was not started.
	 * 
	 * @param name
	 *            the timer
	 */
	public void endTimer(String name) {
		TimerContext context = runningTimers.remove(name);
		if (context != null) {
			context.stop();
		}
	}

	/**
	 * Marks one event on the named meter.
	 * 
	 * @param name
	 *            the meter
	 */
	public void meter(String name) {
		Metrics.newMeter(new MetricName(namespace, "meter", name), name, TimeUnit.SECONDS).mark();
	}
}
