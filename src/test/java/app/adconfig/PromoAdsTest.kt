/*
 * Drives the home grid's promo cards end to end and tests their helpers. A MockWebServer on port
 * 8765 serves a filter whose ad_list_block_url points back at the server, then the ad list with
 * its placement numbers, then two card images read from the app's assets. Other tests check that a
 * flagged user keeps the plain adapter, that shows are logged once per area, how AdFilter picks a
 * value by filter operators, and how BitRunIndex maps positions around ad slots.
 */
package app.adconfig

import android.content.Context
import android.content.Intent
import android.view.View
import com.cyroren.nodraw3d.AppHost
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.no.draw.color.by.number.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h3000dp")
class PromoAdsTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    private fun serveConfig() {
        val list = """{"maxShow":2,"offset":7,"interval":5,"configs":[
            {"pkg":"com.example.one","link":"https://example.com/one","weight":9,"ad_id":"a1","file_id":"f1",
             "locales":{"en":{"caption":"One","alternativeText":"Play","url":"http://127.0.0.1:8765/ads/one.png"}}},
            {"pkg":"com.example.two","link":"https://example.com/two","weight":5,"ad_id":"a2","file_id":"f2",
             "locales":{"en":{"caption":"Two","alternativeText":"Play","url":"http://127.0.0.1:8765/ads/two.png"}}}]}"""
        // The filter has no conditional values, so the resolved list URL is its defaultValue,
        // which is the list path served below.
        val filter = """{"parameters":{"ad_list_block_url":{"defaultValue":"http://127.0.0.1:8765/ads/list.json"}}}"""
        val png = Buffer().write(RuntimeEnvironment.getApplication().assets.open("preview/1.png").readBytes())
        // Routes by path alone; every other request, including any the app makes at start, gets a
        // 404.
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/apps/YOUR_APP_ID/ads.json" -> MockResponse().setBody(filter)
                "/ads/list.json" -> MockResponse().setBody(list)
                "/ads/one.png", "/ads/two.png" -> MockResponse().setBody(png)
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(8765)
    }

    @Test
    fun gridShowsAPromoCardAfterEveryFiveMaterialsAndATapOpensItsLink() {
        serveConfig()
        val activity = AppHost.launchAccepted().get()
        repeat(4) { AppHost.settle() }
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        val types = (0 until 20).map { list.adapter!!.getItemViewType(it) }
        // findViewHolderForAdapterPosition gives null for positions that are not laid out, so the
        // tall h3000dp screen is what lets all of the first 20 positions be checked for an
        // ad_image.
        val promos = types.indices.filter { list.findViewHolderForAdapterPosition(it)?.itemView?.findViewById<View>(R.id.ad_image) != null }
        // The first card lands at offset 7, and one more follows after every interval of 5
        // materials: 7 + 5 + 1 = 13, then 13 + 6 = 19.
        assertEquals(listOf(7, 13, 19), promos)
        assertEquals(2 + 30 + 69, list.curAdapter.itemCount)

        // The card at 7 shows the first config, so the started ACTION_VIEW intent must carry its
        // package, and an ad_click event must reach the YFDataAgent log.
        list.findViewHolderForAdapterPosition(7)!!.itemView.findViewById<View>(R.id.ad_image).performClick()
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, opened.action)
        assertTrue(opened.dataString!!.contains("com.example.one"))
        assertTrue(ShadowLog.getLogsForTag("YFDataAgent").any { it.msg.startsWith("event ad_click") })
    }

    @Test
    fun aPaidUserSeesNoPromoCards() {
        serveConfig()
        // commit writes synchronously, and onCreate is then run again so that startup reads the
        // LXr8 flag before the activity launches.
        RuntimeEnvironment.getApplication().getSharedPreferences("n3d_app", Context.MODE_PRIVATE).edit().putBoolean("LXr8", true).commit()
        com.cyroren.nodraw3d.App.inst.onCreate()
        val activity = AppHost.launchAccepted().get()
        repeat(4) { AppHost.settle() }
        val list = activity.findViewById<HomeRecyclerView>(R.id.home_recycler_id)
        // adapter is the same object as curAdapter, so no other adapter sits between the list and
        // its items.
        assertTrue(list.adapter === list.curAdapter)
    }

    @Test
    fun aShowIsTrackedOnceInEachNewArea() {
        AppHost.launchAccepted()
        val item = NativeAdItem().apply { materialId = "m-area"; adId = "a-area" }
        fun shows() = ShadowLog.getLogsForTag("YFDataAgent").count { it.msg.startsWith("event ad_show") && it.msg.contains("m-area") }
        NativeAdItem.putGlobalParam("area_id", "home")
        // A second trackShow in the same area adds nothing; switching area_id lets one more
        // through, so the count is two.
        repeat(2) { NativeAdManager.trackShow(item) }
        NativeAdItem.putGlobalParam("area_id", "topic")
        repeat(2) { NativeAdManager.trackShow(item) }
        NativeAdItem.putGlobalParam("area_id", "")
        assertEquals(2, shows())
    }

    @Test
    fun filtersPickTheListByTheirOperators() {
        val context = RuntimeEnvironment.getApplication()
        // Setting first_time to now makes days 0. The days cases below rely on this: between [0,3]
        // and the $or's days 0 match, while gt 3 and the $and's days 5 do not.
        context.getSharedPreferences(".variables", Context.MODE_PRIVATE).edit().putLong("first_time", System.currentTimeMillis()).commit()
        // Wraps each filter as f, with one conditional value naming it; resolveAdUrl returns
        // "matched" when f holds, else the defaultValue.
        fun resolve(filters: String) = AdFilter.resolveAdUrl(context, """{"filters":$filters,
            "parameters":{"ad_list_block_url":{"conditionalValues":[{"filters":["f"],"value":"matched"}],"defaultValue":"default"}}}""")
        assertEquals("matched", resolve("""{"f":{"platform":{"${'$'}eq":"android"}}}"""))
        assertEquals("default", resolve("""{"f":{"platform":{"${'$'}ne":"android"}}}"""))
        assertEquals("matched", resolve("""{"f":{"days":{"${'$'}between":[0,3]}}}"""))
        assertEquals("default", resolve("""{"f":{"days":{"${'$'}gt":3}}}"""))
        assertEquals("matched", resolve("""{"f":{"${'$'}or":{"platform":"ios","days":0}}}"""))
        assertEquals("default", resolve("""{"f":{"${'$'}and":{"platform":"android","days":5}}}"""))
        assertEquals("matched", resolve("""{"f":{"${'$'}not":{"platform":"ios"}}}"""))
        assertEquals("matched", resolve("""{"f":{"region":{"${'$'}in":["${java.util.Locale.getDefault().country.lowercase()}","fr"]}}}"""))
        assertEquals("default", resolve("""{"f":{"missing":{"${'$'}eq":1}}}"""))
        // "date" is today's midnight, in the afternoon too
        val zone = java.time.ZoneOffset.ofHours(13 - java.time.ZonedDateTime.now(java.time.ZoneOffset.UTC).hour)
        val saved = java.util.TimeZone.getDefault()
        // The default TimeZone is switched only for this check and restored in finally, so the
        // change does not carry into later tests.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone(zone))
        try {
            val midnight = java.time.LocalDate.now(zone).atStartOfDay(zone).toInstant().toEpochMilli()
            assertEquals("matched", resolve("""{"f":{"date":{"${'$'}eq":$midnight}}}"""))
        } finally {
            java.util.TimeZone.setDefault(saved)
        }
    }

    @Test
    fun bitRunIndexMapsListPositionsAroundTheAds() {
        val ads = intArrayOf(2, 3, 6)
        // With ads at 2, 3 and 6, the items sit at positions 0, 1, 4, 5 and 7; item 2 therefore
        // lies past two ads and item 4 past three.
        val index = BitRunIndex(object : BitRunIndex.BitSource {
            override fun isSet(index: Int) = index in ads
            override fun size() = ads.size
            override fun valueAt(index: Int) = ads[index]
        })
        // ads at or before each position 0..6
        assertEquals(listOf(0, 0, 1, 2, 2, 2, 3), index.prefixCounts.toList())
        // how many ads precede each of the first items
        assertEquals(listOf(0, 0, 2, 2, 3), index.skipMapping.toList())
        // a run of ads points past its end
        assertEquals(listOf(0, 0, 2, 2, 2, 2, 3), index.runOffsets.toList())
        // With no ads, prefixCounts still holds one zero entry and skipMapping is not empty.
        val none = BitRunIndex(object : BitRunIndex.BitSource {
            override fun isSet(index: Int) = false
            override fun size() = 0
            override fun valueAt(index: Int) = 0
        })
        assertEquals(listOf(0), none.prefixCounts.toList())
        assertFalse(none.skipMapping.isEmpty())
    }
}
