// Stand-in for a Kuaishou content page: a plain Fragment that plays its videos in order. Its first
// video starts when the page resumes, pauses and resumes with the page, and a tap on the page
// completes the playing video and starts the next one; the page is left when its view is destroyed.
package com.kwad.sdk.api;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Unlike the real Kuaishou content page, which plays videos served to it, this stub shows a
 * TextView label and makes its own ids (posId, an underscore, then a running count).
 */
public class KsContentPage {
    private final String posId;
    private final PageFragment fragment = new PageFragment();
    private VideoListener videoListener;
    private PageListener pageListener;
    private ContentItem playing;
    private int played;

    KsContentPage(String posId) {
        this.posId = posId;
        fragment.page = this;
    }

    public Fragment getFragment() {
        return fragment;
    }

    public void setVideoListener(VideoListener videoListener) {
        this.videoListener = videoListener;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
    }

    private void playNext(TextView view) {
        playing = new ContentItem(posId + "_" + played, played++);
        view.setText("Kuaishou video " + playing.id);
        if (videoListener != null) videoListener.onVideoPlayStart(playing);
    }

    public static class ContentItem {
        public final String id;
        public final int position;

        ContentItem(String id, int position) {
            this.id = id;
            this.position = position;
        }
    }

    /**
     * Nothing in this stub ever calls onVideoPlayError; only start, pause, resume and complete are
     * raised.
     */
    public interface VideoListener {
        void onVideoPlayStart(ContentItem item);

        void onVideoPlayPaused(ContentItem item);

        void onVideoPlayResume(ContentItem item);

        void onVideoPlayCompleted(ContentItem item);

        void onVideoPlayError(ContentItem item, int what, int extra);
    }

    public interface PageListener {
        void onPageLeave(ContentItem item);
    }

    public static class PageFragment extends Fragment {
        KsContentPage page;
        private TextView video;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            video = new TextView(inflater.getContext());
            video.setOnClickListener(v -> {
                if (page.videoListener != null) page.videoListener.onVideoPlayCompleted(page.playing);
                page.playNext(video);
            });
            return video;
        }

        @Override
        public void onResume() {
            super.onResume();
            if (page.playing == null) page.playNext(video);
            else if (page.videoListener != null) page.videoListener.onVideoPlayResume(page.playing);
        }

        @Override
        public void onPause() {
            super.onPause();
            if (page.videoListener != null) page.videoListener.onVideoPlayPaused(page.playing);
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            if (page.pageListener != null) page.pageListener.onPageLeave(page.playing);
        }
    }
}
