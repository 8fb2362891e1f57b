package com.dalrario.udf.util;

import com.dalrario.commons.util.LogUtil;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.TimeUnit;

import org.apache.commons.logging.Log;

/**
 * Keeps the caches of expression results, one per name. A cache's loader evaluates the
 * {@link CacheData} that {@link #getDataMap()} holds for the key; a null result, or no data, is
 * kept as the text "null", which the caller treats as a miss.
 */
public class UDFCacheManager {

	private static final Log LOGGER = LogUtil.getLogger(UDFCacheManager.class);

	private final ConcurrentMap<String, LoadingCache<String, Object>> cacheMap = new ConcurrentHashMap<String, LoadingCache<String, Object>>();
	private final ConcurrentMap<String, CacheData> dataMap = new ConcurrentHashMap<String, CacheData>();

	/**
	 * Returns the cache of the name, made on the first call. Each setting applies only when above
	 * 0.
	 * 
	 * @param name
	 *            the name of the cache
	 * @param expTime
	 *            seconds after which an entry expires
	 * @param refresh
	 *            seconds after which an entry is loaded again
	 * @param maxRecords
	 *            the most entries kept
	 * @return the cache
	 */
	public LoadingCache<String, Object> getCacheInstance(String name, int expTime, int refresh, int maxRecords) {
		LoadingCache<String, Object> cache = cacheMap.get(name);
		if (null == cache) {
			CacheBuilder<Object, Object> builder = CacheBuilder.newBuilder();
			if (expTime > 0) {
				builder.expireAfterWrite(expTime, TimeUnit.SECONDS);
			}
			if (refresh > 0) {
				builder.refreshAfterWrite(refresh, TimeUnit.SECONDS);
			}
			if (maxRecords > 0) {
				builder.maximumSize(maxRecords);
			}
			LoadingCache<String, Object> made = builder.build(new CacheLoader<String, Object>() {
				@Override
				public Object load(String key) {
					CacheData data = dataMap.get(key);
					Object value = null == data ? null : UDFUtils.evaluateExpresion(data.getExpression(), data.getVars());
					return null == value ? "null" : value;
				}
			});
			cache = cacheMap.putIfAbsent(name, made);
			if (null == cache) {
				cache = made;
				LOGGER.info("Made cache " + name + ": expiry " + expTime + "s, refresh " + refresh + "s, at most " + maxRecords + " entries");
			}
		}
		return cache;
	}

	/**
	 * @param name
	 *            the name of the cache
	 * @return the cache, or null when none was made
	 */
	public LoadingCache<String, Object> getCacheInstance(String name) {
		return cacheMap.get(name);
	}

	/**
	 * @param name
	 *            the name of the cache
	 * @return true when a cache of the name was made
	 */
	public boolean isCacheEnable(String name) {
		return cacheMap.containsKey(name);
	}

	/**
	 * @return what the loaders evaluate, by key
	 */
	public ConcurrentMap<String, CacheData> getDataMap() {
		return dataMap;
	}

	/**
	 * @return the caches, by name
	 */
	public ConcurrentMap<String, LoadingCache<String, Object>> getCacheMap() {
		return cacheMap;
	}
}
