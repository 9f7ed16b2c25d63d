/*
 * When the LRU cache drops an entry, its MediaPlayer is released.
 */
package com.baidu.input.ime.aremotion;

import com.baidu.input.emotion.type.ar.armake.LruCache;
import com.baidu.input.emotion.type.ar.armake.MusicBean;

import android.media.MediaPlayer;

import java.util.Map;

class PlayerCacheRemoveListener implements LruCache.OnLruCacheRemoveListener<MusicBean,MediaPlayer> {

    @Override
    public void onEntryRemoved(Map.Entry<MusicBean, MediaPlayer> entry) {
        entry.getValue().release();
    }
}
