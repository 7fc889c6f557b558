/*
 * Builds views for self-rendered native ads and shows them as a splash, interstitial or banner.
 * Each render method stores its context, ad request and show, click, close and fail callbacks in
 * fields, inflates or builds a container, and branches on the ad's pattern type. Type 2 binds
 * text, icon and a video media view; types 1, 3 and 4 bind text, icon and an image view; any other
 * value, including a null ad, is reported as a render failure. The built container goes to
 * loadViewSuccess, and the caller later passes it to showAd, which attaches it to a layout or a
 * full-screen dialog by position. Callbacks and mute state live in fields, so showAd and the
 * button handlers use whatever the latest render call stored.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.WindowCompat

import com.bumptech.glide.Glide
import com.qq.e.ads.cfg.VideoOption
import com.qq.e.ads.nativ.MediaView
import com.qq.e.ads.nativ.NativeUnifiedADData
import com.qq.e.ads.nativ.widget.NativeAdContainer
import com.teltalor.sdk.R
import com.teltalor.sdk.datasource.bean.ErrorCodeEnum
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.model.AdError
import com.teltalor.sdk.loadAd.model.LoadAd

/**
 * Renders GDT self-rendered native ads into views and shows them as splash, interstitial or banner
 */
class AdViewRenderer {
    /**
     * Context from the latest render call; bindAdViews passes it to Glide and bindAdToView, and
     * skips the icon load while it is null.
     */
    private var mContext: Context? = null
    /**
     * Mute icon found by bindVideoViews; the mute button handlers swap its drawable, and only the
     * icon change is skipped when the layout has no iv_muted.
     */
    private var ivMuted: ImageView? = null
    /**
     * Ad request from the latest render call; only its videoMuted flag is read here.
     */
    private var mLoadAd: LoadAd? = null
    /**
     * Shared mute state: bindVideoViews seeds it from videoMuted, and the mute button handlers
     * flip it and push it to the ad.
     */
    private var isMuted: Boolean = false
    private var mMediaView: MediaView? = null
    /**
     * Internal rather than private, so code elsewhere in the module can reach the show and click
     * callbacks; each render call overwrites them.
     */
    internal var mAdShow: (() -> Unit)? = null
    internal var mAdClick: (() -> Unit)? = null
    /**
     * Read when a close button is tapped, not when it is wired, so the callback from the most
     * recent render call is the one that runs.
     */
    private var mAdClose: (() -> Unit)? = null
    /**
     * Used only by showAd; failures while rendering go through loadViewError instead.
     */
    private var mShowFail: ((String)  -> Unit)? = null

