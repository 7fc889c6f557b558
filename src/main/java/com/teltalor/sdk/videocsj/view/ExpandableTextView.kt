/*
 * A TextView that starts at two lines with a trailing ellipsis; each click switches between no
 * line limit and two lines. setContent only replaces the text, so it keeps whatever state the last
 * click left.
 */
package com.teltalor.sdk.videocsj.view

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.widget.TextView

/** 可展开的简介：默认显示两行，点击展开或收起。 */
class ExpandableTextView(context: Context, attrs: AttributeSet?) : TextView(context, attrs) {
    /**
     * Starts false, so the first click expands.
     */
    private var expanded = false

    init {
        ellipsize = TextUtils.TruncateAt.END
        maxLines = COLLAPSED_LINES
        setOnClickListener {
            expanded = !expanded
            maxLines = if (expanded) Int.MAX_VALUE else COLLAPSED_LINES
        }
    }

    fun setContent(content: String) {
        text = content
    }

    private companion object {
        const val COLLAPSED_LINES = 2
    }
}
