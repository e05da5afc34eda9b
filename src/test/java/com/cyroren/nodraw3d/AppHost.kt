package com.cyroren.nodraw3d

import androidx.startup.InitializationProvider
import com.cyroren.nodraw3d.ui.activity.MainActivity
import org.robolectric.Robolectric
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * Plays the Android host: Robolectric creates App from the manifest; this creates the manifest's
 * startup provider, as Android does at process start, then launches MainActivity.
 */
object AppHost {
    fun launch(): ActivityController<MainActivity> {
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.no.draw.color.by.number.androidx-startup")
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        ShadowLooper.idleMainLooper()
        return controller
    }
}
