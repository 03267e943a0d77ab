package com.torvilor.battery.net;

import android.content.Context;

import com.torvilor.battery.util.BackgroundExecutor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts JSON bodies to the app's feedback/update server over HTTP. The request runs on a
 * background thread and the callback is called on the main thread.
 */
public class ServerClient {
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Address of the server, for example "http://127.0.0.1:8080/". Callers pass a path relative to
	 * it ("" for the feedback post). Empty means no server is set, so every post fails.
	 */
	public static String serverUrl = "";

	private static ServerClient instance;

	public static synchronized ServerClient getInstance() {
		if (instance == null) {
			instance = new ServerClient();
		}
		return instance;
	}

	/**
	 * Posts jsonBody to serverUrl + url. HTTP 200 calls onSuccess with the body, anything else
	 * calls onFailure.
	 */
	public void post(Context context, final String url, final String jsonBody,
			final ResponseCallback callback) {
		final String address = serverUrl + url;
		BackgroundExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int code = -1;
				String body = null;
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(address).openConnection();
					conn.setConnectTimeout(TIMEOUT_MS);
					conn.setReadTimeout(TIMEOUT_MS);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = conn.getOutputStream();
					out.write(jsonBody.getBytes("UTF-8"));
					out.close();
					code = conn.getResponseCode();
					if (code == HttpURLConnection.HTTP_OK) {
						body = readAll(conn.getInputStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				final int status = code;
				final String response = body;
				BackgroundExecutor.post(new Runnable() {
					@Override
					public void run() {
						if (response != null) {
							callback.onSuccess(response);
						} else {
							callback.onFailure(status);
						}
					}
				});
			}
		});
	}

	private static String readAll(InputStream in) throws IOException {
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
