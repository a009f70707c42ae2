/*
 * Stand-in for the Gizwits device-cloud SDK (com.gizwits.gizwifisdk), which no reachable registry
 * serves: a plain replacement with only the members this app calls. Its devices come from the
 * cloud stand-in's data file (cloudstub.CloudData) and its answers are posted to the main looper.
 */
package com.gizwits.gizwifisdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiSDKListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

import cloudstub.CloudData;

/**
 * The data file is the one the system property gizwits.cloud names; without it the cloud holds
 * no devices. A device keeps its object, and so its listener and subscription, across calls.
 */
public class GizWifiSDK {
    private static GizWifiSDK sInstance;

    private GizWifiSDKListener mListener;
    private CloudData mCloud;
    private final Map<String, GizWifiDevice> mDevices = new HashMap<>();

    public static synchronized GizWifiSDK sharedInstance() {
        if (sInstance == null) {
            sInstance = new GizWifiSDK();
        }
        return sInstance;
    }

    public void setListener(GizWifiSDKListener listener) {
        mListener = listener;
    }

    public void startWithAppID(Context context, String appId) {
        CloudData cloud = CloudData.get(System.getProperty("gizwits.cloud"));
        if (cloud != mCloud) {
            mCloud = cloud;
            mDevices.clear();
        }
    }

    public void userLoginAnonymous() {
        final String uid = UUID.randomUUID().toString().replace("-", "");
        final String token = UUID.randomUUID().toString().replace("-", "");
        post(new Runnable() {
            @Override
            public void run() {
                mListener.didUserLogin(GizWifiErrorCode.GIZ_SDK_SUCCESS, uid, token);
            }
        });
    }

    /**
     * The bound devices of the given product keys, in the order of the data file.
     */
    public void getBoundDevices(String uid, String token, List<String> productKeys) {
        final List<GizWifiDevice> devices = new ArrayList<>();
        for (JSONObject data : mCloud.getDevices()) {
            if (productKeys.contains(data.optString("productKey"))) {
                GizWifiDevice device = mDevices.get(data.optString("did"));
                if (device == null) {
                    device = new GizWifiDevice(data);
                    mDevices.put(device.getDid(), device);
                }
                devices.add(device);
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                mListener.didDiscovered(GizWifiErrorCode.GIZ_SDK_SUCCESS, devices);
            }
        });
    }

    public void unbindDevice(String uid, String token, final String did) {
        final GizWifiErrorCode result = mCloud.unbind(did) ? GizWifiErrorCode.GIZ_SDK_SUCCESS : GizWifiErrorCode.GIZ_SDK_DEVICE_DID_INVALID;
        mDevices.remove(did);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.didUnbindDevice(result, did);
            }
        });
    }

    private void post(Runnable answer) {
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
