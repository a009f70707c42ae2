/*
 * Runs a fullscreen TV screen that shows the air readings of bound devices, rotates through them,
 * and alternates a data page with an ad page. onCreate builds the fragments, reads the saved
 * settings and logs in anonymously; a successful login fetches the bound devices, and
 * didDiscovered hands them to RightDevicesFragment, whose selection callback shows stored
 * readings, fetches outdoor data and subscribes over websocket. Readings arrive through the SDK
 * listener or the websocket listener and meet in onDeviceData, which keeps the latest map per did.
 * Three RepeatTasks share one Handler: they stop in onPause and restart in onResume. Settings
 * pages open over the screen on the back stack, and their callbacks re-read preferences.
 */
package com.zaldetra.air.bmcairtv;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.zaldetra.air.bmcairtv.Model.Device;
import com.zaldetra.air.bmcairtv.WebSocket.GizwitsWs;
import com.zaldetra.air.bmcairtv.WebSocket.GizwitsWsListener;
import com.zaldetra.air.bmcairtv.fragment.MainAdVideoFragment;
import com.zaldetra.air.bmcairtv.fragment.MainNormalFragment;
import com.zaldetra.air.bmcairtv.fragment.QrCodeFragment;
import com.zaldetra.air.bmcairtv.fragment.RightAirFragment;
import com.zaldetra.air.bmcairtv.fragment.RightDevicesFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingAdImageFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingDeviceFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingDisplayModeFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingExitFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingImageAdFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingTitleFragment;
import com.zaldetra.air.bmcairtv.fragment.SettingVideoAdFragment;
import com.zaldetra.air.bmcairtv.simplecache.MyCache;
import com.zaldetra.air.bmcairtv.utils.BitmapUtils;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;
import com.zaldetra.air.bmcairtv.utils.StringUtils;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.AsyncHttpGet;
import com.koushikdutta.async.http.AsyncHttpResponse;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏主界面：标题栏、主区域、右侧区域和广告位
 */
public class FullscreenActivity extends Activity implements GizwitsWsListener {
    private final String TAG = getClass().getSimpleName();

    private MainNormalFragment mMainNormalFragment;
    private RightDevicesFragment mRightDevicesFragment;
    private RightAirFragment mRightAirFragment;
    private MainAdVideoFragment mMainAdVideoFragment;
    /**
     * Kept only so didDiscovered can refresh the device settings page while it is visible. It
     * stays null until that page is first opened.
     */
    private SettingDeviceFragment mSettingDeviceFragment;
    //标题字号：小、中、大
    private static final int[] TITLE_TEXT_SIZES = {24, 32, 40};
    //广告位图片的大小
    private static final int AD_IMAGE_WIDTH = 596;
    private static final int AD_IMAGE_HEIGHT = 300;

    /**
     * Built while the activity is constructed on the main thread, so its posts run on the UI
     * thread. All three RepeatTasks post here, so one removeCallbacksAndMessages call in onPause
     * stops them all.
     */
    private final Handler mHandler = new Handler();
    //页面切换：数据页面和广告页面
    private boolean mIsAdPage = false;
    /**
     * 0 means timed switching and 1 means left/right keys switch the page. Any other value turns
     * on neither path.
     */
    private int mSwitchMode;
    /**
     * Its interval is set by readDisplayMode and is non-zero only in auto mode.
     */
    private RepeatTask mSwitchPageTask = new RepeatTask(new Runnable() {
        @Override
        public void run() {
            switchPage();
        }
    });
    //设备轮播
    private int mCurDeviceIndex = -1;
    private RepeatTask mPlayDeviceTask = new RepeatTask(new Runnable() {
        @Override
        public void run() {
            playNextDevice();
        }
    });
    //广告位图片轮播
    private List<File> mAdImages = new ArrayList<>();
    /**
     * Index of the next image to show, not the one on screen. showNextAdImage post-increments it
     * and wraps it to 0.
     */
    private int mAdImageIdx = 0;
    private RepeatTask mAdImageTask = new RepeatTask(new Runnable() {
        @Override
        public void run() {
            showNextAdImage();
        }
    });