    /**
     * Uses a SplashNativeAdView built with the close and error callbacks as its container. All
     * callbacks are stored before rendering so that a later showAd call can report show failures.
     */
    fun renderNativeAd(context: Context,
                       loadAd: LoadAd,
                       nativeAd: NativeUnifiedADData?,
                       loadViewSuccess: (container: Any) -> Unit,
                       loadViewError: (AdError) -> Unit,
                       adShow: () -> Unit,
                       adClick: () -> Unit,
                       adClose: () -> Unit,
                       adShowFail: ((String)  -> Unit)
    ) {
        mContext = context
        mLoadAd = loadAd
        mAdShow = adShow
        mAdClick = adClick
        mAdClose = adClose
        mShowFail = adShowFail
        val viewEventListener = ViewEventListener(adClose, loadViewError)
        val container = SplashNativeAdView(context, viewEventListener)
        try {
            JsonLogger.log("GDT___onNativeAdLoad___渲染类型=${nativeAd?.adPatternType}", null)
            // A null nativeAd yields a null pattern type and falls to the else branch, so every
            // numbered branch works with a non-null ad.
            when (nativeAd?.adPatternType ) {
                2 -> {
                    // The mute button is made visible only for type 2; image ads keep the layout's
                    // own visibility.
                    val muteBtn = container.findViewById<FrameLayout>(R.id.mute_btn)
                    muteBtn.visibility = View.VISIBLE
                    muteBtn.setOnClickListener {
                        // Worked toggle: with videoMuted 1, isMuted starts true, so the first tap
                        // sets it false, shows the unmuted icon and unmutes the video.
                        if (isMuted) {
                            isMuted = false
                            ivMuted?.setImageResource(R.drawable.icon_no_muted)
                        } else {
                            isMuted = true
                            ivMuted?.setImageResource(R.drawable.icon_muted)
                        }
                        nativeAd?.setVideoMute(isMuted)
                    }
                    // bindAdViews runs first because it binds the ad to the container and sets the
                    // event listener; the media binding follows.
                    bindAdViews(container, nativeAd)
                    bindVideoViews(container, nativeAd)
                    loadViewSuccess(container)
                }

                1, 4 -> {
                    bindAdViews(container, nativeAd)
                    bindImageViews(container, nativeAd)
                    loadViewSuccess(container)
                }

                3 -> {
                    bindAdViews(container, nativeAd)
                    bindImageViews(container, nativeAd)
                    loadViewSuccess(container)
                }
                else -> {
                    JsonLogger.log("___onNativeAdLoad___自渲染广告未知类型不渲染", null)
                    loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), "未知类型不渲染___" + ErrorCodeEnum.RENDER_FAIL.content))
                }
            }
        } catch (ex: Exception) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Exception___：${ex.message}", null)
            loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), ErrorCodeEnum.RENDER_FAIL.content + "：" + ex.message))
            ex.printStackTrace()
        } catch (ex: Throwable) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Throwable___：${ex.message}", null)
            loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), ErrorCodeEnum.RENDER_FAIL.content + "：" + ex.message))
            ex.printStackTrace()
        }
    }

    /**
     * The parameter order differs from renderNativeAd: adClose comes before adShow and adClick, so
     * positional callers must match it. This path adds no mute button, so a banner video plays
     * with the state derived from videoMuted alone.
     */
    fun renderBannerAd(
        context: Context,
        loadAd: LoadAd,
        nativeAd: NativeUnifiedADData?,
        loadViewSuccess: (container: Any) -> Unit,
        loadViewError: (AdError) -> Unit,
        adClose: () -> Unit,
        adShow: () -> Unit,
        adClick: () -> Unit,
        adShowFail: ((String)  -> Unit)
    ) {
        mContext = context
        mLoadAd = loadAd
        mAdShow = adShow
        mAdClick = adClick
        mAdClose = adClose
        mShowFail = adShowFail
        // Inflated without a parent, so the layout params come from the addView call in showAd.
        val container = LayoutInflater.from(context).inflate(R.layout.tosin_custom_banner_view,null)
        if (container != null) {
            val closeBtn = container.findViewById<ImageView>(R.id.close_btn)
            if (closeBtn != null) {
                // Only fires the close callback; the view stays attached, and removing it is left
                // to whoever handles the callback.
                closeBtn.setOnClickListener {
                    mAdClose?.invoke()
                }
            }
        }
        try {
            JsonLogger.log("GDT___onNativeAdLoad___渲染类型=${nativeAd?.adPatternType}", null)
            when (nativeAd?.adPatternType) {
                2 -> {
                    if (container != null) {
                        bindAdViews(container as ViewGroup, nativeAd)
                    }
                    if (container != null) {
                        bindVideoViews(container as ViewGroup, nativeAd)
                    }
                    loadViewSuccess(container)
                }
                1, 4 -> {
                    if (container != null) {
                        bindAdViews(container as ViewGroup, nativeAd)
                    }
                    if (container != null) {
                        bindImageViews(container as ViewGroup, nativeAd)
                    }
                    loadViewSuccess(container)
                }
                3 -> {
                    if (container != null) {
                        bindAdViews(container as ViewGroup, nativeAd)
                    }
                    if (container != null) {
                        bindImageViews(container as ViewGroup, nativeAd)
                    }
                    loadViewSuccess(container)
                }
                else -> {
                    JsonLogger.log("___onNativeAdLoad___自渲染广告未知类型不渲染", null)
                    loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), "未知类型不渲染___" + ErrorCodeEnum.RENDER_FAIL.content))
                }
            }
        } catch (ex: Exception) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Exception___：${ex.message}", null)
            loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), ErrorCodeEnum.RENDER_FAIL.content + "：" + ex.message))
            ex.printStackTrace()
        } catch (ex: Throwable) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Throwable___：${ex.message}", null)
            loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), ErrorCodeEnum.RENDER_FAIL.content + "：" + ex.message))
            ex.printStackTrace()
        }
    }

    /**
     * Same parameter order as renderBannerAd. The close button is wired later in showAd, because
     * dismissing needs the dialog created there.
     */
    fun renderInteractionAd(
        context: Context,
        loadAd: LoadAd,
        nativeAd: NativeUnifiedADData?,
        loadViewSuccess: (container: Any) -> Unit,
        loadViewError: (AdError) -> Unit,
        adClose: () -> Unit,
        adShow: () -> Unit,
        adClick: () -> Unit,
        adShowFail: ((String) -> Unit)
    ) {
        mContext = context
        mLoadAd = loadAd
        mAdShow = adShow
        mAdClick = adClick
        mAdClose = adClose
        mShowFail = adShowFail
        val container = LayoutInflater.from(context).inflate(R.layout.tosin_custom_interaction_view,null)
        try {
            JsonLogger.log("GDT___onNativeAdLoad___渲染类型=${nativeAd?.adPatternType}", null)
            when (nativeAd?.adPatternType) {
                2 -> {
                    // Same toggle as in renderNativeAd, sharing isMuted and ivMuted with whichever
                    // render call ran last.
                    val muteBtn = container.findViewById<FrameLayout>(R.id.mute_btn)
                    muteBtn.visibility = View.VISIBLE
                    muteBtn.setOnClickListener {
                        if (isMuted) {
                            isMuted = false
                            ivMuted?.setImageResource(R.drawable.icon_no_muted)
                        } else {
                            isMuted = true
                            ivMuted?.setImageResource(R.drawable.icon_muted)
                        }
                        nativeAd?.setVideoMute(isMuted)
                    }

                    if (container != null) {
                        bindAdViews(container as ViewGroup, nativeAd)
                    }
                    if (container != null) {
                        bindVideoViews(container as ViewGroup, nativeAd)
                    }
                    loadViewSuccess(container)
                }
                1, 4 -> {
                    if (container != null) {
                        bindAdViews(container as ViewGroup, nativeAd)
                    }
                    if (container != null) {
                        bindImageViews(container as ViewGroup, nativeAd)
                    }
                    loadViewSuccess(container)
                }
                3 -> {
                    if (container != null) {
                        bindAdViews(container as ViewGroup, nativeAd)
                    }
                    if (container != null) {
                        bindImageViews(container as ViewGroup, nativeAd)
                    }
                    loadViewSuccess(container)
                }
                else -> {
                    JsonLogger.log("___onNativeAdLoad___自渲染广告未知类型不渲染", null)
                    loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), "未知类型不渲染___" + ErrorCodeEnum.RENDER_FAIL.content))
                }
            }
        } catch (ex: Exception) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Exception___：${ex.message}", null)
            loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), ErrorCodeEnum.RENDER_FAIL.content + "：" + ex.message))
            ex.printStackTrace()
        } catch (ex: Throwable) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Throwable___：${ex.message}", null)
            loadViewError(AdError(ErrorCodeEnum.RENDER_FAIL.code.toString(), ErrorCodeEnum.RENDER_FAIL.content + "：" + ex.message))
            ex.printStackTrace()
        }
    }

    /**
     * Fills the title, description, icon and call-to-action text, then binds the ad to the
     * custom_container; only the ad_info view is registered as clickable.
     */
    fun bindAdViews(container: ViewGroup, nativeAd: NativeUnifiedADData) {
        val clickableViews: MutableList<View> = ArrayList()

        val ctaButton = container.findViewById<TextView>(R.id.app_download_btn)
        val loadingIcon = container.findViewById<ImageView>(R.id.app_icon)
        clickableViews.add(container.findViewById<View>(R.id.ad_info))
        val iconUrl = nativeAd.iconUrl

        // The icon is loaded only when the layout shows it. A layout that hides it keeps it hidden
        // whatever the URL, and a null or empty URL hides a visible icon.
        if (loadingIcon.visibility == View.VISIBLE) {
            if (iconUrl != null && iconUrl.isNotEmpty()) {
                if (mContext != null) Glide.with(mContext!!).load(iconUrl).into(loadingIcon)
                loadingIcon.visibility = View.VISIBLE
            } else {
                loadingIcon.visibility = View.GONE
            }
        }

        container.findViewById<TextView>(R.id.app_title).text = nativeAd.title
        container.findViewById<TextView>(R.id.ad_desc).text = nativeAd.desc
        // INVISIBLE rather than GONE, so both logo views keep their space in the layout.
        container.findViewById<ImageView>(R.id.iv_logo_icon).visibility = View.INVISIBLE
        container.findViewById<TextView>(R.id.tv_ad_logo).visibility = View.INVISIBLE

        val nativeAdContainer = container.findViewById<NativeAdContainer>(R.id.custom_container)
        nativeAd.bindAdToView(mContext, nativeAdContainer, null, clickableViews, null)
        // buttonText is set first; updateAppButtonText then overrides it only for app ads with a
        // listed status, so a non-app ad keeps buttonText.
        ctaButton.text = nativeAd.buttonText
        updateAppButtonText(ctaButton, nativeAd)

        // The listener receives this renderer, the button and the ad, and is set only after the ad
        // has been bound to the view.
        nativeAd.setNativeAdEventListener(InteractionListener(this@AdViewRenderer, ctaButton, nativeAd))
    }

    /**
     * Registers only ad_image with the ad's image binding.
     */
    fun bindImageViews(container: ViewGroup, nativeAd: NativeUnifiedADData) {
        val clickableViews: MutableList<View> = ArrayList()
        clickableViews.add(container.findViewById<View>(R.id.ad_image))
        nativeAd.bindImageViews(clickableViews, 0)
    }

    /**
     * Switches the visible player to gdt_media_view and hides the other video views. bd_video_view
     * is optional and checked for null, while the other ids are expected in the layout.
     */
    fun bindVideoViews(container: ViewGroup, nativeAd: NativeUnifiedADData) {
        if (container.findViewById<View?>(R.id.bd_video_view) != null) {
            container.findViewById<View>(R.id.bd_video_view).visibility = View.GONE
        }
        container.findViewById<View>(R.id.gdt_media_view).visibility = View.VISIBLE
        container.findViewById<View>(R.id.video_container).visibility = View.GONE

        // Worked value: videoMuted 1 gives true; 0, any other number or a null mLoadAd gives
        // false. The same flag sets autoplay muting in the video option below, which turns on the
        // cover image and progress bar and turns off user control.
        isMuted = mLoadAd?.videoMuted == 1

        // This check keeps ivMuted from the previous binding when the layout lacks the icon.
        if (container.findViewById<View>(R.id.iv_muted) != null) {
            ivMuted = container.findViewById<ImageView>(R.id.iv_muted)
            ivMuted?.setImageResource(if (mLoadAd?.videoMuted == 1) R.drawable.icon_muted else R.drawable.icon_no_muted)
        }

        // The media view is kept in a field as well as passed to bindMediaView.
        mMediaView = container.findViewById<MediaView>(R.id.gdt_media_view)
        JsonLogger.log("mMediaView="+mMediaView+", parent="+mMediaView?.parent?.javaClass?.name, null)

        // 创建视频选项配置
        val videoOption = VideoOption.Builder()
            .setAutoPlayPolicy(1)
            .setAutoPlayMuted(isMuted)
            .setNeedCoverImage(true)
            .setNeedProgressBar(true)
            .setEnableUserControl(false)
            .build()
        // 绑定视频视图
        nativeAd.bindMediaView(mMediaView, videoOption, VideoPlayListener())
    }

    /**
     * The position picks the placement, and a position matching no PostionEnum code does nothing
     * and reports nothing. A null container is reported through mShowFail and returns early. A
     * null layout attaches nothing and reports no failure.
     */
    fun showAd(context: Activity, postion: Int, container: View?, layout: ViewGroup?) {
        if (postion == PostionEnum.TYPE_splash.code) {
            if (container == null) {
                mShowFail?.invoke("开屏展示异常：广告view为空" )
                return
            }
            try {
                // Clearing first makes the ad replace whatever the layout held, rather than
                // stacking on it.
                layout?.removeAllViews()
                layout?.addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
            } catch (ex: Exception) {
                mShowFail?.invoke("开屏展示异常：Exception:" + (ex.message ?: ""))
            } catch (ex: Throwable) {
                mShowFail?.invoke("开屏展示异常：Throwable:" + (ex.message ?: ""))
            }
        } else if (postion == PostionEnum.TYPE_interaction.code) {
            if (container == null) {
                mShowFail?.invoke("插屏展示异常：广告view为空" )
                return
            }
            try {
                // The dialog is not cancelable, so the back key and outside taps do not dismiss
                // it; only the close button does.
                val dialog = Dialog(context, R.style.BaseDialogTheme)
                dialog.setCancelable(false)
                dialog.setContentView(container)
                // The window is stretched to full screen, because a dialog window otherwise wraps
                // its content.
                dialog.window?.setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
                val window = dialog.window
                if (window != null) {
                    window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // The window draws behind the system bars with a transparent status bar, and
                    // the decor padding is zeroed so the ad reaches the screen edges.
                    WindowCompat.setDecorFitsSystemWindows(window, false)
                    // 获取 DecorView 并设置沉浸式
                    val decorView = window.decorView
                    decorView.setPadding(0, 0, 0, 0)
                    window.statusBarColor = Color.TRANSPARENT
                }
                // Tapping close dismisses the dialog before invoking the close callback. A layout
                // without close_btn leaves no way to close the dialog from the ad.
                val closeBtn = container.findViewById<ImageView>(R.id.close_btn)
                if (closeBtn != null) {
                    closeBtn.setOnClickListener {
                        dialog.dismiss()
                        mAdClose?.invoke()
                    }
                }
                dialog.show()

            } catch (ex: Exception) {
                mShowFail?.invoke("插屏展示异常：Exception:" + (ex.message ?: ""))
            } catch (ex: Throwable) {
                mShowFail?.invoke("插屏展示异常：Throwable:" + (ex.message ?: ""))
            }
        } else if (postion == PostionEnum.TYPE_banner.code) {
            if (container == null) {
                mShowFail?.invoke("Banner展示异常：广告view为空" )
                return
            }
            try {
                layout?.removeAllViews()
                // Full width with wrap-content height, unlike the splash, which fills both
                // dimensions.
                layout?.addView(container, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
            } catch (ex: Exception) {
                mShowFail?.invoke("Banner展示异常：Exception:" + (ex.message?: ""))
            } catch (ex: Throwable) {
                mShowFail?.invoke("Banner展示异常：Throwable:" + (ex.message?: ""))
            }
        }

    }

    companion object {
        // Sets the call-to-action label from the app's download status
        fun updateAppButtonText(button: TextView, nativeAd: NativeUnifiedADData) {
            // Non-app ads are left with whatever text the caller set.
            if (nativeAd.isAppAd) {
                val status = nativeAd.appStatus
                // Status 1 (installed) shows the open label, 8 (downloaded) the install label, and
                // statuses not listed leave the text unchanged.
                if (status == 1) {
                    button.text = "立即打开"
                } else if (status == 4) {
                    // The progress is appended as a percentage; for example, a progress of 37
                    // produces a label ending in "37%".
                    button.text = "下载中" + nativeAd.progress + "%"
                } else if (status == 8) {
                    button.text = "去安装"
                } else if (status == 16) {
                    button.text = "重新下载"
                } else if (status == 32) {
                    button.text = "继续下载"
                }
            }
        }
    }
}
