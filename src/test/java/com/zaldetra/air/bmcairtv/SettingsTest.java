/*
 * Runs the settings pages of the main activity through the menu grid, the back button and the
 * remote keys. Most tests start with two devices and press MENU to open the grid. They open a page
 * by its grid position, click its buttons, then check the saved settings or the main screen.
 * Pictures and videos go in folders on the first storage that SettingUtils reports, where the
 * pages look for them. Native graphics make the chosen pictures decode to real bitmaps.
 */
package com.zaldetra.air.bmcairtv;

import static com.zaldetra.air.bmcairtv.TestCloud.device;
import static com.zaldetra.air.bmcairtv.TestCloud.idle;
import static com.zaldetra.air.bmcairtv.TestCloud.press;
import static com.zaldetra.air.bmcairtv.TestCloud.start;
import static com.zaldetra.air.bmcairtv.TestCloud.text;
import static com.zaldetra.air.bmcairtv.TestCloud.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.zaldetra.air.bmcairtv.fragment.QrCodeFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingAdImageFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingDeviceFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingDisplayModeFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingExitFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingImageAdFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingTitleFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingVideoAdFragment;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

    /**
     * The fragment in the settings container, or null once settings are closed.
     */
    private static Fragment page(FullscreenActivity activity) {
        return activity.getFragmentManager().findFragmentById(R.id.setting_container);
    }

    private static FullscreenActivity startWithMenu() throws Exception {
        write(null, device("d1", true, 1, 20), device("d2", true, 1, 30));
        FullscreenActivity activity = start();
        // MENU opens the settings grid.
        press(activity, KeyEvent.KEYCODE_MENU);
        return activity;
    }

    /**
     * Clicks the grid's button at the position and returns the page it opens.
     */
    private static Fragment open(FullscreenActivity activity, int position) {
        // Builds the grid item for the position from the adapter, rather than finding a laid-out
        // child, then clicks its button and lets the page change finish.
        GridView grid = activity.findViewById(R.id.gv_settings);
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.ibtn_btn).performClick();
        idle();
        return page(activity);
    }

    /**
     * Opens the title page with one picture in 标题图片 and chooses it.
     */
    private static Fragment chooseATitlePicture(FullscreenActivity activity) throws Exception {
        // The title page looks for pictures in 标题图片 on the first storage.
        File backgrounds = new File(SettingUtils.getStorages(activity).get(0).path, "标题图片");
        backgrounds.mkdirs();
        // One picture, 50 pixels wide.
        TestCloud.picture(backgrounds, 50);
        Fragment titlePage = open(activity, 0);
        // Chooses the first item in the page's picture grid.
        TestCloud.clickItem(titlePage.getView().findViewById(R.id.gv_settings_title), 0);
        return titlePage;
    }

    /**
     * Clicks a view on the current settings page, then lets queued work run.
     */
    private static void click(FullscreenActivity activity, int id) {
        page(activity).getView().findViewById(id).performClick();
        idle();
    }

    @Test
    public void menuOpensTheGridAndEachButtonItsPageAndBackReturns() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // Grid positions 0 to 7 open these pages in this order; the later tests open pages by
        // these positions.
        Class<?>[] pages = {SettingTitleFragment.class, SettingDisplayModeFragment.class, SettingDeviceFragment.class,
                SettingImageAdFragment.class, SettingAdImageFragment.class, SettingVideoAdFragment.class,
                SettingExitFragment.class, QrCodeFragment.class};
        assertTrue(page(activity) instanceof SettingFragment);
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], open(activity, i).getClass());
            // Back from each page returns to the grid.
            click(activity, R.id.ib_back);
            assertTrue(page(activity) instanceof SettingFragment);
        }
        // Back from the grid closes settings and shows the gauges again.
        click(activity, R.id.ib_back);
        assertNull(page(activity));
        assertTrue(activity.findViewById(R.id.rv_pm25).isShown());
    }

    @Test
    public void theRemoteStaysOnTheSettingsPage() throws Exception {
        write(null, device("d1", true, 1, 20));
        FullscreenActivity activity = start();
        // The CO2 tag is chosen before the menu opens, so a key press that reached the main screen
        // would show up as a changed tag.
        activity.findViewById(R.id.btn_tag_co2).performClick();
        press(activity, KeyEvent.KEYCODE_MENU);
        // Right, then centre, opens the title page.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(page(activity) instanceof SettingTitleFragment);

        // Eight down presses must keep the focus inside the page.
        for (int i = 0; i < 8; i++) {
            press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        }
        assertNotNull(page(activity).getView().findFocus());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // The centre press did not reach the main screen's tags: CO2 is still checked.
        assertTrue(((RadioButton) activity.findViewById(R.id.btn_tag_co2)).isChecked());
    }

    @Test
    public void aSavedTitleChangesTheTitleBar() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // Chooses the picture, then types a title, picks big text and saves.
        View titlePage = chooseATitlePicture(activity).getView();
        ((EditText) titlePage.findViewById(R.id.et_title)).setText("空气质量");
        click(activity, R.id.rb_text_big);
        click(activity, R.id.ib_save);

        assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.iv_title_bg)).getDrawable()).getBitmap());
        TextView title = activity.findViewById(R.id.tv_title);
        assertEquals("空气质量", title.getText().toString());
        // Big text is 40sp, compared in pixels with a tolerance of 0.1.
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, activity.getResources().getDisplayMetrics()), title.getTextSize(), 0.1);
    }

    @Test
    public void aPictureChosenButNotSavedIsNotSavedAfterThePageIsBuiltAgain() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // A picture is chosen, then the page's view is rebuilt by detaching and attaching the
        // fragment.
        Fragment titlePage = chooseATitlePicture(activity);
        activity.getFragmentManager().beginTransaction().detach(titlePage).commitNow();
        activity.getFragmentManager().beginTransaction().attach(titlePage).commitNow();
        // Saving after the rebuild stores an empty background, so the choice did not survive.
        click(activity, R.id.ib_save);

        assertEquals("", SettingUtils.getConfig(activity, "logoBG"));
    }

    @Test
    public void deleteAllEmptiesTheListAndAReloadStaysEmpty() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // Position 2 is the device page.
        open(activity, 2);
        // Deleting all asks for confirmation, and the neutral button confirms.
        click(activity, R.id.ib_del_all);
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        ListView devices = activity.findViewById(R.id.lv_devices);
        assertEquals(0, devices.getAdapter().getCount());
        // With no devices left, there is no current device.
        assertNull(Constant.getCurDevice());

        click(activity, R.id.ib_back);
        // Leaving the QR page reloads the device list, as the next test shows, and the list must
        // still be empty afterwards.
        open(activity, 7);
        click(activity, R.id.ib_back);
        assertEquals(0, devices.getAdapter().getCount());
    }

    @Test
    public void theQrPageShowsTheUidAndLeavingItReloadsTheDevices() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // Position 7 is the QR page.
        View qrPage = open(activity, 7).getView();
        assertNotNull(((BitmapDrawable) ((ImageView) qrPage.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap());
        // The text under the code is the user id.
        assertEquals(Constant.uid, text(qrPage, R.id.textView4));

        // another phone unbinds d2 meanwhile
        GizWifiSDK.sharedInstance().unbindDevice(Constant.uid, Constant.token, "d2");
        // Back from the QR page reloads the list, which no longer has d2.
        click(activity, R.id.ib_back);
        assertEquals(1, ((ListView) activity.findViewById(R.id.lv_devices)).getAdapter().getCount());
    }

    @Test
    public void exitFinishesTheActivity() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // Position 6 is the exit page.
        open(activity, 6);
        click(activity, R.id.ib_exit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTimeTypedAsLettersSavesZero() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // Position 1 is the display mode page.
        View modePage = open(activity, 1).getView();
        ((EditText) modePage.findViewById(R.id.et_time)).setText("abc");
        // OK applies the typed time, and save stores it.
        click(activity, R.id.ib_ok);
        click(activity, R.id.ib_save);
        // Letters are saved as 0; the default of -1 tells a stored 0 apart from no value.
        assertEquals(0, activity.getSharedPreferences(Constant.CONFIG_NAME, Context.MODE_PRIVATE).getInt(Constant.CONFIG_SWITCH_TIME, -1));
    }

    @Test
    public void theVideoPageListsAVideoOfAStorageAndSavesIt() throws Exception {
        FullscreenActivity activity = startWithMenu();
        // The video page looks in 视频广告 on the first storage.
        File video = new File(SettingUtils.getStorages(activity).get(0).path + File.separator + "视频广告", "ad.mp4");
        video.getParentFile().mkdirs();
        // An empty file with a video name is enough to be listed.
        video.createNewFile();

        GridView grid = open(activity, 5).getView().findViewById(R.id.gv_settings_video);
        // Exactly one video is found.
        assertEquals(1, grid.getAdapter().getCount());
        TestCloud.clickItem(grid, 0);
        click(activity, R.id.ib_save);
        // The chosen video's absolute path is saved.
        assertTrue(SettingUtils.getSelectedFileName(activity).contains(video.getAbsolutePath()));
    }
}
