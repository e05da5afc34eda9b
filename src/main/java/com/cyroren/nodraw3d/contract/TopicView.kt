/*
 * Lists what the topic presenter calls on its screen: the topic entity, the adapter, the theme
 * colour, the top image, the titles and the host view.
 */
package com.cyroren.nodraw3d.contract

import android.graphics.Bitmap
import com.cyroren.nodraw3d.adapter.TopicRecyclerAdapter
import com.cyroren.nodraw3d.bean.TopicEntity

/** The topic screen as its presenter sees it. */
interface TopicView {
    fun getEntity(): TopicEntity?
    fun setAdapter(adapter: TopicRecyclerAdapter)
    fun setThemeColor(color: Int)
    fun showTopImage(bmp: Bitmap)
    fun showTitles(title: String, subTitle: String)
    fun getContractView(): MainContractView?
    fun clearViewCache() {}
}
