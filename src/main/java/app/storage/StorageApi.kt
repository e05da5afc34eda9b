package app.storage

import com.cyroren.nodraw3d.App
import com.no.draw.color.by.number.R
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import java.util.concurrent.TimeUnit

/** The content server: the recommend and topics lists and the images (host: R.string.server_host). */
object StorageApi {
    /**
     * One client serves every call and is built on first use: 15 s to connect, 30 s per read.
     */
    private val client by lazy {
        OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build()
    }

    @JvmStatic
    fun host(): String = App.inst.getString(R.string.server_host).trimEnd('/')

    fun getHttpClient(): OkHttpClient = client

    /** The recommend list (recommend_v1.json). */
    fun getFileCall(): Call = client.newCall(Request.Builder().url("${host()}/recommend_v1.json").build())

    /** The topics list (topics_v1.json). */
    fun getPackageCall(): Call = client.newCall(Request.Builder().url("${host()}/topics_v1.json").build())
}
