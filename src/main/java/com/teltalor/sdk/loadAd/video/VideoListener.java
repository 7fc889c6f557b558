/*
 * Content video callbacks: a Fragment to host or an error string, then playback events that each
 * carry a VideoData, and onPageLeave when the page is left.
 */
package com.teltalor.sdk.loadAd.video;

import androidx.fragment.app.Fragment;

import com.teltalor.sdk.loadAd.model.VideoData;

/** 内容视频回调：内容页、加载失败、播放事件与离开内容页。 */
public interface VideoListener {
    void loadVideoSuccess(Fragment fragment);

    void loadVideoError(String error);

    void onVideoPlayStart(VideoData videoData);

    void onVideoPlayPaused(VideoData videoData);

    void onVideoPlayResume(VideoData videoData);

    void onVideoPlayCompleted(VideoData videoData);

    void onVideoPlayError(VideoData videoData, String error);

    void onPageLeave();
}
