// Stand-in for the Tencent location SDK's utilities: GPS is supported where the device has a GPS provider.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.LocationManager;

public final class TencentLocationUtils {
    private TencentLocationUtils() {
    }

    public static boolean isSupportGps(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return lm != null && lm.getAllProviders().contains(LocationManager.GPS_PROVIDER);
    }
}
