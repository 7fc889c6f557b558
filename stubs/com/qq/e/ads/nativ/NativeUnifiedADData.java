// Stand-in for a native ad of the GDT (Tencent) ad network: a plain ad that holds what its maker gave
// it. It is exposed once its container is attached to a window (its video starts then), and clicked
// through each view bound for clicks.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.List;

public class NativeUnifiedADData {
    private final int adPatternType;
    private final String title;
    private final String desc;
    private final String iconUrl;
    private final String buttonText;
    private final boolean appAd;
    private int appStatus;
    private int progress;
    private boolean videoMute;
    private boolean exposed;
    private NativeADEventListener listener;
    private NativeADMediaListener mediaListener;

    public NativeUnifiedADData(int adPatternType, String title, String desc, String iconUrl,
                               String buttonText, boolean appAd) {
        this.adPatternType = adPatternType;
        this.title = title;
        this.desc = desc;
        this.iconUrl = iconUrl;
        this.buttonText = buttonText;
        this.appAd = appAd;
    }

    public int getAdPatternType() {
        return adPatternType;
    }

    public String getTitle() {
        return title;
    }

    public String getDesc() {
        return desc;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isAppAd() {
        return appAd;
    }

    public int getAppStatus() {
        return appStatus;
    }

    public int getProgress() {
        return progress;
    }

    /** The download of the ad's app moved on, as the device reports it. */
    public void setAppStatus(int appStatus, int progress) {
        this.appStatus = appStatus;
        this.progress = progress;
        if (listener != null) listener.onADStatusChanged();
    }

    public boolean isVideoMute() {
        return videoMute;
    }

    public void setVideoMute(boolean videoMute) {
        this.videoMute = videoMute;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.listener = listener;
    }

    /**
     * The layout params are ignored in this stub, while GDT uses them to place its ad logo in the
     * container.
     */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams params,
                             List<View> clickViews, List<View> customClickViews) {
        container.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (exposed) return;
                exposed = true;
                if (listener != null) listener.onADExposed();
                if (mediaListener != null) mediaListener.onVideoStart();
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        bindClicks(clickViews);
    }

    /**
     * This stub only binds clicks: defaultImageRes is ignored and no image is loaded, while GDT
     * draws the ad's images into these views.
     */
    public void bindImageViews(List<View> imageViews, int defaultImageRes) {
        bindClicks(imageViews);
    }

    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener mediaListener) {
        this.videoMute = option.isAutoPlayMuted();
        this.mediaListener = mediaListener;
        bindClicks(Collections.singletonList(mediaView));
    }

    private void bindClicks(List<View> views) {
        for (View view : views) {
            if (view != null) view.setOnClickListener(v -> {
                if (listener != null) listener.onADClicked();
            });
        }
    }
}
