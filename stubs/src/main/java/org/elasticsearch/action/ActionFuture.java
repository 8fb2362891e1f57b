/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.action;

/**
 * The result of an executed request.
 * 
 * @param <T>
 *            the response type
 */
public interface ActionFuture<T> {

	/**
	 * Waits for the response.
	 * 
	 * @return the response
	 */
	T actionGet();
}
