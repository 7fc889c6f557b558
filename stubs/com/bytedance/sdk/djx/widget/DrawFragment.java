// Part of the drama service stand-in: the swipe feed. It plays the catalogue's dramas one after the
// other: when it resumes it requests them and plays the first (or goes on with the playing one), it
// pauses with the page, and a tap completes the playing drama and swipes to the next. Each drama shows
// the listener's custom view over it.
package com.bytedance.sdk.djx.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.params.DJXWidgetDrawParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Unlike the real swipe feed, which plays each drama's video, this stub shows a TextView with the
 * title and episode.
 */
public class DrawFragment extends Fragment {
    public DJXWidgetDrawParams params;
    private final List<Map<String, Object>> feed = new ArrayList<>();
    private int position = -1;
    private FrameLayout page;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        page = new FrameLayout(inflater.getContext());
        // A tap on the page stands in for the real feed's vertical swipe: it reports the playing
        // drama as completed and moves to the next one in the list.
        page.setOnClickListener(v -> {
            if (position < 0) return;
            params.listener.onDJXVideoCompletion(feed.get(position));
            if (position + 1 < feed.size()) play(position + 1);
        });
        return page;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (position >= 0) {
            params.listener.onDJXVideoContinue(feed.get(position));
            return;
        }
        params.listener.onDJXRequestStart(new HashMap<>());
        // The stub asks once for page 1 of 10 dramas and never loads more as the feed nears its
        // end.
        DJXSdk.service().requestAllDrama(1, 10, true, new IDJXService.IDJXCallback<List<DJXDrama>>() {
            @Override
            public void onSuccess(List<DJXDrama> dramas, DJXOthers others) {
                for (DJXDrama drama : dramas) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("drama_id", drama.id);
                    map.put("title", drama.title);
                    map.put("index", drama.index);
                    map.put("total", drama.total);
                    feed.add(map);
                }
                params.listener.onDJXRequestSuccess(feed);
                if (!feed.isEmpty()) play(0);
            }

            @Override
            public void onError(DJXError error) {
                params.listener.onDJXRequestFail(error.code, error.msg, new HashMap<>());
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        if (position >= 0) params.listener.onDJXVideoPause(feed.get(position));
    }

    private void play(int next) {
        boolean swiped = position >= 0;
        position = next;
        Map<String, Object> map = feed.get(position);
        page.removeAllViews();
        TextView video = new TextView(page.getContext());
        video.setText(map.get("title") + " 第" + map.get("index") + "集");
        page.addView(video);
        View custom = params.listener.createCustomView(page, map);
        if (custom != null) page.addView(custom);
        if (swiped) params.listener.onDJXPageChange(position, map);
        params.listener.onDJXVideoPlay(map);
    }
}
