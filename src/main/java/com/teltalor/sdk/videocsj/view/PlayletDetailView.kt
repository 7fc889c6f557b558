/*
 * A vertical strip of white text on a translucent black background, showing a title, an episode
 * line and a fixed label. A click anywhere on the strip runs the callback passed to
 * setShowDetailCallBack.
 */
package com.teltalor.sdk.videocsj.view

import android.graphics.Color
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig

/** 滑滑流每部剧下方的信息条：剧名、集数与「选集」入口。 */
class PlayletDetailView(activity: FragmentActivity, config: VideoConfig) : LinearLayout(activity) {
    private val title = TextView(activity).apply { setTextColor(Color.WHITE) }
    private val episode = TextView(activity).apply { setTextColor(Color.WHITE) }
    private val detail = TextView(activity).apply { setTextColor(Color.WHITE); text = "选集" }

    init {
        orientation = VERTICAL
        setBackgroundColor(Color.parseColor("#66000000"))
        addView(title)
        addView(episode)
        addView(detail)
    }

    fun setShowDetailCallBack(callBack: () -> Unit) {
        setOnClickListener { callBack() }
    }

    fun setCSJData(map: MutableMap<String?, Any?>) {
        // A missing title shows as empty text.
        title.text = map["title"]?.toString() ?: ""
        // Values go into the template as they are, so a missing index or total is printed as null.
        episode.text = "第${map["index"]}集 / 全${map["total"]}集"
    }
}
