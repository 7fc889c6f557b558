/*
 * One episode-range tab: its label, its 1-based first episode and whether it is selected.
 */
package com.teltalor.sdk.videocsj.bean

data class DramaEpisodeDivide(
    val text: String, val start: Int, var selected: Boolean
)
