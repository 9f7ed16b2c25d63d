/*
 * Pairs two MediaPlayers that each play once and restart together. The primary player is silenced.
 * When the primary completes it always calls startPlayback. When the secondary completes it
 * restarts only if the primary has already finished. In sync mode both players seek to 0 and start
 * unless paused; otherwise the OnPlayListener decides what to do.
 */
package com.baidu.input.ime.aremotion;

import android.media.MediaPlayer;

public class ARMediaPlayer {

    private MediaPlayer primaryPlayer;
    private MediaPlayer secondaryPlayer;
    private boolean firstFinished;
    private boolean secondFinished;
    private boolean paused;
    private boolean useSyncPlayback;
    private OnPlayListener playListener;

    public ARMediaPlayer() {
        primaryPlayer = new MediaPlayer();
        // The primary player is silenced, so any sound comes from the secondary player.
        primaryPlayer.setVolume(0, 0);
        secondaryPlayer = new MediaPlayer();
        primaryPlayer.setLooping(false);
        secondaryPlayer.setLooping(false);
        primaryPlayer.setOnCompletionListener(mp -> {
            firstFinished = true;
            startPlayback();
        });
        secondaryPlayer.setOnCompletionListener(mp -> {
            secondFinished = true;
            if (firstFinished) {
                startPlayback();
            }
        });
    }

    private void startPlayback() {
        if (useSyncPlayback) {
            if (!paused) {
                primaryPlayer.seekTo(0);
                secondaryPlayer.seekTo(0);
                // A player that is still running is not started again, and its finished flag is
                // left as it is.
                if (!primaryPlayer.isPlaying()) {
                    primaryPlayer.start();
                    firstFinished = false;
                }
                if (!secondaryPlayer.isPlaying()) {
                    secondaryPlayer.start();
                    secondFinished = false;
                }
            }
        } else {
            if (playListener != null) {
                playListener.onPlay(primaryPlayer, secondaryPlayer);
            }
        }
    }

    public interface OnCompletionListener {
    }

    public interface OnPlayListener {
        void onPlay(MediaPlayer primary, MediaPlayer secondary);
    }
}
