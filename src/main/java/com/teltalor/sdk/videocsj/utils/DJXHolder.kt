/*
 * Helpers over the DJX SDK: initDrawWidget builds a draw widget with the given listener.
 * requestDrama fetches one drama by id and calls back only when the result is a non-empty list.
 */
package com.teltalor.sdk.videocsj.utils

import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.IDJXService
import com.bytedance.sdk.djx.IDJXWidget
import com.bytedance.sdk.djx.interfaces.listener.IDJXDrawListener
import com.bytedance.sdk.djx.model.DJXDrama
import com.bytedance.sdk.djx.model.DJXError
import com.bytedance.sdk.djx.model.DJXOthers
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams
import unnamed.JsonLogger

/** 短剧 SDK 的常用调用：创建滑滑流组件、按 id 取剧。 */
object DJXHolder {
    fun initDrawWidget(drawListener: IDJXDrawListener): IDJXWidget? =
        DJXSdk.factory().createDraw(DJXWidgetDrawParams.obtain().listener(drawListener))

    /** 按 id 取剧；取不到时只记录日志。 */
    fun requestDrama(id: Long, callback: (DJXDrama) -> Unit) {
        DJXSdk.service().requestDrama(listOf(id), object : IDJXService.IDJXCallback<List<DJXDrama>> {
            override fun onSuccess(data: List<DJXDrama>?, others: DJXOthers?) {
                // Only the first item is used; a null or empty list is just logged and the
                // callback never runs, the same as in onError.
                val drama = data?.firstOrNull()
                if (drama != null) callback(drama) else JsonLogger.log("requestDrama: no drama $id")
            }

            override fun onError(error: DJXError) {
                JsonLogger.log("requestDrama onError: code=${error.code} msg=${error.msg}")
            }
        })
    }
}
