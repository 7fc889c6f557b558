/*
 * Blocking progress dialog: a bare ProgressBar with isCancelable set false, so back presses and
 * outside taps don't close it and only code can dismiss it.
 */
package com.teltalor.sdk.videocsj.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.DialogFragment

/** 广告加载中弹窗（不可取消）。 */
class DjxLoadingDialog : DialogFragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        isCancelable = false
        return ProgressBar(inflater.context)
    }
}
