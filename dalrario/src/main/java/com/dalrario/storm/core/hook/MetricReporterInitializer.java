package com.dalrario.storm.core.hook;

import com.dalrario.commons.config.ConfigReader;
import com.dalrario.commons.util.LogUtil;
import com.yammer.metrics.reporting.ConsoleReporter;

import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Starts, once per JVM, the reporter of the bolts' metrics (those of {@code Instrumentation}): a
 * yammer console reporter printing them every {@value #PERIOD_SECONDS} seconds, when setting
 * {@code sax.monitoring.flag} is true.
 */
public final class MetricReporterInitializer {

	private static final Log LOGGER = LogUtil.getLogger(MetricReporterInitializer.class);
	private static final long PERIOD_SECONDS = 10;
	private static final MetricReporterInitializer INSTANCE = new MetricReporterInitializer();

	private MetricReporterInitializer() {
		if (ConfigReader.getConfigurations().getBoolean("sax.monitoring.flag")) {
			ConsoleReporter.enable(PERIOD_SECONDS, TimeUnit.SECONDS);
			LOGGER.info("Metrics reporter started");
		}
	}

	/**
	 * @return the initializer, whose creation started the reporter
	 */
	public static MetricReporterInitializer getInstance() {
		return INSTANCE;
	}
}
