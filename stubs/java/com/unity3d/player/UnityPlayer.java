// Stand-in for Unity's UnityPlayer (the engine is not rebuilt here): a plain view that logs the
// messages the app sends to Unity, so a run shows them, e.g. "UnityAPI StartGame 12#2".
package com.unity3d.player;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(0xFF37474F);
    }

    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i("UnityPlayer", gameObject + " " + method + " " + arg);
        System.out.println("UnitySendMessage: " + gameObject + " " + method + " " + arg);
    }

    /**
     * Empty here, unlike Unity's, which pause the player.
     */
    public void pause() {
    }

    public void resume() {
    }

    public void quit() {
    }

    protected void kill() {
    }
}
