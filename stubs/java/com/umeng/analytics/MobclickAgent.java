// Stand-in for Umeng's analytics SDK (an analytics service): logs each call.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
    /**
     * Umeng uploads these events; this stub only logs them.
     */
    public static void reportError(Context context, Throwable error) {
        Log.i("Umeng", "reportError " + error);
    }

    public static void onEvent(Context context, String event) {
        Log.i("Umeng", "event " + event);
    }

    public static void onEventObject(Context context, String event, Map<String, Object> params) {
        Log.i("Umeng", "event " + event + " " + params);
    }

    public static void onResume(Context context) {
        Log.i("Umeng", "resume");
    }
}
