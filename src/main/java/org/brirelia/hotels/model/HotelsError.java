/*
 * Holds the outcome of one failed hotels request, built by HotelsVolleyErrorListener.parseError
 * and read by the toast listener.
 */
package org.brirelia.hotels.model;

/**
 * A failed hotels request: the HTTP status (0 when no answer came) and the server's message, if
 * it sent one.
 */
public class HotelsError {

	private final int statusCode;
	private final String message;

	public HotelsError(int statusCode, String message) {
		this.statusCode = statusCode;
		this.message = message;
	}

	/**
	 * The server's text, or null when it sent none.
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * parseError uses status 0 when Volley got no network response, so false means no answer
	 * arrived at all.
	 */
	public boolean hasResponse() {
		return statusCode != 0;
	}

	@Override
	public String toString() {
		return "HotelsError [statusCode=" + statusCode + ", message=" + message + "]";
	}
}
