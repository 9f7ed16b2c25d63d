/*
 * Prepares a MediaPlayer for a video URL and prefers a local file. A set localPath is used
 * directly; otherwise the share cache is asked for a path, and on a miss the video is downloaded
 * and cached. Once a path exists, initMediaPlayer sets the data source and the loop-on-completion,
 * error and render-start listeners, then calls prepareAsync. Each stage is reported through
 * VideoTaskListener, and run starts this chain once per instance.
 */
package com.baidu.input.emotion.type.ar.video;

import android.media.MediaPlayer;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.input.emotion.type.ar.utils.ARShareCacheUtils;
import com.baidu.input.emotion.util.VideoLoader;

import java.io.File;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 监听是否完成下载
 */
public class VideoTask implements Runnable {

    private MediaPlayer mediaPlayer;

    /**
     * Local file path; once set from the cache or a download, it is the data source passed to the
     * player.
     */
    private String localPath;

    private String url;

    /**
     * When true, completion seeks to zero and restarts playback.
     */
    private boolean looping;

    /**
     * Set on the first run, so later runs return without work.
     */
    private final AtomicBoolean started = new AtomicBoolean(false);

    /**
     * Callbacks for each stage: download failure, download success, prepare, the first rendered
     * frame, and errors from setup or playback.
     */
    public interface VideoTaskListener {
        void onDownloadFailed();
        void onError(MediaPlayer mediaPlayer);
        void onDownloaded();
        void onPrepared(MediaPlayer mediaPlayer);
        void onRenderStart();
    }

    private VideoTaskListener listener;

    private VideoTask() {
    }

    @Override
    public void run() {
        if (!started.get()){
            started.set(true);
            loadVideo();
        }
    }

    /**
     * An empty localPath triggers the cache lookup. A cache miss leads to downloadVideo, and a hit
     * goes straight to player setup.
     */
    private void loadVideo() {
        if (!TextUtils.isEmpty(localPath)) {
            initMediaPlayer();
        } else {
            ARShareCacheUtils.getInstance().fetchCachedPath(
                    url,
                    258,
                    cachePath -> {
                        if (TextUtils.isEmpty(cachePath)) {
                            downloadVideo(url);//不覆盖localPath
                        }else {
                            localPath = cachePath;
                            Log.i(VideoPlayerManager.TAG, "VideoTask localCache");
                            initMediaPlayer();
                        }
                    });

        }
    }

    /**
     * On success the player is prepared before the file is cached and onDownloaded is called. On
     * failure only onDownloadFailed is reported and no player setup happens.
     */
    private void downloadVideo(final String url) {
        VideoLoader.loadVideo(url, new VideoLoader.VideoDownloadListener() {
            @Override
            public void onVideoReady(File file) {
                Log.i(VideoPlayerManager.TAG, "VideoTask downloadVideo success ");
                localPath = file.getAbsolutePath();
                initMediaPlayer();//刷新
                ARShareCacheUtils.getInstance().putCache(
                        url, file.getAbsolutePath(),
                        258);
                if (listener != null) {
                    listener.onDownloaded();
                }
            }

            @Override
            public void onVideoFailed() {
                if (listener!=null){
                    listener.onDownloadFailed();
                }
            }
        });
    }

    /**
     * 直接加载播放准备
     */
    private void initMediaPlayer() {
        // A null mediaPlayer makes this a no-op with no listener callback. Exceptions, for example
        // setDataSource on a player that is not idle, are logged and reported to the listener
        // through onError.
        Log.i(VideoPlayerManager.TAG, "VideoTask initMediaPlayer");
        try {
            if (mediaPlayer != null) {
                Log.i(VideoPlayerManager.TAG, "VideoTask OpenMediaPlayer url = " + localPath);
                mediaPlayer.setDataSource(localPath);
                mediaPlayer.setOnPreparedListener(mediaPlayer -> {
                    Log.i(VideoPlayerManager.TAG, "VideoTask setOnPreparedListener");
                    if (listener != null){
                        listener.onPrepared(mediaPlayer);
                    }
                });

                // Restarts from zero only when looping; the isPlaying checks skip the restart if
                // playback has already resumed.
                mediaPlayer.setOnCompletionListener(mediaPlayer -> {
                    if (mediaPlayer != null && !mediaPlayer.isPlaying() && looping) {
                        mediaPlayer.seekTo(0);
                        if (!mediaPlayer.isPlaying()) {
                            try {
                                mediaPlayer.start();
                            } catch (IllegalStateException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });

                // Returning true marks the error as handled, so the player does not also call the
                // completion listener.
                mediaPlayer.setOnErrorListener((mediaPlayer, what, extra) -> {
                    if (listener!=null){
                        listener.onError(mediaPlayer);
                    }
                    return true;
                });

                // Only the first-frame info reaches the listener; other info codes are consumed
                // silently.
                mediaPlayer.setOnInfoListener((mediaPlayer, what, extra) -> {
                    if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                        if (listener!=null){
                            listener.onRenderStart();
                        }
                    }
                    return true;
                });

                //执行异步准备
                mediaPlayer.prepareAsync();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onError(mediaPlayer);
            }
        }
    }

    public static class Builder {
    }

}
