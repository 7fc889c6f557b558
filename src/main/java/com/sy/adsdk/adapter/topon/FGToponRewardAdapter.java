/*
 * Adapts reward-video ads from SYAdSdk to the AnyThink custom reward-video adapter contract. A
 * load records a start time and a per-instance request count, registers the request through
 * SYUnstableOuterApi, validates the request info, initializes the SDK through FGToponInitHelper,
 * and only then asks SYAdSdk for an ad. A loaded ad is kept in mRewardAd, which isAdReady, show
 * and destory all read, and its playback events are forwarded to the inherited impression
 * listener. The c2sBidding flag is set by startBiddingRequest before it delegates to the normal
 * load, and it decides whether success is reported as a cached load or as a client-side bid
 * result.
 */
package com.sy.adsdk.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.rewardvideo.unitgroup.api.CustomRewardVideoAdapter;
import com.sy.adsdk.SYAdSdk;
import com.sy.adsdk.SYUnstableOuterApi;
import com.sy.adsdk.api.SYAdLoadParams;
import com.sy.adsdk.api.ad.AdError;
import com.sy.adsdk.api.ad.SYRewardVideoAd;
import com.sy.adsdk.api.listener.SYRewardVideoAdLoaderListener;

import java.util.HashMap;
import java.util.Map;

public class FGToponRewardAdapter extends CustomRewardVideoAdapter {
    /**
     * Holds the last successfully loaded ad. It stays null until a load succeeds and is set back
     * to null in destory.
     */
    private SYRewardVideoAd mRewardAd;
    /**
     * Rebuilt from the server and local extras on every load. loadRewardAd and
     * getNetworkPlacementId both read its ad code id.
     */
    private FGToponRequestInfo requestInfo;
    /**
     * Switches the success path from the load listener to the bidding listener. The shown code
     * only ever sets it to true.
     */
    private boolean c2sBidding = false;
    private Map<String, Object> mExtraMap;

    /**
     * Monotonic start time of the latest load, later passed to onReceiveAd as the first of three
     * timestamps.
     */
    private long mRequestTime = 0;
    /**
     * Counts load calls on this adapter instance, so the first load reports reqcount 1, the second
     * reports 2, and so on.
     */
    private int mCount = 0;

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        // Everything is wrapped so that no exception from this adapter reaches the mediation
        // caller; at this level errors are only logged.
        try {
            mRequestTime = SystemClock.elapsedRealtime();
            if (FGToponLogs.isDebug()) {
                FGToponLogs.d("FGAdSDK topon call loadRewardAd c2sbidding=" + c2sBidding);
            }
            //  convert param
            requestInfo = FGToponRequestInfo.from(serverExtra, localExtra);
            // 缓存请求id
            String requestId = "";
            // The request is registered and counted before any validation, so a request later
            // rejected for a missing context or app info still uses up a count and a request id.
            // If this step fails, requestId stays an empty string and the load goes on.
            try {
                mCount++;
                Map<String, Object> ext = new HashMap<>();
                ext.put("reqcount", mCount);
                requestId = SYUnstableOuterApi.onMediaRequest(FGToponInitHelper.AGG_SDK_NAME, requestInfo.adCodeId, ext);
            } catch (Throwable t) {

            }
            // Copied into a final local because the anonymous init callback below can only capture
            // effectively final variables, and requestId is reassigned above.
            String finalRequestId = requestId;
            //  verify info
            if (context == null) {
                // Each validation failure reports its code and message pair from FGToponConstant
                // through the inherited notifyATLoadFail and stops before the SDK is initialized.
                notifyATLoadFail(FGToponConstant.Error_Req_Context_Empty.first, FGToponConstant.Error_Req_Context_Empty.second);
                return;
            }
            if (!requestInfo.isAppInfoValid()) {
                notifyATLoadFail(FGToponConstant.Error_Req_AppInfo_Empty.first, FGToponConstant.Error_Req_AppInfo_Empty.second);
                return;
            }
            if (!requestInfo.isAdCodeValid()) {
                notifyATLoadFail(FGToponConstant.Error_Req_AdCodeId_Empty.first, FGToponConstant.Error_Req_AdCodeId_Empty.second);
                return;
            }

            //  init sdk
            final Context application = context.getApplicationContext();
            // This adapter requests an ad only from the init success callback, so it never asks
            // for one before initialization reports success. An init failure is reported with
            // Error_INIT_FAIL and the message from the init helper.
            FGToponInitHelper.getInstance().initSDK(application, serverExtra, new MediationInitCallback() {
                @Override
                public void onSuccess() {
                    try {
                        // Taken when initialization finishes, so the gap from mRequestTime covers
                        // the init step.
                        long initTime = SystemClock.elapsedRealtime();
                        loadRewardAd(application, serverExtra, localExtra, mCount, finalRequestId, initTime);
                    } catch (Throwable e) {
                        FGToponLogs.e(e);
                    }
                }

                @Override
                public void onFail(String errorMsg) {
                    notifyATLoadFail(FGToponConstant.Error_INIT_FAIL, errorMsg);
                }
            });
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }

