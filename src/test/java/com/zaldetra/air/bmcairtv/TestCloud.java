package com.zaldetra.air.bmcairtv;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewRootImpl;
import android.widget.AbsListView;
import android.widget.TextView;

import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import cloudstub.CloudServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowViewRootImpl;

/**
 * Test data files for the cloud stand-ins, and the start of the activity on them.
 */
final class TestCloud {

    static JSONObject device(String did, boolean online, int uiType, int pm25) throws JSONException {
        JSONObject attrs = new JSONObject().put("UiType", uiType).put("Pm25Value", pm25).put("Co2Value", 800)
                .put("TvocValue", 30).put("TemperatureValue", 750).put("HumidityValue", 500);
        return new JSONObject().put("did", did).put("mac", "MAC" + did).put("productKey", Constant.PRODUCT_KEY)
                .put("name", "name " + did).put("online", online).put("attrs", attrs);
    }

    /**
     * Writes the data file and points the SDK stand-in at it. Returns its path.
     */
    static String write(JSONObject outdoor, JSONObject... devices) throws Exception {
        JSONObject root = new JSONObject().put("devices", new JSONArray());
        for (JSONObject device : devices) {
            root.getJSONArray("devices").put(device);
        }
        if (outdoor != null) {
            root.put("outdoor", outdoor);
        }
        File file = File.createTempFile("cloud", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), root.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("gizwits.cloud", file.getPath());
        return file.getPath();
    }

    /**
     * Starts the cloud stand-in server on the data file and points the app at it.
     */
    static CloudServer serve(String path) {
        CloudServer server = new CloudServer(path);
        String url = "http://127.0.0.1:" + server.start();
        SettingUtils.setConfig(RuntimeEnvironment.getApplication(), Constant.CONFIG_API_URL, url);
        SettingUtils.setConfig(RuntimeEnvironment.getApplication(), Constant.CONFIG_OUTDOOR_URL, url + "/outdoor");
        return server;
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds of real time.
     */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            idle();
        }
    }

    /**
     * A PNG of the given width, whose name starts with the width, in the folder (or a temporary
     * one).
     */
    static String picture(File dir, int width) throws Exception {
        File file = File.createTempFile(width + "_ad", ".png", dir);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Starts the activity, as a TV does, with its storage mounted.
     */
    static FullscreenActivity start() {
        ShadowEnvironment.setExternalStorageState(Environment.getExternalStorageDirectory(), Environment.MEDIA_MOUNTED);
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        idle();
        return activity;
    }

    /**
     * Clicks the list's or grid's item at the position, as the remote's OK does.
     */
    static void clickItem(AbsListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        idle();
    }

    /**
     * Presses the remote's key as a TV does: down and up through the window's input pipeline, the
     * window having the focus, so DPAD keys move the focus and OK clicks the focused view.
     */
    static void press(Activity activity, int keyCode) {
        ViewRootImpl root = activity.getWindow().getDecorView().getViewRootImpl();
        if (!activity.hasWindowFocus()) {
            ((ShadowViewRootImpl) Shadow.extract(root)).callWindowFocusChanged(true);
        }
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
        root.dispatchInputEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        idle();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
