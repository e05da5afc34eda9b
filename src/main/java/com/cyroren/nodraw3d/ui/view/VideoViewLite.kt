/*
 * A TextureView that shows a MediaPlayer's video and resizes itself to keep the video's aspect
 * ratio. mediaPlayer must be assigned before any callback runs, or the lateinit access throws. The
 * caller must register this view as the surface listener and as the player's video-size listener.
 * When the surface appears, the player is bound to it and starts once prepared. When the surface
 * is destroyed, the player is released.
 */
package com.cyroren.nodraw3d.ui.view

import android.content.Context
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView

class VideoViewLite @JvmOverloads constructor(context: Context, attrs: AttributeSet?= null, defStyleAttr: Int= 0) : TextureView(context, attrs, defStyleAttr), TextureView.SurfaceTextureListener,
    MediaPlayer.OnVideoSizeChangedListener {
    lateinit var mediaPlayer:MediaPlayer
    var path=""
    private fun adjustSize() {
        // 获取视频的宽高
        val vw: Int = mediaPlayer.videoWidth
        val vh: Int = mediaPlayer.videoHeight
        val max: Float
        // The scale is the larger of the two ratios, so both sides fit. For example, a portrait
        // 1080x1920 view with 1920x1080 video gives max(1.778, 0.5625) = 1.778, so the size is
        // 1080x608. Landscape swaps the view's sides.
        max = if (resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            //竖屏模式下计算缩放倍数值
            Math.max(vw.toFloat() / this.width, vh.toFloat() / this.height)
        } else {
            //横屏模式下交换控件宽高计算缩放倍数值
            Math.max(vw.toFloat() / this.height, vh.toFloat() / this.width)
        }
        // 视频宽高分别/最大倍数值 计算出缩放后的视频尺寸
        val width = Math.ceil((vw / max).toDouble()).toInt()
        val height = Math.ceil((vh / max).toDouble()).toInt()
        // Changes the existing layoutParams in place, then asks for a layout pass to apply them.
        layoutParams.width=width
        layoutParams.height=height
        requestLayout()
    }
    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        mediaPlayer.setSurface(Surface(surface))
        // Starts playback only if the player is not already playing.
        mediaPlayer.setOnPreparedListener {
            if (!mediaPlayer.isPlaying)
                mediaPlayer.start()
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {

    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture. The player is released too,
     * so it can't be used after this.
     */
    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        mediaPlayer.release()
        return true
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {

    }

    override fun onVideoSizeChanged(mp: MediaPlayer, width: Int, height: Int) {
        adjustSize()
    }


}
