/*
 * Plays the AR sound effects of one material with Android MediaPlayer instances, keyed by music
 * type and id. The first play call for a track only creates a player and prepares it
 * asynchronously. The prepared callback then caches the player and starts it. Later calls act on
 * the cached player according to the action code. The released and paused flags are shared by
 * play, the callbacks, pause, resume and release: release ends the task for good, and pause blocks
 * play until resume is called.
 */
package com.baidu.input.emotion.type.ar.armake;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.armake.manager.ARMusicManager;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 专门负责AR音乐播放的类
 */

public class MediaTask {
    
    private LruCache<MusicBean, MediaPlayer> musicCache; //已经缓冲的音乐播放缓存
    private List<Integer> musicIds;
    private List<MusicBean> pendingMusic; //等待prepared的音乐列表

    //状态标志位
    private boolean paused;
    /**
     * Once set, this flag is never cleared, so every later call on the task returns at once.
     */
    private boolean released;

    private ARMaterial material;

    public MediaTask(ARMaterial material, boolean paused) {
        this.material = material;
        this.paused = paused;

        this.pendingMusic = new ArrayList<>();
        musicIds = new ArrayList<>();

        //最多缓存3个音乐，被淘汰的播放器会被释放
        musicCache = new LruCache<>(3, new LruCache.OnLruCacheRemoveListener<MusicBean, MediaPlayer>() {
            @Override
            public void onEntryRemoved(Map.Entry<MusicBean, MediaPlayer> eldest) {
                if (Macro.DEBUG) BDLog.i("wangchen", "cacheRemove: " + eldest.getKey());
                // Evicted players are released here, so a player taken out of the cache can no
                // longer be started.
                eldest.getValue().release();
            }
        });
    }


    /**
     * 播放声音
     * @param musicType 音乐类型
     * @param musicId  音乐资源id
     * @param loop 是否循环
     * @param musicAction 音乐动作：1 从头播放，2 未在播放时开始播放，3 暂停并回到开头
     */
    public void play(final String musicType, final int musicId, final boolean loop, final int musicAction) {
        // Requests made while paused or after release are dropped rather than queued, so nothing
        // plays automatically on resume.
        if (released || paused) return;

        String musicPath = getMusicPath(musicId);
        // The path comes from ARMusicManager, and an empty result means there is no file to play,
        // so nothing is created.
        if (TextUtils.isEmpty(musicPath)) {
            if (Macro.DEBUG) BDLog.i("wangchen", "the path of " + musicId + " is empty");
            return;
        }

        MusicBean musicBean = new MusicBean(musicType, musicId);
        MediaPlayer player = musicCache.get(musicBean);

        try {
            if (player == null) { //资源还未prepared时，暂停动作或已在prepare中的音乐不再处理
                // An action of 3 on a track that has no player yet has nothing to stop. The
                // pending check keeps repeated calls, made while one prepare is in flight, from
                // creating a second player for the same bean.
                if ((musicAction != 3) && !pendingMusic.contains(musicBean)) {
                    player = new MediaPlayer();
                    player.setDataSource(musicPath);
                    player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            // A release can happen between prepareAsync and this callback, and
                            // release only frees cached players, so this one must be freed here.
                            if (released) { //资源已经被回收，包括这个音乐
                                mp.release();
                                return;
                            }

                            if (!paused) {
                                if (Macro.DEBUG)
                                    BDLog.i("wangchen", "prepared finished and try to start play: " + musicBean);
                                musicCache.put(musicBean, mp);
                                pendingMusic.remove(musicBean);
                                mp.start();
                                ARMusicManager.getInstance().recordMusic(musicId);
                            } else {
                                pendingMusic.remove(musicBean);
                                mp.release();
                            }
                        }
                    });
                    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            // Looping is done by hand by rewinding and restarting, so each loop is
                            // recorded again with ARMusicManager.
                            if (loop) {
                                mp.seekTo(0);
                                mp.start();
                                ARMusicManager.getInstance().recordMusic(musicId);
                            }
                            if (Macro.DEBUG)
                                BDLog.i("wangchen", "play complete: " + musicBean);
                        }
                    });
                    if (Macro.DEBUG)
                        BDLog.i("wangchen", "prepare: " + musicId);
                    // The call returns immediately and onPrepared does the start, so the first
                    // request starts the track whether its action was 1 or 2.
                    player.prepareAsync();

                    // The bean is added only after setDataSource and prepareAsync succeed, so a
                    // failed setup never leaves a stale pending entry.
                    pendingMusic.add(musicBean);
                }
                return;
            }
            // For example, action 1 on a playing track rewinds it without stopping, while action 2
            // on the same track does nothing.
            switch (musicAction) { //资源prepared过后
                case 1:
                    if (player.isPlaying()) {
                        player.seekTo(0); //已经在播放就直接从头开始
                    } else {
                        player.seekTo(0);
                        player.start();
                    }
                    ARMusicManager.getInstance().recordMusic(musicId);
                    break;

                case 2:
                    if (!player.isPlaying()) {
                        player.start();
                        ARMusicManager.getInstance().recordMusic(musicId);
                    }
                    break;

                case 3:
                    if (player.isPlaying()) {
                        player.pause();
                        player.seekTo(0);
                    }
                    break;
                default:
                    break;
            }
        } catch (IOException e) {
            // setDataSource is the only call here that throws IOException, so the player freed is
            // the one just created and never cached.
            if (player != null) {
                player.release();
            }
            e.printStackTrace();
        }
    }

    public synchronized void release() {
        if(released)
            return;
        // Only cached players are freed here, and a player still preparing frees itself in
        // onPrepared when it sees the released flag.
        Iterator<Map.Entry<MusicBean, MediaPlayer>> iterator = musicCache.entrySet().iterator();
        while (iterator.hasNext()) {
            MediaPlayer player = iterator.next().getValue();
            player.release();
        }
        released = true;
    }

    /**
     * 暂停播放声音
     */
    public synchronized void pause() {
        if(released)
            return;
        // Every cached player is stopped and rewound, so a later action 2 starts it from the
        // beginning.
        Iterator<Map.Entry<MusicBean, MediaPlayer>> iterator = musicCache.entrySet().iterator();
        while (iterator.hasNext()) {
            MediaPlayer player = iterator.next().getValue();
            if (player != null) {
                player.pause();
                player.seekTo(0);
            }
        }
        paused = true;
    }

    public synchronized void resume() {
        if(released)
            return;
        // Only the flag is cleared and no player is restarted, so sound returns only with the next
        // play call.
        paused = false;
    }

    public ARMaterial getMaterial() {
        return this.material;
    }

    private String getMusicPath(int musicId) {
        return ARMusicManager.getInstance().getDecryptedPath(musicId);
    }
}
