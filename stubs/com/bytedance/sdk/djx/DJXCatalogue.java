// Part of the drama service stand-in: its plain catalogue, 25 dramas over three categories.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.model.DJXDrama;

import java.util.ArrayList;
import java.util.List;

final class DJXCatalogue {
    static final String[] CATEGORIES = {"都市", "古装", "甜宠"};
    static final List<DJXDrama> DRAMAS = new ArrayList<>();

    static {
        for (int i = 1; i <= 25; i++) {
            DRAMAS.add(new DJXDrama(1000 + i, "短剧" + i, CATEGORIES[(i - 1) % 3], 20 + (i % 4) * 10, i % 2));
        }
    }

    private DJXCatalogue() {
    }

    static DJXDrama find(long id) {
        for (DJXDrama drama : DRAMAS) if (drama.id == id) return drama;
        return null;
    }
}
