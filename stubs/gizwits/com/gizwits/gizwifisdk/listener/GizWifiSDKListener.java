/*
 * Stand-in for the Gizwits device-cloud SDK (com.gizwits.gizwifisdk), which no reachable registry
 * serves: a plain replacement with only the members this app calls. Its devices come from the
 * cloud stand-in's data file (cloudstub.CloudData) and its answers are posted to the main looper.
 */
package com.gizwits.gizwifisdk.listener;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiErrorCode;

import java.util.List;

public abstract class GizWifiSDKListener {
    public void didUserLogin(GizWifiErrorCode result, String uid, String token) {
    }

    public void didDiscovered(GizWifiErrorCode result, List<GizWifiDevice> deviceList) {
    }

    public void didUnbindDevice(GizWifiErrorCode result, String did) {
    }
}
