/*
 * Maps a clicked material to an ItemClickInfo type code as an Rx map step, so it runs on the
 * scheduler the caller chooses. A stored user archive gives type 1, and its time is set to now and
 * saved back. Otherwise a true input gives 2. Otherwise the bean's tag picks the code.
 */
package com.cyroren.nodraw3d.ui.view

import io.reactivex.rxjava3.functions.Function
import com.cyroren.nodraw3d.bean.ItemClickInfo
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.model.database.UserArchiveModel
import com.cyroren.nodraw3d.model.database.UserService
import com.raizlabs.android.dbflow.config.FlowManager

internal class TypeResolver(private val bean: MaterialBean) : Function<Boolean, ItemClickInfo> {
    override fun apply(t: Boolean): ItemClickInfo {
        val info = ItemClickInfo()
        val model: UserArchiveModel? = UserService.selectSingle(bean.mapId, bean.archive)
        if (model != null) {
            info.type = 1
            //更新数据库时间
            model.time = System.currentTimeMillis()
            val database = FlowManager.getWritableDatabaseForTable(UserArchiveModel::class.java)
            FlowManager.getModelAdapter(UserArchiveModel::class.java).save(model, database)
        } else if (t) {
            info.type = 2
        } else
            info.type = run {
                // Tag 0 gives 2, tag 2 gives 3 and tag 3 gives 4. Any other tag, including 1,
                // gives 0.
                when (bean.tag) {
                    0 -> 2
                    2 -> 3
                    3 -> 4
                    else -> 0
                }.toByte()
            }
        return info
    }
}
