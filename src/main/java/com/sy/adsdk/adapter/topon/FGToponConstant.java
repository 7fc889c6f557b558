/*
 * Shared keys and error values for the ad adapter: the two keys that FGToponRequestInfo and
 * FGToponInitHelper read from serverExtra, and error pairs of a code and a message.
 */
package com.sy.adsdk.adapter.topon;

import android.util.Pair;

/**
 * serverExtra 的键，以及上报给 TopOn 的错误（错误码，错误信息）。
 */
public final class FGToponConstant {
    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_SLOT_ID = "slot_id";

    /**
     * Pair.first is the error code and Pair.second its message; these pairs cover codes -1001
     * through -1006.
     */
    public static final Pair<String, String> Error_Req_Context_Empty = new Pair<>("-1001", "context is empty");
    public static final Pair<String, String> Error_Req_AppInfo_Empty = new Pair<>("-1002", "app_id is empty");
    public static final Pair<String, String> Error_Req_AdCodeId_Empty = new Pair<>("-1003", "slot_id is empty");
    public static final Pair<String, String> Error_Resp_Unknow_Empty = new Pair<>("-1004", "request info is lost");
    public static final Pair<String, String> Error_Resp_Ad_Empty = new Pair<>("-1005", "no ad returned");
    public static final Pair<String, String> Error_Resp_BidCallback_Empty = new Pair<>("-1006", "no bidding listener");
    /**
     * These two are bare codes, so their message has to be supplied where they are used.
     */
    public static final String Error_INIT_FAIL = "-1007";
    public static final String Error_Ad_Exception = "-1008";

    private FGToponConstant() {
    }
}
