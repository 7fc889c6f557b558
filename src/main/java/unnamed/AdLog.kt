/*
 * Writes each message at debug level under one fixed log tag.
 */
package unnamed

import android.util.Log

/** 广告与内容请求的调试日志。 */
object AdLog {
    fun log(msg: String) {
        Log.d("TosinAdLog", msg)
    }
}
