/*
 * A checked exception that carries either a status-line message or a wrapped cause; HttpUtils
 * hands msg to onFailure separately.
 */
package org.seldefen.lib.http.exception;

/**
 * A failed request: an HTTP status of 300 or more, or the I/O error that stopped it.
 */
public class HttpException extends Exception {
	private static final long serialVersionUID = 1L;

	public HttpException(String detailMessage) {
		super(detailMessage);
	}

	public HttpException(Throwable cause) {
		super(cause);
	}
}
