// Stand-in for the ad SDK's online parameters (part of an ad SDK): it has none, and no control flag.
package com.yifants.sdk;

public class SDKAgent {
    public static String getOnlineParam(String key) {
        return "";
    }

    public static boolean getCheckCtrl() {
        return false;
    }
}
