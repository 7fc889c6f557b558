package unnamed

import com.teltalor.sdk.loadAd.model.AdError

/** 广告 view 的关闭与出错回调。 */
class ViewEventListener(val onClose: () -> Unit, val onError: (AdError) -> Unit)
