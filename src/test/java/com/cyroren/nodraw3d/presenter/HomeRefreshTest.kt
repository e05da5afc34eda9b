/*
 * Checks one home refresh against a MockWebServer: the recommend and topics lists are fetched,
 * shown in the home list's first two rows and cached as JSON files, and an immediate onResume of
 * HomeFragment's presenter sends no new request.
 */
package com.cyroren.nodraw3d.presenter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.fragment.HomeFragment
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.no.draw.color.by.number.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import utils.CacheFiles
import java.io.File

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h2000dp")
class HomeRefreshTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun refreshMergesTheServerListsOnceAndResumingSoonAfterDoesNotRefetch() {
        server.dispatcher = object : Dispatcher() {
            // Only these two paths return data; every other request gets a 404.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/recommend_v1.json" -> MockResponse().setBody("""[{"i":95,"t":0,"d":20240101},{"i":96,"t":3,"d":20240101}]""")
                "/topics_v1.json" -> MockResponse().setBody("""[{"type":0,"date":20240101,"data":{"top":"space.top","color":"",
                    "title":{"eng":"Space"},"subTitle":{"eng":"Stars"},"img":[{"i":101,"t":0}]}}]""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(8765)
        val activity = AppHost.launchAccepted().get()
        // Three settle calls, 60 rounds of 50 ms, give the fetches and the list binding time to
        // finish.
        repeat(3) { AppHost.settle() }
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        // Row 1 holds the nested recommend list; both served beans show, including the one with
        // tag 3.
        val recommend = list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<RecyclerView>(R.id.reRecycler)
        assertEquals(2, recommend.adapter!!.itemCount)
        val banner = list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<RecyclerView>(R.id.mTopicsRecycler)
        // Row 0 holds the topics banner, whose title comes from the eng entry of title.
        assertEquals("Space", banner.getChildAt(0).findViewById<TextView>(R.id.mTitleTextView).text.toString())
        assertTrue(File("${CacheFiles.getCacheDir()}/recommend_v1.json").exists())
        assertTrue(File("${CacheFiles.getCacheDir()}/topics_v1.json").exists())
        // The count taken here is the baseline that the resume must not raise.
        val requests = server.requestCount

        val home = activity.supportFragmentManager.findFragmentById(R.id.content_main) as HomeFragment
        // A resume right after a refresh must not fetch again.
        home.presenter.onResume()
        AppHost.settle()
        assertEquals(requests, server.requestCount)
    }
}
