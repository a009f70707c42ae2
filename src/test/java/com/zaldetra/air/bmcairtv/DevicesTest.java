/*
 * Exercises the device list on the main screen, using device records written through TestCloud
 * before start. Each test writes devices and starts the activity. It then checks the adapter rows,
 * the selection kept in Constant and in the settings, and the PM2.5 gauge. These tests call device
 * with an id, an online flag, a UI type and a PM2.5 value.
 */
package com.zaldetra.air.bmcairtv;

import static com.zaldetra.air.bmcairtv.TestCloud.clickItem;
import static com.zaldetra.air.bmcairtv.TestCloud.device;
import static com.zaldetra.air.bmcairtv.TestCloud.idle;
import static com.zaldetra.air.bmcairtv.TestCloud.start;
import static com.zaldetra.air.bmcairtv.TestCloud.text;
import static com.zaldetra.air.bmcairtv.TestCloud.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.zaldetra.air.bmcairtv.Model.Device;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {

    /**
     * Reads the Device model behind a row, by its position on the current page.
     */
    private static Device row(FullscreenActivity activity, int position) {
        return (Device) ((ListView) activity.findViewById(R.id.lv_devices)).getAdapter().getItem(position);
    }

    @Test
    public void startListsTheDevicesAndShowsTheSavedOne() throws Exception {
        write(null, device("d1", true, 1, 20), device("d2", true, 1, 100), device("d3", false, 1, 30));
        // Saved before start, so the activity selects d2 instead of the first row.
        SettingUtils.setConfig(RuntimeEnvironment.getApplication(), Constant.CONFIG_SELECTED_DID, "d2");
        FullscreenActivity activity = start();

        assertEquals(3, ((ListView) activity.findViewById(R.id.lv_devices)).getAdapter().getCount());
        assertEquals("d2", Constant.getCurDevice().getDid());
        // Row 1 is d2, the second device written.
        assertTrue(row(activity, 1).getSelected());
        View gauge = activity.findViewById(R.id.rv_pm25);
        assertEquals("100", text(gauge, R.id.tv_value));
        // A PM2.5 of 100 shows the level text 轻度污染.
        assertEquals("轻度污染", text(gauge, R.id.tv_level_text));
    }

    @Test
    public void pickingARowMovesTheSelectionAndTheGaugesAndIsSaved() throws Exception {
        write(null, device("d1", true, 1, 20), device("d2", true, 1, 100));
        FullscreenActivity activity = start();
        assertEquals("d1", Constant.getCurDevice().getDid());

        // Picks row 1, which is d2.
        clickItem(activity.findViewById(R.id.lv_devices), 1);
        assertEquals("d2", Constant.getCurDevice().getDid());
        assertTrue(row(activity, 1).getSelected());
        assertTrue(!row(activity, 0).getSelected());
        assertEquals("100", text(activity.findViewById(R.id.rv_pm25), R.id.tv_value));
        // The pick is saved, so a later start selects d2, as the first test shows.
        assertEquals("d2", SettingUtils.getConfig(activity, Constant.CONFIG_SELECTED_DID));
        // The row that lost the selection is no longer subscribed.
        assertTrue(!row(activity, 0).isSubscribed());

        clickItem(activity.findViewById(R.id.lv_devices), 0);
        assertEquals("20", text(activity.findViewById(R.id.rv_pm25), R.id.tv_value));
    }

    @Test
    public void elevenDevicesMakeTwoPages() throws Exception {
        JSONObject[] devices = new JSONObject[11];
        // Eleven devices, d1 to d11; the second page then holds only d11, so a page has ten rows.
        for (int i = 0; i < devices.length; i++) {
            devices[i] = device("d" + (i + 1), true, 1, 20);
        }
        write(null, devices);
        FullscreenActivity activity = start();
        assertEquals("1 / 2", text(activity, R.id.tv_device_count));

        activity.findViewById(R.id.btn_next_page).performClick();
        assertEquals("2 / 2", text(activity, R.id.tv_device_count));
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_devices)).getAdapter().getCount());
        assertEquals("d11", row(activity, 0).getDid());
        // On the last page the next button is disabled.
        assertTrue(!activity.findViewById(R.id.btn_next_page).isEnabled());
    }

    @Test
    public void uiTypeThreeLeavesThreeGaugesAndNoReadingShowsADash() throws Exception {
        // The PM2.5 value 0xffff is the no-reading code, which the gauge shows as a dash.
        write(null, device("d1", true, 3, 0xffff));
        FullscreenActivity activity = start();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.rv_attr3).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_attr4).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rv_attr5).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_tag_temperature).getVisibility());
        // With UI type 3 the third gauge is humidity, 湿度.
        assertEquals("湿度", text(activity.findViewById(R.id.rv_attr3), R.id.tv_name));
        assertEquals("-", text(activity.findViewById(R.id.rv_pm25), R.id.tv_value));
    }

    @Test
    public void anOfflineUpdateChangesTheRow() throws Exception {
        write(null, device("d1", true, 1, 20));
        FullscreenActivity activity = start();
        ListView list = activity.findViewById(R.id.lv_devices);
        // getView builds a fresh row, so the status can be read before any update.
        assertEquals("在线", text(list.getAdapter().getView(0, null, list), R.id.tv_status));

        // Calls the activity's listener directly, passing the current device's SDK object and the
        // offline status.
        activity.mDeviceListener.didUpdateNetStatus(Constant.getCurDevice().getGizWifiDevice(), GizWifiDeviceNetStatus.GizDeviceOffline);
        idle();
        // getChildAt reads the row as laid out in the list, so the change must reach the view on
        // screen.
        assertEquals("离线", text(list.getChildAt(0), R.id.tv_status));
    }
}
