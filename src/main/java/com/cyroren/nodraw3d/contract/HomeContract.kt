/*
 * Declares what a home page exposes to its presenter: the host view, a list-refresh callback, an
 * image cache and the click handlers for materials and saved works.
 */
package com.cyroren.nodraw3d.contract

import android.graphics.Bitmap
import com.cyroren.nodraw3d.bean.ItemClickInfo
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import me.solvino.common.util.cache.ImageCache

/** The home page as its presenter sees it. */
interface HomeContract {
    var mainContractView: MainContractView?
    var updateListCallback: () -> Unit
    val recycledViewPool: ImageCache
    var homeClickProxy: (MaterialBean, ItemClickInfo, Bitmap?) -> Unit
    var workClickProxy: (UserArchiveModel, () -> Unit) -> Unit
}
