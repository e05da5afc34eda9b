package com.cyroren.nodraw3d.constant

import app.utils.localizedName
import com.cyroren.nodraw3d.bean.Category
import com.cyroren.nodraw3d.bean.Data
import com.cyroren.nodraw3d.bean.MaterialBean
import com.cyroren.nodraw3d.bean.TopicEntity
import com.cyroren.nodraw3d.bean.TopicImage

/** Builds the built-in materials and topics; their images ship in the app's assets. */
object LocalEntities {
    /** Built-in materials carry no date, so they sort after every dated one. */
    @JvmStatic
    fun material(id: Int, tag: Int): MaterialBean = MaterialBean(id, tag)

    /**
     * Every built-in topic gets the same fixed values here. Titles are localized once, when the
     * entity is built.
     */
    @JvmStatic
    fun topic(
        top: String, color: String, subColor: String,
        title: Category, subTitle: Category, images: List<TopicImage>
    ): TopicEntity = TopicEntity(TopicEntity.TYPE_TOPIC, 20160101, true,
        Data(top, title.localizedName(), subTitle.localizedName(), color, subColor, Data.FLAG_NORMAL, images))
}
