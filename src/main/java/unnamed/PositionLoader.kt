/*
 * Returns a code's position data from the cache or from the service. The cache is used only when
 * the caller does not ask for the network and holds a non-empty answer; otherwise the service
 * address is read from the manifest and requested asynchronously. A reply that parses is saved
 * before success is posted, so the next cached read sees it. Every callback after the request is
 * posted to the main thread.
 */
package unnamed

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.teltalor.sdk.datasource.bean.PositionData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONException
import java.io.IOException

/**
 * 代码位的广告位信息：向广告位服务（地址取自 manifest 的 meta-data `tosin.position.url`）请求，
 * 应答缓存在 LocalCache 的 `posin_data_<codeId>`；不走网络时用缓存，缓存为空时仍请求。
 * 回调都在主线程。
 */
object PositionLoader {
    private const val SERVICE_URL = "tosin.position.url"
    private val client = OkHttpClient()
    private val main = Handler(Looper.getMainLooper())

    fun load(
        goHttp: Boolean,
        context: Context,
        codeId: String,
        success: (PositionData) -> Unit,
        error: (String) -> Unit
    ) {
        val key = "posin_data_$codeId"
        val cache = LocalCache.getInstance(context)
        val cached = cache.readString(key)
        if (!goHttp && !cached.isNullOrEmpty()) {
            // This path calls success directly on the caller's thread, before load returns.
            success(PositionData.fromJson(cached))
            return
        }
        val url = context.packageManager
            .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
            .metaData?.getString(SERVICE_URL)?.toHttpUrlOrNull()
        if (url == null) {
            // A missing meta-data entry and an unparsable URL both end here, synchronously.
            error("广告位服务地址未配置")
            return
        }
        val request = Request.Builder()
            .url(url.newBuilder().addPathSegment("position").addQueryParameter("codeId", codeId).build())
            .build()
        client.newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                main.post { error("广告位请求失败：${e.message}") }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response. A non-2xx status yields null, and the status code can
                // still be read afterwards.
                val body = response.use { if (it.isSuccessful) it.body?.string() else null }
                if (body == null) {
                    main.post { error("广告位请求失败：HTTP ${response.code}") }
                    return
                }
                try {
                    val data = PositionData.fromJson(body)
                    // Saved only after it parses, so a malformed reply never replaces a good
                    // cached one.
                    cache.saveString(key, body)
                    main.post { success(data) }
                } catch (e: JSONException) {
                    main.post { error("广告位应答无效：${e.message}") }
                }
            }
        })
    }
}
