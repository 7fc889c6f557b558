// Stand-in for the base of TopOn's custom-network adapters. TopOn creates an adapter from its class
// name and drives it through the internal* calls, which hand the adapter TopOn's listeners first; a
// load failure goes to the bid listener during a bid, else to the load listener.
package com.anythink.core.api;

import android.content.Context;

import java.util.Map;

public abstract class ATBaseAdAdapter {
    protected ATCustomLoadListener mLoadListener;
    protected ATBiddingListener mBiddingListener;

    public abstract void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra,
                                             Map<String, Object> localExtra);

    public abstract boolean isAdReady();

    public abstract void destory();

    public abstract String getNetworkPlacementId();

    public abstract String getNetworkSDKVersion();

    public abstract String getNetworkName();

    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra,
                                       Map<String, Object> localExtra, ATBiddingListener listener) {
        return false;
    }

    public Map<String, Object> getNetworkInfoMap() {
        return null;
    }

    public boolean setUserDataConsent(Context context, boolean personalizedAdConsent, boolean purposeConsent) {
        return false;
    }

    protected void notifyATLoadFail(String code, String message) {
        if (mBiddingListener != null) mBiddingListener.onC2SBiddingResultWithCache(ATBiddingResult.fail(message), null);
        else if (mLoadListener != null) mLoadListener.onAdLoadError(code, message);
    }

    public final void internalLoad(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra,
                                   ATCustomLoadListener listener) {
        mLoadListener = listener;
        loadCustomNetworkAd(context, serverExtra, localExtra);
    }

    public final boolean internalStartBiddingRequest(Context context, Map<String, Object> serverExtra,
                                                     Map<String, Object> localExtra, ATBiddingListener listener) {
        mBiddingListener = listener;
        return startBiddingRequest(context, serverExtra, localExtra, listener);
    }
}
