/*
 * Hosts the UnityPlayer owned by the host activity. onCreateView moves the player into this
 * fragment's layout, tells Unity which map and save to start, and schedules an interstitial and a
 * bottom banner. The map id, save id and ad flag arrive as arguments built by newInstance and are
 * read in onCreate. paddingApplied links the delayed banner show in applyPadding to onDestroyView,
 * which clears it, hides the banner and detaches the player; host is set in onAttach and cleared
 * in onDetach.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.cyroren.nodraw3d.App
import ads.AdManager
import com.ixtafen.sdkx.getAds
import com.cyroren.nodraw3d.contract.MainContractView
import com.cyroren.nodraw3d.unity.UnityMessenger
import com.no.draw.color.by.number.R
import com.unity3d.player.UnityPlayer
import me.solvino.common.base.AndroidScheduler
import me.solvino.common.base.mvp.Presenter

/**
 * Game Fragment
 *
 */
class GameFragment : BaseFragment<Presenter<*, *>>() {

    companion object Factory {
        fun newInstance(mapId: Int, saveId: Int, adShow: Boolean) =
                GameFragment().apply {
                    arguments = Bundle().apply {
                        // These keys must match the ones read in onCreate.
                        putInt("8d48", mapId)
                        putInt("vMrZ", saveId)
                        putBoolean("sWad", adShow)
                    }
                }
    }

    /**
     * Set only when the attaching context implements MainContractView; otherwise onCreateView
     * returns null.
     */
    private var host: MainContractView? = null
    var unityPlayer: UnityPlayer? = null
    private var paddingApplied = false

    /**
     * Stays -1 when no arguments were given.
     */
    private var mapId: Int = -1
    private var saveId: Int = -1
    private var adEnabled = true

    /**
     * Delayed ad task
     */
    private object DelayedTask : Runnable {
        override fun run() {
            // Uses the application instance, so it does not need this fragment to be attached when
            // it runs.
            AdManager.showInterstitial(App.inst)
        }
    }

    /**
     * Safely detach UnityPlayer from its current parent
     *
     * @param player The UnityPlayer to detach
     */
    private fun detachFromParent(player: UnityPlayer) {
        // A view can have only one parent, so the player must leave its old container before
        // addView in onCreateView, or addView throws IllegalStateException.
        val parent = player.parent
        if (parent != null) {
            try {
                if (parent is ViewGroup) {
                    parent.removeView(player)
                    parent.removeAllViews()
                }
            } catch (e: Exception) {
                // Failures are printed and ignored, leaving the player where it was.
                e.printStackTrace()
            }
        }
    }
    
    /**
     * Schedule the delayed ad task
     */
    private fun scheduleAd() {
        // Example: with adEnabled true and App.inst.isLxEnabled false, the interstitial is shown
        // 240 ms after the view is built; otherwise nothing is posted.
        if (adEnabled && !App.inst.isLxEnabled) {
            AndroidScheduler.mainHandler.postDelayed(DelayedTask, 240)
        }
    }
    
    /**
     * Apply bottom padding when the banner is enabled
     *
     * @param player The UnityPlayer to apply padding to
     */
    fun applyPadding(player: UnityPlayer) {
        if (AdManager.canShowBanner() && context != null) {
            // The banner height is in px and becomes the bottom padding.
            val bottomPadding = getAds().getBannerHeight()
            player.setPadding(0, 0, 0, bottomPadding)
            paddingApplied = true

            // Run after a short delay while the padding is still applied
            AndroidScheduler.mainHandler.postDelayed(object : Runnable {
                override fun run() {
                    val activity = activity
                    if (null != activity && paddingApplied) {
                        getAds().showBanner(Gravity.BOTTOM)
                    }
                }
            }, 300L)
        } else {
            // With no banner the padding is reset to zero, undoing padding left by an earlier call
            // on the same player.
            player.setPadding(0, 0, 0, 0)
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is MainContractView) {
            host = context
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            // Keys missing from the bundle keep the defaults of -1 and ads enabled.
            mapId = requireArguments().getInt("8d48", mapId)
            saveId = requireArguments().getInt("vMrZ", saveId)
            adEnabled = requireArguments().getBoolean("sWad", adEnabled)
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val v = inflater.inflate(R.layout.fragment_game, container, false)
        // The layout root must be a ViewGroup, or this cast throws.
        val contentView = v as ViewGroup
        // Returning null leaves the fragment without a view: no game starts and no ad is
        // scheduled.
        val currentHost = host ?: return null
        val player = currentHost.unityPlayer ?: return null
        detachFromParent(player)
        // The start message goes to Unity before the player is added to the layout.
        UnityMessenger.sendStartGame(mapId, saveId)
        contentView.addView(
            player, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        scheduleAd()
        applyPadding(player)

        // Stored only after the player is placed, so onDestroyView detaches just a player this
        // fragment holds.
        unityPlayer = player
        return contentView
    }

    override fun onDestroyView() {
        // Cleared first so a banner show still pending from applyPadding does nothing.
        paddingApplied = false
        // An Activity host hides the banner directly; any other host hides it only while the
        // fragment still has an activity.
        when (val currentHost = host) {
            is Activity -> getAds().hideBanner()

            else -> {
                val activity = activity
                if (null != activity) getAds().hideBanner()
            }
        }
        // Frees the player so the host can place it in another container.
        unityPlayer?.let(::detachFromParent)
        super.onDestroyView()
    }

    override fun onDetach() {
        super.onDetach()
        // Both are cleared so the fragment keeps no reference to the activity or the player after
        // detach.
        host = null
        unityPlayer = null
    }
}
