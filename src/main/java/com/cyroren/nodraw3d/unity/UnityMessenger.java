/*
 * Sends string messages from Android to the engine's UnityAPI object, packing two numbers as
 * "a#b"; for example mapId 3 and saveId 7 send StartGame with "3#7".
 */
package com.cyroren.nodraw3d.unity;

import android.util.Log;

import com.cyroren.nodraw3d.App;
import com.unity3d.player.UnityPlayer;

public final class UnityMessenger {
    public static void sendStartGame(int mapId, int saveId) {
        UnityPlayer.UnitySendMessage("UnityAPI", "StartGame", mapId + "#" + saveId);
        App.getInst().setPrivacyFlag(true);
    }

    public static void sendSubVip() {
        try {
            UnityPlayer.UnitySendMessage("UnityAPI", "SubVIP", "OK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void notifyReward() {
        // Every reward sends the fixed pair 1 and 5, which arrives as "1#5".
        sendRewardMessage(1, 5);
    }

    private static void sendRewardMessage(int skinId, int offerId) {
        UnityPlayer.UnitySendMessage("UnityAPI", "Reward", skinId + "#" + offerId);
        Log.d("UnitySendMessage", "REWARD IS CALL");
    }
}
