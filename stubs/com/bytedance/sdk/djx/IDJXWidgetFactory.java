// Stand-in for the drama widget factory: the drama home, the swipe feed and the drama player.
package com.bytedance.sdk.djx;

import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;
import com.bytedance.sdk.djx.widget.DramaDetailFragment;
import com.bytedance.sdk.djx.widget.DramaHomeFragment;
import com.bytedance.sdk.djx.widget.DrawFragment;

public class IDJXWidgetFactory {
    public IDJXWidget createDramaHome(DJXWidgetDramaHomeParams params) {
        DramaHomeFragment fragment = new DramaHomeFragment();
        fragment.params = params;
        return () -> fragment;
    }

    public IDJXWidget createDraw(DJXWidgetDrawParams params) {
        DrawFragment fragment = new DrawFragment();
        fragment.params = params;
        return () -> fragment;
    }

    public IDJXDramaDetailWidget createDramaDetail(DJXWidgetDramaDetailParams params) {
        DramaDetailFragment fragment = new DramaDetailFragment();
        fragment.params = params;
        return fragment;
    }
}
