/*
 * Robolectric tests of the works tab, reached through the bottom navigation. An empty tab shows
 * one blank image. Saved games are listed newest first, and each opens an edit dialog that can
 * reopen the work or delete it. Works are created directly with UserService.newGame. A preview
 * file for material 20, archive 2, is copied from the app's assets so the test can check that
 * deleting removes it. showWorks selects the tab, settles and returns the list; it is called again
 * after the return from the game.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.content.DialogInterface
import android.view.View
import android.widget.ImageView
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.WorkRecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import utils.CacheFiles
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class WorksTabTest {
    private fun showWorks(activity: MainActivity): WorkRecyclerView {
        activity.findViewById<BottomNavigationView>(R.id.mHomeNavigation).selectedItemId = R.id.navigation_work
        AppHost.settle()
        return activity.findViewById(R.id.work_recycler_id)
    }

    @Test
    fun emptyTabShowsTheBlankCell() {
        val list = showWorks(AppHost.launchAccepted().get())
        // With no saved games the adapter holds one item, the blank picture, so the list is not
        // empty.
        assertEquals(1, list.adapter!!.itemCount)
        val blank = list.findViewHolderForAdapterPosition(0)!!.itemView as ImageView
        assertEquals(R.drawable.img_mywork_blank, shadowOf(blank.drawable).createdFromResId)
    }

    @Test
    fun worksAreListedNewestFirstAndTheEditDialogReopensOrDeletes() {
        val activity = AppHost.launchAccepted().get()
        activity.unityPostCall()
        UserService.newGame(MaterialBean(10))
        // A few milliseconds between the two games keep their save times apart, so 20 is the newer
        // work and comes first.
        Thread.sleep(5)
        UserService.newGame(MaterialBean(20))
        // The preview of work 20#2 that the delete step must remove.
        val preview = File(CacheFiles.getPreviewFilePath(20, 2))
        activity.assets.open("preview/20.png").use { input -> preview.outputStream().use { input.copyTo(it) } }

        val list = showWorks(activity)
        assertEquals(2, list.adapter!!.itemCount)
        val cell = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.itemHomeImg)
        assertEquals(20, UserService.selectAllSync()[0].mapId)

        cell.performClick()
        AppHost.settle()
        val dialog = ShadowDialog.getLatestDialog()
        // Edit closes the dialog and starts 20#2 in Unity. Back then leaves the game, and the tab
        // is selected again.
        dialog.findViewById<View>(R.id.dlg_edit_btn).performClick()
        AppHost.settle()
        assertFalse(dialog.isShowing)
        assertEquals("UnityAPI StartGame 20#2", ShadowLog.getLogsForTag("UnityPlayer").last().msg)
        activity.onBackPressed()
        AppHost.settle()

        val works = showWorks(activity)
        Thread.sleep(600)
        works.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<ImageView>(R.id.itemHomeImg).performClick()
        AppHost.settle()
        // Delete asks for confirmation in an AlertDialog. Its positive button removes the 20#2 row
        // and its preview, so one work is left in the list.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dlg_del_btn).performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppHost.settle()
        assertNull(UserService.selectSingle(20, 2))
        assertFalse(preview.exists())
        assertEquals(1, works.adapter!!.itemCount)
    }
}
