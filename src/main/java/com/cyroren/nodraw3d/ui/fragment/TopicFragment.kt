/*
 * Shows one topic screen, with titles in a collapsing toolbar, a top image, a theme colour and a
 * grid of items, all filled in by a TopicPresenterImpl that calls back through the TopicView
 * methods. The topic arrives as a Parcelable in the arguments set by newInstance, is read in
 * onCreate and handed to the presenter through getEntity. onAttach creates the presenter before
 * onCreate and onCreateView use it, and it requires the host to implement MainContractView. Views
 * are found either in the inflated mMainLayout or through an id-to-view cache that is cleared when
 * the view is destroyed.
 */
package com.cyroren.nodraw3d.ui.fragment

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import com.cyroren.nodraw3d.R
import com.cyroren.nodraw3d.adapter.TopicRecyclerAdapter
import com.cyroren.nodraw3d.utils.Analytics
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.contract.MainContractView
import com.cyroren.nodraw3d.contract.TopicView
import com.cyroren.nodraw3d.event.back.BackPressHandler
import com.cyroren.nodraw3d.presenter.TopicPresenterImpl
import com.cyroren.nodraw3d.ui.view.GridRecyclerView
import com.google.android.material.appbar.CollapsingToolbarLayout
import app.core.ContextWrapperUtils

class TopicFragment : BaseFragment<TopicPresenterImpl>(), TopicView, BackPressHandler {

    companion object {

        /**
         * The "ENTITY" key must match the key that onCreate reads back.
         */
        fun newInstance(entity: TopicEntity): TopicFragment {
            val fragment = TopicFragment()
            val bundle = Bundle()
            bundle.putParcelable("ENTITY", entity)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * The host, set in onAttach and cleared in onDetach.
     */
    private var contractView: MainContractView? = null

    private var entity: TopicEntity? = null

    private lateinit var mMainLayout: ViewGroup

    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Looks the view up on every call, so it works only after onCreateView has assigned
     * mMainLayout.
     */
    fun getRecycler(): GridRecyclerView = mMainLayout.findViewById(R.id.mTopicRecycler)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        presenter = TopicPresenterImpl(context, this)
        if (context is MainContractView) {
            setContractView(context)
        } else throw RuntimeException(context.toString() + " must implement MainContract.View")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null) {
            entity = arguments?.getParcelable("ENTITY")
        }
        // The presenter's onResume runs once here at creation, not from the fragment's own
        // onResume.
        presenter.onResume()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        mMainLayout = inflater.inflate(com.no.draw.color.by.number.R.layout.fragment_topic, container, false) as ViewGroup
        // Runs after mMainLayout is assigned, so presenter callbacks that use mMainLayout can find
        // their views.
        presenter.onCreateView()
        mMainLayout.findViewById<AppCompatImageView>(R.id.mTopicGoBack).setOnClickListener(GoBackClickListener)
        return mMainLayout
    }

    override fun onDestroy() {
        super.onDestroy()
        presenter.onDestroy()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Swaps the host's refresh hook for a no-op, so later refreshes from the host do nothing
        // once this view is gone.
        contractView?.proxyRefresh = { }
        // Cached views belong to the destroyed hierarchy, so a recreated view must be looked up
        // again.
        clearViewCache()
    }

    override fun onDetach() {
        super.onDetach()
        // presenter.onDestroy runs again here, after the call in onDestroy, since onDetach follows
        // onDestroy.
        presenter.onDestroy()
        setContractView(null)
    }

    override fun showTitles(title: String, subTitle: String) {
        mMainLayout.findViewById<TextView>(R.id.mTopicSubTitle).text = subTitle
        mMainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).title = title
        // The title stays white in both the collapsed and the expanded state.
        mMainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setCollapsedTitleTextColor(Color.WHITE)
        mMainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setExpandedTitleColor(Color.WHITE)
    }

    override fun showTopImage(bmp: Bitmap) {
        (getCachedView(R.id.mTopicTopImg) as AppCompatImageView).setImageBitmap(bmp)
    }

    override fun getEntity(): TopicEntity? = entity

    /**
     * The root, the toolbar background and the scrim all get the same colour, so the collapsed
     * toolbar matches the page.
     */
    override fun setThemeColor(color: Int) {
        mMainLayout.setBackgroundColor(color)
        mMainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setBackgroundColor(color)
        mMainLayout.findViewById<CollapsingToolbarLayout>(R.id.mTopicCollapsing).setContentScrimColor(color)
    }

    override fun getContractView(): MainContractView? = contractView

    fun setContractView(contractView: MainContractView?) {
        this.contractView = contractView
    }

    override fun clearViewCache() {
        viewCache?.clear()
    }

    /**
     * Creates the map on first use and returns a cached view if there is one. Otherwise it
     * searches the fragment's view, which is null before onCreateView returns and after the view
     * is destroyed. Only non-null results are stored, so a miss is retried on the next call. The
     * local val shadows the field, which is why the field is written through this.viewCache.
     */
    fun getCachedView(id: Int): View? {
        if (viewCache == null) viewCache = HashMap()
        return viewCache!![id] ?: kotlin.run {
            val viewCache = view?.findViewById<View>(id)
            viewCache?.let {
                this.viewCache!![id] = it
            }
            viewCache
        }
    }

    override fun setAdapter(adapter: TopicRecyclerAdapter) {
        getRecycler().adapter = adapter
    }

    /**
     * Lets the default back handling go ahead, then logs the close event.
     */
    override fun onBackPressed(back: BackPressHandler.BackPressCallback) {
        back.superOnBackPressed()
        Analytics.logEvent("TOPIC_CLOSED")
    }

    /**
     * A stateless singleton shared by every instance. Its safe call means a click does nothing
     * when ContextWrapperUtils.from returns null.
     */
    object GoBackClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            ContextWrapperUtils.from(view.context)?.backPressed()
        }
    }
}
