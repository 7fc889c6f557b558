// Stand-in for the GDT native ad's event listener.
package com.qq.e.ads.nativ;

public interface NativeADEventListener {
    void onADExposed();

    void onADClicked();

    void onADStatusChanged();
}
