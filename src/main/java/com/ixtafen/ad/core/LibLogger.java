/*
 * Passes a tag and message straight to IxtafenLog.logLibInfo.
 */
package com.ixtafen.ad.core;

import com.ixtafen.lib.log.IxtafenLog;

public class LibLogger {

    public static void logInfo(String tag, String info) {
        IxtafenLog.logLibInfo(tag, info);
    }

}
