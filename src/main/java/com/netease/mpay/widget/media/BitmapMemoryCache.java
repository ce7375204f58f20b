/*
 * Holds decoded bitmaps in a process-wide, size-bounded LRU map keyed by string. put adds each
 * bitmap's byte size to a running total, then trimToSize evicts least recently used entries until
 * the total fits a quarter of the maximum heap. get, put and clear are synchronized on the
 * singleton. clear also drops the singleton, so the next getInstance builds a fresh, empty cache.
 */
package com.netease.mpay.widget.media;

import android.graphics.Bitmap;

import com.netease.mpay.Logger2;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class BitmapMemoryCache {

    private Map cache;
    /**
     * currentSize is the sum of sizeOf for every stored bitmap and is kept in step by put,
     * trimToSize and clear.
     */
    private long currentSize;
    private long maxSize;
    private static BitmapMemoryCache instance = null;

    private BitmapMemoryCache() {
        // access-ordered, so iteration starts at the least recently used entry
        this.cache = Collections.synchronizedMap(new LinkedHashMap(10, 1.5F, true));
        this.currentSize = 0L;
        // For example, a 256 MB heap limit gives a 64 MB budget.
        this.maxSize = Runtime.getRuntime().maxMemory() / 4L;
    }

    public static synchronized BitmapMemoryCache getInstance(){
        if(instance == null){
            instance = new BitmapMemoryCache();
        }
        return instance;
    }

    public synchronized Bitmap get(String key){
        try{
            return (Bitmap) this.cache.get(key);
        } catch(NullPointerException t){
            Logger2.log(t);
            return null;
        }
    }

    public synchronized void clear(){
        try{
            this.cache.clear();
        } catch(NullPointerException t){
            Logger2.log(t);
        }
        this.currentSize = 0L;
        instance = null;
    }

    public synchronized void put(String key, Bitmap value){
        try {
            // When a key is replaced, the old bitmap's bytes are subtracted first so the running
            // total does not count both.
            if (this.cache.containsKey(key))
                this.currentSize -= sizeOf((Bitmap) this.cache.get(key));
            this.cache.put(key, value);
            this.currentSize += sizeOf(value);
            trimToSize();
        } catch(OutOfMemoryError err) {
            // Running out of memory while caching empties the whole cache and resets the
            // singleton.
            clear();
        } catch (Throwable t) {
            Logger2.log(t);
        }

    }

    private void trimToSize() {
        // Because the map is access-ordered, eviction starts with the least recently used entry;
        // one bitmap larger than the whole budget ends up evicted too, leaving the map empty.
        if (this.currentSize > this.maxSize) {
            Iterator iter = this.cache.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry mapEntry = (Map.Entry) iter.next();
                this.currentSize -= sizeOf((Bitmap) mapEntry.getValue());
                iter.remove();

                if (this.currentSize <= this.maxSize) {
                    break;
                }
            }
            Logger2.log("Clean cache. New size " + this.cache.size());
        }
    }

    private long sizeOf(Bitmap value) {
        if (value == null) {
            return 0L;
        }
        // Byte size is row stride times height; for example, a 100x100 ARGB_8888 bitmap has
        // 400-byte rows, giving 40,000 bytes.
        return value.getRowBytes() * value.getHeight();
    }
}
