// Part of the SY ad SDK stand-in: a splash ad. Shown into a container it adds its view there, is shown
// once attached to a window, is clicked through its view, and its "跳过" button skips it.
package com.sy.adsdk.api.ad;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SYSplashAd extends SYAd {
    private AdInteractionListener listener;

    public SYSplashAd(String slotId, double ecpm) {
        super(slotId, ecpm);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullSplashView(ViewGroup container) {
        if (container == null || !isValid()) {
            listener.onSplashAdShowFail(this, new AdError(40003, container == null ? "no container" : "ad used"));
            return;
        }
        used = true;
        LinearLayout view = new LinearLayout(container.getContext());
        TextView ad = new TextView(container.getContext());
        ad.setText("SY splash " + slotId);
        ad.setOnClickListener(v -> listener.onSplashAdClick(this));
        TextView skip = new TextView(container.getContext());
        skip.setText("跳过");
        skip.setOnClickListener(v -> {
            container.removeView(view);
            listener.onSplashAdSkip(this);
        });
        view.addView(ad);
        view.addView(skip);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                view.removeOnAttachStateChangeListener(this);
                listener.onSplashAdShow(SYSplashAd.this);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
        container.addView(view);
    }

    public interface AdInteractionListener {
        void onSplashAdClick(SYSplashAd ad);

        void onSplashAdShow(SYSplashAd ad);

        void onSplashAdSkip(SYSplashAd ad);

        void onSplashAdClose(SYSplashAd ad);

        void onSplashAdShowFail(SYSplashAd ad, AdError error);
    }
}
