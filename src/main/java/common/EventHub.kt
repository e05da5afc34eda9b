package common

import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.getSdkX

/** App events, and the per-session counters that are sent when the session is dispatched. */
object EventHub {
    @JvmStatic
    fun log(event: String) = logEvent(event)

    @JvmStatic
    fun logEvent(event: String) {
        // Events logged here always go to YF, with no parameters.
        getSdkX().trackEvent(EventEndPoint.YF, event, emptyMap())
    }

    class EventHubBuilder {
        /** Rewarded-ad unlocks in this session (the paint bucket counts it as i). */
        @JvmField
        var i = 0
        var newGameCount = 0
        var clickWeek = 0
        var clickMonth = 0
        var clickYear = 0
        private var sessionStart = 0L

        /**
         * Another name for i. Both read and write the same counter.
         */
        var unlockAdCount: Int
            get() = i
            set(value) {
                i = value
            }

        /**
         * Resets only the click counters. i and newGameCount are reset by dispatch.
         */
        fun startSession() {
            sessionStart = System.currentTimeMillis()
            clickWeek = 0
            clickMonth = 0
            clickYear = 0
        }

        fun endSession() {
            // With no open session nothing is sent, so a second endSession sends no duplicate.
            if (sessionStart == 0L) return
            getSdkX().trackEvent(
                EventEndPoint.YF, "vip_session", mapOf(
                    "week" to clickWeek, "month" to clickMonth, "year" to clickYear,
                    "duration" to System.currentTimeMillis() - sessionStart
                )
            )
            // Zero marks that no session is open.
            sessionStart = 0L
        }

        /** Sends the counters gathered since the last dispatch and starts counting again. */
        fun dispatch() {
            // Nothing is sent while both counters are zero, but both are reset either way.
            if (i > 0 || newGameCount > 0) {
                getSdkX().trackEvent(
                    EventEndPoint.YF, "session_counts",
                    mapOf("unlock_ad" to i, "new_game" to newGameCount)
                )
            }
            i = 0
            newGameCount = 0
        }
    }
}
