/*
 * An ATBiddingNotice implementation that declares its price currency and mints a token for each
 * bid.
 */
package com.sy.adsdk.adapter.topon;

import com.anythink.core.api.ATAdConst;
import com.anythink.core.api.ATBiddingNotice;
import com.sy.adsdk.api.ad.SYAd;

import java.util.UUID;

/** 客户端竞价通知：SY 广告的出价以人民币分计。 */
public class FGATBiddingNotice implements ATBiddingNotice {
    public FGATBiddingNotice(SYAd ad) {
    }

    /** 本次出价的唯一标识 */
    public static String createToken() {
        // Each call returns a fresh random UUID in its standard 36-character text form.
        return UUID.randomUUID().toString();
    }

    @Override
    public ATAdConst.CURRENCY getNoticePriceCurrency() {
        return ATAdConst.CURRENCY.RMB_CENT;
    }
}
