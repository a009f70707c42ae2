/*
 * Checks MyCache(1, 10): an entry comes back only through the getter of its own type, and a
 * missing key gives null. After 1.1 s of real time the array is gone, and a JSONObject stored
 * under the same key is not returned as an array.
 */
package com.zaldetra.air.bmcairtv.simplecache;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MyCacheTest {

    @Test
    public void entriesExpireAfterTheirTimeAndKeepTheirType() throws Exception {
        MyCache cache = new MyCache(1, 10);
        JSONArray history = new JSONArray();
        cache.put("d1", history);
        assertSame(history, cache.getAsJSONArray("d1"));
        assertNull(cache.getAsJSONObject("d1"));
        assertNull(cache.get("d2"));

        Thread.sleep(1100);
        assertNull(cache.getAsJSONArray("d1"));
        cache.put("d1", new JSONObject());
        assertNull(cache.getAsJSONArray("d1"));
    }
}
