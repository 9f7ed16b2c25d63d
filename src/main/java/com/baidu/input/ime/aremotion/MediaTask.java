/*
 * State for one round of music loading: songs still preparing, release and cancel flags, and the
 * cache of prepared players.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.MusicBean;
import com.baidu.input.emotion.type.ar.armake.LruCache;

import android.media.MediaPlayer;

import java.util.List;

public class MediaTask  {
    List<MusicBean> pendingMusic;
    boolean released;
    boolean cancelled;
    LruCache<MusicBean,MediaPlayer> playerCache;
}
