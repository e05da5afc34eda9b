// Stand-in for Adjust's IMEI plug-in (an attribution service).
package com.adjust.sdk.imei

object AdjustImei {
    /**
     * Empty here; the real call turns on IMEI reading.
     */
    @JvmStatic fun readImei() {}
}
