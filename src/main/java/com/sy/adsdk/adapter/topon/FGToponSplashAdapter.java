/*
 * Bridges a splash ad from the SY ad SDK into TopOn (AnyThink) mediation as a custom splash
 * adapter. A load records its start time and reports the request through SYUnstableOuterApi. It
 * then checks the context and request info, initializes the SDK through FGToponInitHelper and asks
 * SYAdSdk's manager for a splash ad. On success the ad is kept in mSplashAd and its interaction
 * events are forwarded to TopOn's impression listener. The load result goes out as a cache load,
 * or as a client-side bidding result with the ad's eCPM once startBiddingRequest has set
 * c2sBidding; isAdReady, show and destory then act on the kept ad.
 */
package com.sy.adsdk.adapter.topon;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;
import android.view.ViewGroup;

import com.anythink.core.api.ATBiddingListener;
import com.anythink.core.api.ATBiddingResult;
import com.anythink.core.api.ErrorCode;
import com.anythink.core.api.MediationInitCallback;
import com.anythink.splashad.unitgroup.api.CustomSplashAdapter;
import com.sy.adsdk.SYAdSdk;
import com.sy.adsdk.SYUnstableOuterApi;
import com.sy.adsdk.api.SYAdLoadParams;
import com.sy.adsdk.api.ad.AdError;
import com.sy.adsdk.api.ad.SYSplashAd;
import com.sy.adsdk.api.listener.SYSplashAdLoaderListener;

import java.util.HashMap;
import java.util.Map;

public class FGToponSplashAdapter extends CustomSplashAdapter {
    /**
     * Chooses how a successful load is reported: false goes through mLoadListener, true through
     * mBiddingListener. Only startBiddingRequest sets it, and nothing here resets it.
     */
    private boolean c2sBidding = false;
    private FGToponRequestInfo requestInfo; //请求参数
    private SYSplashAd mSplashAd;           //广告对象
    Map<String, Object> mExtraMap;

    private long mRequestTime = 0;//广告请求开始的时间
    /**
     * Incremented before each request, so the first load reports 1 and the second reports 2. The
     * value is sent with both the request report and the receive report.
     */
    private int mCount = 0;//广告请求为第几次加载

