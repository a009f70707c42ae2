package com.zaldetra.air.bmcairtv;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.api.GizWifiSDK;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;
import com.zaldetra.air.bmcairtv.Model.Device;
import com.zaldetra.air.bmcairtv.fragment.MainNormalFragment;
import com.zaldetra.air.bmcairtv.fragment.RightAirFragment;
import com.zaldetra.air.bmcairtv.fragment.RightDevicesFragment;
import com.zaldetra.air.bmcairtv.utils.SettingUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 全屏主界面：标题栏、主区域、右侧区域和广告位
 */
public class FullscreenActivity extends Activity {
    private final String TAG = getClass().getSimpleName();

    private MainNormalFragment mMainNormalFragment;
    private RightDevicesFragment mRightDevicesFragment;
    private RightAirFragment mRightAirFragment;

    private List<Device> mDevices = new ArrayList<>();
    //每个设备最后收到的数据，按 did 保存
    private ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> mDevicesData = new ConcurrentHashMap<>();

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
        mRightDevicesFragment.setOnDeviceSelected(mDeviceSelectedListener);
        mRightAirFragment = new RightAirFragment();

        getFragmentManager().beginTransaction()
                .replace(R.id.main_container, mMainNormalFragment)
                .replace(R.id.right_container, mRightDevicesFragment)
                .commit();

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
        }

        @Override
        public void onUpdateCurDeviceIndex(int curDeviceIndex) {
        }

        @Override
        public void onUserSelected() {
        }
    };
}
