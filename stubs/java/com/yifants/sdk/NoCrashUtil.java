// Stand-in for the ad SDK's crash-dialog helper (part of an ad SDK): the SDK's own dialog is never
// shown here.
package com.yifants.sdk;

public class NoCrashUtil {
    public static boolean isShowing() {
        return false;
    }
}