    /**
     * Replaced as a whole by didDiscovered and onDeleteDevices, never changed in place.
     */
    private List<Device> mDevices = new ArrayList<>();
    //每个设备最后收到的数据，按 did 保存
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> mDevicesData = new ConcurrentHashMap<>();
    //历史数据和室外数据缓存10分钟
    private MyCache mCache = new MyCache(600, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        // The process may outlive an earlier start, and its device is not in this list.
        Constant.setCurDevice(null);

        // The fragments are created once and kept in fields. switchPage puts these same instances
        // back into the containers, and the listeners set here stay attached.
        mMainNormalFragment = new MainNormalFragment();
        mMainNormalFragment.init(this);
        mRightDevicesFragment = new RightDevicesFragment();
        mRightDevicesFragment.init(this);
        mMainNormalFragment.setUpdateListener(mOnUpdateListener);
        mRightDevicesFragment.setOnDeviceSelected(mDeviceSelectedListener);
        mRightAirFragment = new RightAirFragment();
        mMainAdVideoFragment = new MainAdVideoFragment();

        // Starts on the data page, which matches mIsAdPage being false.
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, mMainNormalFragment)
                .replace(R.id.right_container, mRightDevicesFragment)
                .commit();
        getFragmentManager().addOnBackStackChangedListener(mOnBackStackChangedListener);

        // These reads start the page, rotation and ad timers here. onResume restarts them
        // afterwards, and restart removes any pending post first, so no task is queued twice.
        updateTitleBar();
        readDisplayMode();
        readPlayDevices();
        readAdImages();

