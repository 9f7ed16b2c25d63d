/*
 * Callbacks through which PlayerPresenterImpl reports preparation, playback state, position and
 * progress, per-block volumes and numbered errors.
 */
package com.baidu.input.meeting.player;

import java.util.List;

public interface PlayerView {
    void onGetVolumes(List<Integer> volumes);

    void onPlayerPrepared(int duration);

    void onPlayerStart();

    void onPlayerPause();

    void onPlayerComplete();

    void onPlayerPostion(long position, float progress);

    void onPlayerError(int errorType);

    void onSeekComplete(long position, float progress);
}
