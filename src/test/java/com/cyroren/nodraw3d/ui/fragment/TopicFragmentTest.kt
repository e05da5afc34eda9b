/*
 * Robolectric tests of the topic screen. A topic is opened either from the home banner or from a
 * TopicEntity built in the test, and the tests check the tag on each card and that sharing unlocks
 * a share topic. cards binds every item of mTopicRecycler and returns their views, so all items
 * must be laid out, which the tall qualifier allows. tagOf reads the source drawable of the VIP
 * tag, or 0 when it is hidden. The share tests turn on the C_tar_v1_C flag in n3d_app; once it is
 * true, the cards of a share topic show no tag.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.bean.Data
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.bean.TopicImage
import com.cyroren.nodraw3d.model.database.UserService
import com.cyroren.nodraw3d.ui.activity.MainActivity
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class TopicFragmentTest {
    private fun current(activity: MainActivity) = activity.supportFragmentManager.findFragmentById(R.id.content_main)

    private fun cards(activity: MainActivity): List<View> {
        val recycler = activity.findViewById<RecyclerView>(R.id.mTopicRecycler)
        // Fails on the null holder if any item is not laid out.
        return (0 until recycler.adapter!!.itemCount).map { recycler.findViewHolderForAdapterPosition(it)!!.itemView }
    }

    private fun tagOf(card: View): Int = card.findViewById<ImageView>(R.id.itemVipTag).let {
        if (it.visibility == View.VISIBLE) shadowOf(it.drawable).createdFromResId else 0
    }

    @Test
    fun bannerTopicOpensItsScreenAndBackReturnsHome() {
        val activity = AppHost.launchAccepted().get()
        AppHost.settle()
        val home = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        val banner = home.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.mTopicsRecycler)
        // Clicking the first banner item opens the Food topic. Its title, subtitle, background
        // colour #22102B, top image and six cards are checked. The tags run free, free, unlock,
        // unlock, VIP, VIP.
        banner.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppHost.settle()

        assertTrue(current(activity) is TopicFragment)
        val collapsing = activity.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing)
        assertEquals("Food", collapsing.title)
        assertEquals("Wow they all look so delicious!", activity.findViewById<TextView>(R.id.mTopicSubTitle).text.toString())
        assertEquals(Color.parseColor("#22102B"), (collapsing.background as ColorDrawable).color)
        assertTrue(activity.findViewById<ImageView>(R.id.mTopicTopImg).drawable != null)
        val cards = cards(activity)
        assertEquals(6, cards.size)
        assertEquals(listOf(0, 0, R.drawable.tag_unlock, R.drawable.tag_unlock, R.drawable.tag_vip_heart, R.drawable.tag_vip_heart), cards.map { tagOf(it) })

        // The go-back button returns home and logs a TOPIC_CLOSED event.
        activity.findViewById<View>(R.id.mTopicGoBack).performClick()
        AppHost.settle()
        assertTrue(current(activity) is HomeFragment)
        assertTrue(ShadowLog.getLogsForTag("YFDataAgent").any { it.msg.startsWith("event TOPIC_CLOSED") })
    }

    private fun openTopic(controller: ActivityController<MainActivity>, flag: Int) {
        // Builds a topic with the given flag and three images, for materials 72, 73 and 74, paired
        // with 0, 2 and 3; every other field is the same on each call.
        val topic = TopicEntity(TopicEntity.TYPE_TOPIC, 20240101, true,
            Data("food.top", "Share", "", "#22102B", "#8040A1", flag, listOf(TopicImage(72, 0), TopicImage(73, 2), TopicImage(74, 3))))
        controller.get().gotoTopicsFragment(topic)
        AppHost.settle()
    }

    @Test
    fun savedWorksAreFreeAndAShareTopicIsFreeOnceShared() {
        val controller = AppHost.launchAccepted()
        val activity = controller.get()
        // A saved game exists for 74, and its card shows no tag. With flag 0, the only tag on the
        // cards is the VIP heart on 73.
        UserService.newGame(MaterialBean(74))
        openTopic(controller, flag = 0)
        assertEquals(listOf(0, R.drawable.tag_vip_heart, 0), cards(activity).map { tagOf(it) })
        activity.onBackPressed()

        // With flag 1, cards 72 and 73 show the share-unlock tag, while 74, already saved, stays
        // untagged.
        openTopic(controller, flag = 1)
        assertEquals(listOf(R.drawable.tag_share_unlock, R.drawable.tag_share_unlock, 0), cards(activity).map { tagOf(it) })
        activity.onBackPressed()

        // commit writes synchronously, so the next topic already sees C_tar_v1_C as true and shows
        // no tags.
        activity.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).edit().putBoolean("C_tar_v1_C", true).commit()
        openTopic(controller, flag = 1)
        assertEquals(listOf(0, 0, 0), cards(activity).map { tagOf(it) })
    }

    @Test
    fun sharingFromTheShareDialogUnlocksAndStartsTheGame() {
        val controller = AppHost.launchAccepted()
        val activity = controller.get()
        activity.unityPostCall()
        openTopic(controller, flag = 1)
        val shown = ShadowDialog.getShownDialogs().size
        val card = cards(activity)[0].findViewById<View>(R.id.mItemTopicImage)
        // Two quick clicks must open only one dialog, so the count of shown dialogs grows by
        // exactly one.
        card.performClick()
        card.performClick()
        AppHost.settle()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        // share_more starts a chooser for a result, with request code 10080.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.share_more).performClick()
        val chooser = shadowOf(activity).nextStartedActivityForResult
        assertEquals(10080, chooser.requestCode)

        // The activity is stopped and resumed as if the chooser had covered it, then receives
        // RESULT_OK. That stores C_tar_v1_C and starts game 72#2 in Unity.
        controller.pause().stop()
        controller.restart().start().resume()
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, null)
        AppHost.settle()
        assertTrue(activity.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).getBoolean("C_tar_v1_C", false))
        assertEquals("UnityAPI StartGame 72#2", ShadowLog.getLogsForTag("UnityPlayer").last().msg)
    }
}
