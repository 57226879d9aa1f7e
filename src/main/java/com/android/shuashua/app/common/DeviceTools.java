/*
 * Reports the device model from Build.MODEL, with two model-name constants to compare it against.
 */
package com.android.shuashua.app.common;

import android.os.Build;

/**
 * 机型机具
 */
public class DeviceTools {
    public static final String P8000 = "P8000";
    public static final String P8000S = "P8000S";

    public static String getDeviceModel() {
        Build build = new Build();
        return build.MODEL;
    }

}
