/*
 * A Robolectric test of the first launch. MainActivity shows a consent dialog while the bg view is
 * visible. Accepting hides bg, shows the drawer, the toolbar and the bottom navigation, and stores
 * cmp as true in NoDraw3D. A second MainActivity, built after the first is destroyed and with cmp
 * already stored, starts with no dialog and with bg hidden.
 */
package com.cyroren.nodraw3d.ui.activity

import android.content.Context
import android.view.View
import androidx.appcompat.app.AppCompatDialog
import androidx.drawerlayout.widget.DrawerLayout
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import com.cyroren.nodraw3d.AppHost
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class MainActivityStartTest {
    @Test
    fun firstLaunchAsksConsentThenShowsHome() {
        val controller = AppHost.launch()
        val activity = controller.get()
        val consent = ShadowDialog.getLatestDialog() as AppCompatDialog
        assertTrue(consent.isShowing)
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.bg).visibility)

        // The accept button is looked up inside the consent dialog. Idling the main looper lets
        // the dismissal and the layout change run before the checks.
        consent.findViewById<View>(R.id.dpp_accept)!!.performClick()
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, activity.findViewById<View>(R.id.bg).visibility)
        assertNotNull(activity.findViewById<DrawerLayout>(R.id.drawer_layout))
        assertNotNull(activity.findViewById<View>(R.id.toolbar))
        assertTrue(activity.findViewById<BottomNavigationView>(R.id.mHomeNavigation).isShown)
        assertTrue(activity.getSharedPreferences("NoDraw3D", Context.MODE_PRIVATE).getBoolean("cmp", false))
        // The first activity is torn down and the dialog record is cleared, so the null check
        // below sees only what the second launch shows.
        controller.pause().stop().destroy()

        ShadowDialog.reset()
        // Built straight from Robolectric and not through AppHost, so that only the stored cmp
        // value decides whether consent is asked again.
        val second = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        assertNull(ShadowDialog.getLatestDialog())
        assertEquals(View.GONE, second.findViewById<View>(R.id.bg).visibility)
    }
}
