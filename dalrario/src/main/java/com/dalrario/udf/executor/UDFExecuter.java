/*
 * Turns configured user-defined functions into callable MVEL functions and evaluates expressions
 * against them, optionally through per-key caches. The constructor and init both build a
 * scope-variable JSON from the config map. init looks up each function object through the service
 * locator, initializes it, registers a generated MVEL wrapper through UDFUtils, and creates a
 * cache when the function enables caching. execute merges the scope variables into the caller's
 * vars and then either goes through the cache or evaluates directly. cleanUp calls cleanup on each
 * Function held by the locator and cleanUp on each cache.
 */
package com.dalrario.udf.executor;

import com.google.common.cache.LoadingCache;
import com.dalrario.commons.util.LogUtil;
import com.dalrario.commons.util.StringUtils;
import com.dalrario.core.exception.ApplicationException;
import com.dalrario.framework.api.storm.udf.Function;
import com.dalrario.framework.api.sv.ScopeVariable;
import com.dalrario.udf.util.CacheData;
import com.dalrario.udf.util.UDFCacheManager;
import com.dalrario.udf.util.UDFUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ExecutionException;

import net.minidev.json.JSONArray;
import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.apache.commons.logging.Log;

/**
 * Main class which maintains cache instance and executes cached udfs.
 */
public class UDFExecuter {

	private static final Log LOGGER = LogUtil.getLogger(UDFExecuter.class);

	private UDFServiceLocator serviceLocator;
	private UDFCacheManager cacheManager;
	private String topologyName;
	private String compoName;
	/**
	 * Maps scope name to a JSON object of that scope's variables, and is merged into the vars of
	 * every execute call.
	 */
	private JSONObject scopeVarJson;

	/**
	 * Parametrized cons.
	 * 
	 * @param topoName
	 * @param compoName
	 * @param configMap
	 */
	public UDFExecuter(String topoName, String compoName, Map<String, Object> configMap) {
		LOGGER.info("Inside UDFExecuter.");
		this.topologyName = topoName;
		this.compoName = compoName;
		this.serviceLocator = new UDFServiceLocator();
		this.cacheManager = new UDFCacheManager();
		// getScopeVariables never returns null, so execute can call isEmpty on this field even if
		// init is never called.
		this.scopeVarJson = getScopeVariables(configMap);
		LOGGER.info("exit UDFExecuter.");
	}

	/**
	 * Init method, calls init methods of UDF. Registers the UDF methods to
	 * mvel.
	 * 
	 * @param configMap
	 */
	public void init(Map<String, Object> configMap) throws ApplicationException {
		LOGGER.info("Inside UDFExecuter init");
		if (configMap.get("mvelfnclist") != null) {
			JSONArray fncJsonArray = (JSONArray) JSONValue.parse(String.valueOf(configMap.get("mvelfnclist")));
			if (fncJsonArray != null && !fncJsonArray.isEmpty()) {
				for (Object fncObject : fncJsonArray) {
					JSONObject fncJsonObject = (JSONObject) fncObject;
					// The entry is merged into the shared configMap, so a key the entry lacks
					// keeps whatever value the original config or an earlier entry left there. The
					// service lookup and init then receive this mutated map.
					configMap.putAll(fncJsonObject);
					String funcName = String.valueOf(configMap.get("funcName"));
					String funcArgs = String.valueOf(configMap.get("arguments"));
					String cacheKey = fncJsonObject.getAsString("udfcachekey");
					String cacheEnable = fncJsonObject.getAsString("cachingEnabled");
					Function baseObj = (Function) serviceLocator.getService(topologyName + compoName + funcName, configMap);
					baseObj.init(configMap);
					// registerUdfFunc binds the object as "obj" + key, so this key must equal the
					// topologyName + funcName that defLookupFunc writes after "obj".
					UDFUtils.registerUdfFunc(defLookupFunc(funcName, funcArgs), baseObj, topologyName + funcName);
					// Caching needs cachingEnabled to equal "true", ignoring case, and a non-empty
					// udfcachekey, both read from the entry itself.
					if (null != cacheEnable && StringUtils.isNotNullString(cacheEnable) && cacheEnable.equalsIgnoreCase("true") && null != cacheKey && StringUtils.isNotNullString(cacheKey)) {
						int expTime = 0, refInterval = 0, maxRecords = 0;
						String cacheExpTime = String.valueOf(configMap.get("CacheExpTime"));
						String cacheRefTime = String.valueOf(configMap.get("refreshTime"));
						String cacheMaxSize = String.valueOf(configMap.get("maxLimit"));
						// The values are parsed in order, and a failure leaves that value and any
						// later ones at 0 while the cache is still created. For example "60", "x",
						// "100" gives 60, 0, 0.
						try {
							expTime = Integer.valueOf(cacheExpTime);
							refInterval = Integer.valueOf(cacheRefTime);
							maxRecords = Integer.valueOf(cacheMaxSize);
						} catch (NumberFormatException e) {
							LOGGER.error("Error while populating cache parametres :" + e.getMessage());
						}
						cacheManager.getCacheInstance(topologyName + compoName + cacheKey, expTime, refInterval, maxRecords);
					}
				}
			}
		}
		// Rebuilt because an svMap merged in from a function entry may now replace the one the
		// constructor read.
		this.scopeVarJson = getScopeVariables(configMap);
		LOGGER.info("exit UDFExecuter init.");
	}

