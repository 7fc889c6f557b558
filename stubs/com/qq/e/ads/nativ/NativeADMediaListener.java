// Stand-in for the GDT native ad's video listener.
package com.qq.e.ads.nativ;

public interface NativeADMediaListener {
    void onVideoStart();
}
