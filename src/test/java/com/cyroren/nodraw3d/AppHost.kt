package com.cyroren.nodraw3d

import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.lifecycle.ProcessLifecycleOwnerInitializer
import androidx.startup.InitializationProvider
import com.no.draw.color.by.number.R
import com.cyroren.nodraw3d.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/**
 * Plays the Android host: Robolectric creates App from the manifest; this creates the manifest's
 * providers, as Android does at process start, then launches MainActivity.
 */
object AppHost {
    fun launch(): ActivityController<MainActivity> {
        // The authorities must match the manifest entries for these providers.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer::class.java, "com.no.draw.color.by.number.lifecycle-process")
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.no.draw.color.by.number.androidx-startup")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        // Runs what launch posted to the main thread, such as the consent dialog.
        ShadowLooper.idleMainLooper()
        return controller
    }

    /** Launches and accepts the first-launch consent, as a new user does. */
    fun launchAccepted(): ActivityController<MainActivity> {
        val controller = launch()
        (ShadowDialog.getLatestDialog() as? AppCompatDialog)?.findViewById<View>(R.id.dpp_accept)?.performClick()
        ShadowLooper.idleMainLooper()
        return controller
    }

    /** Lets background work finish and runs what it posted to the main thread, 50 ms a round. */
    fun settle(rounds: Int = 20) {
        repeat(rounds) {
            // Real sleep lets background threads run, while the looper clock moves 50 ms so
            // delayed posts fire; 20 rounds are about 1 s.
            Thread.sleep(50)
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
        }
    }
}
