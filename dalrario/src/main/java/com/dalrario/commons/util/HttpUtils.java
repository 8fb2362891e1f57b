package com.dalrario.commons.util;

import com.dalrario.core.exception.ServiceUnavailableException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.apache.commons.logging.Log;

/**
 * Calls HTTP services through {@link HttpURLConnection}.
 */
public final class HttpUtils {

	private static final Log LOGGER = LogUtil.getLogger(HttpUtils.class);
	private static final String UTF8 = "UTF-8";

	private HttpUtils() {
	}

	/**
	 * Sends the request and returns the response body. A POST sends the params form-encoded in
	 * the body; other methods append them to the URL as a query string.
	 * 
	 * @param info
	 *            the request
	 * @return the response body
	 * @throws ServiceUnavailableException
	 *             when the service cannot be reached or does not answer with success
	 */
	public static String getResponse(HttpRequestInfo info) {
		String method = info.getMethodType() == null ? "GET" : info.getMethodType().toUpperCase();
		boolean post = "POST".equals(method);
		HttpURLConnection connection = null;
		try {
			String form = encode(info.getParams());
			String url = info.getEndpoint();
			if (!post && !form.isEmpty()) {
				url = url + (url.contains("?") ? "&" : "?") + form;
			}
			LOGGER.debug(method + " " + url);
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			if (post) {
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				out.write(form.getBytes(UTF8));
				out.close();
			}
			// getInputStream throws an IOException for an error status as well.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString(UTF8);
		} catch (IOException e) {
			LOGGER.error("Service " + info.getEndpoint() + " unavailable: " + e);
			throw new ServiceUnavailableException(e);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder form = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, String> param : params.entrySet()) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(param.getKey(), UTF8)).append('=');
				if (param.getValue() != null) {
					form.append(URLEncoder.encode(param.getValue(), UTF8));
				}
			}
		}
		return form.toString();
	}
}
