/*
 * Keeps header name-value pairs as two-element arrays; getHeaders returns the list itself, which
 * HttpUtils.open walks to set request properties.
 */
package org.seldefen.lib.http;

import java.util.ArrayList;
import java.util.List;

/**
 * Extra request headers, sent in the order they were added.
 */
public class RequestParams {
	private final List<String[]> headers = new ArrayList<String[]>();

	public void addHeader(String name, String value) {
		headers.add(new String[] { name, value });
	}

	public List<String[]> getHeaders() {
		return headers;
	}
}
