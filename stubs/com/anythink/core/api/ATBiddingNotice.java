// Stand-in for TopOn's bid notice: the currency of the bid's price.
package com.anythink.core.api;

public interface ATBiddingNotice {
    ATAdConst.CURRENCY getNoticePriceCurrency();
}
