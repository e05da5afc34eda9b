package com.cyroren.nodraw3d.bean

/**
 * Puts the server's topics in front of the built-in ones: a server topic replaces the one with the
 * same top image, and the order is the server's.
 */
fun MutableList<TopicEntity>.update(remote: List<TopicEntity>) {
    if (remote.isEmpty()) return
    val tags = remote.map { it.getTopicTag() }.toSet()
    // Every entry with a matching tag goes, not only the first one.
    removeAll { it.getTopicTag() in tags }
    addAll(0, remote)
}
