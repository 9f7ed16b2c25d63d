/*
 * When loop is set, a finished player seeks back to the start, plays again and records its
 * position with the music manager again. Otherwise playback simply ends.
 */
package com.baidu.input.ime.aremotion;

import android.media.MediaPlayer;

import com.baidu.input.emotion.type.ar.armake.manager.ARMusicManager;

class LoopCompletionListener implements MediaPlayer.OnCompletionListener {
    int position;
    boolean loop;

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (loop) {
            mp.seekTo(0);
            mp.start();
            ARMusicManager.getInstance().recordMusic(position);
        }
    }
}
