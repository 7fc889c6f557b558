// Stand-in for the drama player's unlock listener: asked when a locked episode is to play.
package com.bytedance.sdk.djx.interfaces.listener;

import com.bytedance.sdk.djx.model.DJXDrama;

public interface IDJXDramaUnlockListener {
    void unlockFlowStart(DJXDrama drama, int episode, UnlockCallback callback);

    interface UnlockCallback {
        void onConfirm(boolean unlocked);
    }
}
