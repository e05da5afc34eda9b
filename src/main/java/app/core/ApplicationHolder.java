/*
 * Finds the process's Application once, by reflection on ActivityThread, and caches it in one
 * static holder. Double-checked locking lets concurrent first calls share the same lookup.
 */
package app.core;

import android.annotation.SuppressLint;
import android.app.Application;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class ApplicationHolder {
    private Application application;
    private static final ApplicationHolder INSTANCE = new ApplicationHolder();

    public ApplicationHolder() {
        application = null;
    }

    @NonNull
    public static Application getApplication() {
        if (INSTANCE.application == null) {
            synchronized (INSTANCE) {
                if (INSTANCE.application == null) {
                    // Only the first caller to reach this point inside the lock does the lookup;
                    // later callers get the cached value.
                    INSTANCE.application = findApplication();
                }
            }
        }
        return INSTANCE.application;
    }

    // Reads the application from the hidden ActivityThread API.
    @SuppressLint("PrivateApi")
    private static Application findApplication() {
        Object activityThread = null;
        try {
            Class<?> clz = Class.forName("android.app.ActivityThread");
            Object object = clz.getMethod("currentActivityThread").invoke(null);
            activityThread = clz.getMethod("getApplication").invoke(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A reflection failure leaves activityThread null, so this throws a NullPointerException
        // with the message instead of returning null.
        return (Application) Objects.
                requireNonNull(activityThread, "EasyCommon.init is not called.");
    }
}
