/*
 * Stand-in for the Gizwits cloud's servers (OpenAPI agg_data and the outdoor air service), which
 * can't be reached from here: a small server on 127.0.0.1 over the data file that the SDK
 * stand-in reads too (CloudData). Used by StartApp and the tests.
 */
package cloudstub;

import com.koushikdutta.async.AsyncServer;
import com.koushikdutta.async.AsyncServerSocket;
import com.koushikdutta.async.http.Multimap;
import com.koushikdutta.async.http.server.AsyncHttpServer;
import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudServer {
    private final CloudData mData;
    private final AsyncHttpServer mServer = new AsyncHttpServer();
    private AsyncServerSocket mSocket;

    public CloudServer(String dataFile) {
        mData = CloudData.get(dataFile);
        mServer.get("/app/devdata/([^/]+)/agg_data", new HttpServerRequestCallback() {
            @Override
            public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
                JSONObject device = mData.getDevice(request.getMatcher().group(1));
                Multimap query = request.getQuery();
                try {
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
    }

    /**
     * Starts on a free port of 127.0.0.1 and returns it.
     */
    public int start() {
        mSocket = AsyncServer.getDefault().listen(InetAddress.getLoopbackAddress(), 0, mServer.getListenCallback());
        return mSocket.getLocalPort();
    }

    public void stop() {
        mSocket.stop();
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
