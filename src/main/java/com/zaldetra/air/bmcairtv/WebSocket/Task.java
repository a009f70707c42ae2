/*
 * Keeps one WebSocket connection to a device-data server. connect opens the wss link and sends a
 * login request, the string callback dispatches replies by their cmd field, and the
 * GizwitsWsListener receives device data, online status and binding changes. Commands sent before
 * login succeeds are queued as LoginListener entries and flushed on login_res, which also starts
 * the heartbeat timer and re-sends subscriptions for every device id confirmed so far. When the
 * socket closes or fails to open, restart schedules connect again on the AsyncServer thread until
 * close sets mIsClosed.
 */
package com.zaldetra.air.bmcairtv.WebSocket;

import android.util.Log;

import com.zaldetra.air.bmcairtv.Constant;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.ByteBufferList;
import com.koushikdutta.async.DataEmitter;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.DataCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task {
    private static final String TAG = "WebsocketTask";
    /**
     * Set while a reconnect is pending, so the error and closed callbacks cannot stack several
     * delayed connects.
     */
    private boolean isRestarting;
    private boolean mIsLogin = false;
    /**
     * Once close sets this, restart does nothing, so the connection stays down; no code clears the
     * flag.
     */
    private boolean mIsClosed = false;

    /**
     * Guards mWsListenerList, the queue of commands waiting for login, so the login flush and the
     * queueing in sendCmd cannot interleave.
     */
    Object mLockWsListenerList;// 锁对象
    List<WsListener> mWsListenerList;

    /// 设备消息监听
    GizwitsWsListener mGizwitsWsListener;

    WebSocket mWebSocket;
    Timer mHeartbeatTimer;

    /**
     * Milliseconds between pings, i.e. 160 s; the login request announces heartbeat_interval 180.
     */
    private final int HEART_BEAT_INTERVAL = 160000;
    private String mWsHost;
    private String mWsPort;

    /**
     * Holds the device ids the server confirmed in subscribe_res; it is synchronized because both
     * the socket callbacks and callers' threads use it.
     */
    Set<String> mHashSetSubscribeDid;

    public Task(String wsHost, String wsPort, GizwitsWsListener gizwitsWsListener) {
        mLockWsListenerList = new Object();
        mHashSetSubscribeDid = Collections.synchronizedSet(new HashSet<String>());
        mWsListenerList = new ArrayList<>();

        isRestarting = false;
        mWsHost = wsHost;
        mWsPort = wsPort;
        mGizwitsWsListener = gizwitsWsListener;
    }

    public String getName() {
        return mWsHost + mWsPort;
    }

    /**
     * waitSeconds is converted to milliseconds, so 10 gives a 10000 ms delay before connect runs
     * on the AsyncServer thread.
     */
    public void restart(int waitSeconds) {
        if (!mIsClosed && !isRestarting) {
            Log.d(TAG, "restart ws");
            isRestarting = true;

            // 在 socket 线程上延时重连，等待时不阻塞其他连接的收发
            AsyncServer.getDefault().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Cleared before connect so that a failure of this attempt can schedule the
                    // next one.
                    isRestarting = false;
                    connect();
                }
            }, waitSeconds * 1000);
        }
    }

    /**
     * Swaps in an empty set before re-sending. sendSubscribe skips ids already in the set, so
     * without the swap nothing would be sent after a reconnect. The set fills again as
     * subscribe_res replies arrive.
     */
    private void SubscribeDevices() {
        if (mHashSetSubscribeDid.size() > 0) {
            Set<String> tmp = mHashSetSubscribeDid;
            mHashSetSubscribeDid = Collections.synchronizedSet(new HashSet<String>());

            for (String did : tmp) {
                Log.d(TAG, "auto subscribe" + did);
                sendSubscribe(did);
            }
        }

    }

    public void connect() {

        Log.d(TAG, "start ws " + mWsHost + ":" + mWsPort);

        String url = "wss://" + mWsHost + ":" + mWsPort + "/ws/app/v1";

        try {

            AsyncHttpClient ahc = AsyncHttpClient.getDefaultInstance();

            ahc.websocket(url, "my-protocol", new AsyncHttpClient.WebSocketConnectCallback() {
                @Override
                public void onCompleted(Exception ex, WebSocket webSocket) {

                    if (ex != null) {
                        Log.e(TAG, "ws error", ex);
                        // A failed connect retries after 10 seconds; restart ignores this if a
                        // retry is already pending or the task is closed.
                        restart(10);
                    } else {
                        // Replaced on each successful connect; sendCmd, close and the login flush
                        // all use the latest socket.
                        mWebSocket = webSocket;

                        // 登录
                        mWebSocket.send(getLoginCmd());

                        webSocket.setEndCallback(new CompletedCallback() {
                            @Override
                            public void onCompleted(Exception ex) {
                                Log.d(TAG, "ws EndCallback", ex);
                            }
                        });

                        webSocket.getSocket().setEndCallback(new CompletedCallback() {
                            @Override
                            public void onCompleted(Exception ex) {
                                Log.d(TAG, "socket EndCallback", ex);
                            }
                        });

                        webSocket.setClosedCallback(new CompletedCallback() {
                            @Override
                            public void onCompleted(Exception ex) {
                                Log.d(TAG, "ws ClosedCallback", ex);

                                // Marking the task logged out first makes sendCmd queue commands
                                // during the reconnect instead of writing to the dead socket.
                                // Stopping the timer keeps pings from piling up in that queue.
                                mIsLogin = false;

                                closeTimer();

                                restart(5);
                            }
                        });

                        webSocket.setStringCallback(new WebSocket.StringCallback() {
                            @Override
                            public void onStringAvailable(String s) {
                                try {
                                    JSONObject jsonObject = new JSONObject(s);

                                    String cmd = jsonObject.optString("cmd");

                                    switch (cmd) {
                                        case "login_res":
                                            JSONObject dataLogin = jsonObject.optJSONObject("data");
                                            // A missing data object throws, and the catch below
                                            // logs it. A success value of false leaves mIsLogin
                                            // false and the queued commands waiting, and nothing
                                            // here retries.
                                            if (dataLogin.optBoolean("success")) {
                                                // Set before the lock is taken, so a sendCmd waiting
                                                // on the lock during the flush sees true and sends
                                                // directly instead of queueing after the list is
                                                // cleared.
                                                mIsLogin = true;
                                                startTimer();

                                                SubscribeDevices();

                                                // 执行等待执行的指令
                                                synchronized (mLockWsListenerList) {
                                                    for (WsListener value : mWsListenerList) {
                                                        value.onLogin(mWebSocket);
                                                    }
                                                    mWsListenerList.clear();
                                                }
                                            }
                                            break;

                                        case "subscribe_res":
                                            JSONObject dataSubscribe = jsonObject.optJSONObject("data");
                                            // Only entries under success are recorded; a missing
                                            // success array throws and ends processing of this
                                            // message.
                                            JSONArray success = dataSubscribe.optJSONArray("success");
                                            for (int i = 0; i < success.length(); i++) {
                                                JSONObject j = success.optJSONObject(i);
                                                String did = j.optString("did");

                                                if (!mHashSetSubscribeDid.contains(did)) {
                                                    mHashSetSubscribeDid.add(j.optString("did"));
                                                }
                                            }
                                            break;

                                        case "s2c_noti":
                                            // 收到设备变化的广播
                                            if (mGizwitsWsListener != null) {
                                                JSONObject dataNoti = jsonObject.optJSONObject("data");
                                                // getHashMap copies attrs into a map; a message
                                                // without attrs throws there and the catch below
                                                // drops it.
                                                mGizwitsWsListener.onReceiveData(dataNoti.optString("did"), getHashMap(dataNoti.optJSONObject("attrs")));
                                            }
                                            break;
                                        case "s2c_online_status":
                                            // 设备在线状态通知
                                            if (mGizwitsWsListener != null) {
                                                JSONObject dataStatus = jsonObject.optJSONObject("data");
                                                mGizwitsWsListener.onLineStatus(dataStatus.optString("did"), dataStatus.optString("mac"), dataStatus.optBoolean("online"));
                                            }
                                            break;

                                        case "s2c_invalid_msg":
                                            break;

                                        case "s2c_binding_changed":
                                            if (mGizwitsWsListener != null) {
                                                JSONObject dataStatus = jsonObject.optJSONObject("data");
                                                mGizwitsWsListener.onBindingChanged(dataStatus.optString("did"), dataStatus.optBoolean("bind"));
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                } catch (Exception e) {
                                    // Any malformed or unexpected message is logged and dropped;
                                    // the connection stays open.
                                    Log.e(TAG, "recv data process error", e);
                                }
                            }
                        });

                        webSocket.setDataCallback(new DataCallback() {
                            @Override
                            public void onDataAvailable(DataEmitter dataEmitter, ByteBufferList byteBufferList) {
                                Log.d(TAG, "ws recv some bytes:" + byteBufferList.toString());
                                // Binary frames are only logged; recycle hands their buffers back
                                // to the library.
                                byteBufferList.recycle();
                            }
                        });
                    }
                }
            });
        } catch (Exception ex) {
            // Errors thrown while starting the connect are only logged; no restart is scheduled on
            // this path.
            Log.e(TAG, "ws error", ex);
        }
    }

    /**
     * Copies each top-level key of the object into a new map. JSON null arrives as
     * JSONObject.NULL, so the map never receives a Java null. A null argument throws
     * NullPointerException.
     */
    public ConcurrentHashMap<String, Object> getHashMap(JSONObject jsonObject) {
        ConcurrentHashMap<String, Object> hs = new ConcurrentHashMap<>();
        Iterator<String> it = jsonObject.keys();
        while (it.hasNext()) {
            String key = it.next();
            Object val = jsonObject.opt(key);
            hs.put(key, val);
        }
        return hs;
    }

    private void startTimer() {
        // Cancelling first keeps a second login from leaving two timers pinging.
        closeTimer();

        mHeartbeatTimer = new Timer();
        // The first ping comes after one full interval, then every 160000 ms, on the Timer's own
        // thread.
        mHeartbeatTimer.schedule(new HeartbeatTimerTask(this), HEART_BEAT_INTERVAL, HEART_BEAT_INTERVAL);
    }

    private void closeTimer() {
        if (mHeartbeatTimer != null) {
            try {
                mHeartbeatTimer.cancel();
            } catch (Exception ex) {
                Log.w(TAG, "HeartbeatTimer close error", ex);
            }
            // Nulled so that a later closeTimer call does nothing and startTimer creates a new
            // Timer, since a cancelled Timer cannot schedule again.
            mHeartbeatTimer = null;
        }
    }

    public void close() {
        Log.d(TAG, "ws close");

        // Set before the socket is closed so that the closed callback's restart(5) is ignored and
        // no reconnect follows.
        mIsClosed = true;

        closeTimer();

        if (mWebSocket != null && mWebSocket.isOpen()) {
            mWebSocket.close();
        }

        mIsLogin = false;
    }

    /**
     * Sends at once when logged in; otherwise queues the command, and the login_res handler sends
     * it after a successful login.
     */
    public void sendCmd(String cmd) {
        Log.d(TAG, "ws send:" + cmd);
        if (mIsLogin) {
            mWebSocket.send(cmd);
        } else {
            WsListener wsListener = new LoginListener(cmd);
            synchronized (mLockWsListenerList) {
                // 登录时在此锁内执行等待的指令，锁内仍未登录才加入等待
                if (!mIsLogin) {
                    mWsListenerList.add(wsListener);
                    return;
                }
            }
            // Reached only when login completed between the first check and taking the lock.
            mWebSocket.send(cmd);
        }
    }

    public void sendPing() {
        sendCmd("{\"cmd\":\"ping\"}");
    }

    /**
     * Skips only ids already confirmed by subscribe_res, so two calls before the reply both send a
     * request.
     */
    public void sendSubscribe(String did) {
        if (!mHashSetSubscribeDid.contains(did)) {
            String cmd = "{\"cmd\":\"subscribe_req\",\"data\":[{\"did\":\"" + did + "\"}]}";
            sendCmd(cmd);
        }
    }

    public String getSubscribeCmd() {
        return "{\"cmd\":\"subscribe_req\",\"data\":[{\"did\":\"9ZC88E42BuxK54agUHt2FB\"}]}";
    }

    // 登录指令
    public String getLoginCmd() {
        // Returned unchanged, as an empty string, if building the JSON throws.
        String cmd = "";
        try {
            JSONObject jsObjData = new JSONObject();

            // 应用标识 app id
            jsObjData.put("appid", Constant.APP_ID);
            // 用户标识
            jsObjData.put("uid", Constant.uid);
            // 用户 token
            jsObjData.put("token", Constant.token);
            jsObjData.put("p0_type", "attrs_v4");
            jsObjData.put("heartbeat_interval", 180);
            // Tells the server not to subscribe by itself; subscriptions come from sendSubscribe
            // and SubscribeDevices after login.
            jsObjData.put("auto_subscribe", false);

            JSONObject jsObjBody = new JSONObject();
            jsObjBody.put("cmd", "login_req");
            jsObjBody.put("data", jsObjData);

            Log.d(TAG, "login_req");
            cmd = jsObjBody.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return cmd;
    }

    private void login() {

    }

    /**
     * Runs on the Timer thread. sendPing goes through sendCmd, so a ping sent while logged out is
     * queued instead of sent.
     */
    class HeartbeatTimerTask extends TimerTask {

        Task mTask;

        public HeartbeatTimerTask(Task task) {
            mTask = task;
        }

        @Override
        public void run() {
            mTask.sendPing();
        }
    }

    interface WsListener {
        void onLogin(WebSocket webSocket);
    }

    /**
     * Holds one deferred command and sends it through the socket passed in at login.
     */
    class LoginListener implements WsListener {

        private String cmd;

        public LoginListener(String cmd) {
            this.cmd = cmd;
        }

        @Override
        public void onLogin(WebSocket webSocket) {
            webSocket.send(this.cmd);
        }
    }
}
