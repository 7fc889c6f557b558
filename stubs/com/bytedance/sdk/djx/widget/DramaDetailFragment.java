// Part of the drama service stand-in: the drama player. It plays the drama from the given episode
// when it resumes; a locked episode (after the free ones) plays only once the unlock listener unlocks
// it; a tap goes on to the next episode.
package com.bytedance.sdk.djx.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bytedance.sdk.djx.DJXSdk;
import com.bytedance.sdk.djx.IDJXDramaDetailWidget;
import com.bytedance.sdk.djx.IDJXService;
import com.bytedance.sdk.djx.model.DJXDrama;
import com.bytedance.sdk.djx.model.DJXError;
import com.bytedance.sdk.djx.model.DJXOthers;
import com.bytedance.sdk.djx.params.DJXWidgetDramaDetailParams;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Unlike the real drama player, which plays each episode's video, this stub only sets a TextView
 * to the drama title and episode number; the lock check and unlock flow act on that text alone.
 */
public class DramaDetailFragment extends Fragment implements IDJXDramaDetailWidget {
    public DJXWidgetDramaDetailParams params;
    private final Set<Integer> unlocked = new HashSet<>();
    private DJXDrama drama;
    private int episode;
    private TextView screen;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        screen = new TextView(inflater.getContext());
        episode = params.index;
        DJXSdk.service().requestDrama(Collections.singletonList(params.dramaId),
                new IDJXService.IDJXCallback<List<DJXDrama>>() {
                    @Override
                    public void onSuccess(List<DJXDrama> dramas, DJXOthers others) {
                        drama = dramas.isEmpty() ? null : dramas.get(0);
                    }

                    @Override
                    public void onError(DJXError error) {
                    }
                });
        screen.setOnClickListener(v -> {
            if (drama != null && episode < drama.total) playEpisode(episode + 1);
        });
        return screen;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (drama == null) screen.setText("drama " + params.dramaId + " not found");
        else playEpisode(episode);
    }

    @Override
    public Fragment getFragment() {
        return this;
    }

    @Override
    public int getCurrentDramaIndex() {
        return episode;
    }

    @Override
    public void setCurrentDramaIndex(int index) {
        playEpisode(index);
    }

    private void playEpisode(int next) {
        episode = next;
        if (episode <= params.config.freeSet || unlocked.contains(episode)) {
            // A free or unlocked episode counts as playing once this text is shown; no video is
            // loaded, unlike the real player.
            screen.setText(drama.title + " 第" + episode + "集");
            return;
        }
        screen.setText(drama.title + " 第" + episode + "集 待解锁");
        int asked = episode;
        params.config.unlockListener.unlockFlowStart(drama, asked, isUnlocked -> {
            if (!isUnlocked) return;
            unlocked.add(asked);
            if (episode == asked) screen.setText(drama.title + " 第" + asked + "集");
        });
    }
}
