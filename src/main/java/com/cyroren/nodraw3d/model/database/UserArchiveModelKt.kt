/*
 * Helpers for archive rows: a staleness check that compares the preview file's time to the row's
 * stamp, and a cache key built from the map and archive ids.
 */
@file:JvmName("UserArchiveModelKt")

package com.cyroren.nodraw3d.model.database

import app.utils.file
import app.utils.previewFilePath

/**
 * 检查预览图是否过期：没有修改时间、预览文件不存在或预览文件比记录更新时返回 true。
 */
fun UserArchiveModel.checkPreviewOutOfDate(): Boolean {
    if (lastModified <= 0) return true
    val file = mapId.previewFilePath(archiveId).file
    if (!file.exists()) return true
    // For example, a file written at 2000 against a stamp of 1500 counts as out of date.
    return file.lastModified() > lastModified
}

/**
 * Get the tag which distinct the content.
 */
fun UserArchiveModel.getCacheTag() = "p$mapId#$archiveId"
