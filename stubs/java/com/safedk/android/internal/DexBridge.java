// Stand-in for SafeDK's instrumentation hook (part of the ad SDK): does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}
