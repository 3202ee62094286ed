/*
 * A pool contract: obtain lends out a byte array and recycle hands one back for reuse.
 */
package com.nostra13.universalimageloader.core;

/**
 * 简易byte缓存
 */
public interface IByteArrayCache {
	byte[] obtain();
	void recycle(byte[] data);
}