	/**
	 * Executes udf.
	 * 
	 * @param key
	 * @param expression
	 * @param vars
	 * @return
	 * @throws ApplicationException
	 */
	public Object execute(String key, String expression, JSONObject vars) throws ApplicationException {
		LOGGER.info("Inside UDFExecuter execute.");
		Object obj = null;
		// For topology "topo", "$udfGetFrequency(x)" becomes "topoudfGetFrequency(x)", the name of
		// the wrapper registered in init.
		expression = expression.replace("$", topologyName);
		if (!scopeVarJson.isEmpty()) {
			// A scope variable overwrites any caller key with the same scope name, and the
			// caller's object is modified.
			vars.putAll(scopeVarJson);
		}
		if (cacheManager.isCacheEnable(key)) {
			try {
				obj = cacheManager.getCacheInstance(key).getIfPresent(key);
				// Both a missing value and one whose text is "null" count as a miss.
				if (null == obj || "null".equals(String.valueOf(obj))) {
					// The expression and vars sit in the cache manager's data map under this key
					// while the refresh and get run, and the entry is removed afterwards.
					cacheManager.getDataMap().put(key, new CacheData(expression, vars));
					cacheManager.getCacheInstance(key).refresh(key);
					obj = cacheManager.getCacheInstance(key).get(key);
					cacheManager.getDataMap().remove(key);
				}
			} catch (ExecutionException e) {
				// After this error, the method returns whatever getIfPresent gave.
				LOGGER.error("Error while getting value from cache, " + e);
			}
		} else {
			// evaluateExpresion catches its own errors and returns null.
			obj = UDFUtils.evaluateExpresion(expression, vars);
		}
		return obj;
	}

	/**
	 * Clean up method of UDFExecuter.
	 */
	public void cleanUp() {
		LOGGER.info("Inside UDFExecuter cleanup.");
		// The cast requires the locator's map to be a ConcurrentMap.
		ConcurrentMap<String, Object> funcMap = (ConcurrentMap<String, Object>) serviceLocator.getObjMap();
		if (funcMap != null) {
			for (Map.Entry<String, Object> entry : funcMap.entrySet()) {
				if (entry.getValue() instanceof Function) {
					Function baseObj = (Function) entry.getValue();
					baseObj.cleanup();
				}
			}
		}

		ConcurrentMap<String, LoadingCache<String, Object>> objCache = cacheManager.getCacheMap();
		if (objCache != null) {
			for (Map.Entry<String, LoadingCache<String, Object>> entry : objCache.entrySet()) {
				if (entry.getValue() instanceof LoadingCache) {
					LoadingCache<String, Object> cacheObj = entry.getValue();
					cacheObj.cleanUp();
				}
			}
		}
	}

