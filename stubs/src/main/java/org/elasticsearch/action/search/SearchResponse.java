/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.action.search;

import org.elasticsearch.search.SearchHits;

/**
 * The answer to a search.
 */
public class SearchResponse {

	private final SearchHits hits;

	/**
	 * @param hits
	 *            the documents found
	 */
	public SearchResponse(SearchHits hits) {
		this.hits = hits;
	}

	/**
	 * @return the documents found
	 */
	public SearchHits getHits() {
		return hits;
	}
}
