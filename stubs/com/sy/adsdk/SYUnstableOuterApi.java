// Stand-in for the SY ad SDK's telemetry: each report is logged, and a media request gets an id.
package com.sy.adsdk;

import android.util.Log;

import java.util.Map;
import java.util.UUID;

public final class SYUnstableOuterApi {
    public static final String MEDIA_REQUEST_ID = "media_request_id";
    private static final String TAG = "SYTelemetry";

    private SYUnstableOuterApi() {
    }

    public static String onMediaRequest(String aggregator, String codeId, Map<String, Object> ext) {
        String id = UUID.randomUUID().toString();
        Log.d(TAG, "request " + id + " " + aggregator + " " + codeId + " " + ext);
        return id;
    }

    public static void onReceiveAd(Object ad, long requestTime, long initEnd, long loadedTime, Map<String, Object> ext) {
        Log.d(TAG, "receive " + ad + " " + (loadedTime - requestTime) + "ms " + ext);
    }

    public static void onMediaLoad(Object ad, Map<String, Object> ext) {
        Log.d(TAG, "show " + ad + " " + ext);
    }

    public static void onReceiveAdShow(Object ad, Map<String, Object> ext) {
        Log.d(TAG, "impression " + ad + " " + ext);
    }

    public static void onReceiveAdClick(Object ad, Map<String, Object> ext) {
        Log.d(TAG, "click " + ad + " " + ext);
    }
}
