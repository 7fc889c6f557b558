/*
 * Holds a nullable map; toString puts the map right after the class name, as in
 * DjxVideoData{id=1}.
 */
package com.teltalor.sdk.loadAd.model

/** 短剧播放事件的数据（剧 id、标题、集数等）。 */
class DjxVideoData(val map: Map<String, Any?>?) {
    override fun toString() = "DjxVideoData$map"
}
