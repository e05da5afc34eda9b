/*
 * Plays a video resource on a TextureView through a MediaPlayer. loadVideo creates the player and
 * registers this view as its own surface listener. When the surface becomes available, the player
 * is attached to it and given a listener that starts it when prepared. When the surface is
 * destroyed, the player is released. After the first layout pass, the view resizes itself to the
 * 720:900 ratio.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.ViewGroup
import androidx.annotation.IdRes

class HelpVideoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : TextureView(context, attrs, defStyle), TextureView.SurfaceTextureListener {

    var mediaPlayer: MediaPlayer? = null

    var videoResId = 0

    var path = ""

    init {
        // post defers the work until after layout, when width and height are known. For example, a
        // 360x600 view gives scales of 2 and 1.5; the larger one, 2, yields 360x450.
        post {
            val widthScale = 720f / width
            val heightScale = 900f / height
            val scaleFinal = Math.max(widthScale, heightScale)
            val w = Math.ceil((720f / scaleFinal).toDouble()).toInt()
            val h = Math.ceil((900f / scaleFinal).toDouble()).toInt()
            val params = layoutParams
            params.width = w
            params.height = h
            layoutParams = params
        }
    }

    /**
     * The id is kept so onSurfaceTextureAvailable can recreate the player from it.
     */
    fun loadVideo(@IdRes res: Int) {
        mediaPlayer = MediaPlayer.create(context, res)
        videoResId = res
        surfaceTextureListener = this
    }

    val isPlaying: Boolean
        get() = mediaPlayer != null && mediaPlayer!!.isPlaying

    /**
     * A player counts as invalid when it is null or when isPlaying throws, as it does on a
     * released player.
     */
    val isPlayerInvalid: Boolean
        get() {
            if (mediaPlayer == null) {
                return true
            }
            try {
                mediaPlayer!!.isPlaying
            } catch (e: IllegalStateException) {
                return true
            } catch (e: NullPointerException) {
                return true
            }
            return false
        }

    /**
     * Does nothing before loadVideo, or while the player is already playing.
     */
    fun play() {
        if (mediaPlayer != null && !isPlaying) {
            mediaPlayer!!.start()
        }
    }

    override fun onSurfaceTextureSizeChanged(surfaceTexture: SurfaceTexture, width: Int, height: Int) {

    }

    override fun onSurfaceTextureUpdated(surfaceTexture: SurfaceTexture) {

    }

    /**
     * If attaching throws IllegalStateException, the player is rebuilt from videoResId and
     * attached once more, without a second catch.
     */
    override fun onSurfaceTextureAvailable(surfaceTexture: SurfaceTexture, width: Int, height: Int) {
        if (mediaPlayer != null) {
            try {
                mediaPlayer!!.setSurface(Surface(surfaceTexture))
                mediaPlayer!!.setOnPreparedListener { if (!mediaPlayer!!.isPlaying) mediaPlayer!!.start() }
            } catch (t: IllegalStateException) {
                t.printStackTrace()
                loadVideo(videoResId)
                mediaPlayer!!.setSurface(Surface(surfaceTexture))
                mediaPlayer!!.setOnPreparedListener { if (!mediaPlayer!!.isPlaying) mediaPlayer!!.start() }
            }
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The released player stays
     * referenced, so isPlayerInvalid then reports true.
     */
    override fun onSurfaceTextureDestroyed(surfaceTexture: SurfaceTexture): Boolean {
        if (mediaPlayer != null) {
            mediaPlayer!!.release()
        }
        return true
    }
}
