/*
 * Lists the storage and microphone permissions that start() checks when storage permission is
 * needed.
 */
package com.baidu.input.voice.common;

import android.Manifest;

public interface Constant {
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.RECORD_AUDIO
    };
}
