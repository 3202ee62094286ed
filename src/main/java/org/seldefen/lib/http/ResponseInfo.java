/*
 * Holds one result in a public final field and nothing else.
 */
package org.seldefen.lib.http;

/**
 * The answer handed to RequestCallBack.onSuccess: the body text of a send, or the written file of a
 * download.
 */
public class ResponseInfo<T> {
	public final T result;

	public ResponseInfo(T result) {
		this.result = result;
	}
}
