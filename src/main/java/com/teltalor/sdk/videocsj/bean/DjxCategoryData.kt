/*
 * Mutable, nullable title and selection flag for one category tab.
 */
package com.teltalor.sdk.videocsj.bean

class DjxCategoryData {
    constructor(isSelect: Boolean? = false, tabTitle: String? = "") {
        this.isSelect = isSelect
        this.tabTitle = tabTitle
    }

    var isSelect: Boolean? = false
    var tabTitle: String? = ""
}