        //不用机智云 SDK 接收设备数据时，通过 websocket 接收
        if (!Constant.IS_USE_GIZWITS_SDK) {
            GizwitsWs.getInstance().init(this);
        }
        // The listener is set before start and login so that didUserLogin is received. A
        // successful login leads on to getBoundDevices.
        GizWifiSDK.sharedInstance().setListener(mSdkListener);
        GizWifiSDK.sharedInstance().startWithAppID(this, Constant.APP_ID);
        GizWifiSDK.sharedInstance().userLoginAnonymous();
    }

    private void getBoundDevices() {
        // Uses the uid and token saved by didUserLogin, and asks for the three product keys. The
        // answer comes back in didDiscovered.
        GizWifiSDK.sharedInstance().getBoundDevices(Constant.uid, Constant.token,
                Arrays.asList(Constant.PRODUCT_KEY, Constant.PRODUCT2_KEY, Constant.PRODUCT3_KEY));
    }

    private GizWifiSDKListener mSdkListener = new GizWifiSDKListener() {
        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            Log.d(TAG, "didUserLogin:" + result);
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                // Stored globally: the agg_data request header and the QR code page read them as
                // well.
                Constant.uid = uid;
                Constant.token = token;
                getBoundDevices();
            }
        }

        @Override
        public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
            Log.d(TAG, "didDiscovered:" + result);
            if (result != GizWifiErrorCode.GIZ_SDK_SUCCESS) {
                return;
            }
            List<Device> devices = new ArrayList<>();
            for (GizWifiDevice gizWifiDevice : deviceList) {
                // Routes this device's readings and net status into mDeviceListener.
                gizWifiDevice.setListener(mDeviceListener);
                devices.add(new Device(gizWifiDevice));
            }
            mDevices = devices;
            mRightDevicesFragment.setDevices(devices);
            if (mSettingDeviceFragment != null && mSettingDeviceFragment.isVisible()) {
                mSettingDeviceFragment.setDevices(devices, FullscreenActivity.this);
            }
            if (!devices.isEmpty() && mRightDevicesFragment.setCurDevice(SettingUtils.getConfig(FullscreenActivity.this, Constant.CONFIG_SELECTED_DID)) < 0) {
                mRightDevicesFragment.setCurDevice(devices.get(0).getDid());
            }
        }
    };

    GizWifiDeviceListener mDeviceListener = new GizWifiDeviceListener() {
        @Override
        public void didReceiveData(GizWifiErrorCode result, GizWifiDevice device, ConcurrentHashMap<String, Object> dataMap, int sn) {
            // Only the "data" entry of the map carries the readings, and it is cast to a map of
            // attribute to value.
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && dataMap.get("data") != null) {
                onDeviceData(device.getDid(), (ConcurrentHashMap<String, Object>) dataMap.get("data"));
            }
        }

        @Override
        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            // Any status other than GizDeviceOffline counts as online.
            mRightDevicesFragment.updateNetStatus(device.getDid(), netStatus != GizWifiDeviceNetStatus.GizDeviceOffline);
        }
    };

    /**
     * Keeps the readings of the device and shows them when it is the current one. May be called
     * from any thread.
     */
    private void onDeviceData(String did, final ConcurrentHashMap<String, Object> data) {
        // Stored even when the device is not current, so that onSelected can show its last
        // readings as soon as it is picked.
        mDevicesData.put(did, data);
        if (isCurDevice(did)) {
            showDeviceData(data);
        }
    }

    /**
     * False when no device is current. The current device lives in Constant, not in this activity.
     */
    private static boolean isCurDevice(String did) {
        return Constant.getCurDevice() != null && Constant.getCurDevice().getDid().equals(did);
    }

    /**
     * data may be null: it is for a device with no readings yet, and after onDeleteDevices. Only
     * the main fragment update is moved to the UI thread; RightAirFragment.setData runs on the
     * caller's thread.
     */
    private void showDeviceData(final ConcurrentHashMap<String, Object> data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainNormalFragment.setDeviceUiData(data);
            }
        });
        mRightAirFragment.setData(data);
    }

    private RightDevicesFragment.IDeviceSelectedListener mDeviceSelectedListener = new RightDevicesFragment.IDeviceSelectedListener() {
        @Override
        public void onBeforeSelected() {
        }

        @Override
        public void onSelected(Device device) {
            // Order on selection: clear the main page, show the stored readings (null if none
            // yet), then fetch outdoor data, then subscribe the websocket when the SDK does not
            // deliver data.
            mRightAirFragment.setDeviceName(device.getName());
            mMainNormalFragment.setChangeDeviceUi();
            showDeviceData(mDevicesData.get(device.getDid()));
            getOutDoorData(device.getDid());
            if (!Constant.IS_USE_GIZWITS_SDK) {
                GizwitsWs.getInstance().subscribe(device.getDid(), Constant.WS_HOST, Constant.WS_PORT);
            }
        }

        @Override
        public void onUpdateCurDeviceIndex(int curDeviceIndex) {
            // Tracked so that playNextDevice continues from whichever device was shown last.
            mCurDeviceIndex = curDeviceIndex;
        }

        @Override
        public void onUserSelected() {
            // A manual pick restarts the rotation timer, so the chosen device stays up for a full
            // interval.
            mPlayDeviceTask.restart();
        }
    };

    @Override
    protected void onResume() {
        // restart reuses each task's stored seconds, so a task that was started with 0 stays
        // stopped.
        super.onResume();
        mSwitchPageTask.restart();
        mPlayDeviceTask.restart();
        mAdImageTask.restart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Clears every post on the shared Handler, which stops all three timers.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (!Constant.IS_USE_GIZWITS_SDK) {
            GizwitsWs.getInstance().close();
        }
    }

    @Override
    public void onLineStatus(String did, String mac, boolean online) {
        mRightDevicesFragment.updateNetStatus(did, online);
    }

    @Override
    public void onBindingChanged(String did, boolean bind) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                getBoundDevices();
            }
        });
    }

    @Override
    public void onCmdSendSuccess(int sn, int err_code, JSONObject err_msg) {
        Log.d(TAG, "onCmdSendSuccess sn:" + sn + ", err_code:" + err_code + ", err_msg:" + err_msg);
    }

    @Override
    public void onReceiveData(String did, ConcurrentHashMap<String, Object> attrs) {
        onDeviceData(did, attrs);
    }

    /**
     * Work that runs on the UI thread every given number of seconds, none with 0. The activity
     * stops it when it pauses and restarts it when it resumes.
     */
    private class RepeatTask implements Runnable {
        private final Runnable mWork;
        private int mSeconds = 0;

        RepeatTask(Runnable work) {
            mWork = work;
        }

        void start(int seconds) {
            mSeconds = seconds;
            restart();
        }

        void restart() {
            mHandler.removeCallbacks(this);
            if (mSeconds > 0) {
                // Multiplying by the long 1000L keeps the delay calculation in long arithmetic.
                mHandler.postDelayed(this, mSeconds * 1000L);
            }
        }

        @Override
        public void run() {
            // The next run is scheduled only after the work has returned.
            mWork.run();
            restart();
        }
    }

    //显示模式：自动(0)按时间切换页面，手动(1)用遥控器左右键切换
    private void readDisplayMode() {
        SharedPreferences preferences = getSharedPreferences(Constant.CONFIG_NAME, MODE_PRIVATE);
        // With no saved setting, mode 1 (manual) is used, and manual mode passes 0 to stop the
        // timer. Auto mode defaults to switching every 120 seconds.
        mSwitchMode = preferences.getInt(Constant.CONFIG_SWITCH_MODE, 1);
        mSwitchPageTask.start(mSwitchMode == 0 ? preferences.getInt(Constant.CONFIG_SWITCH_TIME, 120) : 0);
    }

    private void switchPage() {
        // Both containers switch together: the ad page puts the video in the main area and the air
        // panel on the right.
        mIsAdPage = !mIsAdPage;
        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, mIsAdPage ? mMainAdVideoFragment : mMainNormalFragment)
                .replace(R.id.right_container, mIsAdPage ? mRightAirFragment : mRightDevicesFragment)
                .commit();
    }

    //设备轮播：设置中选中的设备按时间依次显示
    private void readPlayDevices() {
        SharedPreferences preferences = getSharedPreferences(Constant.CONFIG_NAME, MODE_PRIVATE);
        // Rotation is on only when at least one did is chosen and the interval is above 0. When it
        // is off, Constant.SelectedDid keeps its old value but isPlayDevice is false.
        Set<String> dids = preferences.getStringSet(Constant.CONFIG_DEVICES_DID, new HashSet<String>());
        int devicesTime = preferences.getInt(Constant.CONFIG_DEVICES_REPLAY_TIME, 0);
        Constant.isPlayDevice = !dids.isEmpty() && devicesTime > 0;
        if (Constant.isPlayDevice) {
            Constant.SelectedDid = dids;
        }
        mPlayDeviceTask.start(Constant.isPlayDevice ? devicesTime : 0);
    }

    private void playNextDevice() {
        // Walks the list from the position after the current one, wrapping, for at most size
        // steps, and selects the first chosen did. For example, with 4 devices, current index 2
        // and device 3 chosen, step 1 reaches index 3. If only the current device is chosen, the
        // search comes back to it at the last step. With no devices the loop does not run.
        for (int i = 1; i <= mDevices.size(); i++) {
            Device device = mDevices.get((mCurDeviceIndex + i) % mDevices.size());
            if (Constant.SelectedDid.contains(device.getDid())) {
                mRightDevicesFragment.setCurDevice(device.getDid());
                return;
            }
        }
    }

    //广告位：选中的图片按时间轮播
    private void readAdImages() {
        SharedPreferences preferences = getSharedPreferences(Constant.CONFIG_NAME, MODE_PRIVATE);
        // SettingUtils.getAvailableFiles turns the saved path set into the list of files to show.
        mAdImages = SettingUtils.getAvailableFiles(preferences.getStringSet(Constant.CONFIG_AD_IMAGE, new HashSet<String>()));
        mAdImageIdx = 0;
        // The first image is shown at once, and the timer runs only with two or more images, every
        // 10 seconds by default.
        showNextAdImage();
        mAdImageTask.start(mAdImages.size() > 1 ? preferences.getInt(Constant.CONFIG_AD_TIME, 10) : 0);
    }

    private void showNextAdImage() {
        ImageView ivAd = findViewById(R.id.iv_ad);
        // With no images the ad view is cleared.
        if (mAdImages.isEmpty()) {
            ivAd.setImageBitmap(null);
            return;
        }
        // Wraps the index when it passes the end, which also covers a list that shrank. With 3
        // images and index 3, image 0 is shown and the index becomes 1.
        if (mAdImageIdx >= mAdImages.size()) {
            mAdImageIdx = 0;
        }
        // Each image is decoded to fit the 596×300 ad area.
        ivAd.setImageBitmap(BitmapUtils.decodeBitmapFromFile(mAdImages.get(mAdImageIdx++).getPath(), AD_IMAGE_WIDTH, AD_IMAGE_HEIGHT));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Opens settings only when no settings page is showing, so pressing menu again does not
        // stack another copy.
        if (keyCode == KeyEvent.KEYCODE_MENU && getFragmentManager().getBackStackEntryCount() == 0) {
            SettingFragment settingFragment = new SettingFragment();
            settingFragment.setOnSelectedListener(mOnSettingSelectedListener);
            showSetting(settingFragment);
            return true;
        }
        // Left/right switches pages only in manual mode, and not while a settings page is open.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)
                && mSwitchMode == 1 && getFragmentManager().getBackStackEntryCount() == 0) {
            switchPage();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置页面盖在界面上，返回键逐页退回
    private void showSetting(Fragment fragment) {
        // addToBackStack lets the back key close each page in turn. executePendingTransactions
        // adds the fragment before this method returns, which the QR code case relies on when it
        // calls setQrCode right after.
        getFragmentManager().beginTransaction().replace(R.id.setting_container, fragment).addToBackStack(null).commit();
        getFragmentManager().executePendingTransactions();
    }

    //设置页面显示时，遥控器的焦点不落到下面的界面
    private FragmentManager.OnBackStackChangedListener mOnBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            int focusability = getFragmentManager().getBackStackEntryCount() > 0
                    ? ViewGroup.FOCUS_BLOCK_DESCENDANTS : ViewGroup.FOCUS_AFTER_DESCENDANTS;
            ((ViewGroup) findViewById(R.id.main_container)).setDescendantFocusability(focusability);
            ((ViewGroup) findViewById(R.id.right_container)).setDescendantFocusability(focusability);
        }
    };

    private SettingFragment.IOnSelectedListener mOnSettingSelectedListener = new SettingFragment.IOnSelectedListener() {
        @Override
        public void onSelected(View v) {
            // Each button's tag is its drawable id. A tag with no matching case does nothing.
            switch ((int) v.getTag()) {
                case R.drawable.ibtn01_selector:
                    SettingTitleFragment titleFragment = new SettingTitleFragment();
                    titleFragment.setOnUpdateTitleBar(new SettingTitleFragment.IUpdateTitleBarListener() {
                        @Override
                        public void onUpdated() {
                            updateTitleBar();
                        }
                    });
                    showSetting(titleFragment);
                    break;
                case R.drawable.ibtn02_selector:
                    SettingDisplayModeFragment displayModeFragment = new SettingDisplayModeFragment();
                    displayModeFragment.setOnUpdateListener(new SettingDisplayModeFragment.IUpdateListener() {
                        @Override
                        public void onUpdated() {
                            readDisplayMode();
                        }
                    });
                    showSetting(displayModeFragment);
                    break;
                case R.drawable.ibtn03_selector:
                    // Kept in the field so a later didDiscovered can push a new list to this page
                    // while it is visible.
                    mSettingDeviceFragment = new SettingDeviceFragment();
                    mSettingDeviceFragment.initData(mDevices, FullscreenActivity.this);
                    mSettingDeviceFragment.setOnUpdateListener(mOnDevicesUpdateListener);
                    showSetting(mSettingDeviceFragment);
                    break;
                case R.drawable.ibtn04_selector:
                    showSetting(new SettingImageAdFragment());
                    break;
                case R.drawable.ibtn05_selector:
                    SettingAdImageFragment adImageFragment = new SettingAdImageFragment();
                    adImageFragment.setOnUpdateAdImage(new SettingAdImageFragment.IUpdateAdImageListener() {
                        @Override
                        public void onUpdated() {
                            readAdImages();
                        }
                    });
                    showSetting(adImageFragment);
                    break;
                case R.drawable.ibtn06_selector:
                    showSetting(new SettingVideoAdFragment());
                    break;
                case R.drawable.ibtn09_selector:
                    showSetting(new SettingExitFragment());
                    break;
                case R.drawable.ibtn10_selector:
                    QrCodeFragment qrCodeFragment = new QrCodeFragment();
                    //离开二维码页面时重新获取绑定的设备
                    qrCodeFragment.setOnCallListener(new QrCodeFragment.IOnListener() {
                        @Override
                        public void onCall() {
                            getBoundDevices();
                        }
                    });
                    showSetting(qrCodeFragment);
                    // Shows the login uid as the QR code. The uid is unset until didUserLogin
                    // succeeds.
                    qrCodeFragment.setQrCode(Constant.uid);
                    break;
            }
        }
    };

    private SettingDeviceFragment.IOnUpdateListener mOnDevicesUpdateListener = new SettingDeviceFragment.IOnUpdateListener() {
        @Override
        public void onUpdated() {
            readPlayDevices();
        }

        @Override
        public void onDeleteDevices() {
            // Empties the list and clears the display. mDevicesData keeps its entries.
            mDevices = new ArrayList<>();
            mRightDevicesFragment.setDevices(mDevices);
            mMainNormalFragment.setChangeDeviceUi();
            showDeviceData(null);
        }
    };

    /**
     * Title bar from the settings: background picture, title text and its size.
     */
    private void updateTitleBar() {
        SharedPreferences preferences = getSharedPreferences(Constant.CONFIG_NAME, MODE_PRIVATE);
        String logoBG = preferences.getString(Constant.CONFIG_LOGO_BG, "");
        ImageView ivTitleBg = findViewById(R.id.iv_title_bg);
        // An empty path clears the background; otherwise the image is decoded to fit 1324×76.
        ivTitleBg.setImageBitmap(logoBG.length() > 0 ? BitmapUtils.decodeBitmapFromFile(logoBG, 1324, 76) : null);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(preferences.getString(Constant.CONFIG_TITLE, ""));
        // The saved value indexes TITLE_TEXT_SIZES, so it must be 0 to 2. The default of 1 gives
        // 32 sp.
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZES[preferences.getInt(Constant.CONFIG_TITLE_TEXT_SIZE, 1)]);
    }

    private MainNormalFragment.IOnUpdateListener mOnUpdateListener = new MainNormalFragment.IOnUpdateListener() {
        @Override
        public void onAttrsUpdated(String[] attrs) {
            // With no current device, nothing is fetched.
            Device device = Constant.getCurDevice();
            if (device != null) {
                getAggData(device.getDid(), attrs);
            }
        }
    };

    /**
     * Hourly averages of the device's last 24 hours, from the cloud's agg_data, for the chart.
     */
    private void getAggData(final String did, String[] attrs) {
        // The window ends now and starts 24 hours earlier, with the start rounded down to the
        // hour. At 14:37:12.500, the start is 14:00:00.000 one day before, which gives whole
        // hourly buckets.
        Calendar start = Calendar.getInstance();
        long endTs = start.getTimeInMillis();
        start.add(Calendar.HOUR_OF_DAY, -24);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        mMainNormalFragment.setStartTs(start.getTimeInMillis());

        JSONArray cached = Constant.IS_USE_CACHE ? mCache.getAsJSONArray(did) : null;
        if (cached != null) {
            showAggData(did, cached);
            return;
        }
        // Attribute names are joined with commas and URL-encoded, and hourly averages are
        // requested.
        String url = getConfig(Constant.CONFIG_API_URL, Constant.DEFAULT_API_URL) + "/app/devdata/" + did + "/agg_data"
                + "?start_ts=" + start.getTimeInMillis() + "&end_ts=" + endTs
                + "&attrs=" + StringUtils.urlEncode(TextUtils.join(",", attrs)) + "&aggregator=avg&unit=HOUR";
        AsyncHttpGet request = new AsyncHttpGet(url);
        request.setHeader("X-Gizwits-Application-Id", Constant.APP_ID);
        request.setHeader("X-Gizwits-User-token", Constant.token);
        getJson(request, new IOnJson() {
            @Override
            public void onJson(JSONObject json) {
                // An answer without a "data" array is neither cached nor shown.
                JSONArray data = json.optJSONArray("data");
                if (data != null) {
                    mCache.put(did, data);
                    showAggData(did, data);
                }
            }
        });
    }

    private void showAggData(final String did, final JSONArray data) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checked again on the UI thread, because the selection may have changed while the
                // request was running.
                if (isCurDevice(did)) {
                    try {
                        mMainNormalFragment.setAggChartDataAndUpdateUi(data);
                    } catch (JSONException e) {
                        Log.e(TAG, "agg data error", e);
                    }
                }
            }
        });
    }

    /**
     * Outdoor air at the device: city, weather, PM2.5 and its history.
     */
    private void getOutDoorData(final String did) {
        // The "outdoor:" prefix keeps these entries apart from agg_data entries, which use the
        // plain did in the same cache.
        final String key = "outdoor:" + did;
        JSONObject cached = Constant.IS_USE_CACHE ? mCache.getAsJSONObject(key) : null;
        if (cached != null) {
            showOutDoorData(cached);
            return;
        }
        String url = getConfig(Constant.CONFIG_OUTDOOR_URL, Constant.DEFAULT_OUTDOOR_URL) + "?did=" + StringUtils.urlEncode(did);
        getJson(new AsyncHttpGet(url), new IOnJson() {
            @Override
            public void onJson(JSONObject json) {
                // Cached even when the device is no longer current, but shown only if it still is.
                mCache.put(key, json);
                if (isCurDevice(did)) {
                    showOutDoorData(json);
                }
            }
        });
    }

    private void showOutDoorData(final JSONObject outdoor) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mMainNormalFragment.setOutDoorDataAndUpdateUi(outdoor);
            }
        });
        // Passes the outdoor PM2.5 as a boxed value, or null when the answer has no "pm25" key.
        // This call runs on the caller's thread, which is the HTTP thread for fresh data.
        mRightAirFragment.setPM25OutDoor(outdoor.has("pm25") ? outdoor.optInt("pm25") : null);
    }

    private String getConfig(String name, String defaultValue) {
        String value = SettingUtils.getConfig(this, name);
        // A missing or empty setting falls back to the built-in default.
        return StringUtils.isEmpty(value) ? defaultValue : value;
    }

    private interface IOnJson {
        void onJson(JSONObject json);
    }

    /**
     * A failed request or an answer that is not JSON is logged and nothing else happens. onJson
     * runs on AndroidAsync's thread.
     */
    private void getJson(final AsyncHttpGet request, final IOnJson onJson) {
        AsyncHttpClient.getDefaultInstance().executeString(request, new AsyncHttpClient.StringCallback() {
            @Override
            public void onCompleted(Exception e, AsyncHttpResponse response, String result) {
                // Any exception or any status other than 200 ends the request here. The status is
                // read only when there was no exception.
                if (e != null || response.code() != 200) {
                    Log.e(TAG, "request failed: " + request.getUri() + (response != null ? " " + response.code() : ""), e);
                    return;
                }
                try {
                    onJson.onJson(new JSONObject(result));
                } catch (JSONException ex) {
                    Log.e(TAG, "not json: " + request.getUri(), ex);
                }
            }
        });
    }
}
