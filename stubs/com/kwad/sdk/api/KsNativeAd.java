// Stand-in for a native ad of the Kuaishou ad network: a plain ad that holds what its maker gave it.
// It is shown once its view group is attached to a window, its video starts when its video view is
// attached, and a click on a registered view is reported; a click on an app ad downloads and
// installs the app, reporting each step to the download listener.
package com.kwad.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.List;
import java.util.Map;

public class KsNativeAd {
    private final int materialType;
    private final int interactionType;
    private final String appName;
    private final String productName;
    private final String actionDescription;
    private final String adDescription;
    private final String appIconUrl;
    private final List<KsImage> imageList;
    private final int ecpm;
    private VideoPlayListener videoPlayListener;
    private KsAppDownloadListener downloadListener;
    private View videoView;
    private boolean shown;

    public KsNativeAd(int materialType, int interactionType, String appName, String productName,
                      String actionDescription, String adDescription, String appIconUrl,
                      List<KsImage> imageList, int ecpm) {
        this.materialType = materialType;
        this.interactionType = interactionType;
        this.appName = appName;
        this.productName = productName;
        this.actionDescription = actionDescription;
        this.adDescription = adDescription;
        this.appIconUrl = appIconUrl;
        this.imageList = imageList;
        this.ecpm = ecpm;
    }

    public int getMaterialType() {
        return materialType;
    }

    public int getInteractionType() {
        return interactionType;
    }

    public String getAppName() {
        return appName;
    }

    public String getProductName() {
        return productName;
    }

    public String getActionDescription() {
        return actionDescription;
    }

    public String getAdDescription() {
        return adDescription;
    }

    public String getAppIconUrl() {
        return appIconUrl;
    }

    public List<KsImage> getImageList() {
        return imageList;
    }

    /** A video ad's cover is its first image. */
    public KsImage getVideoCoverImage() {
        return imageList == null || imageList.isEmpty() ? null : imageList.get(0);
    }

    public int getEcpm() {
        return ecpm;
    }

    public boolean enableRotate() {
        return false;
    }

    public View getRotateView(Context context) {
        return new View(context);
    }

    public void setVideoPlayListener(VideoPlayListener videoPlayListener) {
        this.videoPlayListener = videoPlayListener;
    }

    /** The ad's player: one view, which starts the video when it is attached to a window. */
    public View getVideoView(Context context, KsAdVideoPlayConfig config) {
        if (videoView == null) {
            videoView = new FrameLayout(context);
            videoView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View view) {
                    if (videoPlayListener != null) videoPlayListener.onVideoPlayStart();
                }

                @Override
                public void onViewDetachedFromWindow(View view) {
                }
            });
        }
        return videoView;
    }

    public void registerViewForInteraction(Activity activity, ViewGroup group, Map<View, Integer> clickViews,
                                           AdInteractionListener listener) {
        group.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                if (shown) return;
                shown = true;
                listener.onAdShow(KsNativeAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
            }
        });
        for (View view : clickViews.keySet()) {
            if (view != null) view.setOnClickListener(v -> {
                listener.onAdClicked(v, KsNativeAd.this);
                if (interactionType == 1) download();
            });
        }
    }

    /** The app is not downloaded yet: the listener hears idle at once. */
    public void setDownloadListener(KsAppDownloadListener downloadListener) {
        this.downloadListener = downloadListener;
        downloadListener.onIdle();
    }

    /**
     * Every step is reported at once and progress jumps straight to 100, while a real download
     * reports its progress over time.
     */
    private void download() {
        if (downloadListener == null) return;
        downloadListener.onDownloadStarted();
        downloadListener.onProgressUpdate(100);
        downloadListener.onDownloadFinished();
        downloadListener.onInstalled();
    }

    public interface VideoPlayListener {
        void onVideoPlayStart();
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, KsNativeAd ad);

        void onAdShow(KsNativeAd ad);
    }
}
