package com.torvilor.battery.net;

/**
 * Result of one ServerClient post, delivered on the main thread.
 */
public interface ResponseCallback {

	/** The server answered HTTP 200; response is the body, expected to be JSON such as {"code":0}. */
	void onSuccess(String response);

	/** No answer or an HTTP error: code is the HTTP status, or -1 when nothing was received. */
	void onFailure(int code);
}
