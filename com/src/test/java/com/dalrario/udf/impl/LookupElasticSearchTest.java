package com.dalrario.udf.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.dalrario.commons.exception.GenericException;
import com.dalrario.stubs.EsStandIn;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class LookupElasticSearchTest {

	private static final String RED = "{\"query\":{\"term\":{\"color\":\"red\"}}}";

	private static HttpServer es;

	@BeforeClass
	public static void startEs() throws Exception {
		es = EsStandIn.start(0, (JSONObject) JSONValue.parse("{shop:{item:[{id:1,color:red},{id:2,color:blue},{id:3,color:red}]},"
				+ "old:{item:[{id:4,color:red}]}}"));
	}

	@AfterClass
	public static void stopEs() {
		es.stop(0);
	}

	private static LookupElasticSearch lookup(String hosts, String index) {
		Map<String, Object> conf = new HashMap<String, Object>();
		conf.put("hosts", hosts);
		conf.put("clusterName", "test");
		conf.put("indexname", index);
		conf.put("indextype", "item");
		LookupElasticSearch lookup = new LookupElasticSearch();
		lookup.init(conf);
		return lookup;
	}

	/**
	 * Collects each source's id into a TreeSet, so hit order does not matter: the red documents in
	 * shop give "[1, 3]".
	 */
	private static String ids(Object result) {
		Set<Object> ids = new TreeSet<Object>();
		for (Object source : (Object[]) result) {
			ids.add(((Map<?, ?>) source).get("id"));
		}
		return ids.toString();
	}

	@Test
	public void termQueryReturnsTheMatchingDocuments() throws Exception {
		String hosts = "localhost:" + es.getAddress().getPort();
		assertEquals("[1, 3]", ids(lookup(hosts, "shop").execute(RED)));
		// Document 4 from index old joins the result when no index is named.
		assertEquals("[1, 3, 4]", ids(lookup(hosts, "").execute(RED)));
		assertEquals("[1, 3, 4]", ids(lookup(hosts, null).execute(RED)));
	}

	@Test
	public void queryNotJsonOrRefusedGivesEmptyArray() throws Exception {
		LookupElasticSearch lookup = lookup("localhost:" + es.getAddress().getPort(), "shop");
		assertArrayEquals(new Object[0], (Object[]) lookup.execute("not json"));
		assertArrayEquals(new Object[0], (Object[]) lookup.execute("{\"query\":{\"match\":{\"color\":\"red\"}}}"));
	}

	@Test
	public void emptyHostOrNoPortFailsInit() {
		// fail(hosts) reports which hosts value got past init.
		for (String hosts : new String[] { "", "localhost" }) {
			try {
				lookup(hosts, "shop");
				fail(hosts);
			} catch (GenericException expected) {
			}
		}
	}
}
