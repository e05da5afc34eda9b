package com.cyroren.nodraw3d.ui.activity;

import android.content.Context;
import android.view.WindowManager;

import com.cyroren.nodraw3d.App;
import com.no.draw.color.by.number.R;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import com.getkeepsafe.relinker.ReLinker;

public final class UnityPlayerEx extends UnityPlayer {

    public UnityPlayerEx(Context context) throws WindowManager.BadTokenException {
        super(context);
        setId(R.id.unity_id);
    }

    /** Loads the native "main" library, reporting any failure to analytics. */
    public static void loadLibFix(Context context) {
        try {
            ReLinker.loadLibrary(context, "main");
        } catch (Throwable e) {
            // A missing or incompatible library throws a link error, which is not an Exception.
            MobclickAgent.reportError(App.getInst(), e);
        }
    }

    /**
     * Any Throwable from the engine shutdown is logged and swallowed, so quit never throws to
     * callers.
     */
    @Override
    public void quit() {
        try {
            super.quit();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Overridden as empty, so the superclass kill behaviour never runs from this player.
     */
    @Override
    protected void kill() {
    }
}