    @Override
    public void loadCustomNetworkAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra) {
        try {
            // Taken first so the latency later reported to onReceiveAd covers validation and SDK
            // init as well as the ad load; elapsedRealtime is monotonic and unaffected by
            // wall-clock changes.
            mRequestTime = SystemClock.elapsedRealtime();
            if (FGToponLogs.isDebug()) {
                FGToponLogs.d("FGAdSDK topon call loadSplashAd c2sbidding=" + c2sBidding);
            }
            requestInfo = FGToponRequestInfo.from(serverExtra, localExtra);
            String requestId = "";
            // The request report has its own try so a failure there only leaves requestId empty
            // and loading continues. It runs before the context check, so rejected requests are
            // counted too, with ctxtempty telling whether the context was null.
            try {
                mCount = mCount + 1;
                Map<String, Object> ext = new HashMap<>();
                ext.put("reqcount", mCount);//广告第几次请求
                ext.put("ctxtempty", context == null);
                requestId = SYUnstableOuterApi.onMediaRequest(FGToponInitHelper.AGG_SDK_NAME, requestInfo.adCodeId, ext);
            } catch (Throwable e) {

            }
            // Checks run in order (context, app info, ad code id); the first that fails is
            // reported to TopOn and ends the load.
            if (context == null) {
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
            // Only the application context is handed to init and loading, so no reference to a
            // possibly short-lived caller context is passed on.
            Context application = context.getApplicationContext();
            // An effectively final copy is needed because requestId is reassigned above and the
            // anonymous callback captures it.
            String finalRequestId = requestId;
            FGToponInitHelper.getInstance().initSDK(application, serverExtra, new MediationInitCallback() {
                @Override
                public void onSuccess() {
                    try {
                        // Marks when init finished, splitting the reported latency into init and
                        // ad-load parts; mCount is read here, when init completes, not when the
                        // request started.
                        long initOptEnd = SystemClock.elapsedRealtime();//广告sdk初始化完成的时间
                        loadSplashAd(application, serverExtra, localExtra, mCount, finalRequestId, initOptEnd);
                    } catch (Throwable e) {
                        FGToponLogs.e(e);
                    }
                }

                @Override
                public void onFail(String s) {
                    // Init failure uses the Error_INIT_FAIL code with the message supplied by the
                    // init callback.
                    notifyATLoadFail(FGToponConstant.Error_INIT_FAIL, s);
                }
            });
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }


    private void loadSplashAd(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, int count, String requestId, long initOptEnd) {
        try {
            // Reads the shared field set by loadCustomNetworkAd and guards against it being null
            // when init completes.
            FGToponRequestInfo request = this.requestInfo;
            if (request == null) {
                notifyATLoadFail(FGToponConstant.Error_Resp_Unknow_Empty.first, FGToponConstant.Error_Resp_Unknow_Empty.second);
                return;
            }
            String codeId = request.adCodeId;
            if (FGToponLogs.isDebug()) {
                FGToponLogs.d("FGAdSDK start loadSplashAd codeId=" + codeId);
            }
            // Carries the id returned by onMediaRequest into the load under MEDIA_REQUEST_ID; it
            // is empty if that report failed.
            SYAdLoadParams loadParams = new SYAdLoadParams.Builder().setSlotId(codeId).putExt(SYUnstableOuterApi.MEDIA_REQUEST_ID, requestId).build();
            SYAdSdk.getAdManger().loadSplashAd(loadParams, new SYSplashAdLoaderListener() {

                @Override
                public void onSplashLoadSuccess(SYSplashAd ad) {
                    // Captured before any other work so the loaded time is not skewed by listener
                    // setup or reporting.
                    long adLoadedTime = SystemClock.elapsedRealtime();//广告加载完成的时间
                    try {
                        if (FGToponLogs.isDebug()) {
                            FGToponLogs.d("FGAdSDK loadSplashAd onSplashLoadSuccess spaceId:" + codeId);
                        }
                        if (ad == null) {
                            notifyATLoadFail(FGToponConstant.Error_Resp_Ad_Empty.first, FGToponConstant.Error_Resp_Ad_Empty.second);
                            return;
                        }
                        // Stored before TopOn is told of the load, so isAdReady and show already
                        // see the ad when TopOn reacts to the callback.
                        mSplashAd = ad;
                        // Skip and close both map to onSplashAdDismiss; a failed show reports the
                        // failure and then a dismiss.
                        ad.setAdInteractionListener(new SYSplashAd.AdInteractionListener() {
                            @Override
                            public void onSplashAdClick(SYSplashAd splashAd) {
                                try {
                                    FGToponLogs.d("FGAdSDk loadSplashAd onSplashAdClick spaceId:" + codeId);
                                    if (mImpressionListener != null) {
                                        mImpressionListener.onSplashAdClicked();
                                    }
                                    if (splashAd != null) {
                                        HashMap<String, Object> ext = new HashMap<>();
                                        // cbempty records whether TopOn's impression listener was
                                        // missing when the click arrived.
                                        ext.put("cbempty", mImpressionListener == null);
                                        SYUnstableOuterApi.onReceiveAdClick(splashAd, ext);
                                    }
                                } catch (Throwable e) {
                                    FGToponLogs.e(e);
                                }
                            }

                            @Override
                            public void onSplashAdShow(SYSplashAd ad) {
                                try {
                                    FGToponLogs.d("FGAdSDk loadSplashAd onSplashAdShow spaceId:" + codeId);
                                    if (mImpressionListener != null) {
                                        mImpressionListener.onSplashAdShow();
                                    }
                                    if (ad != null) {
                                        HashMap<String, Object> ext = new HashMap<>();
                                        ext.put("cbempty", mImpressionListener == null);
                                        SYUnstableOuterApi.onReceiveAdShow(ad, ext);
                                    }
                                } catch (Throwable e) {
                                    FGToponLogs.e(e);
                                }
                            }

                            @Override
                            public void onSplashAdSkip(SYSplashAd ad) {
                                FGToponLogs.d("FGAdSDk loadSplashAd onSplashAdSkip spaceId:" + codeId);
                                if (mImpressionListener != null) {
                                    mImpressionListener.onSplashAdDismiss();
                                }
                            }

                            @Override
                            public void onSplashAdClose(SYSplashAd ad) {
                                FGToponLogs.d("FGAdSDk loadSplashAd onSplashAdClose spaceId:" + codeId);
                                if (mImpressionListener != null) {
                                    mImpressionListener.onSplashAdDismiss();
                                }
                            }

                            @Override
                            public void onSplashAdShowFail(SYSplashAd ad, AdError error) {
                                // Defaults of 0 and an empty message stand in when the SDK passes
                                // no error object.
                                int errorCode = 0;
                                String errorMessage = "";
                                if (error != null) {
                                    errorCode = error.getCode();
                                    errorMessage = error.getMessage();
                                }
                                FGToponLogs.d("FGAdSDk loadSplashAd onSplashAdShowFail code:" + errorCode + " message:" + errorMessage + "spaceId:" + codeId);
                                if (mImpressionListener != null) {
                                    // The SY code is passed as text under the fixed "4006" code,
                                    // e.g. SY code 2001 becomes "2001". The dismiss that follows
                                    // lets TopOn close the splash after a failed show.
                                    mImpressionListener.onSplashAdShowFail(ErrorCode.getErrorCode("4006", "" + errorCode, errorMessage));
                                    mImpressionListener.onSplashAdDismiss();
                                }
                            }
                        });

                        // Plain waterfall mode: a filled ad is reported as cached and ready.
                        if (!c2sBidding) {
                            if (mLoadListener != null) {
                                mLoadListener.onAdCacheLoaded();
                            }
                        } else {
                            if (mBiddingListener != null) {
                                // The bid price is the ad's own eCPM, paired with a fresh token
                                // and a notice object that supplies the currency; no separate base
                                // ad is given.
                                double ecpm = ad.getEcpm();
                                FGATBiddingNotice notice = new FGATBiddingNotice(ad);
                                ATBiddingResult result = ATBiddingResult.success(ecpm, FGATBiddingNotice.createToken(), notice, notice.getNoticePriceCurrency());
                                mBiddingListener.onC2SBiddingResultWithCache(result, null);
                            } else {
                                // Bidding mode with no bidding listener cannot report a bid, so
                                // the load is failed instead.
                                notifyATLoadFail(FGToponConstant.Error_Resp_BidCallback_Empty.first, FGToponConstant.Error_Resp_BidCallback_Empty.second);
                            }
                        }
                    } catch (Throwable e) {
                        FGToponLogs.e(e);
                        // Any exception while wiring up or reporting the ad becomes a load failure
                        // with an empty message, and the return skips the receive report below.
                        notifyATLoadFail(FGToponConstant.Error_Ad_Exception, "");
                        return;
                    }

                    // Receive reporting runs only after TopOn has been notified; its errors are
                    // swallowed, so it cannot change the ad flow. cbempty checks the listener of
                    // the mode in use.
                    try {
                        Map<String, Object> ext = new HashMap<>();
                        if (!c2sBidding) {
                            ext.put("cbempty", mLoadListener == null);
                        } else {
                            ext.put("cbempty", mBiddingListener == null);
                        }
                        ext.put("reqcount", count);//广告第几次请求
                        SYUnstableOuterApi.onReceiveAd(ad, mRequestTime, initOptEnd, adLoadedTime, ext);
                    } catch (Throwable e) {

                    }
                }

                @Override
                public void onSplashLoadFail(AdError error) {
                    int errorCode = 0;
                    String errorMessage = "";
                    if (error != null) {
                        errorCode = error.getCode();
                        errorMessage = error.getMessage();
                    }
                    FGToponLogs.d("FGAdSDK loadSplashAd onSplashLoadFail code:" + errorCode + " message:" + errorMessage + " spaceId:" + codeId);
                    // The numeric code is turned into a string, e.g. a null error gives "0" with
                    // an empty message.
                    notifyATLoadFail("" + errorCode, errorMessage);
                }
            });
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }

    @Override
    public boolean isAdReady() {
        try {
            // Ready only when an ad is kept and the SDK says it is still valid; an exception
            // counts as not ready.
            return mSplashAd != null && mSplashAd.isValid();
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
        return false;
    }

    @Override
    public void show(Activity activity, ViewGroup container) {
        try {
            Map<String, Object> ext = new HashMap<>();
            ext.put("containerempty", container == null);
            // The show attempt is reported even when mSplashAd is null, with containerempty
            // telling whether TopOn gave a null container.
            SYUnstableOuterApi.onMediaLoad(mSplashAd, ext);
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
        try {
            // The view is shown on the UI thread. mSplashAd is checked inside the runnable because
            // destory may set it to null between posting and running.
            FGToponUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    if (mSplashAd != null) {
                        mSplashAd.showFullSplashView(container);
                    }
                }
            });
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }

    @Override
    public void destory() {
        try {
            if (mSplashAd != null) {
                mSplashAd.destroy();
            }
            // Cleared after destroy so isAdReady returns false and a later show does nothing.
            mSplashAd = null;
        } catch (Throwable e) {
            FGToponLogs.e(e);
        }
    }

    @Override
    public String getNetworkPlacementId() {
        // Returns the ad code id from the last load, or an empty string before any load.
        if (requestInfo != null) {
            return requestInfo.adCodeId;
        }
        return "";
    }

    @Override
    public boolean startBiddingRequest(Context context, Map<String, Object> serverExtra, Map<String, Object> localExtra, ATBiddingListener listener) {
        // Set before loading so the success path reports a bid instead of a cache load; the method
        // returns true whatever the load outcome.
        c2sBidding = true;
        loadCustomNetworkAd(context, serverExtra, localExtra);
        return true;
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
    public boolean setUserDataConsent(Context context, boolean personalizedAdConsent, boolean consentPurposeInformationConsent) {
        // Consent is not stored or forwarded; false is always returned.
        return false;
    }
}
