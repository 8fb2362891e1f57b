/*
 * Checks that an MVEL expression calling a UDF backed by LookupElasticSearch searches over HTTP.
 * The server from EsStandIn.start listens on a free port and holds index shop, type item and two
 * documents. A term query for color red should return one source, with id 1.
 */
package com.dalrario.udf.executor;

import static org.junit.Assert.assertEquals;

import com.dalrario.stubs.EsStandIn;
import com.sun.net.httpserver.HttpServer;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.Test;

public class UDFExecuterLookupTest {

	@Test
	public void mvelFunctionSearchesThroughLookupElasticSearch() throws Exception {
		HttpServer es = EsStandIn.start(0, (JSONObject) JSONValue.parse("{shop:{item:[{id:1,color:red},{id:2,color:blue}]}}"));
		try {
			Map<String, Object> conf = new HashMap<String, Object>();
			// Single quotes are swapped for double quotes to form JSON; hosts points at the
			// server's chosen port.
			conf.put("mvelfnclist", ("[{'funcName':'esLookup','arguments':'query','className':'com.dalrario.udf.impl.LookupElasticSearch',"
					+ "'hosts':'localhost:" + es.getAddress().getPort() + "','clusterName':'test','indexname':'shop','indextype':'item'}]").replace('\'', '"'));
			UDFExecuter executer = new UDFExecuter("topo", "lookupBolt", conf);
			executer.init(conf);
			JSONObject vars = new JSONObject();
			vars.put("query", "{\"query\":{\"term\":{\"color\":\"red\"}}}");
			// The key passed is topology + bolt + function name.
			Object[] found = (Object[]) executer.execute("topolookupBoltesLookup", "$esLookup(query)", vars);
			executer.cleanUp();
			assertEquals(1, found.length);
			assertEquals(1, ((Map<?, ?>) found[0]).get("id"));
		} finally {
			es.stop(0);
		}
	}
}
