/*
 * Talks to a remote policy service over HTTP. fetchAccessToken posts the app identifier to obtain
 * a bearer token, and verifyIdentity sends an identity number and name with that token, returning
 * the parsed JSON reply. getAppId reads that identifier from the app's manifest meta-data. The two
 * private helpers use a 5-second connect timeout, read the whole body as UTF-8 in 1024-character
 * chunks, and turn every exception into a null result. All network calls block, so they must run
 * off the main thread.
 */
package app.time

import android.content.Context
import android.content.pm.PackageManager
import org.json.JSONObject
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

internal object PolicyApi {

    /**
     * 通过appId获取accessToken
     * @param appId 应用标识
     */
    fun fetchAccessToken(appId: String): String? {
        val requestJson = JSONObject()
            .put("grant_type", "client_credentials")
            .put("app_secret", appId)
            .put("scope", "alarm")
            .toString()
        // A failed request or a non-200 reply returns null before any parsing.
        val responseJson = postJson("https://api.example/token", requestJson) ?: return null

        return try {
            // Null if the body is not JSON or has no data object; an empty string when data lacks
            // access_token.
            JSONObject(responseJson).optJSONObject("data")?.optString("access_token", "")
        } catch (ignored: Exception) { null }
    }

    /**
     * 获取AppId
     * @param context Context
     */
    fun getAppId(context: Context): String? {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        // Null when the application has no meta-data bundle, or when the key is absent or not a
        // string.
        return info?.metaData?.getString("ixtafen_app_id")
    }

    /**
     * 验证身份证信息
     * @param url 认证地址
     * @param IDCardNo 身份证号
     * @param IDCardName 持卡人姓名
     * @param token accessToken
     */
    fun verifyIdentity(url: String, IDCardNo: String, IDCardName: String, token: String) : JSONObject? {
        // Both values are URL-encoded, so spaces, non-ASCII names and `&` cannot break the query.
        // The url passed in must not already contain a query, since `?` is appended directly.
        val requestUrl = StringBuffer(url)
            .append("?cardNo=").append(URLEncoder.encode(IDCardNo, "UTF-8"))
            .append("&realName=").append(URLEncoder.encode(IDCardName, "UTF-8"))
            .toString()
        val responseJson = getWithBearer(requestUrl, token) ?: return null
        return try {
            // The body is parsed whether the server answered 200 or an error, so callers must
            // inspect the JSON for success.
            JSONObject(responseJson)
        } catch (ignored: Exception) { null }
    }

    /**
     * post提交json数据并接收响应数据
     * @param urlStr url地址
     * @param jsonStr json字符串
     */
    private fun postJson(urlStr: String, jsonStr: String): String? {
        val data = jsonStr.toByteArray(Charsets.UTF_8)
        var iStream: InputStream? = null
        var read: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var urlConnection: HttpURLConnection? = null
        var resultStr: String? = null
        try {
            val url = URL(urlStr)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 5000
            urlConnection.doInput = true
            // doOutput allows a request body; writing to outputStream below sends it.
            urlConnection.doOutput = true 
            urlConnection.requestMethod = "POST"  // 设置类型
            // 设置参数类型是json格式
            urlConnection.setRequestProperty("Content-Type", "application/json")
            // 设置发送数据的长度
            urlConnection.setRequestProperty("Content-Length", data.size.toString())
            // 开始连接
            val outStream: OutputStream = urlConnection.outputStream
            outStream.write(data)
            // Reading responseCode completes the request and waits for the reply.
            val responseCode: Int = urlConnection.responseCode

            // Any other status leaves resultStr null and discards the response body.
            if (responseCode == 200) {
                // 获取响应的数据
                iStream = urlConnection.inputStream
                read = InputStreamReader(iStream, "UTF-8")
                bufferedReader = BufferedReader(read) // 创建bufferreader对象
                val bufferStr = StringBuilder()
                val b = CharArray(1024) // 创建字符数组，存放数据，一次最多读取1024个字符
                var hasRead = bufferedReader.read(b) // 读取字符流
                while (hasRead != -1) { // 判断是否有新数据如果没有则停止循环
                    bufferStr.append(b, 0, hasRead)
                    hasRead = bufferedReader.read(b)
                }
                resultStr = bufferStr.toString() // 赋值
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // Closes the streams in order; an IOException from one skips the remaining closes, but
            // disconnect still runs.
            try {
                iStream?.close()
                read?.close()
                bufferedReader?.close()
            } catch (ignored: IOException) {}
            urlConnection?.disconnect() 
        }
        return resultStr
    }

    /**
     * Sends a GET with the token as a Bearer Authorization header and returns the body text for
     * any status, or null on an exception.
     */
    private fun getWithBearer(urlStr: String, accessToken: String): String? {
        var iStream: InputStream? = null
        var read: InputStreamReader? = null
        var bufferedReader: BufferedReader? = null
        var urlConnection: HttpURLConnection? = null
        var resultStr: String? = null
        try {
            val url = URL(urlStr)
            urlConnection = url.openConnection() as HttpURLConnection
            urlConnection.connectTimeout = 5000
            urlConnection.doInput = true
            urlConnection.doOutput = false
            urlConnection.requestMethod = "GET"
            urlConnection.setRequestProperty("Authorization", "Bearer $accessToken")

            // Non-200 replies are read from the error stream, so the server's error body still
            // reaches the caller.
            iStream = if (urlConnection.responseCode == 200) {
                urlConnection.inputStream
            } else {
                urlConnection.errorStream
            }
            read = InputStreamReader(iStream, "UTF-8")
            bufferedReader = BufferedReader(read)

            val bufferStr = StringBuilder()
            val b = CharArray(1024)
            var hasRead = bufferedReader.read(b)
            while (hasRead != -1) {
                bufferStr.append(b, 0, hasRead)
                hasRead = bufferedReader.read(b)
            }
            resultStr = bufferStr.toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            try {
                iStream?.close()
                read?.close()
                bufferedReader?.close()
            } catch (ignored: IOException) {}
            urlConnection?.disconnect()
        }
        return resultStr
    }
}
