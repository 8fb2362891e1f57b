/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.client;

import org.elasticsearch.action.search.SearchRequestBuilder;

/**
 * A client of the search cluster.
 */
public interface Client {

	/**
	 * Starts a search.
	 * 
	 * @param indices
	 *            the indices searched; none searches every index
	 * @return the search to complete and execute
	 */
	SearchRequestBuilder prepareSearch(String... indices);

	/**
	 * Releases the client; no search may follow.
	 */
	void close();
}
