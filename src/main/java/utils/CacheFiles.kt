package utils

import com.cyroren.nodraw3d.App
import java.io.File

/**
 * Where the app keeps its files. Unity reads the files dir from _EW_UNITY_URI_ and keeps each
 * work there: archive/<map>/<archive>.a, its preview and its captured picture, so both sides
 * use the same paths.
 */
object CacheFiles {
    /**
     * mkdirs runs on every call, so the returned path exists once it succeeds, parents included.
     */
    private fun dir(parent: File, name: String): String = File(parent, name).apply { mkdirs() }.absolutePath

    @JvmStatic
    fun getCacheDir(): String = App.inst.cacheDir.absolutePath

    /**
     * Lives in filesDir, not the cache, so the system does not clear it on low storage.
     */
    @JvmStatic
    fun getLoopAssets(): File = File(App.inst.filesDir, "loop_assets.json")

    @JvmStatic
    fun getLoopAssetsBak(): File = File(App.inst.filesDir, "loop_assets.json.bak")

    /** Cached download of a server file such as a topic's top image. */
    @JvmStatic
    fun cacheFilePath(name: String): String = "${cacheDirPath(name)}/$name"

    /**
     * Every download shares one cache folder, which the system may clear.
     */
    @JvmStatic
    fun cacheDirPath(name: String): String = dir(App.inst.cacheDir, "download")

    @JvmStatic
    fun getArchiveDir(mapId: Int): String = dir(App.inst.filesDir, "archive/$mapId")

    @JvmStatic
    fun getPreviewDir(mapId: Int): String = dir(App.inst.filesDir, "preview/$mapId")

    @JvmStatic
    fun getCaptureDir(mapId: Int): String = dir(App.inst.filesDir, "capture/$mapId")

    /**
     * mapId 12 gives <filesDir>/map/map_12.byte.
     */
    @JvmStatic
    fun getMapFile(mapId: Int): String = "${dir(App.inst.filesDir, "map")}/map_$mapId.byte"

    /**
     * Map 3, archive 7 gives <filesDir>/archive/3/7.a; Unity builds the same path, so the layout
     * must match on both sides.
     */
    @JvmStatic
    fun getArchiveFilePath(mapId: Int, archiveId: Int): String = "${getArchiveDir(mapId)}/$archiveId.a"

    @JvmStatic
    fun getPreviewFilePath(mapId: Int, archiveId: Int): String = "${getPreviewDir(mapId)}/$archiveId.png"

    /**
     * Shares its folder with imagePath, which gives the same file.
     */
    @JvmStatic
    fun getCaptureFilePath(mapId: Int, archiveId: Int): String = "${getCaptureDir(mapId)}/$archiveId.png"

    /** The finished picture Unity renders for a work, which is saved or shared. */
    @JvmStatic
    fun imagePath(mapId: Int, archiveId: Int): String = getCaptureFilePath(mapId, archiveId)
}
