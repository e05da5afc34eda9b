/*
 * Keeps a map from hashed view features to strings and stores it in shared preferences as one JSON
 * string, so entries last past the process. On first use, put and lookup both load the stored map,
 * then work on the in-memory copy. Each put writes the whole map back to preferences.
 * buildFeatures makes the key by hashing the text with the view's chain of class names. Each entry
 * point returns early or null while CrashGuard disables the class, and passes any Throwable to
 * CrashGuard.handle.
 */
package analytics.events;

import android.content.SharedPreferences;
import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.FacebookSdk;
import com.facebook.internal.Utility;

import crashguard.CrashGuard;
import views.ViewTree;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class SuggestedEventsCache {
    /**
     * In-memory copy of the stored history, filled by load and updated by put.
     */
    private static final Map<String, String> history = new HashMap<>();
    private static SharedPreferences preferences;
    /**
     * Set only after a load succeeds, so a load that fails is tried again on the next put or
     * lookup.
     */
    private static final AtomicBoolean loaded = new AtomicBoolean(false);

    static void put(String querykey, String value) {
        if (CrashGuard.isDisabled(SuggestedEventsCache.class)) {
            return;
        }

        try {
            if (!SuggestedEventsCache.loaded.get()) {
                SuggestedEventsCache.load();
            }
            Map<String, String> map = SuggestedEventsCache.history;
            map.put(querykey, value);
            // The full map is serialized again on each call, so after put the stored string
            // matches the in-memory map.
            preferences.edit()
                    .putString("SUGGESTED_EVENTS_HISTORY", Utility.mapToJsonStr(map))
                    .apply();
        } catch (Throwable exp) {
            CrashGuard.handle(exp, SuggestedEventsCache.class);
        }
    }

    // Hashes the text together with the class names of the view and its ancestors.
    @Nullable
    static String buildFeatures(View view, @Nullable String text) {
        if (CrashGuard.isDisabled(SuggestedEventsCache.class)) {
            return null;
        } else {
            try {
                JSONObject json = new JSONObject();

                try {
                    json.put("text", text);
                    JSONArray array = new JSONArray();
                    View current = view;

                    // Follows ViewTree.parentOf until it returns null, innermost class first: a
                    // Button whose parent is a LinearLayout with no parent above it gives
                    // ["Button","LinearLayout"].
                    while (current != null) {
                        array.put(current.getClass().getSimpleName());
                        current = ViewTree.parentOf(current);
                    }

                    // If a JSONException is thrown, the fields not yet added are skipped, and the
                    // hash covers only what was put before it.
                    json.put("classname", array);
                } catch (JSONException ignored) {
                }

                String features = json.toString();
                return Utility.sha256hash(features);
            } catch (Throwable exp) {
                CrashGuard.handle(exp, SuggestedEventsCache.class);
                return null;
            }
        }
    }

    private static void load() {
        if (CrashGuard.isDisabled(SuggestedEventsCache.class)) {
            return;
        }

        try {
            // Checked again here, so a call after a successful load leaves preferences and history
            // as they are.
            if (loaded.get()) {
                return;
            }
            preferences = FacebookSdk.getApplicationContext().getSharedPreferences("com.facebook.internal.SUGGESTED_EVENTS_HISTORY", 0);
            String serialized_map = preferences.getString("SUGGESTED_EVENTS_HISTORY", "");
            history.putAll(Utility.a(serialized_map));
            loaded.set(true);
        } catch (Throwable exp) {
            CrashGuard.handle(exp, SuggestedEventsCache.class);
        }
    }

    @Nullable
    static String lookup(@Nullable String querykey) {
        if (CrashGuard.isDisabled(SuggestedEventsCache.class)) {
            return null;
        }

        try {
            // The stored history is loaded first, so keys saved in an earlier run are found.
            if (!loaded.get()) {
                load();
            }
            // A missing key gives null, and so does a key stored with a null value.
            return history.containsKey(querykey)
                    ? history.get(querykey)
                    : null;
        } catch (Throwable exp) {
            CrashGuard.handle(exp, SuggestedEventsCache.class);
            return null;
        }
    }
}
