/*
 * Default topic click handler that accepts a topic and does nothing.
 */
package com.cyroren.nodraw3d.adapter

import com.cyroren.nodraw3d.bean.TopicEntity

internal object NoOpClickListener : (TopicEntity) -> Unit {
    override fun invoke(topic: TopicEntity) = Unit
}
