package com.zaldetra.air.bmcairtv;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    @Test
    public void startShowsTheGaugesAndTheDeviceList() {
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.rv_pm25).isShown());
        assertTrue(activity.findViewById(R.id.chart).isShown());
        assertTrue(activity.findViewById(R.id.lv_devices).isShown());
        assertNotNull(activity.findViewById(R.id.iv_ad));
    }
}
