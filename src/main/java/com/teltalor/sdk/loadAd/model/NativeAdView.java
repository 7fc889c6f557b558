/*
 * Immutable wrapper for one rendered ad View; DrawAd and FeedAd build it from the loader's result.
 */
package com.teltalor.sdk.loadAd.model;

import android.view.View;

/** 已渲染好的原生广告 view，由接入方挂到自己的布局里。 */
public class NativeAdView {
    private final View view;

    public NativeAdView(View view) {
        this.view = view;
    }

    public View getView() {
        return view;
    }
}
