/*
 * Exercises UDFExecuter built and initialised from a conf with svMap and mvelfnclist. The tests
 * check a user UDF call and cleanup, the typing of scope variables, null on failed expressions,
 * and failure at init for an unloadable class. They also check result caching with expiry, keyed
 * by topology + bolt + udfcachekey.
 */
package com.dalrario.udf.executor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dalrario.core.exception.ApplicationException;
import com.dalrario.framework.api.storm.udf.Function;
import com.dalrario.framework.api.sv.ScopeVariable;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;

import org.junit.Test;

public class UDFExecuterTest {

	/** The caller's own UDF: upper-cases its argument. */
	public static class Upper implements Function {
		/**
		 * Static because the executer creates the instance by class name; set by cleanup and read
		 * by the test.
		 */
		static boolean cleaned;

		public void init(Map<String, Object> conf) {
		}

		public Object execute(Object... param) {
			return String.valueOf(param[0]).toUpperCase();
		}

		public void cleanup() {
			cleaned = true;
		}
	}

	/** Counts its calls; the first one gives null. */
	public static class Counter implements Function {
		/**
		 * Static count shared by all instances; only one test uses it, so the sequence starts at
		 * 1.
		 */
		static int calls;

		public void init(Map<String, Object> conf) {
		}

		public Object execute(Object... param) {
			return ++calls == 1 ? null : calls;
		}

		public void cleanup() {
		}
	}

	/** An executer as AbstractSAXBolt makes and initialises it. */
	private static UDFExecuter executer(String topo, String fncList) throws ApplicationException {
		HashMap<String, ScopeVariable> svMap = new HashMap<String, ScopeVariable>();
		// Keys are scope.name; dataType decides the value's type: "5"/number and "0.5"/decimal.
		svMap.put("Global.limit", new ScopeVariable("limit", "Global", "5", "number"));
		svMap.put("Global.rate", new ScopeVariable("rate", "Global", "0.5", "decimal"));
		Map<String, Object> conf = new HashMap<String, Object>();
		conf.put("svMap", svMap);
		conf.put("mvelfnclist", fncList);
		UDFExecuter executer = new UDFExecuter(topo, "bolt", conf);
		executer.init(conf);
		return executer;
	}

	private static JSONObject order() {
		JSONObject order = new JSONObject();
		order.put("name", "abc");
		JSONObject vars = new JSONObject();
		vars.put("Order", order);
		return vars;
	}

	@Test
	public void callsTheUdfOnTheMessageFieldAndCleansUp() throws Exception {
		UDFExecuter executer = executer("topoA", "[{\"funcName\":\"upper\",\"arguments\":\"a\",\"className\":\"" + Upper.class.getName() + "\"}]");
		// @{Order.name} resolves to the vars' Order.name, "abc".
		assertEquals("ABC", executer.execute("topoAboltname", "$upper(@{Order.name})", order()));
		executer.cleanUp();
		assertTrue(Upper.cleaned);
	}

	@Test
	public void typesScopeVariablesAndGivesNullForAFailingExpression() throws Exception {
		UDFExecuter executer = executer("topoB", null);
		// 5 + 1 comes back as 6L, so number is parsed as a long; 5 * 0.5 gives 2.5 as a double.
		assertEquals(6L, executer.execute("k", "@{Global.limit} + 1", order()));
		assertEquals(2.5, executer.execute("k", "@{Global.limit} * @{Global.rate}", order()));
		// An unknown variable yields null instead of an exception.
		assertNull(executer.execute("k", "noSuchVariable + 1", order()));
		JSONObject earlier = order();
		earlier.put("onlyEarlier", 1);
		assertEquals(2, executer.execute("k", "onlyEarlier + 1", earlier));
		// onlyEarlier is not kept from the earlier call, so the same expression now yields null.
		assertNull(executer.execute("k", "onlyEarlier + 1", order()));
	}

	@Test(expected = ApplicationException.class)
	public void failsInitForAClassThatCannotBeMade() throws Exception {
		executer("topoC", "[{\"funcName\":\"f\",\"arguments\":\"a\",\"className\":\"no.such.Udf\"}]");
	}

	@Test
	public void cachesUntilExpiryAndReevaluatesNull() throws Exception {
		// Caching on field fld with a 3 s expiry; the expected cache key is topoD + bolt + fld.
		UDFExecuter executer = executer("topoD", "[{\"funcName\":\"count\",\"arguments\":\"a\",\"className\":\"" + Counter.class.getName()
				+ "\",\"udfcachekey\":\"fld\",\"cachingEnabled\":\"true\",\"CacheExpTime\":\"3\",\"refreshTime\":\"0\",\"maxLimit\":\"10\"}]");
		String key = "topoDboltfld";
		// Counter's first call gives null, which comes back as the string "null".
		assertEquals("null", executer.execute(key, "$count(@{Order.name})", order()));
		// The null result is not served from cache, so Counter runs again and returns 2.
		assertEquals(2, executer.execute(key, "$count(@{Order.name})", order()));
		// Served from cache, so Counter is not called and 2 repeats.
		assertEquals(2, executer.execute(key, "$count(@{Order.name})", order()));
		Thread.sleep(3100);
		// After 3.1 s the 3 s entry has expired and Counter runs a third time.
		assertEquals(3, executer.execute(key, "$count(@{Order.name})", order()));
	}
}
