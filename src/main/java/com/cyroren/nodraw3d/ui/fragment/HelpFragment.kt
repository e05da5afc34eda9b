/*
 * Shows a four-page help screen: a ViewPager fed by AdapterLite creates one ChildFragment per page
 * and passes the page index in its arguments. Each child looks up a title, a subtitle and a
 * looping raw video from that index. The child's lifecycle drives playback: the video is loaded in
 * onCreateView, played in onStart, paused in onPause and released in onDestroy. The parent keeps
 * four dot views in step with the selected page through a page-change listener. The back button
 * and the system back press both fall through to the default back handling.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager
import com.no.draw.color.by.number.R
import com.cyroren.nodraw3d.R.id as ViewId
import com.cyroren.nodraw3d.event.back.BackPressHandler
import com.cyroren.nodraw3d.ui.view.HelpVideoView
import me.solvino.common.base.mvp.Presenter

class HelpFragment : BaseFragment<Presenter<*, *>>(), BackPressHandler {

    private lateinit var rootView: View
    private var viewCache: HashMap<Int, View>? = null

    /**
     * Back handling is not intercepted here; the default behaviour runs directly.
     */
    override fun onBackPressed(back: BackPressHandler.BackPressCallback) = back.superOnBackPressed()

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View {
        super.onCreateView(inflater, group, bundle)
        rootView = inflater.inflate(R.layout.fragment_help, group, false)
        rootView.findViewById<ViewPager>(ViewId.view_pager).adapter = AdapterLite()
        // Marks the first dot up front, because the listener is added afterwards and only reports
        // later page changes.
        setSelectedDot(0)
        rootView.findViewById<ViewPager>(ViewId.view_pager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {

            }

            override fun onPageSelected(position: Int) {
                setSelectedDot(position)
            }
        })

        rootView.findViewById<AppCompatImageView>(ViewId.go_back)
            .setOnClickListener(GoBackClickListener.instance)

        return rootView
    }

    /**
     * Enables exactly one dot for positions 0 to 3; for example, position 2 enables only dot_3.
     * Any other value disables all four.
     */
    fun setSelectedDot(position: Int) {
        rootView.findViewById<View>(ViewId.dot_1).isEnabled = position == 0
        rootView.findViewById<View>(ViewId.dot_2).isEnabled = position == 1
        rootView.findViewById<View>(ViewId.dot_3).isEnabled = position == 2
        rootView.findViewById<View>(ViewId.dot_4).isEnabled = position == 3
    }

    /**
     * One help page, whose index decides its texts and clip; the index must stay in step with the
     * adapter count and the dots.
     */
    class ChildFragment : androidx.fragment.app.Fragment() {

        /**
         * Stays 0 when no arguments are set, so such a page shows the first help entry.
         */
        private var position : Int = 0
        private lateinit var videoView: HelpVideoView
        private lateinit var rootView: View
        private var viewCache: HashMap<Int, View>? = null

        private fun bindTexts() {
            // An index outside 0 to 3 leaves whatever texts the layout inflates with.
            when (position) {
                0 -> {
                    rootView.findViewById<TextView>(ViewId.help_tint).setText(R.string.zoom_in_out)
                    rootView.findViewById<TextView>(ViewId.help_sub_tint).setText(R.string.pinch_to_zoom)
                }
                1 -> {
                    rootView.findViewById<TextView>(ViewId.help_tint).setText(R.string.move_rotate)
                    rootView.findViewById<TextView>(ViewId.help_sub_tint).setText(R.string.use_two_fingers)
                }
                2 -> {
                    rootView.findViewById<TextView>(ViewId.help_tint).setText(R.string.coloring)
                    rootView.findViewById<TextView>(ViewId.help_sub_tint).setText(R.string.tap_help)
                }
                3 -> {
                    rootView.findViewById<TextView>(ViewId.help_tint).setText(R.string.consecutive_coloring)
                    rootView.findViewById<TextView>(ViewId.help_sub_tint).setText(R.string.long_press_and_slide)
                }
            }
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Reads the key written by newChildFragment; if the key is missing, getInt yields 0.
            arguments?.let { position = it.getInt("_position_") }
        }

        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
        ): View {
            rootView = inflater.inflate(R.layout.fragment_child_help, container, false)
            videoView = rootView.findViewById(ViewId.help_video_view)
            // help_0 is the default, which covers index 0 and any unmatched index.
            var res = R.raw.help_0
            when (position) {
                1 -> res = R.raw.help_1
                2 -> res = R.raw.help_2
                3 -> res = R.raw.help_3
            }
            videoView.loadVideo(res)
            // With a null player this line is skipped, so looping is set only if loadVideo already
            // created one.
            videoView.mediaPlayer?.isLooping = true
            bindTexts()
            return rootView
        }

        fun clearViewCache() {
            viewCache?.clear()
        }

        override fun onDestroyView() {
            super.onDestroyView()
            clearViewCache()
        }

        override fun onDestroy() {
            // Frees the player before the fragment is torn down; onStart reloads the clip if it
            // finds the player invalid.
            videoView.mediaPlayer?.release()
            super.onDestroy()
        }

        override fun onPause() {
            super.onPause()
            // Pauses only an active clip, so a page that is not playing is left untouched.
            if(videoView.isPlaying) {
                videoView.mediaPlayer?.pause()
            }
        }

        override fun onStart() {
            super.onStart()
            // When the player is no longer usable, the same index-to-clip mapping used in
            // onCreateView reloads the clip so that play has a source.
            if(videoView.isPlayerInvalid) {
                var res = R.raw.help_0
                when (position) {
                    1 -> res = R.raw.help_1
                    2 -> res = R.raw.help_2
                    3 -> res = R.raw.help_3
                }
                videoView.loadVideo(res)
            }
            videoView.play()
        }
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    /**
     * With this behaviour only the visible page is resumed, so swiping away pauses the old page
     * through its onPause.
     */
    inner class AdapterLite : FragmentPagerAdapter(childFragmentManager,BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
        override fun getItem(position: Int): ChildFragment = newChildFragment(position)
        /**
         * Must equal the number of dots and of cases handled in ChildFragment.
         */
        override fun getCount(): Int = 4
    }

    companion object {
        /**
         * Passing the index through arguments keeps it in the bundle the framework restores when
         * it recreates the fragment.
         */
        private fun newChildFragment(position: Int) = ChildFragment()
            .apply{ arguments = Bundle().apply { putInt("_position_",position)} }
        fun newHelpFragment() = HelpFragment()
    }
}
