/*
 * Turns one Kuaishou native ad into a ready view for three placements: a splash view, an inflated
 * banner layout or an inflated interstitial layout, each chosen by a separate load method. Each
 * load method stores the context and the show, click, close and show-fail callbacks in the
 * loader's fields, then picks a video or image binder by the ad's materialType. The binders fill
 * the media area and a blurred background, and registerClickViews then maps views to click types,
 * registers them with the SDK and fills the text, icon and logo. showAd runs later on the same
 * instance and attaches the returned view by position.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.RenderEffect
import android.graphics.Shader
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.WindowCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.kwad.sdk.api.KsAdVideoPlayConfig
import com.kwad.sdk.api.KsAppDownloadListener
import com.kwad.sdk.api.KsNativeAd
import com.teltalor.sdk.R
import com.teltalor.sdk.datasource.bean.ErrorCodeEnum
import com.teltalor.sdk.datasource.bean.PostionEnum
import com.teltalor.sdk.loadAd.model.AdError
import jp.wasabeef.glide.transformations.BlurTransformation

class KsNativeAdLoader {

    /**
     * Context of the most recent load call; the binders use it for Glide and SDK views, and
     * registerClickViews casts it to Activity, so click registration only succeeds when an
     * Activity was passed.
     */
    private var mContext: Context? = null
    /**
     * Internal rather than private, so other code in the same module can read these two callbacks;
     * both are replaced on every load call.
     */
    internal var mAdShow: (() -> Unit)? = null
    internal var mAdClick: (() -> Unit)? = null
    /**
     * Close and show-fail callbacks are read by showAd and the banner close button, so showAd
     * reports nothing through them unless a load method has run first on this instance.
     */
    private var mAdClose: (() -> Unit)? = null
    private var mShowFail: ((err: String) -> Unit)? = null

    /**
     * Renders the splash style; the result goes to exactly one of loadViewSuccess or
     * loadViewError, and adShow and adClick are only stored, not called here.
     */
    fun loadAd(
        context: Context,
        ksNativeAd: KsNativeAd,
        loadViewSuccess: (view: View) -> Unit,
        loadViewError: (error: AdError) -> Unit,
        adShow: () -> Unit,
        adClick: () -> Unit,
        adClose: () -> Unit,
        adShowFail: (err: String) -> Unit
    ) {
        // Fields are set before any binding because bindVideoView, bindImageView and
        // registerClickViews all read mContext instead of taking it as a parameter.
        mContext = context
        mAdShow = adShow
        mAdClick = adClick
        mAdClose = adClose
        mShowFail = adShowFail

        // SplashNativeAdView is passed straight to the binders as a ViewGroup, so it must contain
        // the ids those binders look up.
        val adView = SplashNativeAdView(
            context = context,
            viewEventListener = ViewEventListener(adClose, loadViewError)
        )

        // loadViewSuccess is called inside this try, so an exception thrown from the caller's
        // success callback is also reported through loadViewError as a render failure.
        try {
            JsonLogger.log("KS___onNativeAdLoad___渲染类型=${ksNativeAd.materialType}", null)
            // 1 and 8 take the video path; 2 and 3 take the image path with identical steps; any
            // other value, for example 4, only reports RENDER_FAIL and no view is returned.
            when (ksNativeAd.materialType) {

                // Binding must come before registerClickViews, which reads the video container's
                // first child that bindVideoView has just added.
                1, 8 -> {
                    //根据布局文件的布局样式设置相应的view结构
                    bindVideoView(adView, ksNativeAd)
                    //视频广告必须绑定这个容器的点击事件
                    registerClickViews(adView, ksNativeAd)
                    // The ecpm value appears in the log only when CpmSwitch reports enabled;
                    // otherwise the suffix is an empty string.
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess(adView)
                }

                2 -> {
                    //根据布局文件的布局样式设置相对于的view结构
                    bindImageView(adView, ksNativeAd)
                    //绑定点击事件
                    registerClickViews(adView, ksNativeAd)
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess(adView)
                }

                3 -> {
                    //大图
                    //根据布局文件的布局样式设置相对于的view结构
                    bindImageView(adView, ksNativeAd)
                    //绑定点击事件
                    registerClickViews(adView, ksNativeAd)
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess(adView)
                }

                else -> {
                    JsonLogger.log("___onNativeAdLoad___自渲染广告未知类型不渲染", null)
                    // Unknown material types are reported with the RENDER_FAIL code plus its
                    // content text so callers can tell them from exceptions, whose message follows
                    // instead.
                    loadViewError.invoke(
                        AdError(
                            ErrorCodeEnum.RENDER_FAIL.code.toString(),
                            "未知类型不渲染___${ErrorCodeEnum.RENDER_FAIL.content}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            // Any missing required view in the layout surfaces here as a NullPointerException,
            // which turns into RENDER_FAIL rather than crashing the caller.
            JsonLogger.log("___onNativeAdLoad___渲染异常Exception___：${e.message}", null)
            loadViewError.invoke(
                AdError(
                    ErrorCodeEnum.RENDER_FAIL.code.toString(),
                    "${ErrorCodeEnum.RENDER_FAIL.content}：${e.message}"
                )
            )
            e.printStackTrace()
        } catch (e: Throwable) {
            // This second catch takes Errors as well as other non-Exception throwables, so even
            // they become a RENDER_FAIL callback.
            JsonLogger.log("___onNativeAdLoad___渲染异常Throwable___：${e.message}", null)
            loadViewError.invoke(
                AdError(
                    ErrorCodeEnum.RENDER_FAIL.code.toString(),
                    "${ErrorCodeEnum.RENDER_FAIL.content}：${e.message}"
                )
            )
            e.printStackTrace()
        }
    }

    /**
     * Same flow as loadAd but on the inflated banner layout; note the parameter order puts adClose
     * before adShow and adClick.
     */
    fun loadBannerAd(
        context: Context,
        ksNativeAd: KsNativeAd,
        loadViewSuccess: (view: View) -> Unit,
        loadViewError: (error: AdError) -> Unit,
        adClose: () -> Unit,
        adShow: () -> Unit,
        adClick: () -> Unit,
        adShowFail: (err: String) -> Unit
    ) {
        mContext = context
        mAdShow = adShow
        mAdClick = adClick
        mAdClose = adClose
        mShowFail = adShowFail

        // Inflated with no parent, so the view has no layout params until showAd adds it to a
        // container.
        val bannerView: View? = LayoutInflater.from(context).inflate(R.layout.tosin_custom_banner_view, null)
        bannerView?.apply {
            // The banner close button only calls mAdClose; removing the banner from its container
            // is left to that callback.
            this.findViewById<ImageView>(R.id.close_btn)?.setOnClickListener {
                mAdClose?.invoke()
            }
        }
        try {
            JsonLogger.log("KS___onNativeAdLoad___渲染类型=${ksNativeAd.materialType}", null)
            when (ksNativeAd.materialType) {
                1, 8 -> {
                    //根据布局文件的布局样式设置相应的view结构
                    bannerView?.let { bindVideoView(it as ViewGroup, ksNativeAd) }
                    //视频广告必须绑定这个容器的点击事件
                    bannerView?.let { registerClickViews(it as ViewGroup, ksNativeAd) }
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess.invoke(bannerView!!)
                }

                // Types 2 and 3 share one branch here, matching the identical two branches of
                // loadAd.
                2, 3 -> {
                    //根据布局文件的布局样式设置相对于的view结构
                    bannerView?.let { bindImageView(it as ViewGroup, ksNativeAd) }
                    //绑定点击事件
                    bannerView?.let { registerClickViews(it as ViewGroup, ksNativeAd) }
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess.invoke(bannerView!!)
                }

                else -> {
                    JsonLogger.log("___onNativeAdLoad___自渲染广告未知类型不渲染", null)
                    loadViewError.invoke(
                        AdError(
                            ErrorCodeEnum.RENDER_FAIL.code.toString(),
                            "未知类型不渲染___${ErrorCodeEnum.RENDER_FAIL.content}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Exception___：${e.message}", null)
            loadViewError.invoke(
                AdError(
                    ErrorCodeEnum.RENDER_FAIL.code.toString(),
                    "${ErrorCodeEnum.RENDER_FAIL.content}：${e.message}"
                )
            )
            e.printStackTrace()
        } catch (e: Throwable) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Throwable___：${e.message}", null)
            loadViewError.invoke(
                AdError(
                    ErrorCodeEnum.RENDER_FAIL.code.toString(),
                    "${ErrorCodeEnum.RENDER_FAIL.content}：${e.message}"
                )
            )
            e.printStackTrace()
        }
    }

    /**
     * Interstitial flow mirrors loadBannerAd; its close button is wired later in showAd, where the
     * dialog that holds it exists.
     */
    fun loadInteractionAd(
        context: Context,
        ksNativeAd: KsNativeAd,
        loadViewSuccess: (view: View) -> Unit,
        loadViewError: (error: AdError) -> Unit,
        adClose: () -> Unit,
        adShow: () -> Unit,
        adClick: () -> Unit,
        adShowFail: (err: String) -> Unit
    ) {
        mContext = context
        mAdShow = adShow
        mAdClick = adClick
        mAdClose = adClose
        mShowFail = adShowFail

        val interactionAdView: View? = LayoutInflater.from(context).inflate(R.layout.tosin_custom_interaction_view, null)

        try {
            JsonLogger.log("KS___onNativeAdLoad___渲染类型=${ksNativeAd.materialType}", null)
            when (ksNativeAd.materialType) {
                1, 8 -> {
                    //根据布局文件的布局样式设置相应的view结构
                    interactionAdView?.let { bindVideoView(it as ViewGroup, ksNativeAd) }
                    //视频广告必须绑定这个容器的点击事件
                    interactionAdView?.let { registerClickViews(it as ViewGroup, ksNativeAd) }
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess.invoke(interactionAdView!!)
                }

                2, 3 -> {
                    //根据布局文件的布局样式设置相对于的view结构
                    interactionAdView?.let { bindImageView(it as ViewGroup, ksNativeAd) }
                    //绑定点击事件
                    interactionAdView?.let { registerClickViews(it as ViewGroup, ksNativeAd) }
                    JsonLogger.log("___setDataSuccess${if (CpmSwitch.isEnabled()) "___cpm=${ksNativeAd.ecpm}___" else ""}", null)
                    loadViewSuccess.invoke(interactionAdView!!)
                }

                else -> {
                    JsonLogger.log("___onNativeAdLoad___自渲染广告未知类型不渲染", null)
                    loadViewError.invoke(
                        AdError(
                            ErrorCodeEnum.RENDER_FAIL.code.toString(),
                            "未知类型不渲染___${ErrorCodeEnum.RENDER_FAIL.content}"
                        )
                    )
                }
            }
        } catch (e: Exception) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Exception___：${e.message}", null)
            loadViewError.invoke(
                AdError(
                    ErrorCodeEnum.RENDER_FAIL.code.toString(),
                    "${ErrorCodeEnum.RENDER_FAIL.content}：${e.message}"
                )
            )
            e.printStackTrace()
        } catch (e: Throwable) {
            JsonLogger.log("___onNativeAdLoad___渲染异常Throwable___：${e.message}", null)
            loadViewError.invoke(
                AdError(
                    ErrorCodeEnum.RENDER_FAIL.code.toString(),
                    "${ErrorCodeEnum.RENDER_FAIL.content}：${e.message}"
                )
            )
            e.printStackTrace()
        }
    }

    /**
     * 创建视频广告view
     * @param group 要渲染成的广告view
     * @param ad 广告数据
     */
    private fun bindVideoView(group: ViewGroup, ad: KsNativeAd) {
        //隐藏百度视频view
        if (null != group.findViewById<View>(R.id.bd_video_view)) {
            val bdVideoView =
                group.findViewById<View>(R.id.bd_video_view)
            bdVideoView.visibility = View.GONE
        }
        // Unlike bd_video_view, these two ids are used without a null check, so every layout
        // passed here must contain gdt_media_view and video_container.
        val gdtMediaView = group.findViewById<View>(R.id.gdt_media_view)
        gdtMediaView.visibility = View.GONE
        val videoContainerView =
            group.findViewById<View>(R.id.video_container)
        videoContainerView.visibility = View.VISIBLE
        // Same view as videoContainerView, looked up again as a FrameLayout so FrameLayout params
        // with gravity can be used.
        val mVideoContainer =
            group.findViewById<FrameLayout>(R.id.video_container)
        // 监听视频广告回调
        ad.setVideoPlayListener(VideoPlayListener())
        // 创建视频需要的配置
        val videoPlayConfig = KsAdVideoPlayConfig.Builder()
            .dataFlowAutoStart(true)
            .videoAutoPlayType(1)
            .build()
        // 获取视频view
        val videoView = ad.getVideoView(
            mContext,
            videoPlayConfig
        )
        // getVideoView may return null; then the container stays visible but holds whatever the
        // layout already had.
        JsonLogger.log("videoView=$videoView", null)
        if (videoView != null) {
            val lp = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            // A view that already has a parent is not moved, because adding it to a second parent
            // would throw; the container is cleared only when the new video view is actually
            // added.
            if (videoView.parent == null) {
                lp.gravity = Gravity.CENTER
                mVideoContainer?.removeAllViews()
                mVideoContainer?.addView(videoView, lp)
            }
        }
        // The rotate view is added on top of the video without clearing, so in the container the
        // video view sits at index 0 and the rotate view at index 1.
        if (ad.enableRotate()) {
            val rotateView = ad.getRotateView(
                mContext
            )
            if (rotateView != null) {
                val lp = FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                if (rotateView.parent == null) {
                    lp.gravity = Gravity.CENTER
                    mVideoContainer?.addView(rotateView, lp)
                }
            }
        }

        // Nullable here, so layouts without ad_image_bg skip the background silently on the video
        // path.
        val adImageBg: ImageView? = group.findViewById(R.id.ad_image_bg)
        // On API 31 and above the blur is a RenderEffect of radius 20 on the ImageView itself and
        // the cover is loaded unblurred; below that, Glide blurs the bitmap before display.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            // 该属性仅适用于 Android 12 及以上版本
            adImageBg?.setRenderEffect(
                RenderEffect.createBlurEffect(
                    20.0f,
                    20.0f,
                    Shader.TileMode.CLAMP
                )
            )

            if (!ad.videoCoverImage?.imageUrl.isNullOrEmpty() && null != mContext) {
                adImageBg?.let {
                    Glide.with(mContext!!).load(ad.videoCoverImage?.imageUrl).into(it)
                }
            }
        } else {
            // Older devices get the blur through a bitmap transformation with arguments 20 and 50,
            // since RenderEffect is not available there.
            if (!ad.videoCoverImage?.imageUrl.isNullOrEmpty() && null != mContext) {
                adImageBg?.let {
                    Glide.with(mContext!!)
                        .load(ad.videoCoverImage?.imageUrl)
                        .apply(RequestOptions.bitmapTransform(BlurTransformation(20, 50)))
                        .into(it)
                }
            }
        }
    }

    /**
     * Fills ad_image and the blurred ad_image_bg from the ad's image list; if the list is null or
     * empty, or the first URL is empty, neither view is touched and they keep their layout
     * defaults.
     */
    private fun bindImageView(group: ViewGroup, ad: KsNativeAd) {
        // 获取要显示image的view
        val adImage = group.findViewById<ImageView>(R.id.ad_image)
        JsonLogger.log("imageList.size=${ad.imageList?.size}", null)
        if (!ad.imageList.isNullOrEmpty()) {
            // Only the first image is shown: an ad with three images displays index 0 and ignores
            // the other two.
            val image = ad.imageList?.get(0)
            if (!image?.imageUrl.isNullOrEmpty()) {
                if (null != mContext) {
                    Glide.with(mContext!!).load(image?.imageUrl)
                        .into(adImage)
                }

                // Unlike the video path, adImageBg is used here without a null check, so image
                // layouts must contain it.
                val adImageBg = group.findViewById<ImageView>(R.id.ad_image_bg)
                // Same version split as in bindVideoView, but the source is the first list image
                // rather than the video cover.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                    // 该属性仅适用于 Android 12 及以上版本
                    adImageBg.setRenderEffect(
                        RenderEffect.createBlurEffect(
                            20.0f,
                            20.0f,
                            Shader.TileMode.CLAMP
                        )
                    )

                    if (!image?.imageUrl.isNullOrEmpty() && null != mContext) {
                        adImageBg.let {
                            Glide.with(mContext!!).load(image?.imageUrl).into(it)
                        }
                    }
                } else {
                    if (!image?.imageUrl.isNullOrEmpty() && null != mContext) {
                        adImageBg.let {
                            Glide.with(mContext!!)
                                .load(image?.imageUrl)
                                .apply(RequestOptions.bitmapTransform(BlurTransformation(20, 50)))
                                .into(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * 创建registerClickViews
     * @param group 要渲染成的广告view
     * @param ad 广告数据
     */
    private fun registerClickViews(group: ViewGroup, ad: KsNativeAd) {
        // 可点击View及其点击类型
        val clickViewList: MutableMap<View, Int> =
            HashMap()
        //点击视频容器
        clickViewList[group.findViewById(R.id.video_container)] = 5
        //点击按钮：CTA_TIP_TYPE
        clickViewList[group.findViewById(R.id.app_download_btn)] = 1
        //点击Icon：ICON
        clickViewList[group.findViewById(R.id.app_icon)] = 3
        //点击应用信息：TITLE_LAYOUT_TYPE
        clickViewList[group.findViewById(R.id.ad_info)] = 3
        //点击文字描述：TITLE_LAYOUT_TYPE
        clickViewList[group.findViewById(R.id.app_title)] = 3
        //点击文字块：DESC_TYPE
        clickViewList[group.findViewById(R.id.ad_desc)] = 2
        //点击图片文件流：IMAGE
        if (ad.materialType == 2 || ad.materialType == 3) {
            // Putting ad_image after the shared entries means that in image layouts the picture
            // itself is also a click target with type 1.
            clickViewList[group.findViewById(R.id.ad_image)] = 1
        }

        //点击文件流：VIDEO
        if (ad.materialType == 1 || ad.materialType == 8) {
            // Index 0 is the video view added by bindVideoView, since it cleared the container
            // before adding it; the rotate view at index 1 gets no own entry.
            clickViewList[group.findViewById<FrameLayout>(R.id.video_container).getChildAt(
                0
            )] = 3
        }

        //注册广告view的点击事件
        ad.registerViewForInteraction(
            mContext as Activity,
            group,
            clickViewList,
            InteractionListener(this)
        )

        //填充数据，广告名称，点击按钮，广告描述，广告图标
        val appIconUrl = ad.appIconUrl
        // The icon is only handled if the layout shows it; for a visible icon an empty or null URL
        // hides it, while a non-empty one is loaded through Glide.
        val appIcon = group.findViewById<ImageView>(R.id.app_icon)
        if (appIcon.visibility == View.VISIBLE) {
            if (appIconUrl != null && appIconUrl.isNotEmpty()) {
                appIcon.visibility = View.VISIBLE
                if (null != mContext) {
                    Glide.with(mContext!!).load(appIconUrl).into(appIcon)
                }
            } else {
                appIcon.visibility = View.GONE
            }
        }

        val appTitle = group.findViewById<TextView>(R.id.app_title)
        // For interactionType 1 the title is the app name and the button follows download state
        // through the listener; any other value shows the product name and registers no download
        // listener.
        if (ad.interactionType == 1) {
            appTitle.text = ad.appName
            val downButton =
                group.findViewById<TextView>(R.id.app_download_btn)
            ad.setDownloadListener(
                object : KsAppDownloadListener {
                    override fun onIdle() {
                        // Callbacks that leave the button alone keep the text set last, so after a
                        // failed download the progress text stays as it was.
                        downButton.text =
                            "点击下载"
                    }

                    override fun onDownloadStarted() {
                        //开始下载
                    }

                    override fun onDownloadFinished() {
                        //下载完成
                    }

                    override fun onProgressUpdate(i: Int) {
                        // The progress value is appended as is, so an update of 42 shows 下载中42.
                        downButton.text = "下载中${i}"
                    }

                    override fun onInstalled() {
                        downButton.text =
                            "立即打开"
                    }

                    override fun onDownloadFailed() {
                        //下载失败
                    }
                })
        } else {
            appTitle.text = ad.productName
        }

        // Runs after the listener is set, so actionDescription is the initial button text until
        // the SDK calls one of the listener methods.
        group.findViewById<TextView>(R.id.app_download_btn).text = ad.actionDescription
        group.findViewById<TextView>(R.id.ad_desc).text =
            ad.adDescription
        //底部标识
        val logoIcon = group.findViewById<ImageView>(R.id.iv_logo_icon)
        group.findViewById<TextView>(R.id.tv_ad_logo).text = "快手广告"
        // Logo image and label are fixed for every ad; the Activity cast repeats the precondition
        // of the click registration above.
        Glide.with(mContext as Activity).load(R.drawable.icon_ks_logo)
            .into(logoIcon)
    }

    // 展示广告
    fun showAd(context: Activity, position: Int, view: View?, group: ViewGroup?) {
        // Attaches the view prepared by a load method; position selects splash, interstitial or
        // banner handling, and any other position does nothing and reports no failure.
        if (position == PostionEnum.TYPE_splash.code) {
            if (view == null) {
                mShowFail?.invoke("开屏展示异常：广告view为空")
                return
            }
            try {
                // With a null group both calls are skipped by the safe call and no failure is
                // reported, although nothing is shown.
                group?.removeAllViews()
                group?.addView(view, FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT))
            } catch (e: Exception) {
                mShowFail?.invoke("开屏展示异常：Exception:${e.message ?: ""}")
            } catch (e: Throwable) {
                mShowFail?.invoke("开屏展示异常：Throwable:${e.message ?: ""}")
            }
        } else if (position == PostionEnum.TYPE_interaction.code) {
            // The interstitial is shown in its own Dialog, so group is not used on this path.
            if (view != null) {
                try {
                    // 定义Dialog
                    val dialog = Dialog(context, R.style.BaseDialogTheme)
                    // Not cancelable, so back presses and outside taps leave the dialog open; only
                    // the close button dismisses it.
                    dialog.setCancelable(false)
                    dialog.setContentView(view)
                    val window = dialog.window
                    if (window != null) {
                        window.setLayout(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                        )
                    }
                    // Transparent background, edge-to-edge decor and zero padding let the ad view
                    // fill the whole screen, including under the status bar.
                    if (window != null) {
                        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                        // 沉浸式设置全屏显示
                        WindowCompat.setDecorFitsSystemWindows(window, false)
                        window.decorView.setPadding(0, 0, 0, 0)
                        window.statusBarColor = Color.TRANSPARENT // 状态栏颜色
                    }
                    // Setting the listener here replaces any earlier one on close_btn, and
                    // mAdClose runs only after the dialog has been dismissed.
                    view.findViewById<ImageView>(R.id.close_btn)?.setOnClickListener {
                        dialog.dismiss()
                        mAdClose?.invoke()
                    }
                    dialog.show()
                } catch (e: Exception) {
                    mShowFail?.invoke("插屏展示异常：Exception:${e.message ?: ""}")
                } catch (e: Throwable) {
                    mShowFail?.invoke("插屏展示异常：Throwable:${e.message ?: ""}")
                }
            } else {
                mShowFail?.invoke("插屏展示异常：广告view为空")
                return
            }
        } else if (position == PostionEnum.TYPE_banner.code) {
            // Banner keeps full width but wraps its height, unlike splash, which fills the
            // container in both directions.
            if (view == null) {
                mShowFail?.invoke("Banner展示异常：广告view为空")
                return
            }
            try {
                group?.removeAllViews()
                group?.addView(view, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT))
            } catch (e: Exception) {
                mShowFail?.invoke("Banner展示异常：Exception:${e.message ?: ""}")
            } catch (e: Throwable) {
                mShowFail?.invoke("Banner展示异常：Throwable:${e.message ?: ""}")
            }
        }
    }
}
