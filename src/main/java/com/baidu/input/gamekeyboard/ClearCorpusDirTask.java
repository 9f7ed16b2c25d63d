/*
 * Runnable that deletes the whole game corpus directory on a worker thread. It then posts the
 * boolean outcome to the manager's main-thread handler, which passes it to the optional callback.
 */
package com.baidu.input.gamekeyboard;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.gamekeyboard.listener.ICallback;

class ClearCorpusDirTask implements Runnable {

    ICallback callback;

    @Override
    public void run() {
        final boolean result = FileUtils.delete(GameCorpusParse.getCorpusDir());
        GameCorpusFileManager.handler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onResult(result);
                }
            }
        });
    }
}
