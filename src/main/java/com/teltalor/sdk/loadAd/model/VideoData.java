/*
 * Immutable content id and position, passed to each playback callback of VideoListener.
 */
package com.teltalor.sdk.loadAd.model;

/** 内容页里的一条视频：内容 id 与在页中的序号。 */
public class VideoData {
    private final String contentId;
    private final int position;

    public VideoData(String contentId, int position) {
        this.contentId = contentId;
        this.position = position;
    }

    public String getContentId() {
        return contentId;
    }

    public int getPosition() {
        return position;
    }
}
