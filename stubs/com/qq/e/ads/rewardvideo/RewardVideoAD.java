// Stand-in for the GDT reward video ad: loads for any non-empty position id; shown, it plays at once
// in a full-screen dialog (show, exposure, video complete, reward), a tap on it is a click, and
// closing the dialog closes the ad. It can't show on a finishing activity.
package com.qq.e.ads.rewardvideo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

public class RewardVideoAD {
    private final String posId;
    private final RewardVideoADListener listener;
    private boolean loaded;

    public RewardVideoAD(Context context, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Whether the ad loads is decided at once from the position id alone, while GDT fetches the ad
     * over the network and calls back later.
     */
    public void loadAD() {
        loaded = posId != null && !posId.isEmpty();
        if (loaded) listener.onADLoad();
        else listener.onError("no ad for an empty position id");
    }

    public void showAD(Activity activity) {
        if (!loaded || activity.isFinishing()) {
            listener.onError(loaded ? "the activity is finishing" : "the ad is not loaded");
            return;
        }
        loaded = false;
        TextView video = new TextView(activity);
        video.setText("GDT reward video " + posId);
        video.setOnClickListener(v -> listener.onADClick());
        Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        dialog.setContentView(video);
        dialog.setOnDismissListener(d -> listener.onADClose());
        dialog.show();
        listener.onADShow();
        listener.onADExpose();
        listener.onVideoComplete();
        listener.onReward();
    }
}
