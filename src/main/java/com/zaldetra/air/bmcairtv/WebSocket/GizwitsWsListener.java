package com.zaldetra.air.bmcairtv.WebSocket;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public interface GizwitsWsListener {
    /**
     * 设备在线状态通知
     *
     * @param did    设备标识
     * @param mac    设备mac
     * @param online 是否在线
     */
    void onLineStatus(String did, String mac, boolean online);

    /**
     * 设备绑定状态变化
     *
     * @param did  设备标识
     * @param bind 是否绑定
     */
    void onBindingChanged(String did, boolean bind);

    /**
     * @param sn
     * @param err_code 错误代码
     * @param err_msg
     */
    void onCmdSendSuccess(int sn, int err_code, JSONObject err_msg);

    /**
     * 收到设备数据
     *
     * @param did   设备标识
     * @param attrs 设备属性
     */
    void onReceiveData(String did, ConcurrentHashMap<String, Object> attrs);
}
