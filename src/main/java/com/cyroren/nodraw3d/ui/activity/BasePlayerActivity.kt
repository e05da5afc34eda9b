/*
 * The Unity player is created lazily through requireUnityPlayer, and each lifecycle step goes
 * first to the player and then to an empty open hook that a subclass overrides. Play time is kept
 * in AppState: resumeTime marks when timing began, and timeCost adds up the elapsed milliseconds
 * when isGame changes, on resume and on pause.
 */
package com.cyroren.nodraw3d.ui.activity

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import androidx.appcompat.app.AppCompatActivity
import state.AppState

/**
 * Hosts the Unity player: creates it on first use, forwards the lifecycle to it and to the hooks a
 * subclass fills, and times the play while a game is shown.
 */
abstract class BasePlayerActivity : AppCompatActivity() {
    private var player: UnityPlayerEx? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Posted on the main-thread handler so that delayUnityResume can cancel and reschedule one
     * pending resume.
     */
    private val resumePlayer = Runnable { player?.resume() }

    abstract val unityPlayer: UnityPlayerEx

    /** True while the game screen is shown. */
    var isGame = false
        set(value) {
            field = value
            // Entering a game starts the clock. Leaving it adds the running span to timeCost
            // before AppState is told the game was left.
            if (value) AppState.resumeTime = System.currentTimeMillis() else {
                stopTiming()
                AppState.onGameLeft(this)
            }
        }

    fun requireUnityPlayer(): UnityPlayerEx = player ?: UnityPlayerEx(this).also { player = it }

    open fun createPrep() {}

    open fun createAfter() {}

    open fun initUnityView() {
        requireUnityPlayer()
    }

    open fun pause() {}
    open fun start() {}
    open fun stop() {}
    open fun resume() {}
    override fun destroy() {}

    /** Called by Unity when its back button is pressed. */
    open fun goBackStart() {}

    open fun vibrate(duration: Int) {
        @Suppress("DEPRECATION")
        (getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator)?.vibrate(duration.toLong())
    }

    /**
     * Removing first keeps only one pending resume. Calls with 500 and then 200 resume once, 200
     * ms after the second call.
     */
    fun delayUnityResume(delay: Long) {
        handler.removeCallbacks(resumePlayer)
        handler.postDelayed(resumePlayer, delay)
    }

    private fun stopTiming() {
        // A resumeTime of 0 means the clock is stopped, so a second stop adds nothing. A game
        // resumed at 1000 and paused at 4000 adds 3000 ms.
        if (AppState.resumeTime > 0) {
            AppState.timeCost += System.currentTimeMillis() - AppState.resumeTime
            AppState.resumeTime = 0L
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // createPrep runs before the framework's onCreate, and createAfter runs after it.
        createPrep()
        super.onCreate(savedInstanceState)
        createAfter()
    }

    override fun onStart() {
        super.onStart()
        start()
    }

    override fun onResume() {
        super.onResume()
        if (isGame) {
            AppState.resumeTime = System.currentTimeMillis()
            player?.resume()
        }
        resume()
    }

    override fun onPause() {
        super.onPause()
        if (isGame) stopTiming()
        player?.pause()
        pause()
    }

    override fun onStop() {
        super.onStop()
        stop()
    }

    override fun onDestroy() {
        // Cancels any pending delayed resume so that it never reaches the player after quit.
        handler.removeCallbacks(resumePlayer)
        destroy()
        player?.quit()
        super.onDestroy()
    }
}
