/*
 * Keeps objects in memory under string keys with a time-to-live: put stamps each entry with the
 * current time, and get drops and hides entries older than the timeout, with the typed getters
 * built on get.
 */
package com.zaldetra.air.bmcairtv.simplecache;

import android.util.LruCache;

import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyCache {
    final int maxMemory = (int)(Runtime.getRuntime().maxMemory() / 1024);

    //总共用8分之1
    final int maxCacheSize = maxMemory / 8;

    private long mTimeOut = 60*60;
    private int cacheSize=10;
    private LruCache<String,CacheItem> mMemoryCache;

    /**
     * timeOut is taken in seconds and stored in milliseconds, so 60 becomes 60000; the capacity
     * scales maxMemory by cacheSize/10, multiplying first.
     */
    public MyCache(int timeOut,int cacheSize) {
        mTimeOut = timeOut*1000;
        this.cacheSize = cacheSize;
        mMemoryCache = new LruCache<String,CacheItem>(maxMemory*cacheSize/10);
    }


    public void put(String key,Object obj){
        mMemoryCache.put(key,new CacheItem(obj, Calendar.getInstance().getTimeInMillis()));
    }

    public Object get(String key){
        CacheItem item = mMemoryCache.get(key);
        if(item != null) {
            // An entry stored at 1000 ms with a 60000 ms timeout stays valid through 61000 ms.
            if (item.getTime() + mTimeOut >= Calendar.getInstance().getTimeInMillis()) {
                return item.getValue();
            }
            else{
                mMemoryCache.remove(key);
            }
        }

        return null;
    }

    public JSONArray getAsJSONArray(String key){
        Object obj = get(key);
        return obj!=null && (obj instanceof JSONArray) ? (JSONArray)obj : null;
    }

    public JSONObject getAsJSONObject(String key){
        Object obj = get(key);
        return obj!=null && (obj instanceof JSONObject) ? (JSONObject)obj : null;
    }

}
