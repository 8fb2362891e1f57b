/*
 * Stand-in for an Elasticsearch 1.x server, which cannot run on Java 9 and later (its JvmInfo calls
 * getBootClassPath). It answers the searches of the stubs' Elasticsearch client over HTTP, from
 * documents read from a JSON file.
 */
package com.dalrario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

/**
 * Answers POST /[index/][type/]_search (index "_all" or none: every index; no type: every type)
 * with the documents that match the body's query, {"query":{"match_all":{}}} or
 * {"query":{"term":{"field":value}}} (equal value); any other body gets 400.
 * Usage: {@code EsStandIn PORT DOCS.json}, the file holding index to type to a list of documents.
 */
public final class EsStandIn {

	private EsStandIn() {
	}

	/**
	 * Starts the stand-in on localhost.
	 * 
	 * @param args
	 *            the port and the documents file
	 * @throws IOException
	 *             when the file cannot be read or the port cannot be bound
	 */
	public static void main(String[] args) throws IOException {
		Map<String, Object> documents;
		try (Reader reader = Files.newBufferedReader(Paths.get(args[1]), StandardCharsets.UTF_8)) {
			documents = (JSONObject) JSONValue.parse(reader);
		}
		HttpServer server = start(Integer.parseInt(args[0]), documents);
		System.out.println("EsStandIn answers searches at localhost:" + server.getAddress().getPort());
	}

	/**
	 * Starts a stand-in on localhost.
	 * 
	 * @param port
	 *            the port, 0 for a free one
	 * @param documents
	 *            index to type to a list of documents
	 * @return the running server; stop it when done
	 * @throws IOException
	 *             when the port cannot be bound
	 */
	public static HttpServer start(int port, Map<String, Object> documents) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> answer(exchange, documents));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, Map<String, Object> documents) throws IOException {
		List<String> path = new ArrayList<String>(Arrays.asList(exchange.getRequestURI().getPath().replaceAll("^/+", "").split("/")));
		Object body;
		try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
			body = JSONValue.parse(reader);
		}
		Predicate<Map<?, ?>> filter = filter(body);
		if (filter == null || path.size() > 3 || !"_search".equals(path.remove(path.size() - 1))) {
			send(exchange, 400, "{\"error\":\"only [index/][type/]_search with a match_all or term query\"}");
			return;
		}
		String index = path.isEmpty() || "_all".equals(path.get(0)) ? null : path.get(0);
		String type = path.size() > 1 ? path.get(1) : null;
		JSONArray hits = new JSONArray();
		for (Map.Entry<String, Object> indexEntry : documents.entrySet()) {
			for (Map.Entry<?, ?> typeEntry : ((Map<?, ?>) indexEntry.getValue()).entrySet()) {
				if ((index == null || Arrays.asList(index.split(",")).contains(indexEntry.getKey()))
						&& (type == null || Arrays.asList(type.split(",")).contains(typeEntry.getKey()))) {
					for (Object document : (List<?>) typeEntry.getValue()) {
						if (filter.test((Map<?, ?>) document)) {
							JSONObject hit = new JSONObject();
							hit.put("_index", indexEntry.getKey());
							hit.put("_type", typeEntry.getKey());
							hit.put("_source", document);
							hits.add(hit);
						}
					}
				}
			}
		}
		JSONObject found = new JSONObject();
		found.put("total", hits.size());
		found.put("hits", hits);
		JSONObject response = new JSONObject();
		response.put("hits", found);
		send(exchange, 200, response.toJSONString());
	}

	/**
	 * The query's test of a document, or null when the body is not a match_all or term query.
	 */
	private static Predicate<Map<?, ?>> filter(Object body) {
		Object query = body instanceof Map ? ((Map<?, ?>) body).get("query") : null;
		if (!(query instanceof Map) || ((Map<?, ?>) query).size() != 1) {
			return null;
		}
		if (((Map<?, ?>) query).containsKey("match_all")) {
			return document -> true;
		}
		Object term = ((Map<?, ?>) query).get("term");
		if (!(term instanceof Map) || ((Map<?, ?>) term).size() != 1) {
			return null;
		}
		Map.Entry<?, ?> field = ((Map<?, ?>) term).entrySet().iterator().next();
		if (field.getValue() instanceof Map || field.getValue() instanceof List) {
			return null;
		}
		return document -> document.containsKey(field.getKey()) && String.valueOf(document.get(field.getKey())).equals(String.valueOf(field.getValue()));
	}

	private static void send(HttpExchange exchange, int status, String json) throws IOException {
		byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
