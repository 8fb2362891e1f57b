/*
 * Stand-in for a class of the Elasticsearch 1.x Java client, which cannot load on Java 9 and later
 * (its JvmInfo calls getBootClassPath). Only what LookupElasticSearch calls is here: the search is
 * sent over HTTP to the stubs' EsStandIn (or any server answering POST /index/type/_search).
 */
package org.elasticsearch.action.search;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.elasticsearch.action.ActionFuture;
import org.elasticsearch.common.transport.InetSocketTransportAddress;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;

/**
 * A search to send: indices, types and the query source. It is sent as
 * POST http://host:port/[indices/][types/]_search (indices "_all" when only types are given).
 */
public class SearchRequestBuilder {

	private final InetSocketTransportAddress address;

	private final String[] indices;

	private String[] types = new String[0];

	private String source = "";

	/**
	 * @param address
	 *            the node that answers the search
	 * @param indices
	 *            the indices searched; none searches every index
	 */
	public SearchRequestBuilder(InetSocketTransportAddress address, String... indices) {
		this.address = address;
		this.indices = indices;
	}

	/**
	 * @param types
	 *            the document types searched
	 * @return this builder
	 */
	public SearchRequestBuilder setTypes(String... types) {
		this.types = types;
		return this;
	}

	/**
	 * @param source
	 *            the search as JSON text, e.g. {"query":{"term":{"field":"value"}}}
	 * @return this builder
	 */
	public SearchRequestBuilder setSource(String source) {
		this.source = source;
		return this;
	}

	/**
	 * @return the search, sent when its result is asked for; {@code actionGet()} throws
	 *         IllegalStateException when the server refuses it (not 200), UncheckedIOException when
	 *         it cannot be reached
	 */
	public ActionFuture<SearchResponse> execute() {
		return this::send;
	}

	private SearchResponse send() {
		String path = "/";
		if (indices.length > 0 || types.length > 0) {
			path += (indices.length > 0 ? String.join(",", indices) : "_all") + "/";
		}
		if (types.length > 0) {
			path += String.join(",", types) + "/";
		}
		try {
			URL url = new URL("http", address.getHost(), address.getPort(), path + "_search");
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			try {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(source.getBytes(StandardCharsets.UTF_8));
				}
				int status = connection.getResponseCode();
				if (status != HttpURLConnection.HTTP_OK) {
					throw new IllegalStateException("Search refused by " + url + ": " + status + " " + read(connection.getErrorStream()));
				}
				JSONObject hits = (JSONObject) ((JSONObject) read(connection.getInputStream())).get("hits");
				List<SearchHit> found = new ArrayList<SearchHit>();
				for (Object hit : (List<?>) hits.get("hits")) {
					found.add(new SearchHit((Map<String, Object>) ((JSONObject) hit).get("_source")));
				}
				return new SearchResponse(new SearchHits(found.toArray(new SearchHit[found.size()])));
			} finally {
				connection.disconnect();
			}
		} catch (IOException e) {
			throw new UncheckedIOException("Search failed: " + e.getMessage(), e);
		}
	}

	private static Object read(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
			return JSONValue.parse(reader);
		}
	}
}
