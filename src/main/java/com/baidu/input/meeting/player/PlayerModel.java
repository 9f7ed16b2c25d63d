/*
 * Playback operations and MediaPlayer callback setters that PlayerPresenterImpl drives;
 * PlayerPresenterImpl creates a PlayerModelImpl for each new data source.
 */
package com.baidu.input.meeting.player;

import android.media.MediaPlayer;

import java.io.IOException;

public interface PlayerModel {
    void play();

    void pause();

    void stop();

    void seekTo(int position);

    int getCurrentPosition();

    /**
     * PlayerPresenterImpl reports an IOException from either of these as error type 1.
     */
    void setDataSource(String path) throws IOException;

    void prepareAsync() throws IOException;

    void release();

    boolean isPlaying();

    int getDuration();

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener listener);
}
