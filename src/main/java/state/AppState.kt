package state

import android.content.Context
import app.utils.LocalStore
import com.ixtafen.sdkx.EventEndPoint
import com.ixtafen.sdkx.getSdkX

/** Process-wide launch, consent, ad pacing and rating counters. */
object AppState {
    /** Time of the last interstitial; -1 starts a fresh interval (see App.shouldShowAd). */
    @JvmField
    var lastAdTime = 0L
    var cmpAccepted = false
    var readyToShow = false
    var showRateDialog = false
    var rateStarCount = 0
    var saveCount = 0
    var allTime = 0
    var allDay = 0
    var showRateDialogCount = 0
    var firstLogOnDay = 0L
    var resumeTime = 0L
    var timeCost = 0L

    /** Tracks whether an ad was there when the user asked for one of the given kind. */
    @JvmStatic
    fun record(event: String, adType: String) {
        getSdkX().trackEvent(EventEndPoint.YF, event, mapOf("ad_type" to adType))
    }

    /** Adds a finished game's play time (seconds) to allTime. */
    fun recordGameTime(context: Context, resumeTime: Long, timeCost: Long) {
        // timeCost is milliseconds already counted; resumeTime 0 or below adds nothing. timeCost
        // 5000 plus a resume 2500 ms ago gives 7500 ms, which adds 7 seconds.
        val played = timeCost + if (resumeTime > 0) System.currentTimeMillis() - resumeTime else 0L
        allTime += (played / 1000).toInt()
        // Stored under "allTime" after every game, so the total is written even when it did not
        // change.
        LocalStore.putInt(context, "allTime", allTime)
    }

    /**
     * On leaving a game: once a saved work has been counted (and its prompt offered), the rate
     * dialog is offered on this return home, when it has not been shown yet.
     */
    fun onGameLeft(context: Context) {
        // rateStarCount 0 means no rating has been given yet, and showRateDialogCount below 1
        // limits the offer to a single time.
        if (saveCount >= 1 && showRateDialogCount < 1 && rateStarCount == 0) {
            showRateDialog = true
            showRateDialogCount++
            LocalStore.putInt(context, "ShowRateDialogCount", showRateDialogCount)
        }
    }
}
