// Stand-in for Adjust's OAID plug-in (an attribution service).
package com.adjust.sdk.oaid

object AdjustOaid {
    /**
     * Empty here; the real call turns on OAID reading.
     */
    @JvmStatic fun readOaid() {}
}
