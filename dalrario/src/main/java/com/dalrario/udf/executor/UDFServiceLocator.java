package com.dalrario.udf.executor;

import com.dalrario.commons.util.LogUtil;
import com.dalrario.core.exception.ApplicationException;
import com.dalrario.framework.api.storm.udf.Function;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.apache.commons.logging.Log;

/**
 * Makes and keeps the user defined functions of a bolt, one object per key.
 */
public class UDFServiceLocator {

	private static final Log LOGGER = LogUtil.getLogger(UDFServiceLocator.class);

	private final ConcurrentMap<String, Object> objMap = new ConcurrentHashMap<String, Object>();

	/**
	 * Returns the function kept under the key, made on the first call from the class that the
	 * configuration's {@code className} names.
	 * 
	 * @param key
	 *            the key of the function
	 * @param configMap
	 *            the configuration holding {@code className}
	 * @return the function
	 * @throws ApplicationException
	 *             when the class cannot be loaded, is no {@link Function} or cannot be made
	 */
	public Object getService(String key, Map<String, Object> configMap) throws ApplicationException {
		Object service = objMap.get(key);
		if (null == service) {
			String className = String.valueOf(configMap.get("className"));
			try {
				service = Class.forName(className).asSubclass(Function.class).newInstance();
			} catch (Exception e) {
				throw new ApplicationException(UDFServiceLocator.class.getCanonicalName(), "Unable to make the function " + className + " for " + key, e);
			}
			Object earlier = objMap.putIfAbsent(key, service);
			if (null != earlier) {
				service = earlier;
			} else {
				LOGGER.info("Made function " + className + " for " + key);
			}
		}
		return service;
	}

	/**
	 * @return the functions made so far, by key (a {@link ConcurrentMap})
	 */
	public Map<String, Object> getObjMap() {
		return objMap;
	}
}
