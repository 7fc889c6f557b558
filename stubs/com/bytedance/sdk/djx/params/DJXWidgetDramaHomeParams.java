// Stand-in for the drama home's parameters.
package com.bytedance.sdk.djx.params;

import android.content.Context;

import com.bytedance.sdk.djx.interfaces.listener.IDJXDramaHomeListener;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXDramaDetailConfig;

import java.util.List;

public class DJXWidgetDramaHomeParams {
    public final DJXDramaDetailConfig detailConfig;
    public IDJXDramaHomeListener listener;
    public EnterDelegate enterDelegate;

    private DJXWidgetDramaHomeParams(DJXDramaDetailConfig detailConfig) {
        this.detailConfig = detailConfig;
    }

    public static DJXWidgetDramaHomeParams obtain(DJXDramaDetailConfig detailConfig) {
        return new DJXWidgetDramaHomeParams(detailConfig);
    }

    public DJXWidgetDramaHomeParams listener(IDJXDramaHomeListener listener) {
        this.listener = listener;
        return this;
    }

    /** Who opens a drama tapped on the home; without one the home opens nothing. */
    public DJXWidgetDramaHomeParams setEnterDelegate(EnterDelegate enterDelegate) {
        this.enterDelegate = enterDelegate;
        return this;
    }

    /**
     * showBackBtn and showPageTitle ignore their flag in this stub; the SDK's drama home shows or
     * hides its back button and page title by them.
     */
    public DJXWidgetDramaHomeParams showBackBtn(boolean show) {
        return this;
    }

    public DJXWidgetDramaHomeParams showPageTitle(boolean show) {
        return this;
    }

    public interface EnterDelegate {
        void onEnter(Context context, DJXDrama drama, List<DJXDrama> nextList);
    }
}
