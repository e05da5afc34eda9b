/*
 * Checks what the first start of App leaves behind: App.inst is the running application, n3d_app
 * holds GVer 1 with _al_nu and _al_t set, isNewUser is true, isLxEnabled is false, and
 * _EW_UNITY_URI_ files in the internal and external files dirs hold the internal files path.
 */
package com.cyroren.nodraw3d

import android.content.Context
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun firstLaunchWritesLaunchStateAndUnityPaths() {
        val app = RuntimeEnvironment.getApplication() as App
        assertTrue(App.inst === app)
        val prefs = app.getSharedPreferences("n3d_app", Context.MODE_PRIVATE)
        assertEquals(1, prefs.getInt("GVer", -1))
        assertTrue(prefs.getBoolean("_al_nu", false))
        assertTrue(prefs.getLong("_al_t", 0) > 0)
        assertTrue(app.isNewUser)
        assertFalse(app.isLxEnabled)
        assertEquals(app.filesDir.absolutePath, File(app.filesDir, "_EW_UNITY_URI_").readText())
        assertEquals(app.filesDir.absolutePath, File(app.getExternalFilesDir(null), "_EW_UNITY_URI_").readText())
    }
}
