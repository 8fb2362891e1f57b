/*
 * Wraps an Elasticsearch transport client as a pluggable function. init reads the host list,
 * cluster name, index and type from the configuration map and builds the client. execute runs the
 * JSON query in its first argument and returns each hit's source map in an array. cleanup closes
 * the client. init must run first; until then client is null and execute returns an empty array.
 * Search failures are logged, not thrown, so callers also get an empty array then.
 */
package com.dalrario.udf.impl;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
import com.dalrario.commons.exception.GenericException;
import com.dalrario.commons.util.LogUtil;
import com.dalrario.framework.api.storm.udf.Function;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.commons.logging.Log;
import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.Client;
import org.elasticsearch.client.transport.TransportClient;
import org.elasticsearch.common.settings.ImmutableSettings;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.search.SearchHit;

public class LookupElasticSearch implements Function {

	private static final long serialVersionUID = -9058518832934316368L;
	private Client client = null;
	private String indexName = null;
	private String indexType = null;
	private static final Log LOGGER = LogUtil.getLogger(LookupElasticSearch.class);

	@Override
	public void init(Map<String, Object> conf) {
		
		LOGGER.info("Inside LookupElasticSearch init.");
		// String.valueOf turns a missing key into the text "null", so a missing hosts entry still
		// reaches the parser and fails there as a host with no port.
		String eSNodes = String.valueOf(conf.get("hosts"));
		String clusterName = String.valueOf(conf.get("clusterName"));
		// Plain casts leave missing keys as null, which execute treats as searching all indices
		// and all types.
		indexName = (String) conf.get("indexname");
		indexType = (String) conf.get("indextype");
		initializeClient(eSNodes, clusterName);
		LOGGER.info("Exit LookupElasticSearch init.");
	}

	@Override
	public Object execute(Object... param) throws Exception {
		SearchResponse response = null;
		LOGGER.info("Inside LookupElasticSearch:execute " + Arrays.toString(param));
		List<HashMap<String, Object>> results = new ArrayList<HashMap<String, Object>>();
		if (null != client && null != param && param.length > 0) {
			try {
				String queryString = String.valueOf(param[0]);
				// Text that is not a JSON object either fails this cast or yields null, which
				// throws at toString below; both are caught, so response stays null.
				JSONObject queryStringObject = (JSONObject) JSONValue.parse(queryString);
				SearchRequestBuilder builder = null;
				if (null != indexName && !indexName.isEmpty()) {
					builder = client.prepareSearch(indexName);
				} else {
					builder = client.prepareSearch();
				}

				if (null != indexType && !indexType.isEmpty()) {
					builder.setTypes(indexType);
				}
				// actionGet blocks this thread until the cluster answers.
				response = builder.setSource(queryStringObject.toString()).execute().actionGet();

			} catch (Exception e) {
				// Only the message is logged; execution falls through and returns an empty array.
				LOGGER.error("Error while processing ES records:: " + e.getMessage());
			}
		} else {
			LOGGER.info("Either client or query parameter is null");
		}
		if (null != response) {
			SearchHit[] searchHits = response.getHits().getHits();

			for (SearchHit searchHit : searchHits) {
				results.add((HashMap<String, Object>) searchHit.getSource());
			}
		}

		// The array holds one map per hit. It is empty when there is no client, no argument, a
		// failed search or no hits.
		return results.toArray();

	}

	@Override
	public void cleanup() {
		LOGGER.info("closing the ElasticSearch Connection ");
		if (client != null) {
			client.close();
		}
	}

	/**
	 * Parses "host:port" entries. For example, "a:9300,b:9300,a:9301" maps a to {9300,9301} and b
	 * to {9300}, sets unicast hosts to "a,b" in the multimap's key order, and adds three transport
	 * addresses.
	 */
	private void initializeClient(String eSNodes, String clusterName) {
		LOGGER.info("Initializing the ElasticSearch Client ");
		StringBuilder hostNames = new StringBuilder();
		LOGGER.debug("List of ES nodes : " + eSNodes);
		Multimap<String, Integer> hostMap = HashMultimap.create();
		String splitvalues[] = eSNodes.split(",");
		for (String node : splitvalues) {

			// reject an empty host entry
			if ("".equalsIgnoreCase(node)) {

				throw new GenericException("Invalid elasticsearch node property in configuration.");
			}

			String hostName = null;
			int port = 0;
			try {
				// Text after a second colon is ignored. A missing or non-numeric port throws a
				// runtime exception, which is wrapped below.
				hostName = node.split(":")[0];
				port = Integer.parseInt(node.split(":")[1]);

			} catch (RuntimeException e) {

				throw new GenericException("Invalid property value for elasticsearch connection ", e);
			}
			// HashMultimap stores a repeated host:port pair only once.
			hostMap.put(hostName, port);
		}

		for (String host : hostMap.keySet()) {
			hostNames.append(host + ",");
		}
		// Removes the trailing comma. The map is never empty here, because every entry either
		// parses or throws.
		hostNames.deleteCharAt(hostNames.length() - 1);

		Settings settings = ImmutableSettings.settingsBuilder().put("cluster.name", clusterName).put("http.enabled", "false")
				.put("transport.tcp.port", "9300-9400").put("discovery.zen.ping.multicast.enabled", "false")
				.put("discovery.zen.ping.unicast.hosts", hostNames.toString()).build();

		// Calling init again closes the previous client before replacing it.
		if (this.client != null) {

			this.client.close();
		}

		this.client = new TransportClient(settings);
		
		for (String host : hostMap.keySet()) {

			for (Integer port : hostMap.get(host)) {

				((TransportClient) this.client).addTransportAddress(new InetSocketTransportAddress(host, port));
			}
		}

		LOGGER.info("Exiting the ElasticSearch Client ");
	}
}
