/*
 * Stand-in for the maker's feedback/update server, which can't be had: a small HTTP server on
 * 127.0.0.1 (free port, plain JDK com.sun.net.httpserver) for tries and tests. It receives the
 * JSON posts of net.ServerClient and answers as the app expects:
 *   POST /        feedback {cont, email, device} -> {"code":0}, or {"code":1} without a "cont" text
 *   POST /update  update check {package, version} -> {"code":0,"version":NEWEST} for a package it
 *                 serves, {"code":1} for any other package or a post without a version
 * Whoever starts it names the packages it serves and their newest versions with serve(). Point
 * the app at it with ServerClient.serverUrl = server.start().
 */
package com.torvilor.battery.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackServer {
	private HttpServer server;
	/** Newest version of each package served, by package name. */
	private final Map<String, String> newestVersions = new ConcurrentHashMap<String, String>();
	private final List<String> feedbackPosts = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> updatePosts = Collections.synchronizedList(new ArrayList<String>());

	/** Starts on a free port and returns the base address, e.g. "http://127.0.0.1:41234/". */
	public String start() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	/** Serves packageName, whose newest version is newestVersion, to the update checks. */
	public void serve(String packageName, String newestVersion) {
		newestVersions.put(packageName, newestVersion);
	}

	/** Bodies of the feedback posts received so far, in order. */
	public List<String> getFeedbackPosts() {
		return new ArrayList<String>(feedbackPosts);
	}

	/** Bodies of the update-check posts received so far, in order. */
	public List<String> getUpdatePosts() {
		return new ArrayList<String>(updatePosts);
	}

	private void answer(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			reply = "";
		} else {
			String body = read(exchange.getRequestBody());
			boolean update = exchange.getRequestURI().getPath().endsWith("/update");
			(update ? updatePosts : feedbackPosts).add(body);
			reply = update ? updateReply(body) : feedbackReply(body);
		}
		byte[] bytes = reply.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		OutputStream out = exchange.getResponseBody();
		out.write(bytes);
		out.close();
	}

	private String updateReply(String body) {
		try {
			JSONObject request = new JSONObject(body);
			String newest = newestVersions.get(request.optString("package"));
			if (newest != null && request.optString("version").length() > 0) {
				return new JSONObject().put("code", 0).put("version", newest).toString();
			}
		} catch (JSONException e) {
			// Not a JSON object: answered as an unknown request.
		}
		return "{\"code\":1}";
	}

	private static String feedbackReply(String body) {
		try {
			return new JSONObject(body).optString("cont").length() > 0 ? "{\"code\":0}" : "{\"code\":1}";
		} catch (JSONException e) {
			return "{\"code\":1}";
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) != -1) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
