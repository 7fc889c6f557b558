/*
 * A FrameLayout that inflates the custom interaction layout into itself and sends close_btn clicks
 * to the given listener's onClose.
 */
package unnamed

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.teltalor.sdk.R

/**
 * 开屏自渲染广告的全屏容器，含渲染所需的全部子 view；close_btn 关闭广告。
 */
class SplashNativeAdView(context: Context, viewEventListener: ViewEventListener) : FrameLayout(context) {
    init {
        LayoutInflater.from(context).inflate(R.layout.tosin_custom_interaction_view, this, true)
        findViewById<View>(R.id.close_btn).setOnClickListener { viewEventListener.onClose() }
    }
}
