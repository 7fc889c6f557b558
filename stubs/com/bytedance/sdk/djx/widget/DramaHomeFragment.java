// Part of the drama service stand-in: the drama home, a plain list of the catalogue's first dramas; a
// tap reports the drama to the home listener and hands it to the enter delegate.
package com.bytedance.sdk.djx.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.params.DJXWidgetDramaHomeParams;

import java.util.HashMap;
import java.util.List;

/**
 * The real drama home shows its own designed page; this stub shows one plain text row per drama
 * title.
 */
public class DramaHomeFragment extends Fragment {
    public DJXWidgetDramaHomeParams params;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout list = new LinearLayout(inflater.getContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // The stub asks once for page 1 of 10 dramas and never for more.
        DJXSdk.service().requestAllDrama(1, 10, true, new IDJXService.IDJXCallback<List<DJXDrama>>() {
            @Override
            public void onSuccess(List<DJXDrama> dramas, DJXOthers others) {
                for (DJXDrama drama : dramas) {
                    TextView item = new TextView(list.getContext());
                    item.setText(drama.title);
                    item.setOnClickListener(v -> {
                        if (params.listener != null) params.listener.onItemClick(drama, new HashMap<>());
                        if (params.enterDelegate != null) params.enterDelegate.onEnter(v.getContext(), drama, dramas);
                    });
                    list.addView(item);
                }
            }

            @Override
            public void onError(DJXError error) {
            }
        });
        return list;
    }
}
