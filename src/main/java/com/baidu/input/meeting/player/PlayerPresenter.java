/*
 * Playback controls a view layer calls: load a file, prepare it, play all or a range, seek, and
 * read per-block volumes.
 */
package com.baidu.input.meeting.player;

public interface PlayerPresenter {
    void setDataSource(String path);

    void loadVolumes(int count);

    void prepareAsync();

    void play();

    void playRange(int start, int stop);

    void pause();

    void seekTo(int position);

    void release();

    int getDuration();

    void addView(PlayerView view);

    boolean isPlaying();
}
