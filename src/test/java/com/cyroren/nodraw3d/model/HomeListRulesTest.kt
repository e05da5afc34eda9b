/*
 * Checks the rules that shape the home list: which bundled assets a new or a returning user sees,
 * the two-day rotation of the oldest assets, how server beans merge into the local list, and the
 * eight-hour cache of the recommend list. A returning user is made by clearing _al_nu and
 * rerunning App.onCreate; the recommend tests queue JSON on a MockWebServer at port 8765.
 */
package com.cyroren.nodraw3d.model

import android.content.Context
import com.cyroren.nodraw3d.App
import com.cyroren.nodraw3d.bean.MaterialBean
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import utils.CacheFiles
import java.io.File
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class HomeListRulesTest {
    private val server = MockWebServer()

    @After
    fun stop() = server.shutdown()

    /**
     * Today as a yyyymmdd number, the form the bean "d" fields use; Calendar months start at 0,
     * hence the +1.
     */
    private fun today(): Int = Calendar.getInstance().let {
        it[Calendar.YEAR] * 10000 + (it[Calendar.MONTH] + 1) * 100 + it[Calendar.DAY_OF_MONTH]
    }

    /** A later launch: the app no longer counts as new. */
    private fun relaunchAsReturningUser(): App {
        val app = RuntimeEnvironment.getApplication() as App
        app.getSharedPreferences("n3d_app", Context.MODE_PRIVATE).edit().putBoolean("_al_nu", false).commit()
        app.onCreate()
        return app
    }

    @Test
    fun newUserSeesOnlyTheAssetsReleasedUpToTheThirtiethFromTheEnd() {
        // A new user gets 30 assets, newest first, with mapIds 119 down to 90.
        val beans = ModelsModel.loadAssetsAsync().blockingFirst()
        assertEquals(30, beans.size)
        assertEquals(119, beans[0].mapId)
        assertEquals(90, beans.last().mapId)
    }

    @Test
    fun returningUserGetsTheOldestAssetsRotatedToTheTopEveryTwoDays() {
        relaunchAsReturningUser()
        val first = ModelsModel.loadAssetsAsync().blockingFirst()
        assertEquals(40, first.size)
        // a twelfth of the list moves from the tail to the head, dated today; a VIP tag becomes an unlock tag
        assertEquals(listOf(92, 91, 90, 129), first.take(4).map { it.mapId })
        assertEquals(listOf(3, 3, 0), first.take(3).map { it.tag })
        assertTrue(first.take(3).all { it.date == today() })
        // within two days the rotated order is kept
        assertEquals(first.map { it.mapId }, ModelsModel.loadAssetsAsync().blockingFirst().map { it.mapId })

        val cache = CacheFiles.getLoopAssets()
        val twoDaysAgo = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, -2) }
            .let { it[Calendar.YEAR] * 10000 + (it[Calendar.MONTH] + 1) * 100 + it[Calendar.DAY_OF_MONTH] }
        // Rewriting each stored "d" from today to two days ago makes the next load rotate again:
        // 95, 94 and 93 move ahead of 92.
        cache.writeText(cache.readText().replace("\"d\":${today()}", "\"d\":$twoDaysAgo"))
        assertEquals(listOf(95, 94, 93, 92), ModelsModel.loadAssetsAsync().blockingFirst().take(4).map { it.mapId })
    }

    @Test
    fun mergePutsNewerServerBeansInFrontUntilTheCurrentHead() {
        val local = mutableListOf(MaterialBean(5, 0, 20240105), MaterialBean(4, 0, 20240104))
        // Server beans newer than the local head 5, that is 7 and 6, go in front; the 5 already
        // held is not added again.
        ModelsModel.mergeNewBeans(local, listOf(MaterialBean(7, 0, 20240107), MaterialBean(6, 0, 20240106), MaterialBean(5, 0, 20240105)))
        assertEquals(listOf(7, 6, 5, 4), local.map { it.mapId })
        // Nothing changes: 3 is older than the head, and 8 comes after it in the server list.
        ModelsModel.mergeNewBeans(local, listOf(MaterialBean(3, 0, 20240103), MaterialBean(8, 0, 20240108)))
        assertEquals(listOf(7, 6, 5, 4), local.map { it.mapId })
    }

    @Test
    fun recommendListIsCachedForEightHours() {
        server.enqueue(MockResponse().setBody("""[{"i":95,"t":0,"d":20240101},{"i":97,"t":2,"d":20240101}]"""))
        server.enqueue(MockResponse().setBody("""[{"i":96,"t":0,"d":20240101},{"i":97,"t":2,"d":20240101}]"""))
        server.start(8765)
        assertEquals(listOf(95, 97), RecommendModel.loadRecommended().blockingFirst().map { it.mapId })
        // The second load is answered from recommend_v1.json in the cache, so requestCount stays
        // at 1.
        assertEquals(listOf(95, 97), RecommendModel.loadRecommended().blockingFirst().map { it.mapId })
        assertEquals(1, server.requestCount)
        // Backdating the cache file by 9 hours, past the 8-hour limit, forces a fetch that gets
        // the second queued reply.
        File("${CacheFiles.getCacheDir()}/recommend_v1.json").setLastModified(System.currentTimeMillis() - 9 * 3600_000L)
        assertEquals(listOf(96, 97), RecommendModel.loadRecommended().blockingFirst().map { it.mapId })
        assertEquals("/recommend_v1.json", server.takeRequest().path)
    }

    @Test
    fun recommendListDatedInTheFutureIsDropped() {
        // One bean dated far ahead makes the whole list come back empty, not just that bean.
        server.enqueue(MockResponse().setBody("""[{"i":95,"t":0,"d":29991231},{"i":96,"t":0,"d":20240101}]"""))
        server.start(8765)
        assertTrue(RecommendModel.loadRecommended().blockingFirst().isEmpty())
    }
}
