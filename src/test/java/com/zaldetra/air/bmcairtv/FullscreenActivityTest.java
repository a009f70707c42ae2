/*
 * Checks that the app starts itself after boot and that its main screen comes up. The first test
 * finds the receiver through the package manager, as the manifest registers it. It then calls the
 * receiver directly and reads the intent it started. The second test builds the activity through
 * its full start lifecycle.
 */
package com.zaldetra.air.bmcairtv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FullscreenActivityTest {

    @Test
    public void bootStartsTheActivity() {
        Application application = RuntimeEnvironment.getApplication();
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(application.getPackageName());
        List<ResolveInfo> receivers = application.getPackageManager().queryBroadcastReceivers(boot, 0);
        // The boot receiver must be the first match for BOOT_COMPLETED in this package.
        assertEquals(BootBroadcastReceiver.class.getName(), receivers.get(0).activityInfo.name);

        new BootBroadcastReceiver().onReceive(application, boot);
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(FullscreenActivity.class.getName(), started.getComponent().getClassName());
        // A receiver's context is not an activity, so starting an activity from it needs
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void startShowsTheGaugesAndTheDeviceList() {
        // setup runs create, start and resume before the views are checked.
        FullscreenActivity activity = Robolectric.buildActivity(FullscreenActivity.class).setup().get();
        assertTrue(activity.findViewById(R.id.rv_pm25).isShown());
        assertTrue(activity.findViewById(R.id.chart).isShown());
        assertTrue(activity.findViewById(R.id.lv_devices).isShown());
        // The ad image view only has to exist; it does not have to be shown.
        assertNotNull(activity.findViewById(R.id.iv_ad));
    }
}
