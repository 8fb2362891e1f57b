/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.common.settings;

import java.util.HashMap;
import java.util.Map;

/**
 * Settings that do not change once built.
 */
public final class ImmutableSettings implements Settings {

	private final Map<String, String> values;

	private ImmutableSettings(Map<String, String> values) {
		this.values = values;
	}

	/**
	 * @return a builder of empty settings
	 */
	public static Builder settingsBuilder() {
		return new Builder();
	}

	/**
	 * Collects settings.
	 */
	public static final class Builder {

		private final Map<String, String> values = new HashMap<String, String>();

		/**
		 * @param key
		 *            the setting
		 * @param value
		 *            its value
		 * @return this builder
		 */
		public Builder put(String key, String value) {
			values.put(key, value);
			return this;
		}

		/**
		 * @return the settings put so far
		 */
		public Settings build() {
			return new ImmutableSettings(new HashMap<String, String>(values));
		}
	}
}
