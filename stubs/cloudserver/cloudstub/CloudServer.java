/*
 * Stand-in for the Gizwits cloud's servers (OpenAPI agg_data, the app websocket and the outdoor
 * air service), which can't be reached from here: a small server on 127.0.0.1 over the data file
 * that the SDK stand-in reads too (CloudData). Used by StartApp and the tests. startSecure serves
 * it over TLS too (the websocket's wss), with the self-signed certificate for 127.0.0.1 of
 * stubs/cloudserver/cloud.p12.
 */
package cloudstub;

import com.koushikdutta.async.AsyncSSLSocket;
import com.koushikdutta.async.AsyncSSLSocketWrapper;
import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.AsyncSocket;
import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.callback.ListenCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
    private final CloudData mData;
    private final AsyncHttpServer mServer = new AsyncHttpServer();
    private AsyncServerSocket mSocket;
    private AsyncServerSocket mSecureSocket;
    private static final char[] KEY_PASSWORD = "cloudstub".toCharArray();
    private final List<WebSocket> mWebSockets = new ArrayList<>();

    public CloudServer(String dataFile) {
        mData = CloudData.get(dataFile);
        mServer.get("/app/devdata/([^/]+)/agg_data", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                JSONObject device = mData.getDevice(request.getMatcher().group(1));
                Multimap query = request.getQuery();
                try {
                    // Credentials are only checked for presence here: any non-null application id
                    // and user token pass, while the Gizwits cloud checks their values.
                    if (device == null || request.getHeaders().get("X-Gizwits-Application-Id") == null
                            || request.getHeaders().get("X-Gizwits-User-token") == null) {
                        response.code(400).send(new JSONObject().put("error_message", "unknown device or no credentials"));
                        return;
                    }
                    JSONArray data = averageByHour(device.optJSONArray("history"), Long.parseLong(query.getString("start_ts")),
                            Long.parseLong(query.getString("end_ts")), Arrays.asList(query.getString("attrs").split(",")));
                    response.send(new JSONObject().put("data", data));
                } catch (JSONException e) {
                    response.code(400).send("text/plain", String.valueOf(e));
                }
            }
        });
        mServer.get("/outdoor", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                JSONObject outdoor = mData.getOutdoor();
                try {
                    if (outdoor == null || mData.getDevice(request.getQuery().getString("did")) == null) {
                        response.code(404).send(new JSONObject().put("error_message", "no outdoor data"));
                        return;
                    }
                    JSONObject answer = new JSONObject(outdoor.toString());
                    answer.put("history", new JSONObject().put("data",
                            averageByHour(outdoor.optJSONArray("history"), 0, Long.MAX_VALUE, Arrays.asList("Pm25Value"))));
                    response.send(answer);
                } catch (JSONException e) {
                    response.code(500).send("text/plain", String.valueOf(e));
                }
            }
        });
        serveWebSocket();
    }

    /**
     * The app websocket: login_req, subscribe_req (answered with the devices' online status and
     * readings) and ping. Task asks for the protocol my-protocol.
     */
    private void serveWebSocket() {
        mServer.websocket("/ws/app/v1", "my-protocol", new AsyncHttpServer.WebSocketRequestCallback() {
            @Override
            public void onConnected(final WebSocket webSocket, AsyncHttpServerRequest request) {
                synchronized (mWebSockets) {
                    mWebSockets.add(webSocket);
                }
                webSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        synchronized (mWebSockets) {
                            mWebSockets.remove(webSocket);
                        }
                    }
                });
                webSocket.setStringCallback(new WebSocket.StringCallback() {
                    @Override
                    public void onStringAvailable(String s) {
                        try {
                            answer(webSocket, new JSONObject(s));
                        } catch (JSONException e) {
                            webSocket.send("{\"cmd\":\"s2c_invalid_msg\"}");
                        }
                    }
                });
            }
        });
    }

    private void answer(WebSocket webSocket, JSONObject message) throws JSONException {
        switch (message.optString("cmd")) {
            case "login_req":
                // Login succeeds whenever data has a token key, whatever its value, unlike the
                // Gizwits cloud, which checks the token.
                boolean success = message.getJSONObject("data").has("token");
                webSocket.send(command("login_res", new JSONObject().put("success", success)));
                break;
            case "subscribe_req":
                JSONArray asked = message.getJSONArray("data");
                List<JSONObject> devices = new ArrayList<>();
                JSONArray subscribed = new JSONArray();
                JSONArray failed = new JSONArray();
                for (int i = 0; i < asked.length(); i++) {
                    JSONObject device = mData.getDevice(asked.getJSONObject(i).optString("did"));
                    if (device != null) {
                        devices.add(device);
                    }
                    (device != null ? subscribed : failed).put(new JSONObject().put("did", asked.getJSONObject(i).optString("did")));
                }
                webSocket.send(command("subscribe_res", new JSONObject().put("success", subscribed).put("failed", failed)));
                for (JSONObject device : devices) {
                    webSocket.send(command("s2c_online_status", new JSONObject().put("did", device.optString("did"))
                            .put("mac", device.optString("mac")).put("online", device.optBoolean("online"))));
                    webSocket.send(command("s2c_noti", new JSONObject().put("did", device.optString("did"))
                            .put("attrs", device.optJSONObject("attrs"))));
                }
                break;
            case "ping":
                webSocket.send("{\"cmd\":\"pong\"}");
                break;
            default:
                webSocket.send("{\"cmd\":\"s2c_invalid_msg\"}");
                break;
        }
    }

    private static String command(String cmd, JSONObject data) throws JSONException {
        return new JSONObject().put("cmd", cmd).put("data", data).toString();
    }

    /**
     * Closes every websocket, as the cloud does when a connection breaks.
     */
    public void dropConnections() {
        AsyncServer.getDefault().post(new Runnable() {
            @Override
            public void run() {
                synchronized (mWebSockets) {
                    for (WebSocket webSocket : new ArrayList<>(mWebSockets)) {
                        webSocket.close();
                    }
                }
            }
        });
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns it.
     */
    public int start() {
        mSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 0, mServer.getListenCallback());
        return mSocket.getLocalPort();
    }

    /**
     * Starts the same server over TLS (for wss) on another free port of 127.0.0.1 and returns it.
     */
    public int startSecure() throws Exception {
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore(), KEY_PASSWORD);
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        mSecureSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 0, new ListenCallback() {
            @Override
            public void onAccepted(AsyncSocket socket) {
                AsyncSSLSocketWrapper.handshake(socket, null, 0, context.createSSLEngine(), null, null, false,
                        new AsyncSSLSocketWrapper.HandshakeCallback() {
                            @Override
                            public void onHandshakeCompleted(Exception e, AsyncSSLSocket sslSocket) {
                                if (e == null) {
                                    mServer.getListenCallback().onAccepted(sslSocket);
                                }
                            }
                        });
            }

            @Override
            public void onListening(AsyncServerSocket socket) {
            }

            @Override
            public void onCompleted(Exception ex) {
            }
        });
        return mSecureSocket.getLocalPort();
    }

    /**
     * Makes the client trust the certificate of startSecure, as a TV trusts the cloud's.
     */
    public static void trustedBy(AsyncHttpClient client) throws Exception {
        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init(keyStore());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, trust.getTrustManagers(), null);
        client.getSSLSocketMiddleware().setSSLContext(context);
        client.getSSLSocketMiddleware().setTrustManagers(trust.getTrustManagers());
    }

    private static KeyStore keyStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/cloudserver/cloud.p12")) {
            keyStore.load(in, KEY_PASSWORD);
        }
        return keyStore;
    }

    public void stop() {
        if (mSocket != null) {
            mSocket.stop();
        }
        if (mSecureSocket != null) {
            mSecureSocket.stop();
        }
    }

    /**
     * The readings inside [start, end] grouped by local hour, each asked attr averaged over the
     * readings of the hour that have it, in time order: [{"datetime":"yyyyMMddHH","attrs":{..}}].
     */
    JSONArray averageByHour(JSONArray readings, long start, long end, List<String> attrs) throws JSONException {
        SimpleDateFormat hourFormat = new SimpleDateFormat("yyyyMMddHH");
        Map<String, Map<String, double[]>> hours = new TreeMap<>();
        for (int i = 0; readings != null && i < readings.length(); i++) {
            JSONObject reading = readings.getJSONObject(i);
            long time = mData.timeOf(reading);
            if (time < start || time > end) {
                continue;
            }
            String hour = hourFormat.format(new Date(time));
            if (!hours.containsKey(hour)) {
                hours.put(hour, new TreeMap<String, double[]>());
            }
            JSONObject values = reading.getJSONObject("attrs");
            for (String attr : attrs) {
                if (values.has(attr)) {
                    double[] sum = hours.get(hour).get(attr);
                    if (sum == null) {
                        sum = new double[2];
                        hours.get(hour).put(attr, sum);
                    }
                    sum[0] += values.getDouble(attr);
                    sum[1]++;
                }
            }
        }
        JSONArray data = new JSONArray();
        for (Map.Entry<String, Map<String, double[]>> hour : hours.entrySet()) {
            JSONObject averages = new JSONObject();
            for (Map.Entry<String, double[]> sum : hour.getValue().entrySet()) {
                averages.put(sum.getKey(), sum.getValue()[0] / sum.getValue()[1]);
            }
            data.put(new JSONObject().put("datetime", hour.getKey()).put("attrs", averages));
        }
        return data;
    }
}
