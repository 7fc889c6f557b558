/*
 * Logs, at info level under one tag, a JSON object holding msg and, when extra is non-null,
 * extra's toString; also converts dp to px.
 */
package unnamed

import android.content.Context
import android.util.Log
import org.json.JSONObject

/** SDK 日志：每条一行 JSON（msg 与可选的 extra）；另有 dp 换算。 */
object JsonLogger {
    private const val TAG = "TosinSDK"

    fun log(msg: String, extra: Any? = null) {
        val json = JSONObject().put("msg", msg)
        if (extra != null) json.put("extra", extra.toString())
        Log.i(TAG, json.toString())
    }

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5, which becomes 28.
     */
    fun dpToPx(context: Context, dp: Float): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()
}
