package app.adconfig;

import java.util.Map;

/** Used when the analytics SDK cannot be started: the events are only logged. */
final class TrackerFallback {
    static void track(EventTracker tracker, String event, Map<String, Object> eventParams) {
        // Nothing reaches the tracker; the event goes only to the warning log.
        NativeAdLog.logWarning("untracked " + event + " " + eventParams);
    }
}
