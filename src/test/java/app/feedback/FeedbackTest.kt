/*
 * Exercises the feedback dialog from the drawer and from FeedbackLauncher against a MockWebServer
 * on port 8765. The server serves the reason tree, a token and a success reply, and it records the
 * token and feedback posts so the tests can read their bodies. dialog() always reads the latest
 * dialog Robolectric saw, so each step finds its views in whichever dialog is on top at that
 * moment.
 */
package app.feedback

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.cyroren.nodraw3d.AppHost
import com.google.android.material.navigation.NavigationView
import com.ixtafen.android.feedback.R as FR
import com.no.draw.color.by.number.R
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import java.io.File
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private val server = MockWebServer()
    /**
     * Keyed by path; a later post to the same path replaces the earlier one.
     */
    private val posted = mutableMapOf<String, RecordedRequest>()
    private val tree = """[{"id":"ads","locales":{"en":"Too many ads"}},
        {"id":"payment","locales":{"en":"Payment problem"},"input":true},
        {"id":"slow","locales":{"en":"Too slow"}}, {"id":"sound","locales":{"en":"No sound"}}]"""

    @After
    fun stop() = server.shutdown()

    private fun serve() {
        server.dispatcher = object : Dispatcher() {
            // The first when records the two post paths and yields null for every path, so the
            // elvis always falls through to the second when, which picks the reply.
            override fun dispatch(request: RecordedRequest) = when (request.path) {
                "/jwt/token", "/feedback" -> { posted[request.path!!] = request; null }
                else -> null
            } ?: when (request.path) {
                "/apps/YOUR_APP_ID/feedback.json" -> MockResponse().setBody(tree)
                "/jwt/token" -> MockResponse().setBody("""{"data":{"access_token":"t1"}}""")
                "/feedback" -> MockResponse().setBody("""{"success":true}""")
                else -> MockResponse().setResponseCode(404)
            }
        }
        server.start(8765)
    }

    private fun dialog() = ShadowDialog.getLatestDialog() as Dialog
    /**
     * Finds, among buttons r, s, t and u, the one labelled with the tree's English text; first
     * throws if none matches.
     */
    private fun reason(text: String) = listOf(FR.id.r, FR.id.s, FR.id.t, FR.id.u)
        .map { dialog().findViewById<Button>(it) }.first { it.text == text }

    @Test
    fun drawerFeedbackSendsTheChosenReasonMessageAndScreenshot() {
        serve()
        val activity = AppHost.launchAccepted().get()
        AppHost.settle()
        activity.onNavigationItemSelected(activity.findViewById<NavigationView>(R.id.nav_view).menu.findItem(R.id.nav_feedback))
        AppHost.settle()
        assertTrue(dialog() is FeedbackDialog)
        reason("Payment problem").performClick()
        AppHost.settle()
        // Clicking J before any text is typed shows toast FR.string.a, and view i is not present
        // at that point.
        dialog().findViewById<View>(FR.id.J).performClick()
        assertEquals(activity.getString(FR.string.a), ShadowToast.getTextOfLatestToast())
        assertEquals(null, dialog().findViewById<View>(FR.id.i))
        dialog().findViewById<EditText>(FR.id.Q).setText("The colours are wrong")
        dialog().findViewById<EditText>(FR.id.b).setText("me@example.com")
        // The permission is granted before B is clicked; the click must then start an
        // ACTION_GET_CONTENT pick for a result.
        shadowOf(activity.application).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        val picture = File(activity.cacheDir, "shot.png")
        // A real 200 by 100 PNG in the cache dir is handed back as the picked file.
        picture.outputStream().use { Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        dialog().findViewById<View>(FR.id.B).performClick()
        AppHost.settle()
        val pick = shadowOf(activity).peekNextStartedActivityForResult().intent
        assertEquals(Intent.ACTION_GET_CONTENT, pick.action)
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        AppHost.settle()
        dialog().findViewById<View>(FR.id.J).performClick()
        AppHost.settle()
        dialog().findViewById<View>(FR.id.i).performClick()
        AppHost.settle()
        assertEquals("""{"grant_type": "client_credentials","app_secret": "YOUR_APP_ID","scope": "feedback"}""",
            posted["/jwt/token"]!!.body.readUtf8())
        val sent = posted["/feedback"]!!
        assertEquals("Bearer t1", sent.getHeader("Authorization"))
        val form = sent.body.readUtf8()
        // The multipart form must hold the reason id, the message, the email, the version 1.3.5
        // and a files part for the picture.
        for (part in listOf("payment", "The colours are wrong", "me@example.com", "1.3.5", "name=\"files\"")) assertTrue(part, form.contains(part))
        assertEquals("✓", dialog().findViewById<TextView>(FR.id.h).text.toString())
        // Thirty more rounds, 1.5 s of main-looper time, let the dialog close on its own after the
        // success mark.
        AppHost.settle(30)
        assertFalse(dialog().isShowing)
    }

    @Test
    fun serverDownShowsTheFailureAndReportsNotSent() {
        serve()
        val activity = AppHost.launchAccepted().get()
        val results = mutableListOf<Int>()
        FeedbackLauncher.showWithOptions(activity, "1.3.5", "YOUR_APP_ID", null) { results.add(it) }
        AppHost.settle()
        reason("Too many ads").performClick()
        AppHost.settle()
        // The server is shut down only after the tree has loaded, so it is the submit that fails.
        server.shutdown()
        dialog().findViewById<View>(FR.id.i).performClick()
        AppHost.settle()
        assertEquals("✗", dialog().findViewById<TextView>(FR.id.h).text.toString())
        assertEquals(activity.getString(FR.string.g), ShadowToast.getTextOfLatestToast())
        AppHost.settle(30)
        // After the failure, i is visible again; closing with a then reports 1 exactly once to the
        // callback.
        assertEquals(View.VISIBLE, dialog().findViewById<View>(FR.id.i).visibility)
        dialog().findViewById<View>(FR.id.a).performClick()
        AppHost.settle()
        assertEquals(listOf(1), results)
    }

    @Test
    fun anUnsentFormIsOfferedAgainUntilTheUserStartsANewOne() {
        serve()
        val activity = AppHost.launchAccepted().get()
        FeedbackLauncher.show(activity, "1.3.5", "YOUR_APP_ID")
        AppHost.settle()
        reason("Payment problem").performClick()
        AppHost.settle()
        dialog().findViewById<EditText>(FR.id.Q).setText("Charged twice")
        // Closing with a while the form holds text leaves it unsent.
        dialog().findViewById<View>(FR.id.a).performClick()
        AppHost.settle()
        FeedbackLauncher.show(activity, "1.3.5", "YOUR_APP_ID")
        AppHost.settle()
        assertTrue(dialog() is QuickFeedbackDialog)
        // positive_button reopens the kept form, and closing it again still leaves it unsent, so
        // the next show offers it once more.
        dialog().findViewById<View>(FR.id.positive_button).performClick()
        AppHost.settle()
        dialog().findViewById<View>(FR.id.a).performClick()
        AppHost.settle()
        FeedbackLauncher.show(activity, "1.3.5", "YOUR_APP_ID")
        AppHost.settle()
        assertTrue(dialog() is QuickFeedbackDialog)
        // negative_button opens a fresh FeedbackDialog; after that, show goes straight to
        // FeedbackDialog.
        dialog().findViewById<View>(FR.id.negative_button).performClick()
        AppHost.settle()
        assertTrue(dialog() is FeedbackDialog)
        dialog().findViewById<View>(FR.id.a).performClick()
        AppHost.settle()
        FeedbackLauncher.show(activity, "1.3.5", "YOUR_APP_ID")
        AppHost.settle()
        assertTrue(dialog() is FeedbackDialog)
        dialog().findViewById<View>(FR.id.a).performClick()
        AppHost.settle()
    }
}
