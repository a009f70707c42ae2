/*
 * Shares one Task connection per server among all device subscriptions: subscribe finds or creates
 * the connection for a host and port, then asks it to subscribe the device id, and close shuts
 * down and forgets every connection. Call init before the first subscribe, because each Task keeps
 * the listener it was given when it was created.
 */
package com.zaldetra.air.bmcairtv.WebSocket;

import java.util.Enumeration;
import java.util.concurrent.ConcurrentHashMap;

public class GizwitsWs {
    private static GizwitsWs _instance;

    private GizwitsWsListener mGizwitsWsListener;

    private Object mLockHsWs = new Object();
    private ConcurrentHashMap<String, Task> mHsWs = new ConcurrentHashMap<>();

    public static GizwitsWs getInstance() {
        if (_instance == null) {
            _instance = new GizwitsWs();
        }
        return _instance;
    }

    public void init(GizwitsWsListener gizwitsWsListener) {
        mGizwitsWsListener = gizwitsWsListener;
    }

    public void subscribe(String did, String wsHost, String wsPort) {
        // The key is plain concatenation and matches Task.getName, e.g. "h" and "8880" give
        // "h8880".
        String name = wsHost + wsPort;

        Task wsTask;
        synchronized (mLockHsWs) {
            if (!mHsWs.containsKey(name)) {
                wsTask = new Task(wsHost, wsPort, mGizwitsWsListener);
                wsTask.connect();
                mHsWs.put(name, wsTask);
            } else {
                wsTask = mHsWs.get(name);
            }
        }

        wsTask.sendSubscribe(did);
    }

    public void close() {
        Enumeration<String> keys = mHsWs.keys();
        while (keys.hasMoreElements()) {
            String key = keys.nextElement();
            Task task = mHsWs.remove(key);
            task.close();
        }
    }
}
