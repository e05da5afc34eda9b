package com.cyroren.nodraw3d

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowLooper
import java.io.File

/**
 * The start command's run (stubs/start.sh): launches the app as a new user does, accepts the
 * consent dialog, lets the home screen load from the stand-in server, then writes a PNG of the
 * screen and the texts shown on it.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class StartApp {
    @Test
    fun start() {
        val activity = AppHost.launchAccepted().get()
        // Forty rounds of 100 ms give the home screen about four seconds. The sleep lets
        // background threads deliver results, and the idle call runs their main-thread callbacks.
        repeat(40) {
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS)
        }
        val root = activity.window.decorView
        // The decor view must already be laid out, because createBitmap throws on a zero width or
        // height.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        File("target/start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val texts = ArrayList<String>()
        fun collect(view: View) {
            // A hidden view is skipped with its whole subtree, so the list holds only the texts
            // actually on screen.
            if (!view.isShown) return
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
        collect(root)
        File("target/start-texts.txt").writeText(texts.joinToString("\n", postfix = "\n"))
    }
}
