package com.ixtafen.ad.core;

import android.content.Context;

import com.ixtafen.ad.core.info.ValueInfo;

import ads.provider.StringResolver;

/** The SDK's remote config; the values the app ships with are string resources of that name. */
public final class IxtafenAdConfig {
    private static StringResolver resolver;

    public interface ValueCallback {
        void onValue(ValueInfo valueInfo);
    }

    public static void init(Context context) {
        resolver = new StringResolver(context);
    }

    /** Calls back with the value, or with null when none is set. */
    public static void getUrl(String key, ValueCallback callback) {
        // Before init the resolver is null, so every key calls back with null.
        String value = resolver == null ? "" : resolver.getStringByName(key);
        // The callback runs synchronously, on the caller's thread, before getUrl returns.
        callback.onValue(value.isEmpty() ? null : new ValueInfo(value));
    }
}
