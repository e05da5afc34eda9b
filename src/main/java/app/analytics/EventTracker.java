/*
 * Merges the static area, scene and position context into each event's payload and sends it
 * through the SDK to the YF endpoint. Caller data is added last, so its keys override the context
 * keys.
 */
package app.analytics;

import com.ixtafen.sdkx.SdkXKt;

import com.ixtafen.sdkx.EventEndPoint;

import java.util.HashMap;
import java.util.Map;

public class EventTracker {

    public static String areaId;
    public static String sceneId;
    public static int position = -1;

    public static void track(String id, Map<String, Object> data) {
        Map<String, Object> map = new HashMap<>();
        if (areaId != null) {
            map.put("area_id", areaId);
        }
        if (sceneId != null) {
            map.put("scene_id", sceneId);
        }
        // A position of -1 means unset, so no pos key is sent. A null data map makes putAll throw.
        if (position != -1) {
            map.put("pos", position);
        }
        map.putAll(data);
        SdkXKt.getSdkX().trackEvent(EventEndPoint.YF, id, map);
    }
}
