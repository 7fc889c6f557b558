/*
 * append records where the text starts, appends it, and applies each span to just that range; it
 * returns this so calls can be chained.
 */
package com.teltalor.sdk.videocsj.utils

import android.text.Spannable
import android.text.SpannableStringBuilder

/** 可链式追加带样式文字的 SpannableStringBuilder。 */
class TosinSpanny : SpannableStringBuilder() {
    fun append(text: CharSequence, vararg spans: Any): TosinSpanny {
        val start = length
        super.append(text)
        // EXCLUSIVE_EXCLUSIVE keeps text appended later from taking on these spans.
        spans.forEach { setSpan(it, start, length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) }
        return this
    }
}
