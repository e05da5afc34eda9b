/*
 * Sends tracked events to the data agent. The agent is created in the constructor, and if that
 * fails, each track call retries it until it succeeds.
 */
package app.adconfig;

import com.fineboost.sdk.dataacqu.YFDataAgent;

import java.util.Map;

class YfEventTracker implements EventTracker {


    /**
     * Turns true only after sharedInstance returns; events are dropped while it stays false.
     */
    private boolean ready = false;

    private YFDataAgent agent;

    public YfEventTracker() {
        initAgent();
    }

    private void initAgent() {
        try {
            // Agent logging is switched on only when NativeAdLog.debugEnabled is set.
            if (NativeAdLog.debugEnabled) {
                YFDataAgent.setLogSwitch(true);
            }
            agent = YFDataAgent.sharedInstance("YOUR_YF_DATA_APP_KEY");
            ready = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void track(String event, Map<String,Object> attr) {
        if (!ready) {
            initAgent();
        }
        if (ready) {
            try {
                agent.event(event, attr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


}
