// Stand-in for a Tencent location fix: the fix the device reported, in WGS84; the stand-in has no
// geocoder, so the address parts and POIs are empty.
package com.tencent.map.geolocation;

import android.location.Location;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

public class TencentLocation {
    private final Location fix;

    TencentLocation(Location fix) {
        this.fix = fix;
    }

    public double getLatitude() {
        return fix.getLatitude();
    }

    public double getLongitude() {
        return fix.getLongitude();
    }

    public double getAltitude() {
        return fix.getAltitude();
    }

    /**
     * The fix's bearing here, the same value as getBearing, unlike the Tencent SDK, where
     * direction comes from the device's sensors.
     */
    public double getDirection() {
        return fix.getBearing();
    }

    public float getAccuracy() {
        return fix.getAccuracy();
    }

    public float getBearing() {
        return fix.getBearing();
    }

    public float getSpeed() {
        return fix.getSpeed();
    }

    public long getTime() {
        return fix.getTime();
    }

    public long getElapsedRealtime() {
        return fix.getElapsedRealtimeNanos() / 1_000_000;
    }

    public String getProvider() {
        return fix.getProvider();
    }

    /**
     * Fixed at WGS84 in this stub, since the fix comes straight from Android; the Tencent SDK
     * gives GCJ-02 unless set otherwise.
     */
    public int getCoordinateType() {
        return TencentLocationManager.COORDINATE_TYPE_WGS84;
    }

    public List<TencentPoi> getPoiList() {
        return Collections.emptyList();
    }

    public String getIndoorBuildingId() {
        return null;
    }

    public String getIndoorBuildingFloor() {
        return null;
    }

    public int getGPSRssi() {
        return 0;
    }

    public Bundle getExtra() {
        return fix.getExtras() != null ? fix.getExtras() : new Bundle();
    }

    public String getName() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public String getNation() {
        return null;
    }

    public String getNationCode() {
        return null;
    }

    public String getProvince() {
        return null;
    }

    public String getCity() {
        return null;
    }

    public String getDistrict() {
        return null;
    }

    public String getTown() {
        return null;
    }

    public String getVillage() {
        return null;
    }

    public String getStreet() {
        return null;
    }

    public String getStreetNo() {
        return null;
    }

    public String getCityCode() {
        return null;
    }

    public String getCityPhoneCode() {
        return null;
    }

    public int getAreaStat() {
        return 0;
    }
}
