package com.dalrario.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the platform's UI service, which is not part of these sources and cannot be had
 * here. It serves only the call the pipeline bolts make, POST
 * {@code /DalraRio/datafabric/setSubsystemHistoryDetails} with the form fields {@code topologyId}
 * and {@code json} (a component's running history): it prints both and answers 200.
 * Usage: {@code UiStandIn PORT} (the bolts find it at settings {@code sax.ui.host}, {@code sax.ui.port}).
 */
public final class UiStandIn {

	/** The path of the history service. */
	public static final String PATH = "/DalraRio/datafabric/setSubsystemHistoryDetails";

	private UiStandIn() {
	}

	/**
	 * Starts the stand-in on localhost.
	 * 
	 * @param args
	 *            the port
	 * @throws IOException
	 *             when the port cannot be bound
	 */
	public static void main(String[] args) throws IOException {
		if (args.length != 1) {
			System.err.println("Usage: UiStandIn PORT");
			System.exit(2);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Integer.parseInt(args[0])), 0);
		server.createContext(PATH, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
					reply(exchange, 405, "POST only");
					return;
				}
				String topologyId = null;
				String json = null;
				for (String pair : read(exchange.getRequestBody()).split("&")) {
					int eq = pair.indexOf('=');
					String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
					String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
					if ("topologyId".equals(key)) {
						topologyId = value;
					} else if ("json".equals(key)) {
						json = value;
					}
				}
				System.out.println("topologyId=" + topologyId + " json=" + json);
				reply(exchange, 200, "history of " + topologyId + " saved");
			}
		});
		server.start();
		System.out.println("UiStandIn listening on localhost:" + args[0] + PATH);
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
			body.write(buffer, 0, n);
		}
		return new String(body.toByteArray(), StandardCharsets.UTF_8);
	}

	private static void reply(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}