    /**
     * Sends the actual ad request to SYAdSdk for the validated ad code id, with the media request
     * id attached under SYUnstableOuterApi.MEDIA_REQUEST_ID. The count and initTime arguments are
     * used only by the reporting step after a successful load.
     */
    private void loadRewardAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, final int count, String requestId, final long initTime) {
        try {
            // Guards against a requestInfo that was never set. It is normally set in
            // loadCustomNetworkAd before initialization starts.
            if (null == this.requestInfo) {
                notifyATLoadFail(FGToponConstant.Error_Resp_Unknow_Empty.first, FGToponConstant.Error_Resp_Unknow_Empty.second);
                return;
            }
            final String codeId = this.requestInfo.adCodeId;
            if (FGToponLogs.isDebug()) {
                FGToponLogs.d("FGAdSDK start loadRewardAd codeId=" + codeId);
            }
            SYAdLoadParams params = new SYAdLoadParams.Builder()
                    .setSlotId(codeId)
                    .putExt(SYUnstableOuterApi.MEDIA_REQUEST_ID, requestId)
                    .build();
            SYAdSdk.getAdManger().loadRewardAd(params, new SYRewardVideoAdLoaderListener() {
                @Override
                public void onRewardLoadSuccess(final SYRewardVideoAd rewardAd) {
                    // Captured first so the reported load time reflects when the callback arrived,
                    // before listener setup and bidding work.
                    long loadTime = SystemClock.elapsedRealtime();
                    try {
                        if (FGToponLogs.isDebug()) {
                            FGToponLogs.d("FGAdSDK loadRewardAd onSplashLoadSuccess spaceId:" + codeId);
                        }
                        // A success callback with no ad object is treated as a load failure.
                        if (null == rewardAd) {
                            notifyATLoadFail(FGToponConstant.Error_Resp_Ad_Empty.first,
                                    FGToponConstant.Error_Resp_Ad_Empty.second);
                            return;
                        }
                        mRewardAd = rewardAd;
                        //  set callback
                        rewardAd.setAdInteractionListener(new SYRewardVideoAd.AdInteractionListener() {
                            @Override
                            public void onVideoComplete() {
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayEnd();
                                }
                            }

                            @Override
                            public void onRewardArrived(SYRewardVideoAd rewardAd) {
                                FGToponLogs.d("FGAdSDk loadReward onRewardArrived spaceId:" + codeId);
                                if (mImpressionListener != null) {
                                    mImpressionListener.onReward();
                                }
                            }

                            @Override
                            public void onVideoError(SYRewardVideoAd ad, AdError error) {
                                // When error is null the defaults stay: code "0" and an empty
                                // message. Otherwise string concatenation turns the code into
                                // text.
                                String code = "0";
                                String msg = "";
                                if (error != null) {
                                    code = error.getCode() + "";
                                    msg = error.getMessage();
                                }
                                FGToponLogs.d("FGAdSDk loadReward onVideoError spaceId:" + codeId);
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdPlayFailed(code, msg);
                                }
                            }

                            @Override
                            public void onRewardAdClose(SYRewardVideoAd rewardAd) {
                                FGToponLogs.d("FGAdSDk loadReward onRewardAdClose spaceId:" + codeId);
                                if (mImpressionListener != null) {
                                    mImpressionListener.onRewardedVideoAdClosed();
                                }
                            }

                            @Override
                            public void onRewardAdClick(SYRewardVideoAd rewardAd) {
                                try {
                                    FGToponLogs.d("FGAdSDk loadReward onRewardAdClick spaceId:" + codeId);
                                    if (mImpressionListener != null) {
                                        mImpressionListener.onRewardedVideoAdPlayClicked();
                                    }
                                    if (rewardAd != null) {
                                        // cbempty records whether the impression listener was
                                        // missing, so the click is still reported to
                                        // SYUnstableOuterApi when the mediation layer was not
                                        // notified.
                                        Map<String, Object> ext = new HashMap<>();
                                        ext.put("cbempty", mImpressionListener == null);
                                        SYUnstableOuterApi.onReceiveAdClick(rewardAd, ext);
                                    }
                                } catch (Throwable t) {
                                    FGToponLogs.e(t);
                                }
                            }

                            @Override
                            public void onRewardAdShow(SYRewardVideoAd rewardAd) {
                                try {
                                    FGToponLogs.d("FGAdSDk loadReward onRewardAdShow spaceId:" + codeId);
                                    if (mImpressionListener != null) {
                                        mImpressionListener.onRewardedVideoAdPlayStart();
                                    }
                                    if (rewardAd != null) {
                                        // Same pattern as the click: the listener is notified if
                                        // present, then the show is reported with the cbempty
                                        // flag.
                                        Map<String, Object> ext = new HashMap<>();
                                        ext.put("cbempty", mImpressionListener == null);
                                        SYUnstableOuterApi.onReceiveAdShow(rewardAd, ext);
                                    }
                                } catch (Throwable t) {
                                    FGToponLogs.e(t);
                                }
                            }
                        });

                        //  call back
                        if (!c2sBidding) {
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        } else {
                            if (mBiddingListener != null) {
                                double price = rewardAd.getEcpm();
                                FGATBiddingNotice adNotice = new FGATBiddingNotice(rewardAd);
                                ATBiddingResult result = ATBiddingResult.success(price, FGATBiddingNotice.createToken(), adNotice, adNotice.getNoticePriceCurrency());
                                mBiddingListener.onC2SBiddingResultWithCache(result, null);
                            } else {
                                // In bidding mode without a bidding listener there is nowhere to
                                // send a price, so the load is failed instead.
                                notifyATLoadFail(FGToponConstant.Error_Resp_BidCallback_Empty.first,
                                        FGToponConstant.Error_Resp_BidCallback_Empty.second);
                            }
                        }
                    } catch (Throwable e) {
                        // Any exception while wiring callbacks or reporting the result fails the
                        // load with Error_Ad_Exception and returns, so the reporting block below
                        // is skipped.
                        notifyATLoadFail(FGToponConstant.Error_Ad_Exception, "");
                        return;
                    }
                    try {
                        // cbempty reflects whichever listener the chosen path needed. Take
                        // mRequestTime 1000, initTime 1300 and loadTime 2100, all elapsedRealtime
                        // milliseconds: init took 300 ms and the ad request 800 ms. Errors here
                        // are swallowed, so they cannot change the result already delivered.
                        Map<String, Object> ext = new HashMap<>();
                        if (!c2sBidding) {
                            ext.put("cbempty", mLoadListener == null);
                        } else {
                            ext.put("cbempty", mBiddingListener == null);
                        }
                        ext.put("reqcount", count);
                        SYUnstableOuterApi.onReceiveAd(rewardAd, mRequestTime, initTime, loadTime, ext);
                    } catch (Throwable t) {

                    }
                }

                @Override
                public void onRewardLoadFail(AdError error) {
                    // Uses the same null defaults as playback errors, and passes the SDK's code
                    // and message to notifyATLoadFail unchanged.
                    String code = "0";
                    String msg = "";
                    if (error != null) {
                        code = error.getCode() + "";
                        msg = error.getMessage();
                    }
                    FGToponLogs.d("FGAdSDK loadRewardAd onSplashLoadFail code:" + code + " message:" + msg + " spaceId:" + codeId);
                    notifyATLoadFail(code, msg);
                }


            });
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }

    @Override
    public boolean isAdReady() {
        boolean adReady = false;
        try {
            // Returns false when no ad was loaded, when the SDK marks the ad invalid, or when the
            // check throws.
            adReady = mRewardAd != null && mRewardAd.isValid();
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
        return adReady;
    }

    @Override
    public void destory() {
        try {
            // The ad is destroyed first and then the reference is dropped, so isAdReady reports
            // false afterward.
            if (mRewardAd != null) {
                mRewardAd.destroy();
            }
            mRewardAd = null;
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns an empty string until the first load has built requestInfo.
        String codeId = "";
        if (requestInfo != null) {
            codeId = requestInfo.adCodeId;
        }
        return codeId;
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener listener) {
        // The flag must be set before delegating, because the success callback reads it to choose
        // the bidding path. The method returns true at once since the outcome arrives later
        // through the listeners.
        c2sBidding = true;
        this.loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
    }

    @Override
    public boolean setUserDataConsent(Context context, boolean personalizedAdConsent, boolean consentPurposeInformationConsent) {
        // The consent values are ignored and false is returned for every call.
        return false;
    }

    @Override
    public String getNetworkSDKVersion() {
        return FGToponInitHelper.getInstance().getNetworkVersion();
    }

    @Override
    public String getNetworkName() {
        return FGToponInitHelper.getInstance().getNetworkName();
    }

    @Override
    public Map<String, Object> getNetworkInfoMap() {
        return mExtraMap;
    }

    @Override
    public void show(Activity activity) {
        try {
            // The show attempt is reported before showing, even with a null ad or activity. The
            // two separate try blocks keep a reporting failure from blocking the show.
            Map<String, Object> ext = new HashMap<>();
            ext.put("containerempty", activity == null);
            SYUnstableOuterApi.onMediaLoad(mRewardAd, ext);
        } catch (Throwable ignore) {
            FGToponLogs.e(ignore);
        }
        try {
            if (mRewardAd != null) {
                // Nothing is shown when no ad is loaded. The activity is passed on as given, null
                // included.
                mRewardAd.show(activity);
            }
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }
}
