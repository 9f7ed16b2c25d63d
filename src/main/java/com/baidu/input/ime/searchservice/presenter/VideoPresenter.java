package com.baidu.input.ime.searchservice.presenter;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;

import com.baidu.mint.render.view.MintVideoView;

/**
 * Plays the video cards of a card list: at most one plays at a time; the first video on screen
 * starts without sound when the list comes to rest, and a video that leaves the screen stops.
 */
public class VideoPresenter {
    private final SparseArray<MintVideoView> videos = new SparseArray<>();

    public void addVideo(int position, MintVideoView videoView) {
        videos.put(position, videoView);
    }

    public void play(MintVideoView videoView, int position) {
        videos.put(position, videoView);
        videoView.start(1f, 1f);
    }

    /**
     * Starts the video at position without sound, unless one plays already.
     */
    public void autoPlay(int position) {
        MintVideoView videoView = videos.get(position);
        if (videoView != null && !isAnyPlaying()) {
            videoView.start(0f, 0f);
        }
    }

    public void stopAll() {
        for (int i = 0; i < videos.size(); i++) {
            MintVideoView videoView = videos.valueAt(i);
            if (videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    public void onScrollIdle(RecyclerView recyclerView) {
        int position = firstVisibleVideo(recyclerView);
        if (position < 0) {
            return;
        }
        MintVideoView videoView = videos.get(position);
        if (!videoView.isPlaying()) {
            stopAll();
            videoView.start(0f, 0f);
        }
    }

    public void onAiScrollIdle(RecyclerView recyclerView) {
        onScrollIdle(recyclerView);
    }

    /**
     * Stops the videos that scrolled out of sight.
     */
    public void onAiScrolled(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        for (int i = 0; i < videos.size(); i++) {
            int position = videos.keyAt(i);
            MintVideoView videoView = videos.valueAt(i);
            if ((position < first || position > last) && videoView.isPlaying()) {
                videoView.pause();
            }
        }
    }

    public void release() {
        stopAll();
        videos.clear();
    }

    private boolean isAnyPlaying() {
        for (int i = 0; i < videos.size(); i++) {
            if (videos.valueAt(i).isPlaying()) {
                return true;
            }
        }
        return false;
    }

    private int firstVisibleVideo(RecyclerView recyclerView) {
        if (!(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) {
            return -1;
        }
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int first = manager.findFirstCompletelyVisibleItemPosition();
        int last = manager.findLastCompletelyVisibleItemPosition();
        if (first < 0) {
            return -1;
        }
        for (int position = first; position <= last; position++) {
            if (videos.get(position) != null) {
                return position;
            }
        }
        return -1;
    }
}
