/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.common.transport;

/**
 * Host and port of a node.
 */
public class InetSocketTransportAddress {

	private final String host;

	private final int port;

	/**
	 * @param host
	 *            the host name
	 * @param port
	 *            the port
	 */
	public InetSocketTransportAddress(String host, int port) {
		this.host = host;
		this.port = port;
	}

	/**
	 * @return the host name
	 */
	public String getHost() {
		return host;
	}

	/**
	 * @return the port
	 */
	public int getPort() {
		return port;
	}
}
