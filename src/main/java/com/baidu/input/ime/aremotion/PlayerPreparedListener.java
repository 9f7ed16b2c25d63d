/*
 * Handles a prepared player. If the task was released, the player is released; if cancelled, it is
 * left as is. Otherwise the player is cached, removed from pending, started, and its position
 * recorded.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.MusicBean;

import android.media.MediaPlayer;

import com.baidu.input.emotion.type.ar.armake.manager.ARMusicManager;

class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    MusicBean music;
    MediaTask task;
    int position;

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (task.released) {
            mp.release();
            return;
        }
        if (task.cancelled) {
            return;
        }
        task.playerCache.put(music, mp);
        task.pendingMusic.remove(music);
        mp.start();
        ARMusicManager.getInstance().recordMusic(position);
    }
}
