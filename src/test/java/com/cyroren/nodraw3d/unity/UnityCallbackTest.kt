/*
 * Robolectric tests call MainActivity's callBack methods the way the Unity side would, then check
 * the toasts, dialogs, saved files, started intents and logged events that follow. Each test
 * starts with unityPostCall already made, so games start without the wait dialog. Native graphics
 * mode lets picture write real PNG files at CacheFiles.imagePath for the save and share calls.
 * playAndReturnHome opens the free material, can mark a work finished, sets AppState.lastAdTime a
 * minute back and returns home. The tests then count the rate prompts and ads that each return
 * produced.
 */
package com.cyroren.nodraw3d.unity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.ixtafen.sdkx.Ad
import com.ixtafen.sdkx.AdListener
import com.ixtafen.sdkx.AdType
import com.ixtafen.sdkx.getAds
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import state.AppState
import utils.CacheFiles
import java.io.File

/** What Unity calls on MainActivity's callBack, played here as Unity would call it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class UnityCallbackTest {
    private lateinit var activity: MainActivity
    /**
     * A getter, so it always reads callBack from the current activity.
     */
    private val callBack get() = activity.callBack

    @Before
    fun start() {
        activity = AppHost.launchAccepted().get()
        activity.unityPostCall()
        AppHost.settle()
    }

    /**
     * Writes an 8 by 8 PNG at the path for that map and archive, where saveImage and shareImage
     * look for it.
     */
    private fun picture(mapId: Int, archiveId: Int) = File(CacheFiles.imagePath(mapId, archiveId)).also { file ->
        file.outputStream().use { Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    /** Ads shown on the return home, with an interstitial due by its pacing. */
    private val shownOnReturn = ArrayList<AdType>()

    private fun playAndReturnHome(finish: Boolean) {
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        // Position 4 holds the free material, so the click starts a game directly.
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<View>(R.id.itemHomeImg).performClick()
        AppHost.settle()
        if (finish) callBack.finishGeqOneWork()
        // Cleared just before the return, so it collects only the ads shown on this return home.
        shownOnReturn.clear()
        AppState.lastAdTime = System.currentTimeMillis() - 60000
        activity.goBackStart()
        AppHost.settle()
        Thread.sleep(300)
    }

    @Test
    fun aFinishedWorkIsCountedOnReturnAndThePromptShowsOnce() {
        playAndReturnHome(finish = true)
        // One finished work adds 1 to saveCount in NoDraw3D, sets isRate and shows the dlg_rate
        // prompt. The finished flag on callBack is reset afterwards.
        assertEquals(1, activity.getSharedPreferences("NoDraw3D", 0).getInt("saveCount", 0))
        assertTrue(App.inst.getPrefs().getBoolean("isRate", false))
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.dlg_rate))
        assertFalse(callBack.isFinishGeqOneWork)
    }

    @Test
    fun afterThePromptTheNextReturnHomeShowsTheStarDialogOnceInPlaceOfTheInterstitial() {
        // Records the type of every ad shown into shownOnReturn.
        getAds().setAdListener(object : AdListener {
            override fun onAdShown(ad: Ad) {
                shownOnReturn.add(ad.type)
            }
        })
        // Counts rate popups by the events logged with popup_id=rate.
        fun rateShows() = ShadowLog.getLogsForTag("YFDataAgent").count { it.msg.contains("popup_id=rate") }
        playAndReturnHome(finish = true)
        // The first return shows the prompt but logs no rate popup.
        assertEquals(0, rateShows())
        playAndReturnHome(finish = false)
        // The second return shows the star dialog, logs one rate popup and shows no ad, even
        // though an interstitial is due.
        assertTrue((ShadowDialog.getLatestDialog() as AlertDialog).isShowing)
        assertEquals(1, rateShows())
        assertEquals(emptyList<AdType>(), shownOnReturn)
        ShadowDialog.getLatestDialog().dismiss()
        // After the star dialog is dismissed, the third return logs no new rate popup and shows
        // only the interstitial.
        playAndReturnHome(finish = false)
        assertEquals(1, rateShows())
        assertEquals(listOf(AdType.INTERSTITIAL), shownOnReturn)
    }

    @Test
    fun paintBucketRewardGoesToUnityAndItsVipButtonOpensTheVipDialog() {
        // The paint bucket offer opens the watch-ad dialog with its own text. Watching sends
        // Reward 1#5 to Unity and raises event.i to 1.
        callBack.getPaintBucketFormWatchAd()
        AppHost.settle()
        val dialog = ShadowDialog.getLatestDialog()
        val watch = dialog.findViewById<View>(R.id.watch_ad_btn)
        assertTrue(watch.isEnabled)
        assertEquals("Watch a video to get a paint bucket", dialog.findViewById<TextView>(R.id.watch_ad_text).text.toString())
        watch.performClick()
        AppHost.settle()
        assertEquals("UnityAPI Reward 1#5", ShadowLog.getLogsForTag("UnityPlayer").last().msg)
        assertEquals(1, activity.event.i)

        // Real time passes before the second offer. That dialog's goto_vip_page button opens the
        // VIP dialog.
        Thread.sleep(400)
        callBack.getPaintBucketFormWatchAd()
        AppHost.settle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.goto_vip_page).performClick()
        AppHost.settle()
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.vip_week))
    }

    @Test
    fun savedImageIsWrittenAndAMissingOneFails() {
        // A picture exists for 5#2, so the save ends in the saved toast. No file exists for 6#9,
        // so that save ends in operation_failed.
        picture(5, 2)
        callBack.saveImage(5, 2)
        AppHost.settle()
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        callBack.saveImage(6, 9)
        AppHost.settle()
        assertEquals(activity.getString(R.string.operation_failed), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun savedVideoGoesIntoTheMediaStore() {
        // A 64-byte file is passed by path. Saving puts it into MediaStore video, where exactly
        // one row is found afterwards.
        val video = File(activity.cacheDir, "work.mp4").apply { writeBytes(ByteArray(64) { it.toByte() }) }
        callBack.saveVideo(video.absolutePath)
        AppHost.settle()
        assertEquals(activity.getString(R.string.saved), ShadowToast.getTextOfLatestToast())
        activity.contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null, null, null)!!.use {
            assertEquals(1, it.count)
        }
    }

    @Test
    fun sharingTargetsTheChosenAppOrTheChooser() {
        val image = picture(7, 2)
        // The first share runs on a separate thread and is joined, then settled. No app is
        // registered for the target package, so it ends in the app_not_install toast.
        kotlin.concurrent.thread { callBack.shareImage(7, 2, 1) }.join()
        AppHost.settle()
        assertEquals(activity.getString(R.string.app_not_install), ShadowToast.getTextOfLatestToast())

        // Registers a launcher activity for the target package. Sharing with target 1 then starts
        // an intent for that package, carrying a content Uri under the app's file_provider
        // authority.
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.instagram.android")
        shadowOf(activity.packageManager).addResolveInfoForIntent(launch, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "com.instagram.android"; name = "Main" }
        })
        callBack.shareImage(7, 2, 1)
        val toInstagram = shadowOf(activity).nextStartedActivity
        assertEquals("com.instagram.android", toInstagram.`package`)
        val uri = toInstagram.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        assertEquals("content", uri.scheme)
        assertEquals(activity.getString(R.string.file_provider), uri.authority)

        // shareVideo with target 0 starts the system chooser.
        callBack.shareVideo(image.absolutePath, 0)
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).nextStartedActivity.action)
    }
}
