/*
 * Shares a cancel flag and the live connection between the caller and the worker thread. Both
 * fields are volatile, and setConnection checks the flag after storing, so a remove that races the
 * open still disconnects it.
 */
package org.seldefen.lib.http;

import java.net.HttpURLConnection;

/**
 * One running request. remove() stops it: its connection is closed and no callback of it is
 * delivered afterwards.
 */
public class HttpHandler<T> {
	private volatile boolean removed;
	private volatile HttpURLConnection connection;

	public void remove() {
		removed = true;
		HttpURLConnection c = connection;
		if (c != null) {
			c.disconnect();
		}
	}

	public boolean isRemoved() {
		return removed;
	}

	public void setConnection(HttpURLConnection connection) {
		this.connection = connection;
		if (removed) {
			connection.disconnect();
		}
	}
}
