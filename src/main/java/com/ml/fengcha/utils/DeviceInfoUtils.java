package com.ml.fengcha.utils;

import android.os.Build;

/**
 * This device's facts, as the device tab labels them.
 */
public class DeviceInfoUtils {
    /** 设备名称 */
    public static String getDeviceName() {
        return Build.MODEL;
    }

    /** 设备型号 */
    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    /** 系统版本 */
    public static String getSystemVersion() {
        return Build.VERSION.RELEASE;
    }
}
