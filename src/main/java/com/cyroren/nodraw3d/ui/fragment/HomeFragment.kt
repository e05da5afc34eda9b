/*
 * Shows one of two scrolling lists inside a frame, and the bottom navigation bar swaps between
 * them through switchPage. The home list is built lazily once and reused, while the work list is
 * rebuilt on every switch. Each list's scroll and view state is saved, keyed by view id, when it
 * is removed, and kept across recreation through the instance-state bundle. The presenter is
 * created in onCreate, started in onStart and released in onDetach. Each switch sets a
 * pendingRefresh closure that runs on every later onStart.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.Parcelable
import android.util.SparseArray
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.drawerlayout.widget.DrawerLayout
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.bean.ItemClickInfo
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.contract.HomeContract
import com.cyroren.nodraw3d.contract.MainContractView
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.presenter.HomePresenterImpl
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.cyroren.nodraw3d.ui.view.HomeRecyclerView
import com.cyroren.nodraw3d.ui.view.WorkRecyclerView
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.umeng.analytics.MobclickAgent
import me.solvino.common.util.cache.ImageCache

class HomeFragment : BaseFragment<HomePresenterImpl>(), HomeContract {
    override var mainContractView: MainContractView? = null
    private lateinit var mMainView: FrameLayout
    private var drawerToggle: ActionBarDrawerToggle? = null

    /**
     * Reset to a no-op before every switch and replaced only for page 1, so calling it while the
     * work page is shown does nothing.
     */
    override var updateListCallback: () -> Unit = {}
    /**
     * Built on first access, which must come after onCreate because it reads the presenter's
     * lists. The same instance is kept across switches, so its adapter and loaded data survive
     * page changes.
     */
    private val homeListView: HomeRecyclerView by lazy { buildHomeRecyclerView() }
    override val recycledViewPool = ImageCache()

    /**
     * 1 means the home page and 2 the work page. It is the page shown again when onCreateView
     * rebuilds the layout.
     */
    private var currentPage: Byte = 1

    /**
     * Keyed by view id, which is home_recycler_id or work_recycler_id. A HashMap is used so it can
     * go into the bundle with putSerializable.
     */
    @SuppressLint("UseSparseArrays")
    private val savedPageStates = HashMap<Int, SparseArray<Parcelable>>()

    private var pendingRefresh: () -> Unit = {}

    private fun buildHomeRecyclerView(): HomeRecyclerView {
        val view = HomeRecyclerView(
            requireContext(), recycledViewPool, presenter.localMaterials,
            presenter.recommendMaterials, presenter.topics
        )
        view.curAdapter.onTopicItemClickListener = {
            mainContractView?.gotoTopicsFragment(it)
        }
        view.id = R.id.home_recycler_id
        // A Byte is stored so that `key.tag == page` in switchPage compares Byte to Byte. An Int 1
        // here would never equal the Byte page, and the same-page check would fail.
        view.tag = 1.toByte()
        view.selectJmpListener = homeClickProxy
        // All animation durations are zero, so notifyDataSetChanged redraws at once without fades
        // or moves.
        view.itemAnimator!!.addDuration = 0
        view.itemAnimator!!.changeDuration = 0
        view.itemAnimator!!.removeDuration = 0
        view.itemAnimator!!.moveDuration = 0
        return view
    }

    private fun buildWorkRecyclerView(): WorkRecyclerView {
        val view = WorkRecyclerView(requireContext(), recycledViewPool)
        view.id = R.id.work_recycler_id
        view.tag = 2.toByte()
        view.selectJmpListener = workClickProxy
        return view
    }

    /**
     * These proxies are read when each list is built and copied into selectJmpListener.
     * Reassigning them later does not reach a list that already exists.
     */
    override var homeClickProxy: (MaterialBean, ItemClickInfo, Bitmap?) -> Unit = { _, _, _ -> }
    override var workClickProxy: (UserArchiveModel, () -> Unit) -> Unit = { _, _ -> }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement MainContractView, otherwise attaching throws.
        if (context is MainContractView) {
            mainContractView = context
        } else {
            throw RuntimeException("$context must implement MainContract.View")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The presenter must exist before anything touches homeListView, because the lazy builder
        // reads its lists.
        presenter = HomePresenterImpl()
        presenter.attachView(this, null)
        presenter.bindContext(context)
        presenter.init()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        super.onCreateView(inflater, container, savedInstanceState)
        val mView = inflater.inflate(R.layout.fragment_home, container, false)
        mMainView = mView.findViewById(R.id.mHomeFrame)
        val parentActivity = activity
        // The toolbar and drawer toggle are wired only when the host is an AppCompatActivity. The
        // drawer itself is looked up in the activity layout.
        if (parentActivity is AppCompatActivity) {
            parentActivity.setSupportActionBar(mView.findViewById(R.id.toolbar))
            drawerToggle = ActionBarDrawerToggle(
                parentActivity,
                parentActivity.findViewById<DrawerLayout>(R.id.drawer_layout),
                mView.findViewById<Toolbar>(R.id.toolbar),
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
            )
            parentActivity.findViewById<DrawerLayout>(R.id.drawer_layout)
                .addDrawerListener(drawerToggle!!)
            parentActivity.title = getString(R.string.app_name) //设置 Toolbar 标题
            // syncState matches the toolbar's drawer icon to whether the drawer is open right now.
            drawerToggle!!.syncState()
        }
        mView.findViewById<BottomNavigationView>(R.id.mHomeNavigation)
            .setOnNavigationItemSelectedListener {
                when (it.itemId) {
                    R.id.navigation_home -> {
                        switchPage(1)
                        return@setOnNavigationItemSelectedListener true
                    }
                    R.id.navigation_work -> {
                        switchPage(2)
                        return@setOnNavigationItemSelectedListener true
                    }
                    else -> return@setOnNavigationItemSelectedListener false
                }
            }
        // mMainView is freshly inflated and empty here, so switchPage saves no state and simply
        // adds the current page.
        switchPage(currentPage)
        // A null tint list makes the icons draw in their own colors instead of the selection tint.
        mView.findViewById<BottomNavigationView>(R.id.mHomeNavigation).itemIconTintList = null

        return mView
    }

    override fun onDestroyView() {
        super.onDestroyView()
        val activity = activity
        if (activity is AppCompatActivity) {
            // Clearing the action bar and the drawer listener stops the activity from holding the
            // destroyed toolbar and toggle.
            activity.setSupportActionBar(null)
            drawerToggle?.let {
                activity.findViewById<DrawerLayout>(R.id.drawer_layout)
                    .removeDrawerListener(it)
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        mainContractView = null
        presenter.release()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Only pages that were switched away from are in the map. The visible page's state is not
        // captured at this point.
        outState.putSerializable("_p_state_", savedPageStates)
    }

    override fun onStart() {
        super.onStart()
        presenter.start()
        try {
            // This runs the refresh closure for whichever page switchPage last set up.
            pendingRefresh()
        } catch (e: NullPointerException) {
            //捕获空指针异常并上报
            MobclickAgent.reportError(context, e)
        }
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        savedInstanceState?.let {
            // The saved map replaces the current contents. The unchecked cast relies on the map
            // having been written by onSaveInstanceState.
            val state = it.getSerializable("_p_state_")
            savedPageStates.clear()
            if (state != null && state is HashMap<*, *>) {
                savedPageStates.clear()
                @Suppress("UNCHECKED_CAST")
                savedPageStates.putAll(state as HashMap<Int, SparseArray<Parcelable>>)
            }
        }
    }

    /**
     * @param page 切换页面
     */
    fun switchPage(page: Byte) {
        synchronized(this) {
            if (mMainView.childCount > 0) {  //加上判断条件，避免first launch还没有view
                val key = mMainView.getChildAt(0)
                // Selecting the page already shown returns early. For example, a tag of Byte 1 and
                // a page of 1 returns without saving or rebuilding anything.
                if (key.tag == page) return  //容错判断
                val data = SparseArray<Parcelable>()
                // The outgoing list's hierarchy state is stored under its view id, so the work
                // list can restore it the next time it is built.
                key.saveHierarchyState(data)
                savedPageStates[key.id] = data
            }

            updateListCallback = {}
            mMainView.removeAllViews()

            val view: GridRecyclerView = when (page.toInt()) {
                1 -> {
                    val homeList = homeListView
                    updateListCallback = {
                        homeList.curAdapter.notifyDataSetChanged()
                    }
                    pendingRefresh = {
                        homeList.curAdapter.notifyDataSetChanged()
                        homeList.updateAdLoaded()
                    }
                    if (!homeList.isAdLoaded()) {
                        // If the ad has not loaded yet, DelayedRefresh calls updateAdLoaded on the
                        // list 3000 ms later.
                        homeList.postDelayed(DelayedRefresh(homeList), 3000) //3秒后再刷新列表
                    }
                    // 立即刷新列表
                    homeList.curAdapter.notifyDataSetChanged()
                    homeList
                }

                2 -> {
                    // A new work list is built on each switch, so saved state is the only way its
                    // scroll position comes back.
                    val recyclerView = buildWorkRecyclerView()
                    pendingRefresh = {
                        recyclerView.adapter?.notifyDataSetChanged()
                    }
                    savedPageStates[recyclerView.id]?.let {
                        recyclerView.restoreHierarchyState(it)
                    }
                    // clearDisposables is called on the home list whenever the work page is
                    // chosen.
                    homeListView.clearDisposables()
                    recyclerView
                }
                else -> throw IllegalArgumentException("page type error!Page Code:$page")
            }
            (view.parent as? ViewGroup)?.removeView(view)
            currentPage = page
            mMainView.addView(view)
        }
    }

    /** After a purchase, redraws the list without its VIP and unlock tags. */
    fun updateBannerHeight() {
        // Runs the home adapter refresh when the home page is shown, and does nothing on the work
        // page.
        updateListCallback()
    }

    /**
     * A static nested class, so the posted runnable holds only the list and not the fragment.
     */
    private class DelayedRefresh(private val view: HomeRecyclerView) : Runnable {
        override fun run() {
            view.updateAdLoaded()
        }
    }

    companion object {
        fun create(): HomeFragment {
            return HomeFragment()
        }
    }
}
