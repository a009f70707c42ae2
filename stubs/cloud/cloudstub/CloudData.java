/*
 * Stand-in for the Gizwits cloud's data: the data file that the SDK stand-in and the cloud
 * stand-in server (CloudServer) both read. Format: stubs/cloud.json and the README.
 */
package cloudstub;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One data file, read once per process, so an unbound device stays unbound for everyone.
 * Readings' minutesAgo count back from the moment the file was read.
 */
public class CloudData {
    private static final Map<String, CloudData> LOADED = new HashMap<>();

    private final long mStartMillis = System.currentTimeMillis();
    private final List<JSONObject> mDevices = new ArrayList<>();
    private final JSONObject mOutdoor;

    private CloudData(String path) throws IOException, JSONException {
        JSONObject root = path == null ? new JSONObject()
                : new JSONObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
        JSONArray devices = root.optJSONArray("devices");
        for (int i = 0; devices != null && i < devices.length(); i++) {
            mDevices.add(devices.getJSONObject(i));
        }
        mOutdoor = root.optJSONObject("outdoor");
    }

    public static synchronized CloudData get(String path) {
        CloudData data = LOADED.get(path);
        if (data == null) {
            try {
                data = new CloudData(path);
            } catch (IOException | JSONException e) {
                throw new IllegalArgumentException("cloud data file " + path + ": " + e.getMessage(), e);
            }
            LOADED.put(path, data);
        }
        return data;
    }

    public synchronized List<JSONObject> getDevices() {
        return new ArrayList<>(mDevices);
    }

    public synchronized JSONObject getDevice(String did) {
        for (JSONObject device : mDevices) {
            if (device.optString("did").equals(did)) {
                return device;
            }
        }
        return null;
    }

    public synchronized boolean unbind(String did) {
        return mDevices.remove(getDevice(did));
    }

    public JSONObject getOutdoor() {
        return mOutdoor;
    }

    /**
     * The time of a history reading, in ms.
     */
    public long timeOf(JSONObject reading) {
        return mStartMillis - reading.optLong("minutesAgo") * 60 * 1000;
    }
}
