package unnamed

import android.content.Context

/** dp 换算为 px */
fun Context.dp(value: Float): Int = JsonLogger.dpToPx(this, value)
