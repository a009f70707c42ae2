/*
 * Holds app-wide values as static members: fixed app and product credentials, server addresses,
 * key names for the stored configuration named by CONFIG_NAME, and mutable session state shared
 * between classes. Task.getLoginCmd reads uid and token each time a WebSocket connects, so set
 * them before subscribing if the login request is to carry them.
 */
package com.zaldetra.air.bmcairtv;

import com.zaldetra.air.bmcairtv.Model.Device;

import java.util.Set;

public final class Constant {
    public static final boolean IS_USE_CACHE = true;//是否使用缓存
    //应用标识
    public static final String APP_ID = "YOUR_APP_ID";
    //应用密钥
    public static final String APP_SECRET = "YOUR_APP_SECRET";

    /**
     * 是否使用gizwits sdk
     */
    public static final boolean IS_USE_GIZWITS_SDK = true;

    //产品标识
    public static final String PRODUCT_KEY = "YOUR_PRODUCT_KEY";
    //产品密钥
    public static final String PRODUCT_SECRET = "YOUR_PRODUCT_SECRET";
    //第二个产品标识
    public static final String PRODUCT2_KEY = "YOUR_PRODUCT2_KEY";
    //第二个产品密钥
    public static final String PRODUCT2_SECRET = "YOUR_PRODUCT2_SECRET";
    //第三个产品标识
    public static final String PRODUCT3_KEY = "YOUR_PRODUCT3_KEY";
    //第三个产品密钥
    public static final String PRODUCT3_SECRET = "YOUR_PRODUCT3_SECRET";

    //机智云 websocket 地址和端口（wss）
    public static final String WS_HOST = "YOUR_WS_HOST";
    public static final String WS_PORT = "8880";

    /**
     * Both start as null; a newly assigned value is used by the next login request, including
     * those sent after automatic reconnects.
     */
    public static String uid = null;
    public static String token = null;

    public static long expireAt;

    /**
     * Reachable only through getCurDevice and setCurDevice, which read and write it with no
     * synchronization.
     */
    private static Device curDevice = null;

    /**
     * Null until assigned, so readers must check for null before iterating.
     */
    public static Set<String> SelectedDid;

    /**
     * The CONFIG_* constants below are key names inside the configuration with this name.
     */
    public static final String CONFIG_NAME = "app";
    /**
     * 配置参数键名
     */
    public static final String CONFIG_AD_MODE = "adMode";//广告模式
    public static final String CONFIG_AD_TIME = "adTime";//轮播时间
    public static final String CONFIG_IMAGE_AD = "imageAd";//是否使用图片广告
    public static final String CONFIG_AD_IMAGE = "adImage";//广告图片
    public static final String CONFIG_IMAGE_AD_TIME = "imageAdTime";//图片广告轮播时间
    public static final String CONFIG_SWITCH_MODE = "switchMode";//设备切换模式
    public static final String CONFIG_SWITCH_TIME = "switchTime";//切换间隔时间
    public static final String CONFIG_LOGO_BG = "logoBG";//背景色
    public static final String CONFIG_TITLE = "title";//标题
    public static final String CONFIG_TITLE_TEXT_SIZE = "textSize";//标题字号
    public static final String CONFIG_SELECTED_DID = "selectedDid";//是否显示的设备列表
    public static final String CONFIG_DEVICES_DID = "devicesDid";//缓存设备列表配置信息
    public static final String CONFIG_DEVICES_REPLAY_TIME = "devicesTime";//缓存设备列表时间
    public static final String CONFIG_API_URL = "apiUrl";//机智云 OpenAPI 地址
    public static final String CONFIG_OUTDOOR_URL = "outdoorUrl";//室外空气服务地址

    public static final String DEFAULT_API_URL = "http://api.gizwits.com";
    public static final String DEFAULT_OUTDOOR_URL = "YOUR_OUTDOOR_URL";

    //当前设备
    public static Device getCurDevice() {
        return curDevice;
    }

    public static void setCurDevice(Device device) {
        curDevice = device;
    }

    public static boolean isPlayDevice = false;


}
