/*
 * Stand-in for the Gizwits device-cloud SDK (com.gizwits.gizwifisdk), which no reachable registry
 * serves: a plain replacement with only the members this app calls. Its devices come from the
 * cloud stand-in's data file (cloudstub.CloudData) and its answers are posted to the main looper.
 */
package com.gizwits.gizwifisdk.api;

import android.os.Handler;
import android.os.Looper;

import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;
import com.gizwits.gizwifisdk.listener.GizWifiDeviceListener;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * One bound device: its entry of the data file, whether it is subscribed, and its listener.
 */
public class GizWifiDevice {
    private final JSONObject mData;
    private boolean mSubscribed = false;
    private GizWifiDeviceListener mListener;

    GizWifiDevice(JSONObject data) {
        mData = data;
    }

    public String getDid() {
        return mData.optString("did");
    }

    public String getMacAddress() {
        return mData.optString("mac");
    }

    public String getProductKey() {
        return mData.optString("productKey");
    }

    public String getAlias() {
        return mData.optString("name");
    }

    public String getProductName() {
        return mData.optString("productName");
    }

    public boolean isSubscribed() {
        return mSubscribed;
    }

    public GizWifiDeviceNetStatus getNetStatus() {
        if (!mData.optBoolean("online")) {
            return GizWifiDeviceNetStatus.GizDeviceOffline;
        }
        return mSubscribed ? GizWifiDeviceNetStatus.GizDeviceControlled : GizWifiDeviceNetStatus.GizDeviceOnline;
    }

    public void setListener(GizWifiDeviceListener listener) {
        mListener = listener;
    }

    public void setSubscribe(String productSecret, final boolean subscribed) {
        mSubscribed = subscribed;
        post(new Runnable() {
            @Override
            public void run() {
                mListener.didSetSubscribe(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, subscribed);
            }
        });
    }

    /**
     * Answers the device's current readings, all of them or only the attrs named.
     */
    public void getDeviceStatus(List<String> attrs) {
        final ConcurrentHashMap<String, Object> readings = new ConcurrentHashMap<>();
        JSONObject data = mData.optJSONObject("attrs");
        if (data != null) {
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (attrs == null || attrs.contains(key)) {
                    readings.put(key, data.opt(key));
                }
            }
        }
        final ConcurrentHashMap<String, Object> dataMap = new ConcurrentHashMap<>();
        dataMap.put("data", readings);
        post(new Runnable() {
            @Override
            public void run() {
                mListener.didReceiveData(GizWifiErrorCode.GIZ_SDK_SUCCESS, GizWifiDevice.this, dataMap, 0);
            }
        });
    }

    private void post(Runnable answer) {
        if (mListener != null) {
            new Handler(Looper.getMainLooper()).post(answer);
        }
    }
}
