package com.zaldetra.air.bmcairtv;

import android.app.Activity;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 全屏主界面：标题栏、主区域、右侧区域和广告位
 */
public class FullscreenActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    private MainNormalFragment mMainNormalFragment;
    private RightDevicesFragment mRightDevicesFragment;
    private RightAirFragment mRightAirFragment;
    private SettingDeviceFragment mSettingDeviceFragment;
    //标题字号：小、中、大
    private static final int[] TITLE_TEXT_SIZES = {24, 32, 40};

    private List<Device> mDevices = new ArrayList<>();
    //每个设备最后收到的数据，按 did 保存
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> mDevicesData = new ConcurrentHashMap<>();
    //历史数据和室外数据缓存10分钟
    private MyCache mCache = new MyCache(600, 1);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_fullscreen);
        // The process may outlive an earlier start, and its device is not in this list.
        Constant.setCurDevice(null);

        mMainNormalFragment = new MainNormalFragment();
        mMainNormalFragment.init(this);
        mRightDevicesFragment = new RightDevicesFragment();
        mRightDevicesFragment.init(this);
        mMainNormalFragment.setUpdateListener(mOnUpdateListener);
        mRightDevicesFragment.setOnDeviceSelected(mDeviceSelectedListener);
        mRightAirFragment = new RightAirFragment();

        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, mMainNormalFragment)
                .replace(R.id.right_container, mRightDevicesFragment)
                .commit();

        updateTitleBar();

        GizWifiSDK.sharedInstance().setListener(mSdkListener);
        GizWifiSDK.sharedInstance().startWithAppID(this, Constant.APP_ID);
        GizWifiSDK.sharedInstance().userLoginAnonymous();
    }

    private void getBoundDevices() {
        GizWifiSDK.sharedInstance().getBoundDevices(Constant.uid, Constant.token,
                Arrays.asList(Constant.PRODUCT_KEY, Constant.PRODUCT2_KEY, Constant.PRODUCT3_KEY));
    }

    private GizWifiSDKListener mSdkListener = new GizWifiSDKListener() {
        @Override
        public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
            Log.d(TAG, "didUserLogin:" + result);
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS) {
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
            if (result == GizWifiErrorCode.GIZ_SDK_SUCCESS && dataMap.get("data") != null) {
                onDeviceData(device.getDid(), (ConcurrentHashMap<String, Object>) dataMap.get("data"));
            }
        }

        @Override
        public void didUpdateNetStatus(GizWifiDevice device, GizWifiDeviceNetStatus netStatus) {
            mRightDevicesFragment.updateNetStatus(device.getDid(), netStatus != GizWifiDeviceNetStatus.GizDeviceOffline);
        }
    };

    /**
     * Keeps the readings of the device and shows them when it is the current one. May be called
     * from any thread.
     */
    private void onDeviceData(String did, final ConcurrentHashMap<String, Object> data) {
        mDevicesData.put(did, data);
        Device curDevice = Constant.getCurDevice();
        if (curDevice != null && curDevice.getDid().equals(did)) {
            showDeviceData(data);
        }
    }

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
            mRightAirFragment.setDeviceName(device.getName());
            mMainNormalFragment.setChangeDeviceUi();
            showDeviceData(mDevicesData.get(device.getDid()));
            getOutDoorData(device.getDid());
        }

        @Override
        public void onUpdateCurDeviceIndex(int curDeviceIndex) {
        }

        @Override
        public void onUserSelected() {
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU && getFragmentManager().getBackStackEntryCount() == 0) {
            SettingFragment settingFragment = new SettingFragment();
            settingFragment.setOnSelectedListener(mOnSettingSelectedListener);
            showSetting(settingFragment);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    //设置页面盖在界面上，返回键逐页退回
    private void showSetting(Fragment fragment) {
        getFragmentManager().beginTransaction().replace(R.id.setting_container, fragment).addToBackStack(null).commit();
        getFragmentManager().executePendingTransactions();
    }

    private SettingFragment.IOnSelectedListener mOnSettingSelectedListener = new SettingFragment.IOnSelectedListener() {
        @Override
        public void onSelected(View v) {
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
                    showSetting(new SettingDisplayModeFragment());
                    break;
                case R.drawable.ibtn03_selector:
                    mSettingDeviceFragment = new SettingDeviceFragment();
                    mSettingDeviceFragment.initData(mDevices, FullscreenActivity.this);
                    mSettingDeviceFragment.setOnUpdateImageAd(mOnDevicesUpdateListener);
                    showSetting(mSettingDeviceFragment);
                    break;
                case R.drawable.ibtn04_selector:
                    showSetting(new SettingImageAdFragment());
                    break;
                case R.drawable.ibtn05_selector:
                    showSetting(new SettingAdImageFragment());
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
                    qrCodeFragment.setQrCode(Constant.uid);
                    break;
            }
        }
    };

    private SettingDeviceFragment.IOnUpdateListener mOnDevicesUpdateListener = new SettingDeviceFragment.IOnUpdateListener() {
        @Override
        public void onUpdated() {
        }

        @Override
        public void onDeleteDevices() {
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
        ivTitleBg.setImageBitmap(logoBG.length() > 0 ? BitmapUtils.decodeBitmapFromFile(logoBG, 1324, 76) : null);
        TextView tvTitle = findViewById(R.id.tv_title);
        tvTitle.setText(preferences.getString(Constant.CONFIG_TITLE, ""));
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, TITLE_TEXT_SIZES[preferences.getInt(Constant.CONFIG_TITLE_TEXT_SIZE, 1)]);
    }

    private MainNormalFragment.IOnUpdateListener mOnUpdateListener = new MainNormalFragment.IOnUpdateListener() {
        @Override
        public void onAttrsUpdated(String[] attrs) {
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
        Calendar start = Calendar.getInstance();
        long endTs = start.getTimeInMillis();
        start.add(Calendar.HOUR_OF_DAY, -24);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        start.set(Calendar.MILLISECOND, 0);
        mMainNormalFragment.setStartTs(start.getTimeInMillis());

        if (Constant.IS_USE_CACHE && mCache.getAsJSONArray(did) != null) {
            showAggData(did, mCache.getAsJSONArray(did));
            return;
        }
        String url = getConfig(Constant.CONFIG_API_URL, Constant.DEFAULT_API_URL) + "/app/devdata/" + did + "/agg_data"
                + "?start_ts=" + start.getTimeInMillis() + "&end_ts=" + endTs
                + "&attrs=" + StringUtils.urlEncode(TextUtils.join(",", attrs)) + "&aggregator=avg&unit=HOUR";
        AsyncHttpGet request = new AsyncHttpGet(url);
        request.setHeader("X-Gizwits-Application-Id", Constant.APP_ID);
        request.setHeader("X-Gizwits-User-token", Constant.token);
        getJson(request, new IOnJson() {
            @Override
            public void onJson(JSONObject json) {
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
                if (Constant.getCurDevice() != null && Constant.getCurDevice().getDid().equals(did)) {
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
        final String key = "outdoor:" + did;
        if (Constant.IS_USE_CACHE && mCache.getAsJSONObject(key) != null) {
            showOutDoorData(mCache.getAsJSONObject(key));
            return;
        }
        String url = getConfig(Constant.CONFIG_OUTDOOR_URL, Constant.DEFAULT_OUTDOOR_URL) + "?did=" + StringUtils.urlEncode(did);
        getJson(new AsyncHttpGet(url), new IOnJson() {
            @Override
            public void onJson(JSONObject json) {
                mCache.put(key, json);
                if (Constant.getCurDevice() != null && Constant.getCurDevice().getDid().equals(did)) {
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
        mRightAirFragment.setPM25OutDoor(outdoor.has("pm25") ? outdoor.optInt("pm25") : null);
    }

    private String getConfig(String name, String defaultValue) {
        String value = SettingUtils.getConfig(this, name);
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
