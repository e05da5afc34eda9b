// Stand-in for Umeng's SDK set-up (an analytics service): logs each call.
package com.umeng.commonsdk;

import android.content.Context;
import android.util.Log;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    /**
     * Umeng's init starts its SDK; this stub only logs the call.
     */
    public static void init(Context context, int deviceType, String pushSecret) {
        Log.i("Umeng", "init");
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        Log.i("Umeng", "init " + appKey + " " + channel);
    }

    public static void preInit(Context context, String appKey, String channel) {
        Log.i("Umeng", "preInit " + appKey);
    }

    public static void submitPolicyGrantResult(Context context, boolean granted) {
        Log.i("Umeng", "policy " + granted);
    }
}
