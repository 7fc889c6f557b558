// Stand-in for the swipe feed's listener. Each event carries the playing drama as a map: drama_id,
// title, index (the episode) and total.
package com.bytedance.sdk.djx.interfaces.listener;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;
import java.util.Map;

public abstract class IDJXDrawListener {
    public View createCustomView(ViewGroup parentView, Map<String, Object> map) {
        return null;
    }

    public void onDJXVideoContinue(Map<String, Object> map) {
    }

    public void onDJXVideoPlay(Map<String, Object> map) {
    }

    public void onDJXVideoPause(Map<String, Object> map) {
    }

    public void onDJXVideoOver(Map<String, Object> map) {
    }

    public void onDJXVideoCompletion(Map<String, Object> map) {
    }

    public void onDJXPageChange(int position, Map<String, Object> map) {
    }

    public void onDJXRequestSuccess(List<Map<String, Object>> list) {
    }

    public void onDJXRequestFail(int code, String msg, Map<String, Object> map) {
    }

    public void onDJXRequestStart(Map<String, Object> map) {
    }

    public void onDJXClose() {
    }

    public void onChannelTabChange(int tabPosition) {
    }

    public void onDurationChange(long duration) {
    }

    public void onDJXRefreshFinish() {
    }

    public void onDJXSeekTo(int position, long seek) {
    }

    public void onDJXReportResult(boolean success, Map<String, Object> map) {
    }
}
