package app.adconfig;

import java.util.Map;

/** Receives ad_show and ad_click. */
interface EventTracker {
    /**
     * Called with the event name and its parameters.
     */
    void track(String event, Map<String, Object> eventParams);
}
