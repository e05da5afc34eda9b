/*
 * Robolectric tests click cells of the home grid and check which screen, dialog, Unity message and
 * saved archive each click produces. The tall screen qualifier keeps the cells used here laid out,
 * so findViewHolderForAdapterPosition can find them. Tests that expect a game to start call
 * unityPostCall first; without that call, a click shows a wait dialog and the game screen appears
 * only once the call is made. Messages to Unity are read back from the UnityPlayer log tag, where
 * each StartGame line joins the material id and the archive id with #.
 */
package com.cyroren.nodraw3d.ui.action

import android.app.Dialog
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.fragment.GameFragment
import com.cyroren.nodraw3d.ui.fragment.HomeFragment
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

/** Clicks on home materials: free (new game), saved work, VIP, watch-ad unlock; the game screen. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class ClickFlowTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = AppHost.launchAccepted().get()
        AppHost.settle()
    }

    /**
     * Messages meant for Unity, in the order they were logged.
     */
    private fun unityMessages() = ShadowLog.getLogsForTag("UnityPlayer").map { it.msg }

    /** Grid cells: position 2 is material 119 (unlock), 3 is 118 (VIP), 4 is 117 (free). */
    private fun clickCell(position: Int, times: Int = 1) {
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        // The clicks run back to back with no time between them, so times above 1 exercises the
        // guard against repeated clicks. A single settle follows all of them.
        repeat(times) { list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<ImageView>(R.id.itemHomeImg).performClick() }
        AppHost.settle()
    }

    private fun currentFragment() = activity.supportFragmentManager.findFragmentById(R.id.content_main)

    @Test
    fun freeMaterialStartsANewGameThenReopensItsArchive() {
        activity.unityPostCall()
        clickCell(4)
        assertTrue(currentFragment() is GameFragment)
        assertEquals(listOf("UnityAPI StartGame 117#2"), unityMessages())
        // The first game of material 117 gets archive id 2, which matches 117#2 in the message.
        assertEquals(2, UserService.selectLastArchiveId(117))

        activity.goBackStart()
        AppHost.settle()
        assertTrue(currentFragment() is HomeFragment)
        // Waits past the 300 ms click guard so the second click counts. That click reopens archive
        // 2 and does not create a new one, so only one saved work remains.
        Thread.sleep(350)
        clickCell(4)
        assertEquals("UnityAPI StartGame 117#2", unityMessages().last())
        assertEquals(1, UserService.selectAllSync().size)
    }

    @Test
    fun aSecondClickWithin300msDoesNothing() {
        activity.unityPostCall()
        // Both clicks fall inside the guard window, so only one StartGame message is logged and
        // only one work is saved.
        clickCell(4, times = 2)
        assertEquals(1, unityMessages().size)
        assertEquals(1, UserService.selectAllSync().size)
    }

    @Test
    fun gameWaitsForUnityBehindAWaitDialog() {
        // Without unityPostCall the click shows a wait dialog and stays on home. After the call
        // and 1300 ms of real time, the dialog is closed and the game fragment is shown.
        clickCell(4)
        val wait = ShadowDialog.getLatestDialog()
        assertTrue(wait.isShowing)
        assertTrue(currentFragment() is HomeFragment)
        activity.unityPostCall()
        Thread.sleep(1300)
        AppHost.settle()
        assertFalse(wait.isShowing)
        assertTrue(currentFragment() is GameFragment)
    }

    @Test
    fun vipMaterialOpensTheVipDialog() {
        // Material 118 carries the VIP tag, so the click opens the VIP dialog and does not start a
        // game.
        clickCell(3)
        val dialog = ShadowDialog.getLatestDialog()
        assertNotNull(dialog.findViewById<View>(R.id.vip_week))
        assertTrue(dialog.isShowing)
    }

    @Test
    fun unlockMaterialWaitsForTheRewardedAdAndTheRewardStartsTheGame() {
        activity.unityPostCall()
        // Material 119 needs an ad. The dialog's watch button is enabled and shows the watch_ad
        // text. Clicking it leads to StartGame 119#2 and raises unlockAdCount to 1.
        clickCell(2)
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        val watch = dialog.findViewById<View>(R.id.watch_ad_btn)
        assertTrue(watch.isEnabled)
        assertEquals(activity.getString(R.string.watch_ad), dialog.findViewById<TextView>(R.id.watch_ad_text).text.toString())
        watch.performClick()
        AppHost.settle()
        assertEquals(listOf("UnityAPI StartGame 119#2"), unityMessages())
        assertEquals(1, activity.event.unlockAdCount)
    }
}
