/*
 * Wraps one SDK device for the device list and reads its id, name, MAC, product key and
 * subscription state from it. Two flags are kept here: an online flag, taken when the object is
 * built and changed later through setOnLine, and a selected flag that DevicesAdapter uses to
 * highlight the row.
 */
package com.zaldetra.air.bmcairtv.Model;

import com.gizwits.gizwifisdk.api.GizWifiDevice;
import com.gizwits.gizwifisdk.enumration.GizWifiDeviceNetStatus;

/**
 * 设备列表中的一个设备，包装机智云的 GizWifiDevice
 */
public class Device {
    private GizWifiDevice gizWifiDevice;
    private boolean isOnLine;
    private boolean isSelected = false;

    public Device(GizWifiDevice gizWifiDevice) {
        this.gizWifiDevice = gizWifiDevice;
        // A snapshot taken when the device is wrapped. Any status other than offline counts as
        // online, and it changes later only through setOnLine.
        this.isOnLine = gizWifiDevice.getNetStatus() != GizWifiDeviceNetStatus.GizDeviceOffline;
    }

    public GizWifiDevice getGizWifiDevice() {
        return gizWifiDevice;
    }

    public String getDid() {
        return gizWifiDevice.getDid();
    }

    //设备名称：有别名用别名，否则用产品名称
    public String getName() {
        String alias = gizWifiDevice.getAlias();
        // A null or empty alias both fall back to the product name.
        return alias == null || alias.length() == 0 ? gizWifiDevice.getProductName() : alias;
    }

    public String getMac() {
        return gizWifiDevice.getMacAddress();
    }

    public String getProductKey() {
        return gizWifiDevice.getProductKey();
    }

    public boolean isSubscribed() {
        return gizWifiDevice.isSubscribed();
    }

    public boolean isOnLine() {
        return isOnLine;
    }

    public void setOnLine(boolean onLine) {
        isOnLine = onLine;
    }

    public boolean getSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
