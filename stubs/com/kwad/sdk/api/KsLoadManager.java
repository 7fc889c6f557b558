// Stand-in for the Kuaishou ad loader: fills a request with plain image ads made from the request, and
// gives the content page of a position.
package com.kwad.sdk.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class KsLoadManager {
    public void loadNativeAd(String posId, int adNum, NativeAdListener listener) {
        if (posId == null || posId.isEmpty()) {
            listener.onError(40003, "no ad for an empty position id");
            return;
        }
        List<KsNativeAd> ads = new ArrayList<>();
        for (int i = 0; i < adNum; i++) {
            ads.add(new KsNativeAd(2, 2, "", "快手 " + posId, "查看详情", "ad " + (i + 1) + " of " + posId, "",
                    Collections.singletonList(new KsImage("")), 0));
        }
        listener.onNativeAdLoad(ads);
    }

    /** The content page of a position; null for an empty position id. */
    public KsContentPage loadContentPage(String posId) {
        // The ads are built here and handed back at once, while the Kuaishou SDK loads them over
        // the network and calls back later.
        return posId == null || posId.isEmpty() ? null : new KsContentPage(posId);
    }

    public interface NativeAdListener {
        void onNativeAdLoad(List<KsNativeAd> ads);

        void onError(int code, String message);
    }
}
