/*
 * Reports whether the TosinCpm tag is loggable at debug level, checked again on every call.
 */
package unnamed

import android.util.Log

/** 日志是否带 eCPM：`adb shell setprop log.tag.TosinCpm DEBUG` 打开。 */
object CpmSwitch {
    fun isEnabled(): Boolean = Log.isLoggable("TosinCpm", Log.DEBUG)
}
