/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.search;

/**
 * The documents a search found.
 */
public class SearchHits {

	private final SearchHit[] hits;

	/**
	 * @param hits
	 *            the documents found
	 */
	public SearchHits(SearchHit[] hits) {
		this.hits = hits;
	}

	/**
	 * @return the documents found
	 */
	public SearchHit[] getHits() {
		return hits;
	}
}
