/*
 * Checks the timed behaviour of the main screen: switching between the normal page and the ad
 * page, rotating among chosen devices, and cycling ad images. Settings are written to the shared
 * preferences before start. Time is moved forward on the main looper, so each timer fires at an
 * exact second. Native graphics let the tests decode the test pictures and compare their widths.
 */
package com.zaldetra.air.bmcairtv;

import static com.zaldetra.air.bmcairtv.TestCloud.device;
import static com.zaldetra.air.bmcairtv.TestCloud.idle;
import static com.zaldetra.air.bmcairtv.TestCloud.start;
import static com.zaldetra.air.bmcairtv.TestCloud.text;
import static com.zaldetra.air.bmcairtv.TestCloud.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import com.zaldetra.air.bmcairtv.fragment.MainAdVideoFragment;
import com.zaldetra.air.bmcairtv.fragment.MainNormalFragment;
import com.zaldetra.air.bmcairtv.fragment.RightAirFragment;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;
import java.time.Duration;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagesTest {

    private static SharedPreferences.Editor settings() {
        // Writes straight to the preferences file the app reads, named by Constant.CONFIG_NAME.
        return RuntimeEnvironment.getApplication().getSharedPreferences(Constant.CONFIG_NAME, 0).edit();
    }

    private static void wait(int seconds) {
        // Moves the main looper's clock forward, running every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static Fragment main(FullscreenActivity activity) {
        // The fragment in the main container, which the page switch replaces.
        return activity.getFragmentManager().findFragmentById(R.id.main_container);
    }

    private static void press(FullscreenActivity activity, int keyCode) {
        // Sends only a key-down event, then lets queued work run.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        idle();
    }

    private static int shownWidth(ImageView view) {
        // The width of the bitmap an image view shows, used to tell the test pictures apart.
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void autoModeFlipsToTheAdPageAndBack() throws Exception {
        write(null, device("d1", true, 1, 42));
        // Mode 0 switches pages by itself every 10 seconds.
        settings().putInt(Constant.CONFIG_SWITCH_MODE, 0).putInt(Constant.CONFIG_SWITCH_TIME, 10).commit();
        FullscreenActivity activity = start();
        // At 9 seconds the switch is not yet due.
        wait(9);
        assertTrue(main(activity) instanceof MainNormalFragment);

        // The tenth second brings the ad page, with the air panel for d1 on the right.
        wait(1);
        assertTrue(main(activity) instanceof MainAdVideoFragment);
        assertTrue(activity.findViewById(R.id.iv_image_ad).isShown());
        assertTrue(activity.getFragmentManager().findFragmentById(R.id.right_container) instanceof RightAirFragment);
        assertEquals("name d1", text(activity, R.id.tv_device_name));
        // The right panel shows d1's PM2.5 of 42.
        assertEquals("42", text(activity.findViewById(R.id.bar_text1_pm25), R.id.tv_r_value));

        // Ten more seconds bring back the normal page.
        wait(10);
        assertTrue(main(activity) instanceof MainNormalFragment);
        assertTrue(activity.findViewById(R.id.lv_devices).isShown());
    }

    @Test
    public void manualModeFlipsOnTheRemoteOnly() throws Exception {
        write(null, device("d1", true, 1, 42));
        // Mode 1 switches only on a key press, so 30 seconds pass with no change.
        settings().putInt(Constant.CONFIG_SWITCH_MODE, 1).putInt(Constant.CONFIG_SWITCH_TIME, 10).commit();
        FullscreenActivity activity = start();
        wait(30);
        assertTrue(main(activity) instanceof MainNormalFragment);

        // Right opens the ad page and left goes back.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertTrue(main(activity) instanceof MainAdVideoFragment);
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        assertTrue(main(activity) instanceof MainNormalFragment);
    }

    @Test
    public void rotationVisitsTheChosenDevicesInListOrder() throws Exception {
        write(null, device("d1", true, 1, 10), device("d2", true, 1, 20), device("d3", true, 1, 30));
        // Only d1 and d3 rotate, every 5 seconds. Set.of has no fixed order, so the d1, d3 order
        // comes from the device list, and d2 is skipped.
        settings().putStringSet(Constant.CONFIG_DEVICES_DID, Set.of("d1", "d3")).putInt(Constant.CONFIG_DEVICES_REPLAY_TIME, 5).commit();
        start();
        assertEquals("d1", Constant.getCurDevice().getDid());
        wait(5);
        assertEquals("d3", Constant.getCurDevice().getDid());
        wait(5);
        assertEquals("d1", Constant.getCurDevice().getDid());
        wait(5);
        assertEquals("d3", Constant.getCurDevice().getDid());
    }

    @Test
    public void aUsersPickRestartsTheRotation() throws Exception {
        write(null, device("d1", true, 1, 10), device("d2", true, 1, 20));
        // Both devices rotate every 5 seconds.
        settings().putStringSet(Constant.CONFIG_DEVICES_DID, Set.of("d1", "d2")).putInt(Constant.CONFIG_DEVICES_REPLAY_TIME, 5).commit();
        FullscreenActivity activity = start();
        wait(3);
        // Picking d2 at 3 seconds starts a new 5 second period from that moment.
        TestCloud.clickItem(activity.findViewById(R.id.lv_devices), 1);
        wait(3);
        // At 6 seconds d2 is still current, although the period from start would have ended at 5.
        assertEquals("d2", Constant.getCurDevice().getDid());
        wait(2);
        // At 8 seconds, 3 + 5, the rotation moves on to d1.
        assertEquals("d1", Constant.getCurDevice().getDid());
    }

    @Test
    public void theAdSlotShowsTheNextImageAfterItsTime() throws Exception {
        // No devices; only the ad images matter here.
        write(null);
        // Two pictures, 30 and 40 pixels wide, shown for 5 seconds each.
        settings().putStringSet(Constant.CONFIG_AD_IMAGE, Set.of(TestCloud.picture(null, 30), TestCloud.picture(null, 40))).putInt(Constant.CONFIG_AD_TIME, 5).commit();
        FullscreenActivity activity = start();
        ImageView slot = activity.findViewById(R.id.iv_ad);
        // The set's order is unknown, so the test reads which picture came first.
        int first = shownWidth(slot);
        wait(5);
        // The other picture shows next: 70 - 30 = 40, or 70 - 40 = 30.
        assertEquals(70 - first, shownWidth(slot));
        wait(5);
        // Then the first picture again, as the two alternate.
        assertEquals(first, shownWidth(slot));
    }

    @Test
    public void theAdPageShowsTheFirstImageOrPlaysTheVideo() throws Exception {
        write(null);
        // a time of 0 ("无" on the image ads page) keeps the first image
        settings().putStringSet(Constant.CONFIG_IMAGE_AD, Set.of(TestCloud.picture(null, 30), TestCloud.picture(null, 40))).putInt(Constant.CONFIG_IMAGE_AD_TIME, 0).commit();
        FullscreenActivity activity = start();
        // Right opens the ad page.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        Set<String> chosen = activity.getSharedPreferences(Constant.CONFIG_NAME, 0).getStringSet(Constant.CONFIG_IMAGE_AD, null);
        // The first chosen file in the app's own order; its name starts with its width in two
        // digits, which the next assertion reads.
        String firstName = SettingUtils.getAvailableFiles(chosen).get(0).getName();
        assertEquals(Integer.parseInt(firstName.substring(0, 2)), shownWidth(activity.findViewById(R.id.iv_image_ad)));
        // In image mode the video view is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.videoView).getVisibility());

        File video = File.createTempFile("video", ".mp4");
        // An empty temporary file is enough, because the video view is checked only for its state
        // and URI.
        SettingUtils.setSelectedFileName(activity, Set.of(video.getPath()));
        // Ad mode 1 selects the video.
        settings().putInt(Constant.CONFIG_AD_MODE, 1).commit();
        // Leaving and reopening the ad page makes it use the new mode and file.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        VideoView videoView = activity.findViewById(R.id.videoView);
        assertTrue(videoView.isShown());
        // The shadow records that playback started and which URI was set.
        assertEquals(ShadowVideoView.START, shadowOf(videoView).getCurrentVideoState());
        assertTrue(shadowOf(videoView).getVideoURIString().endsWith(video.getName()));
    }
}
