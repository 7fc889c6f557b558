// Stand-in for the GDT native ad loader: fills a request with plain image ads made from the request.
package com.qq.e.ads.nativ;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class NativeUnifiedAD {
    private final String posId;
    private final NativeADUnifiedListener listener;

    public NativeUnifiedAD(Context context, String posId, NativeADUnifiedListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * The ads are made here and delivered at once, while GDT loads them over the network and
     * answers later.
     */
    public void loadData(int count) {
        if (posId == null || posId.isEmpty()) {
            listener.onNoAD("no ad for an empty position id");
            return;
        }
        List<NativeUnifiedADData> ads = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            ads.add(new NativeUnifiedADData(1, "GDT " + posId, "ad " + (i + 1) + " of " + posId, "", "查看详情", false));
        }
        listener.onADLoaded(ads);
    }
}
