/*
 * Reuses byte arrays through a queue that holds at most two. obtain takes one or allocates 8192
 * bytes, and recycle silently drops the array when the queue is full. Any length is accepted back,
 * so obtained arrays need not be 8192 long.
 */
package com.belvodex.tvbox.common;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class ByteArrayCache {

    private static final BlockingQueue<byte[]> BYTE_CACHE = new ArrayBlockingQueue<byte[]>(2);
    
    public static byte[] obtain() {
        byte[] poll = BYTE_CACHE.poll();
        return poll != null ? poll : new byte[8192];
    }
    
    public static void recycle(byte[] bytes) {
        BYTE_CACHE.offer(bytes);
    }
    
    public static void claer() {
        BYTE_CACHE.clear();
    }
}
