package com.cyroren.nodraw3d.utils

import common.EventHub

/** The app's own events; they go the same way as EventHub's. */
object Analytics {
    /**
     * Both methods do the same thing: they pass the name straight to EventHub.
     */
    fun logEvent(event: String) = EventHub.logEvent(event)

    fun onEvent(event: String) = EventHub.logEvent(event)
}
