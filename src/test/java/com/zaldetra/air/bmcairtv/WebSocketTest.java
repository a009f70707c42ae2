/*
 * Checks that readings and online status pushed over the app websocket reach the screen, also
 * after the server drops its connections and after a close followed by a new activity subscribing.
 * Each test writes a data file with d1 online at PM2.5 20, starts the activity on it, then edits
 * the shared data so that only the websocket's answer to subscribe_req can carry the new values.
 */
package com.zaldetra.air.bmcairtv;

import static com.zaldetra.air.bmcairtv.TestCloud.await;
import static com.zaldetra.air.bmcairtv.TestCloud.device;
import static com.zaldetra.air.bmcairtv.TestCloud.start;
import static com.zaldetra.air.bmcairtv.TestCloud.text;
import static com.zaldetra.air.bmcairtv.TestCloud.write;
import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.koushikdutta.async.http.AsyncHttpClient;
import com.zaldetra.air.bmcairtv.WebSocket.GizwitsWs;

import cloudstub.CloudData;
import cloudstub.CloudServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WebSocketTest {
    private CloudServer mServer;
    /**
     * JUnit makes a new instance for each test, so this TLS port is 0 at a test's first subscribe
     * and is reused by its second.
     */
    private int mPort;

    /**
     * Closes the GizwitsWs singleton before stopping the server, so the next test does not start
     * with this test's connection.
     */
    @After
    public void close() {
        GizwitsWs.getInstance().close();
        mServer.stop();
    }

    /**
     * Starts on d1 (online, PM2.5 20, from the SDK), then the cloud's d1 changes to the given
     * state, which the websocket (wss, the TV trusting the stand-in's certificate) pushes once
     * the app subscribes.
     */
    private FullscreenActivity subscribe(String path, boolean online, int pm25) throws Exception {
        FullscreenActivity activity = start();
        // CloudData keeps one object per path, so this edit changes the device the server answers
        // from, after the activity has already shown the start values.
        CloudData.get(path).getDevice("d1").put("online", online).getJSONObject("attrs").put("Pm25Value", pm25);
        if (mPort == 0) {
            mPort = mServer.startSecure();
            CloudServer.trustedBy(AsyncHttpClient.getDefaultInstance());
        }
        GizwitsWs.getInstance().init(activity);
        GizwitsWs.getInstance().subscribe("d1", "127.0.0.1", String.valueOf(mPort));
        return activity;
    }

    private static String pm25(FullscreenActivity activity) {
        return text(activity.findViewById(R.id.rv_pm25), R.id.tv_value);
    }

    @Test
    public void pushedReadingsAndStatusReachTheScreen() throws Exception {
        String path = write(null, device("d1", true, 1, 20));
        mServer = new CloudServer(path);
        final FullscreenActivity activity = subscribe(path, false, 88);
        ListView list = activity.findViewById(R.id.lv_devices);
        assertEquals("在线", text(list.getChildAt(0), R.id.tv_status));

        // await gives up after ten seconds without failing, so the assertEquals after it is what
        // fails the test.
        await(() -> pm25(activity).equals("88"));
        assertEquals("88", pm25(activity));
        await(() -> text(list.getChildAt(0), R.id.tv_status).equals("离线"));
        assertEquals("离线", text(list.getChildAt(0), R.id.tv_status));
    }

    @Test
    public void afterADroppedConnectionTaskLogsInAgainAndResubscribes() throws Exception {
        String path = write(null, device("d1", true, 1, 20));
        mServer = new CloudServer(path);
        final FullscreenActivity activity = subscribe(path, true, 88);
        await(() -> pm25(activity).equals("88"));

        // The server sends readings only in answer to subscribe_req, so 99 reaches the screen only
        // if the client logs in and subscribes again on a new connection.
        CloudData.get(path).getDevice("d1").getJSONObject("attrs").put("Pm25Value", 99);
        mServer.dropConnections();
        await(() -> pm25(activity).equals("99"));
        assertEquals("99", pm25(activity));
    }

    @Test
    public void aNewActivitySubscribingAfterACloseGetsReadings() throws Exception {
        String path = write(null, device("d1", true, 1, 20));
        mServer = new CloudServer(path);
        final FullscreenActivity first = subscribe(path, true, 88);
        await(() -> pm25(first).equals("88"));
        GizwitsWs.getInstance().close();

        final FullscreenActivity activity = subscribe(path, true, 99);
        await(() -> pm25(activity).equals("99"));
        assertEquals("99", pm25(activity));
    }
}