	/**
	 * Method defines the function string for executing a UDF, like
	 * def topoudfGetFrequency(param1){ return objtopoudfGetFrequency.execute(param1); }.
	 * 
	 * @param funcName
	 * @param funcArgs
	 * @return String
	 */
	private String defLookupFunc(String funcName, String funcArgs) {
		String defFunction = "def ";
		LOGGER.info("Inside UDFExecuter defLookupFunc.");
		defFunction = new StringBuilder().append(defFunction).append(topologyName).append(funcName).append("(").append(getParam(funcArgs)).append("){ return ").append("obj").append(topologyName).append(funcName).append(".execute(")
				.append(getParam(funcArgs)).append("); }").toString();
		LOGGER.info("Exit UDFExecuter defLookupFunc, defFunction = " + defFunction);
		return defFunction;
	}

	/**
	 * Method returns comma separated named param a,b,c -> param1,param2,param3.
	 * 
	 * @param args
	 * @return String
	 */
	private String getParam(String args) {
		String argStr = "";
		String newArgs = "param";
		if (!StringUtils.isNullOrEmpty(args)) {
			String[] argsArray = args.split(",");
			// Only the number of comma-separated items matters. "a,,b" gives param1,param2,param3,
			// while "a,b," gives param1,param2 because split drops trailing empty items. A null or
			// empty string gives "", so the wrapper takes no arguments.
			for (int i = 0; i < argsArray.length; i++) {
				if (argStr.equals("")) {
					argStr = argStr + newArgs + (i + 1);
				} else {
					argStr = argStr + "," + newArgs + (i + 1);
				}
			}
		}
		LOGGER.info("Exit UDFExecuter getParam, args:: " + argStr);
		return argStr;
	}

	/**
	 * Method Populates scope variables in json.
	 * 
	 * @param configMap
	 * @return JSONObject
	 */
	private JSONObject getScopeVariables(Map<String, Object> configMap) {
		// Builds {scope: {name: value}}, and a later variable with the same scope and name
		// overwrites an earlier one. A number value must parse as a long and a decimal one as a
		// double. Any exception stops the loop and returns the variables gathered so far.
		JSONObject varJson = new JSONObject();
		try {
			// Any value that is not a HashMap of ScopeVariable throws here and is caught below,
			// leaving the result empty.
			HashMap<String, ScopeVariable> variableMap = (HashMap<String, ScopeVariable>) configMap.get("svMap");
			if (null != variableMap) {
				for (Map.Entry<String, ScopeVariable> entry : variableMap.entrySet()) {
					ScopeVariable varObj = entry.getValue();
					JSONObject varScopJson = (JSONObject) varJson.get(varObj.getScope());
					// An existing scope object is reused, so variables sharing a scope collect
					// under one key.
					if (null == varScopJson || varScopJson.isEmpty()) {
						varScopJson = new JSONObject();
					}
					Object valObj = varObj.getValue();
					if (null != varObj.getDataType()) {
						if (varObj.getDataType().equalsIgnoreCase("number")) {
							// For example, "42" with type "number" becomes 42L, while "4.5" with
							// that type throws NumberFormatException.
							valObj = Long.valueOf(String.valueOf(valObj));
						} else if (varObj.getDataType().equalsIgnoreCase("decimal")) {
							valObj = Double.valueOf(String.valueOf(valObj));
						}
					}
					varScopJson.put(varObj.getName(), valObj);
					varJson.put(varObj.getScope(), varScopJson);
				}
			}
		} catch (Exception ex) {
			LOGGER.error("Error while getting scope variables : " + ex);
		}
		return varJson;
	}
}
