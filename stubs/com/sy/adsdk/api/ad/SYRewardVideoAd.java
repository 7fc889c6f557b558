// Part of the SY ad SDK stand-in: a reward video ad. Shown, it plays at once in a full-screen dialog
// (show, video complete, reward), a tap on it is a click and closing the dialog closes the ad; it
// can't play on a finishing activity.
package com.sy.adsdk.api.ad;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

public class SYRewardVideoAd extends SYAd {
    private AdInteractionListener listener;

    public SYRewardVideoAd(String slotId, double ecpm) {
        super(slotId, ecpm);
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        if (activity == null || activity.isFinishing() || !isValid()) {
            listener.onVideoError(this, new AdError(40004, isValid() ? "no activity to play on" : "ad used"));
            return;
        }
        used = true;
        TextView video = new TextView(activity);
        video.setText("SY reward video " + slotId);
        video.setOnClickListener(v -> listener.onRewardAdClick(this));
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> listener.onRewardAdClose(this));
        dialog.show();
        listener.onRewardAdShow(this);
        listener.onVideoComplete();
        listener.onRewardArrived(this);
    }

    public interface AdInteractionListener {
        void onRewardAdShow(SYRewardVideoAd ad);

        void onRewardAdClick(SYRewardVideoAd ad);

        void onVideoComplete();

        void onRewardArrived(SYRewardVideoAd ad);

        void onVideoError(SYRewardVideoAd ad, AdError error);

        void onRewardAdClose(SYRewardVideoAd ad);
    }
}
