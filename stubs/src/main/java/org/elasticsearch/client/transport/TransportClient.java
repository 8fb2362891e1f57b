/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.client.transport;

import java.util.ArrayList;
import java.util.List;

import org.elasticsearch.action.search.SearchRequestBuilder;
import org.elasticsearch.client.Client;
import org.elasticsearch.common.settings.Settings;
import org.elasticsearch.common.transport.InetSocketTransportAddress;

/**
 * A client that searches through the first address it was given.
 */
public class TransportClient implements Client {

	private final List<InetSocketTransportAddress> addresses = new ArrayList<InetSocketTransportAddress>();

	/**
	 * @param settings
	 *            the cluster settings; the HTTP search needs none of them
	 */
	public TransportClient(Settings settings) {
	}

	/**
	 * Adds an address of the cluster.
	 * 
	 * @param address
	 *            host and port of a node
	 * @return this client
	 */
	public TransportClient addTransportAddress(InetSocketTransportAddress address) {
		addresses.add(address);
		return this;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalStateException
	 *             when the client has no address (none added, or closed)
	 */
	@Override
	public SearchRequestBuilder prepareSearch(String... indices) {
		if (addresses.isEmpty()) {
			throw new IllegalStateException("No node address to search");
		}
		return new SearchRequestBuilder(addresses.get(0), indices);
	}

	/**
	 * Forgets the addresses.
	 */
	@Override
	public void close() {
		addresses.clear();
	}
}
