/*
 * Plays a muted video track and a separate audio track side by side as one unit, using two
 * MediaPlayer instances driven by the same start, pause, seek and release calls. A completion flag
 * for each track feeds onPlaybackComplete. That method either restarts both tracks, when looping
 * is on and playback is not paused, or reports to the completion listener. Callers must set data
 * sources and call prepare() before start(). replaceAudio swaps only the audio track and restarts
 * both tracks from the beginning.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.media.MediaPlayer;
import android.view.Surface;

import java.io.IOException;

/**
 * 封装视频和语音，一起播放
 *
 */
public class ARMediaPlayer {
    private MediaPlayer videoPlayer;
    private MediaPlayer audioPlayer;
    private boolean audioCompleted;
    private boolean videoCompleted;
    private boolean looping;
    private OnCompletionListener completionListener;
    private boolean paused;

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer videoPlayer, MediaPlayer audioPlayer);
    }

    public ARMediaPlayer() {
        videoPlayer = new MediaPlayer();
        // The video player is silenced so all sound comes from audioPlayer, which is why setVolume
        // only touches the audio track.
        videoPlayer.setVolume(0, 0);
        audioPlayer = new MediaPlayer();

        // Native looping is off on both players; looping is handled in onPlaybackComplete so that
        // the two tracks restart together.
        videoPlayer.setLooping(false);
        audioPlayer.setLooping(false);

        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                videoCompleted = true;
                // Video completion alone triggers the completion handling, whatever state the
                // audio track is in.
                onPlaybackComplete();
            }
        });

        audioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                audioCompleted = true;
                // Audio completion triggers handling only if the video already finished. For
                // example, a 3 s audio track over a 5 s video waits for the video's own completion
                // at 5 s.
                if (videoCompleted) {
                    onPlaybackComplete();
                }
            }
        });
    }

    public void setDataSources(String videoPath, String audioPath) throws IOException {
        videoPlayer.setDataSource(videoPath);
        audioPlayer.setDataSource(audioPath);
    }

    public void prepare() throws IOException {
        videoPlayer.prepare();
        audioPlayer.prepare();
    }

    public void setVolume(float leftVolume, float rightVolume) {
        audioPlayer.setVolume(leftVolume, rightVolume);
    }

    public void start() {
        startPlayback();
    }

    public void startPlayback() {
        paused = false;

        // If either track already ran to its end, both are rewound so that they start in step.
        if (videoCompleted || audioCompleted) {
            audioPlayer.seekTo(0);
            videoPlayer.seekTo(0);
        }

        videoPlayer.start();
        audioPlayer.start();

        // The flags are cleared after starting, so a new run begins with neither track counted as
        // finished.
        videoCompleted = false;
        audioCompleted = false;

    }

    public void setLooping(boolean looping) {
        this.looping = looping;
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.completionListener = listener;
    }

    public void setSurface(Surface previewSurface) {
        videoPlayer.setSurface(previewSurface);
    }

    public void release() {
        videoPlayer.release();
        audioPlayer.release();
    }

    public void pause() {
        paused = true;

        pausePlayers();
    }

    private void pausePlayers() {
        if (videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
        if (audioPlayer.isPlaying()) {
            audioPlayer.pause();
        }
    }


    public void replaceAudio(String audioPath) throws IOException {
        pausePlayers();
        // reset() returns the audio player to its idle state, which MediaPlayer requires before a
        // new data source can be set and prepared.
        audioPlayer.reset();
        audioPlayer.setVolume(1.0f, 1.0f);
        audioPlayer.setDataSource(audioPath);
        audioPlayer.prepare();
        // The video is rewound here and startPlayback starts both tracks, so the new audio begins
        // together with the video's first frame.
        videoPlayer.seekTo(0);
        startPlayback();
    }

    public boolean isPlaying() {
        return videoPlayer.isPlaying() || audioPlayer.isPlaying();
    }

    private void onPlaybackComplete() {
        if (looping) {
            // A paused player is not restarted by a late completion event.
            if (!paused) {
                videoPlayer.seekTo(0);
                audioPlayer.seekTo(0);
                // Only a track that has stopped is restarted and has its flag cleared; a track
                // still playing is merely rewound.
                if (!videoPlayer.isPlaying()) {
                    videoPlayer.start();
                    videoCompleted = false;
                }
                if (!audioPlayer.isPlaying()) {
                    audioPlayer.start();
                    audioCompleted = false;
                }
            }
        } else if (completionListener != null) {
            completionListener.onCompletion(videoPlayer, audioPlayer);
        }
    }
}
