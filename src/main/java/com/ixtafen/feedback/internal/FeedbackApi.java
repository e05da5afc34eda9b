/*
 * Loads a three-level tree of feedback reasons from the server and submits feedback. fetchTree
 * issues a GET for feedback.json under /apps/<appId>/. The parse methods turn the JSON array into
 * FeedbackReason nodes that hold Scene children, which in turn hold Subtype leaves, each with a
 * map of descriptions keyed by locale code. submitFeedback makes two POSTs in a fixed order: first
 * to /jwt/token for an access token, then to /feedback with that token as a Bearer header. Every
 * URL starts with host(), which is read from resources on each call.
 */
package com.ixtafen.feedback.internal;

import androidx.annotation.NonNull;
import androidx.collection.ArrayMap;

import com.cyroren.nodraw3d.App;
import com.ixtafen.android.feedback.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class FeedbackApi {

    /** The feedback server: the server_host setting, which runs and tests point at this machine. */
    private static String host() {
        return App.Companion.getInst().getString(R.string.server_host);
    }

    @NonNull
    static List<FeedbackReason> fetchTree(@NonNull HttpClient client,
                                          @NonNull String appId) throws IOException {
        return fetchTreeFile(client, appId, "feedback.json");
    }

    private static List<FeedbackReason> fetchTreeFile(@NonNull HttpClient client,
                                                      @NonNull String appId,
                                                      @NonNull String filename) throws IOException {
        // A non-200 status or a missing body gives an empty list instead of an error; only network
        // failures from the client surface as IOException.
        HttpClient.HttpResponse response = client.get2(host() + "/apps/" + appId + "/" + filename);
        List<FeedbackReason> result = new ArrayList<>();
        if (response.code != 200) {
            return result;
        }
        String json = response.body;
        if (json == null) {
            return result;
        }
        // result is filled in place, so a JSONException part way through is logged and the nodes
        // parsed before it are still returned, giving a partial tree.
        try {
            JSONArray array = new JSONArray(json);
            parseNodes(result, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Each element must carry "id" and a "locales" object, or getString/getJSONObject throws;
     * "input" defaults to false when absent, and "children" is optional.
     */
    private static void parseNodes(@NonNull List<FeedbackReason> result,
                                   @NonNull JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            String id = json.getString("id");
            boolean hasInput = json.optBoolean("input");
            FeedbackReason node = new FeedbackReason(id, hasInput);
            readLocales(node.getDescriptions(), json.getJSONObject("locales"));
            result.add(node);
            if (json.has("children")) {
                parseChildren(node, json.getJSONArray("children"));
            }
        }
    }

    private static void parseChildren(@NonNull FeedbackReason target,
                                      @NonNull JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            String id = json.getString("id");
            boolean hasInput = json.optBoolean("input");
            // At scene and subtype level an id of "others" always allows input, whatever its
            // "input" flag; top-level nodes rely on the flag alone.
            FeedbackReason.Scene node = new FeedbackReason.Scene(id, "others".equals(id) || hasInput);
            readLocales(node.getDescriptions(), json.getJSONObject("locales"));
            target.getScenes().add(node);
            if (json.has("children")) {
                parseLeaves(node, json.getJSONArray("children"));
            }
        }
    }

    private static void parseLeaves(@NonNull FeedbackReason.Scene target,
                                    @NonNull JSONArray array) throws JSONException {
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            String id = json.getString("id");
            boolean hasInput = json.optBoolean("input");
            FeedbackReason.Subtype node = new FeedbackReason.Subtype(id, "others".equals(id) || hasInput);
            readLocales(node.getDescriptions(), json.getJSONObject("locales"));
            target.getSubtypes().add(node);
        }
    }

    /**
     * Copies every key of the locales object into the node's map, e.g. {"en": "Crash", "de":
     * "Absturz"} gives two entries keyed "en" and "de".
     */
    private static void readLocales(Map<String, String> target, JSONObject json) throws JSONException {
        Iterator<String> iterator = json.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            target.put(key, json.getString(key));
        }
    }

    /**
     * Returns true only if the feedback post answers 200 with a JSON body whose "success" is true;
     * a missing token body, unparsable JSON or any other status gives false, while network
     * failures throw IOException.
     */
    static boolean submitFeedback(@NonNull HttpClient client, @NonNull FeedbackRequest request,
                                  boolean processing, @NonNull String timezoneName) throws IOException {
        String authToken;
        String scope = "feedback";
        String body = "{" +
                "\"grant_type\": \"client_credentials\"," +
                "\"app_secret\": \"" + request.getAppId() + "\"," +
                "\"scope\": \"" + scope + "\"" +
                "}";
        HttpClient.HttpResponse response = client.post2(host() + "/jwt/token", body);
        if (response.body == null) {
            return false;
        }
        try {
            JSONObject json = new JSONObject(response.body);
            // The token is read from data.access_token; if either key is missing, a JSONException
            // leads to false and no feedback is posted.
            authToken = json.getJSONObject("data").getString("access_token");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }

        RequestBody requestBody = request.toRequestBody(processing, timezoneName);
        // authToken is assigned once above, so it is effectively final and can be captured by this
        // anonymous ArrayMap subclass's initializer.
        Map<String, String> headers = new ArrayMap<String, String>() {{
            put("Authorization", "Bearer " + authToken);
        }};
        response = client.postBody(host() + "/feedback", requestBody, headers);
        if (response.code != 200) {
            return false;
        }
        if (response.body == null) {
            return false;
        }

        try {
            JSONObject json = new JSONObject(response.body);
            return json.getBoolean("success");
        } catch (JSONException e) {
            e.printStackTrace();
            return false;
        }
    }
}
