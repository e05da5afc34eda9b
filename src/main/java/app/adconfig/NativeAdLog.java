/*
 * Static logging helpers under the tag NativeAd; info and debug lines appear only when the
 * debug.nativead.log system property is 1, read once when the class loads, while warnings always
 * log.
 */
package app.adconfig;

import android.util.Log;

class NativeAdLog {
    static boolean debugEnabled = "1".equals(AppUtils.getSystemProperty("debug.nativead.log"));

    public static void logInfo(String info) {
        logInfoIf(info, false);
    }

    /**
     * conditional forces the info line even while debug logging is off.
     */
    public static void logInfoIf(String info, boolean conditional) {
        if (debugEnabled || conditional) {
            Log.i("NativeAd", info);
        }
    }

    public static void logDebug(String debugInfo) {
        if (debugEnabled) {
            Log.d("NativeAd", debugInfo);
        }
    }

    public static void logWarning(String warningInfo) {
        Log.w("NativeAd", warningInfo);
    }
}
