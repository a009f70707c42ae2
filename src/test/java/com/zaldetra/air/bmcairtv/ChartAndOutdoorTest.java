/*
 * Checks the history chart, the averages and the outdoor panel against a stub cloud server.
 * startWithHistory serves two devices and an outdoor record, starts the activity and waits for the
 * chart. Each test then reads the chart's line data sets and text views. The server is stopped
 * after every test.
 */
package com.zaldetra.air.bmcairtv;

import static com.zaldetra.air.bmcairtv.TestCloud.await;
import static com.zaldetra.air.bmcairtv.TestCloud.clickItem;
import static com.zaldetra.air.bmcairtv.TestCloud.device;
import static com.zaldetra.air.bmcairtv.TestCloud.serve;
import static com.zaldetra.air.bmcairtv.TestCloud.start;
import static com.zaldetra.air.bmcairtv.TestCloud.text;
import static com.zaldetra.air.bmcairtv.TestCloud.write;
import static org.junit.Assert.assertEquals;


import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.util.ArrayList;
import java.util.List;

import cloudstub.CloudServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChartAndOutdoorTest {
    /**
     * Set by startWithHistory, which all three tests call, so stopServer always has a server to
     * stop.
     */
    private CloudServer mServer;

    @After
    public void stopServer() {
        mServer.stop();
    }

    /**
     * One history entry: its age in minutes and the raw PM2.5 and CO2 attributes.
     */
    private static JSONObject reading(int minutesAgo, int pm25, int co2) throws Exception {
        return new JSONObject().put("minutesAgo", minutesAgo).put("attrs", new JSONObject().put("Pm25Value", pm25).put("Co2Value", co2));
    }

    /**
     * d1 has two readings now and one three hours ago; d2 has none. Outdoor PM2.5 is 80.
     */
    private FullscreenActivity startWithHistory() throws Exception {
        // The two readings from now give one hourly point, (10 + 30) / 2 = 20 for PM2.5; the
        // reading from 180 minutes ago gives the earlier point, 50.
        JSONObject d1 = device("d1", true, 1, 20).put("history", new JSONArray()
                .put(reading(0, 10, 800)).put(reading(0, 30, 1000)).put(reading(180, 50, 600)));
        JSONObject outdoor = new JSONObject().put("city", "上海").put("txt", "多云").put("pm25", 80)
                .put("history", new JSONArray().put(new JSONObject().put("minutesAgo", 60).put("attrs", new JSONObject().put("Pm25Value", 70))));
        mServer = serve(write(outdoor, d1, device("d2", true, 1, 30)));
        final FullscreenActivity activity = start();
        // The data arrive after start returns, so the test waits until the chart has two lines and
        // the first line holds values.
        await(() -> lines(activity).size() == 2 && !lines(activity).get(0).getValues().isEmpty());
        return activity;
    }

    private static List<ILineDataSet> lines(FullscreenActivity activity) {
        LineChart chart = activity.findViewById(R.id.chart);
        // With no data yet this returns an empty list, so the wait can poll before the chart is
        // filled.
        return chart.getData() == null ? new ArrayList<ILineDataSet>() : chart.getData().getDataSets();
    }

    /**
     * The Y values of a line, in the order the chart holds them.
     */
    private static List<Float> values(ILineDataSet line) {
        List<Float> values = new ArrayList<>();
        for (Entry entry : line.getValues()) {
            values.add(entry.getY());
        }
        return values;
    }

    @Test
    public void theChartShowsHourlyAveragesAndTheOutdoorAir() throws Exception {
        FullscreenActivity activity = startWithHistory();

        // The device line runs oldest first: 50 from three hours ago, then 20 for now.
        assertEquals(List.of(50f, 20f), values(lines(activity).get(0)));
        // The outdoor line has the single outdoor reading, from 60 minutes ago.
        assertEquals(List.of(70f), values(lines(activity).get(1)));
        assertEquals("20", text(activity, R.id.tv_avg_pm25));
        assertEquals("750", text(activity, R.id.tv_avg_co2));
        assertEquals("上海", text(activity, R.id.tv_city));
        assertEquals("多云", text(activity, R.id.tv_weather));
        // 80 is the outdoor PM2.5, shown with the level text 轻度污染.
        assertEquals("80", text(activity, R.id.tv_pm25w));
        assertEquals("轻度污染", text(activity, R.id.tv_pm25w_level_text));

        // Choosing the CO2 tag leaves a single line, for the device only.
        activity.findViewById(R.id.btn_tag_co2).performClick();
        TestCloud.idle();
        assertEquals(1, lines(activity).size());
        // CO2 by hour: 600 from three hours ago, then (800 + 1000) / 2 = 900.
        assertEquals(List.of(600f, 900f), values(lines(activity).get(0)));
    }

    @Test
    public void selectingTheDeviceAgainUsesTheCache() throws Exception {
        final FullscreenActivity activity = startWithHistory();
        // With the server stopped, any values shown again must come from what was loaded before.
        mServer.stop();

        // Picks d2, then d1 again.
        clickItem(activity.findViewById(R.id.lv_devices), 1);
        clickItem(activity.findViewById(R.id.lv_devices), 0);
        await(() -> values(lines(activity).get(0)).size() == 2);
        assertEquals(List.of(50f, 20f), values(lines(activity).get(0)));
        assertEquals("上海", text(activity, R.id.tv_city));
    }

    @Test
    public void aFailedRequestLeavesTheAveragesEmpty() throws Exception {
        final FullscreenActivity activity = startWithHistory();
        // Appending /none points later requests at another path, so the load for d2 fails.
        SettingUtils.setConfig(activity, Constant.CONFIG_API_URL, SettingUtils.getConfig(activity, Constant.CONFIG_API_URL) + "/none");

        clickItem(activity.findViewById(R.id.lv_devices), 1);
        // Gives the request time to fail before the checks.
        StartApp.runFor(1000);
        // After the failed load, both averages show a dash and the device line is empty.
        assertEquals("-", text(activity, R.id.tv_avg_pm25));
        assertEquals("-", text(activity, R.id.tv_avg_co2));
        assertEquals(0, lines(activity).get(0).getValues().size());
    }
}
