/*
 * Single-method callback receiving an ecpm value together with an order number.
 */
package com.teltalor.sdk.loadAd.videodjx

interface DjxAdCallBackListener {
    /**
     * 返回广告收益
     */
    fun callAdBack(ecpm: Int, orderNo: String)
}
