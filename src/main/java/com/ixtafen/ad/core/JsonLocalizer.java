/*
 * Picks the entry of a JSON object that matches the device locale, where keys are language codes
 * plus a "global" fallback. When the device country is CN, "cn" is tried first. Otherwise the
 * first key whose language equals the device language wins, and "global" is used when nothing
 * matches. The object and string helpers wrap getLocalizedValue.
 */
package com.ixtafen.ad.core;

import androidx.annotation.Nullable;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonLocalizer {

    @Nullable
    public static JSONObject getGlobal(JSONObject json) {
        try {
            return json.getJSONObject("global");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    public static JSONObject getLocalizedObject(JSONObject json) {
        Object obj = getLocalizedValue(json);
        if (obj == null) {
            return null;
        }
        return (JSONObject) obj;
    }


    @Nullable
    public static String getLocalizedString(JSONObject json) {
        Object obj = getLocalizedValue(json);
        if (obj == null) {
            return null;
        }
        // String.valueOf turns numbers and nested objects into their text form.
        return String.valueOf(obj);
    }

    @Nullable
    public static Object getLocalizedValue(JSONObject json) {
        // A null or empty object gives null before any locale lookup.
        if (json == null || json.length() == 0) {
            return null;
        }

        String target = Locale.getDefault().getLanguage();
        // If neither "cn" nor "global" exists, json.get throws, the error is printed, and the
        // language search below still runs.
        if (Locale.getDefault().getCountry().toLowerCase().equalsIgnoreCase("cn")) {
            try {
                if (json.has("cn")) {
                    return json.get("cn");
                } else {
                    return json.get("global");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Iterator<String> it = json.keys();
        while (it.hasNext()) {
            String key = it.next();
            if (key.equals("global")) {
                continue;
            }
            // new Locale(key).getLanguage() lowercases the key, so "EN" matches the device
            // language "en". For example, a device in en_US with keys global, en and fr gets the
            // "en" value.
            if (target.equals(new Locale(key).getLanguage())) {
                try {
                    if (json.has(key)) {
                        return json.get(key);
                    } else {
                        return json.get("global");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        try {
            return json.get("global");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
