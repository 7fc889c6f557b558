// Stand-in for the Tencent location SDK's log listener.
package com.tencent.map.geolocation;

public interface TencentLocationLogListener {
    void onLog(int level, String log);
}
