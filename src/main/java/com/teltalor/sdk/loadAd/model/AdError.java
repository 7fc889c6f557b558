/*
 * Immutable error passed to the onLoadFail callbacks; its code is a String rather than a number.
 */
package com.teltalor.sdk.loadAd.model;

/** 广告错误：错误码与错误信息。 */
public class AdError {
    private final String errorCode;
    private final String errorMsg;

    public AdError(String errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
