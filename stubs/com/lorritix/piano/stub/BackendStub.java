/*
 * Stand-in for the app's backend server (api.service.example / backend.example), which can't be
 * had: an HTTP server on a loopback port that checks each request's sign and answers the
 * endpoints the request classes call from the request and an in-memory state seeded from
 * stubs/backend-data.json. Run alone: see README; tests start it in-process.
 */
package com.lorritix.piano.stub;

import com.lorritix.piano.net.BaseRequest;
import com.lorritix.piano.util.SignUtil;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendStub {
	/** A form endpoint: answers the signed parameters with a JSON object. */
	public interface Endpoint {
		JSONObject answer(Map<String, String> params) throws Exception;
	}

	/** The state, as seeded from backend-data.json and changed by the requests. */
	public final JSONObject data;
	private final Map<String, Endpoint> routes = new HashMap<String, Endpoint>();
	private final Map<String, HttpHandler> rawRoutes = new HashMap<String, HttpHandler>();
	private HttpServer server;

	public BackendStub() throws Exception {
		data = new JSONObject(BaseRequest.read(BackendStub.class.getResourceAsStream("/backend-data.json")));
		// each group of endpoints registers itself here
		new AccountEndpoints(this);
		new ChatEndpoints(this);
		new UploadEndpoints(this);
	}

	/** The account whose accountid and token the parameters carry, or null. */
	public JSONObject account(Map<String, String> params) throws Exception {
		JSONArray accounts = data.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject account = accounts.getJSONObject(i);
			if (account.getString("AccountID").equals(params.get("accountid"))
					&& account.getString("Token").equals(params.get("token"))) {
				return account;
			}
		}
		return null;
	}

	public void route(String path, Endpoint endpoint) {
		routes.put(path, endpoint);
	}

	/**
	 * A path answered by its own handler (file bodies and the like), without the sign check;
	 * "/files/*.png" answers every PNG under /files/.
	 */
	public void rawRoute(String path, HttpHandler handler) {
		rawRoutes.put(path, handler);
	}

	/** Starts on 127.0.0.1 at the given port (0: any free one) and returns the port. */
	public int start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				dispatch(exchange);
			}
		});
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static JSONObject answer(String state, String message, Object data) throws Exception {
		return new JSONObject().put("state", state).put("message", message).put("data", data);
	}

	public static Map<String, String> parseForm(String body) throws IOException {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	public static void send(HttpExchange exchange, int status, byte[] body, String type) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private void dispatch(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().toString().replaceAll("[?#].*", "").replaceAll("/+", "/");
		try {
			HttpHandler raw = rawRoutes.get(path.replaceFirst("^/files/[^/]+\\.png$", "/files/*.png"));
			if (raw != null) {
				raw.handle(exchange);
				return;
			}
			Endpoint endpoint = routes.get(path);
			if (endpoint == null) {
				send(exchange, 404, new byte[0], "text/plain");
				return;
			}
			InputStream in = exchange.getRequestBody();
			Map<String, String> params = parseForm(BaseRequest.read(in));
			JSONObject json;
			if (!SignUtil.sign(params).equals(params.get("sign"))) {
				json = answer("9", "签名错误", "");
			} else {
				synchronized (this) {
					json = endpoint.answer(params);
				}
			}
			send(exchange, 200, json.toString().getBytes("UTF-8"), "application/json; charset=UTF-8");
		} catch (Exception e) {
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
	}

	public static void main(String[] args) throws Exception {
		int port = new BackendStub().start(args.length > 0 ? Integer.parseInt(args[0]) : 8780);
		System.out.println("backend stand-in on http://127.0.0.1:" + port
				+ " (run the app with -Dpiano.server=http://127.0.0.1:" + port + ")");
	}
}
