/*
 * Pools ByteArrayBuffer objects in an LruCache weighted by capacity, holding them through soft
 * references so the garbage collector can reclaim idle ones. obtain takes the smallest cached
 * buffer that is large enough, and recycle stores a buffer under a key that packs its capacity.
 * All cache access runs under one mutex.
 */
package com.belvodex.tvbox.common;

import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.Map;

import org.apache.http.util.ByteArrayBuffer;

public class ByteBufferCache {
    
    /**
     * This is a total capacity budget of 819200 bytes; above it, the LruCache evicts the least
     * recently used buffers. recycle also refuses any single buffer larger than this.
     */
    private static final int CACHE_SIZE = 800 * 1024;
    private static final int DEFAULT_SIZE = 8 * 1024;
    private static final ByteBufferCache MEMORY_CACHE = new ByteBufferCache();
    
    private int keyGenerate = 0;
    private Object mutex = new Object();
    
    private final LruCache<Integer, SoftReference<ByteArrayBuffer>> lruCache = new LruCache<Integer, SoftReference<ByteArrayBuffer>>(CACHE_SIZE) {
        
        @Override
        protected int sizeOf(Integer key, SoftReference<ByteArrayBuffer> value) {
            ByteArrayBuffer byteArrayBuffer = value.get();
            // A cleared reference falls back to key >> 10, the capacity that recycle packed into
            // the key, so the weight counted on removal equals the weight counted on put.
            return byteArrayBuffer != null ? byteArrayBuffer.capacity() : key >> 10;
        };
    };

    private ByteBufferCache() {
        
    }
    
    public static final ByteBufferCache getInstance() {
        return MEMORY_CACHE;
    }
    
    public final ByteArrayBuffer obtain(int size) {
        size = size < DEFAULT_SIZE ? DEFAULT_SIZE : size;
        synchronized (mutex) {
            Map<Integer, SoftReference<ByteArrayBuffer>> snapshot = lruCache.snapshot();
            ByteArrayBuffer byteArrayBuffer = null;
            Integer key = null;
            
            // The snapshot is a copy, so removing cleared entries from lruCache inside this loop
            // is allowed.
            for (Map.Entry<Integer, SoftReference<ByteArrayBuffer>> entry : snapshot.entrySet()) {
                SoftReference<ByteArrayBuffer> softReference = entry.getValue();
                ByteArrayBuffer buffer = softReference.get();
                
                if (buffer == null) {
                    lruCache.remove(entry.getKey());
                    continue;
                }
                
                int capacity = buffer.capacity();
                if (capacity < size) {
                    continue;
                }
                
                if (byteArrayBuffer == null) {
                    byteArrayBuffer = buffer;
                    key = entry.getKey();
                } else {
                    // Best fit: for cached capacities 16384 and 10000 and a request of 9000, the
                    // slack is 7384 versus 1000, so the 10000 buffer wins. When the slack is
                    // equal, the buffer found first is kept.
                    int before = byteArrayBuffer.capacity() - size;
                    int now = capacity - size;
                    if (before > now) {
                        byteArrayBuffer = buffer;
                        key = entry.getKey();
                    }
                }
            }
            
            if (key != null) {
                // Removing the chosen entry stops the same buffer from being handed out twice.
                lruCache.remove(key);
            }
            
            if (byteArrayBuffer == null) {
                byteArrayBuffer = new ByteArrayBuffer(size);
            } else {
                // The reused buffer's length is reset to zero, but its capacity is kept.
                byteArrayBuffer.clear();
            }
            
            return byteArrayBuffer; 
        }
    }
    
    public final void recycle(ByteArrayBuffer byteArrayBuffer) {
        if (byteArrayBuffer != null && byteArrayBuffer.capacity() <= CACHE_SIZE) {
            synchronized (mutex) {
                int key = keyGenerate ++;
                
                // This keeps the sequence number within the lower 10 bits. For example, capacity
                // 8192 with sequence 5 gives 5 | (8192 << 10) = 8388613. The largest accepted
                // capacity, 819200, shifts to 838860800, which still fits in an int.
                if (key > 1000) {
                    key = 0;
                }
                
                // upper bits hold the capacity, lower 10 bits the sequence number
                key = key | (byteArrayBuffer.capacity() << 10);

                lruCache.put(key, new SoftReference<ByteArrayBuffer>(byteArrayBuffer));
            }
        }
    }
    
    public final void clear() {
        synchronized (mutex) {
            lruCache.evictAll();
        }
    }
}
