/*
 * Both fields are set once in the constructor and have no setters, so an item never changes after
 * creation.
 */
package com.zaldetra.air.bmcairtv.simplecache;

/**
 * 缓存项：缓存的值和放入的时间（毫秒）
 */
public class CacheItem {
    private Object value;
    private long time;

    public CacheItem(Object value, long time) {
        this.value = value;
        this.time = time;
    }

    public Object getValue() {
        return value;
    }

    public long getTime() {
        return time;
    }
}
