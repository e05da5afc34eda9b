/*
 * A Robolectric test of the home list, which holds a banner row, a recommend row and then the
 * material grid. The item count is checked, along with the new and VIP tags on the first grid
 * cells. The tall screen qualifier lets positions up to 7 be bound, so their view holders exist.
 * tagOf returns the resource id that a visible tag's drawable was made from, or 0 when the tag is
 * hidden, so hidden tags compare as 0.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.no.draw.color.by.number.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeFragmentTest {
    private fun tagOf(view: ImageView) = if (view.visibility == View.VISIBLE) shadowOf(view.drawable).createdFromResId else 0

    @Test
    fun homeShowsBannerRecommendRowAndTaggedGrid() {
        val activity = AppHost.launchAccepted().get()
        AppHost.settle()
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        // banner, recommend row, then the 30 released asset materials of a new user and the 69 built-in ones
        assertEquals(2 + 30 + 69, list.curAdapter.itemCount)

        // Reads the first two titles from the banner's nested list; Food and People must come
        // first. The recommend row's own adapter holds 6 items.
        val banner = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.mTopicsRecycler)
        val titles = (0 until banner.childCount).map { banner.getChildAt(it).findViewById<TextView>(R.id.mTitleTextView).text.toString() }
        assertEquals(listOf("Food", "People"), titles.take(2))
        val recommend = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.reRecycler)
        assertEquals(6, recommend.adapter!!.itemCount)

        // Grid cells sit at positions 2 to 7. The first four show the new tag and the fifth has it
        // hidden.
        val cells = (2..7).map { list.findViewHolderForAdapterPosition(it)!!.itemView }
        cells.take(4).forEach { assertEquals(R.drawable.tag_new, tagOf(it.findViewById(R.id.itemNewTag))) }
        assertEquals(View.GONE, cells[4].findViewById<View>(R.id.itemNewTag).visibility)
        // asset materials, newest released first: 119 (unlock), 118 (VIP), 117 (free)
        assertEquals(R.drawable.tag_unlock, tagOf(cells[0].findViewById(R.id.itemVipTag)))
        assertEquals(R.drawable.tag_vip_heart, tagOf(cells[1].findViewById(R.id.itemVipTag)))
        assertEquals(0, tagOf(cells[2].findViewById(R.id.itemVipTag)))
        // The first cell's picture is loaded, not left empty.
        assertTrue(cells[0].findViewById<ImageView>(R.id.itemHomeImg).drawable != null)
    }
}
