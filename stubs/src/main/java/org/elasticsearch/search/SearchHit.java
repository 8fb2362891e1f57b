/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.search;

import java.util.HashMap;
import java.util.Map;

/**
 * One document a search found.
 */
public class SearchHit {

	private final HashMap<String, Object> source;

	/**
	 * @param source
	 *            the document's fields
	 */
	public SearchHit(Map<String, Object> source) {
		this.source = new HashMap<String, Object>(source);
	}

	/**
	 * @return the document's fields (a HashMap)
	 */
	public Map<String, Object> getSource() {
		return source;
	}
}
