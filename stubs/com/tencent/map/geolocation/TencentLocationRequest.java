// Stand-in for the Tencent location SDK's request: the stand-in uses its interval and whether GPS is
// allowed; it keeps the rest.
package com.tencent.map.geolocation;

import android.os.Bundle;

public class TencentLocationRequest {
    private long interval = 5000;
    private int requestLevel;
    private boolean allowGPS = true;
    private final Bundle extras = new Bundle();

    public static TencentLocationRequest create() {
        return new TencentLocationRequest();
    }

    public long getInterval() {
        return interval;
    }

    public TencentLocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public int getRequestLevel() {
        return requestLevel;
    }

    public TencentLocationRequest setRequestLevel(int requestLevel) {
        this.requestLevel = requestLevel;
        return this;
    }

    public boolean isAllowGPS() {
        return allowGPS;
    }

    public TencentLocationRequest setAllowGPS(boolean allowGPS) {
        this.allowGPS = allowGPS;
        return this;
    }

    /**
     * This setter and the others below, up to setPhoneNumber, ignore their argument and keep
     * nothing in this stub, unlike the SDK's request, which records each setting.
     */
    public TencentLocationRequest setAllowDirection(boolean allow) {
        return this;
    }

    public TencentLocationRequest setLocMode(int mode) {
        return this;
    }

    public TencentLocationRequest setGnssSource(int source) {
        return this;
    }

    public TencentLocationRequest setAllowBLE(boolean allow) {
        return this;
    }

    public TencentLocationRequest setAllowCache(boolean allow) {
        return this;
    }

    public TencentLocationRequest setGpsFirst(boolean gpsFirst) {
        return this;
    }

    public TencentLocationRequest setGpsFirstTimeOut(int timeout) {
        return this;
    }

    public TencentLocationRequest setLocFirstTimeOut(long timeout) {
        return this;
    }

    public TencentLocationRequest setFirstLocationNeedAddress(boolean need) {
        return this;
    }

    public TencentLocationRequest setIndoorLocationMode(boolean indoor) {
        return this;
    }

    public TencentLocationRequest setQQ(String qq) {
        return this;
    }

    public TencentLocationRequest setSmallAppKey(String key) {
        return this;
    }

    public TencentLocationRequest setPhoneNumber(String phoneNumber) {
        return this;
    }

    public Bundle getExtras() {
        return extras;
    }
}
