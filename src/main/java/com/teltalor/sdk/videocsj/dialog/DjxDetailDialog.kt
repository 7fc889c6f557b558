package com.teltalor.sdk.videocsj.dialog

import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.DialogFragment
import com.bytedance.sdk.djx.DJXSdk
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig
import com.bytedance.sdk.djx.model.DJXDramaUnlockAdMode
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams
import com.teltalor.sdk.loadAd.videodjx.AdCallBackListener
import com.teltalor.sdk.loadAd.videodjx.config.VideoConfig
import com.teltalor.sdk.videocsj.utils.DefaultDramaUnlockListener

/**
 * 短剧播放页（全屏）：短剧 SDK 的播放组件，从第 index 集播起；免费集之后的剧集
 * 经 [setAdCallBack] 请求激励视频解锁。
 */
class DjxDetailDialog : DialogFragment() {
    private var adCallBack: ((Int, AdCallBackListener) -> Unit)? = null
    private var onDismissListener: (() -> Unit)? = null

    companion object {
        fun create(dramaId: Long, index: Int, current: Long, config: VideoConfig) = DjxDetailDialog().apply {
            arguments = Bundle().apply {
                putLong("dramaId", dramaId)
                putInt("index", index)
                putLong("current", current)
                putSerializable("VideoConfig", config)
            }
        }
    }

    fun setAdCallBack(callBack: (Int, AdCallBackListener) -> Unit) {
        adCallBack = callBack
    }

    fun setOnDismissListener(listener: () -> Unit) {
        onDismissListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { id = View.generateViewId() }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val args = requireArguments()
        val freeSet = (args.getSerializable("VideoConfig") as VideoConfig).freeSet ?: 10
        val unlock = DefaultDramaUnlockListener(freeSet) { type, listener -> adCallBack?.invoke(type, listener) }
        val widget = DJXSdk.factory().createDramaDetail(
            DJXWidgetDramaDetailParams.obtain(
                args.getLong("dramaId"), args.getInt("index"),
                DJXDramaDetailConfig.obtain(DJXDramaUnlockAdMode.MODE_COMMON, freeSet, unlock)
            )
        )
        childFragmentManager.beginTransaction().replace(view.id, widget.fragment).commitNowAllowingStateLoss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.invoke()
    }
}
