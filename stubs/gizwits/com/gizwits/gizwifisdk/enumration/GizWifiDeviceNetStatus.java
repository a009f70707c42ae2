/*
 * Stand-in for the Gizwits device-cloud SDK (com.gizwits.gizwifisdk), which no reachable registry
 * serves: a plain replacement with only the members this app calls. Its devices come from the
 * cloud stand-in's data file (cloudstub.CloudData) and its answers are posted to the main looper.
 */
package com.gizwits.gizwifisdk.enumration;

public enum GizWifiDeviceNetStatus {
    GizDeviceOffline,
    GizDeviceOnline,
    GizDeviceControlled
}
