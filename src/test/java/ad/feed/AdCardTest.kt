/*
 * Drives the drawer's ad card against a local mock server and checks the feed it shows. The
 * dispatcher serves a config whose ad_list_block_url points at the list on the same server. The
 * app is launched past consent, the menu item opens the card dialog, and the test reads the
 * dialog's RecyclerView.
 */
package ad.feed

import android.content.Intent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.cyroren.nodraw3d.AppHost
import com.google.android.material.navigation.NavigationView
import com.no.draw.color.by.number.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class AdCardTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    @Test
    fun drawerAdCardShowsTheConfigsAdsAndOpensTheirLinks() {
        val list = """{"configs":[{"pkg":"com.example.one","link":"https://example.com/one","weight":9,"ad_id":"a1",
            "locales":{"en":{"caption":"One","alternativeText":"A game","url":"http://127.0.0.1:8765/one.png"}}},
            {"pkg":"com.example.two","link":"https://example.com/two","weight":5,"ad_id":"a2",
            "locales":{"en":{"caption":"Two","alternativeText":"Another","url":"http://127.0.0.1:8765/two.png"}}}]}"""
        // Unknown paths get 404, so only these two responses can feed the card.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/apps/YOUR_APP_ID/ads.json" -> MockResponse().setBody("""{"parameters":{"ad_list_block_url":{"defaultValue":"http://127.0.0.1:8765/list.json"}}}""")
                "/list.json" -> MockResponse().setBody(list)
                else -> MockResponse().setResponseCode(404)
            }
        }
        // Port 8765 is fixed because the response bodies above carry it in their URLs.
        server.start(8765)
        val activity = AppHost.launchAccepted().get()
        // The repeated settles give the chained config and list loads time to finish before the
        // menu is used.
        repeat(3) { AppHost.settle() }
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_ad_card))
        AppHost.settle()
        val feed = ShadowDialog.getLatestDialog().window!!.decorView.let { root ->
            fun find(v: android.view.View): RecyclerView? = v as? RecyclerView
                ?: (v as? android.view.ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
            find(root)!!
        }
        // A manual measure and layout at 1080 by 4000 binds both rows, so the holder lookups below
        // find them.
        feed.measure(1080, 4000)
        feed.layout(0, 0, 1080, 4000)
        assertEquals(2, feed.adapter!!.itemCount)
        val first = feed.findViewHolderForAdapterPosition(0)!!.itemView
        // The first row carries the first config's English caption.
        assertEquals("One", first.findViewById<TextView>(R.id.g).text.toString())
        first.findViewById<TextView>(R.id.f).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        // Clicking the row's f view opens the config's link, not its image url.
        assertEquals("https://example.com/one", opened.dataString)
    }
}
