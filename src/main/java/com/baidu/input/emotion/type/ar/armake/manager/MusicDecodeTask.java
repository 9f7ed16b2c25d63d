/*
 * Runnable that decrypts one music id through its manager and passes the plaintext path to the
 * callback on the running thread, or null when decryption yields nothing. All three fields must be
 * set before run.
 */
package com.baidu.input.emotion.type.ar.armake.manager;

import android.text.TextUtils;

import com.baidu.input.emotion.type.ar.armake.callbacks.IMusicDecodeCallback;

class MusicDecodeTask implements Runnable {
    ARMusicManager manager;
    int musicId;
    IMusicDecodeCallback callback;
    @Override
    public void run() {
        String path = manager.decryptMusic(musicId);
        if (!TextUtils.isEmpty(path)) {
            callback.onDecode(path);
        } else {
            callback.onDecode(null);
        }
    }
}
