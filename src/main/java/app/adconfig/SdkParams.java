/*
 * Forwards online parameter lookups and the check-control flag to the SDK agent through one shared
 * INSTANCE.
 */
package app.adconfig;

import com.yifants.sdk.SDKAgent;

class SdkParams implements OnlineParamSource {

    public static final SdkParams INSTANCE = new SdkParams();

    @Override
    public String getOnlineParam(String key) {
        return SDKAgent.getOnlineParam(key);
    }

    public static boolean isCheckCtrl() {
        return SDKAgent.getCheckCtrl();
    }
}
