/*
 * Runnable that deletes one file, named by fileName relative to the corpus directory. It then
 * reports the boolean outcome through the optional callback, posted on the manager's main-thread
 * handler.
 */
package com.baidu.input.gamekeyboard;

import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.gamekeyboard.listener.ICallback;

class DeleteCorpusFileTask implements Runnable {

    ICallback callback;
    String fileName;

    @Override
    public void run() {
        final boolean result = FileUtils.delete(GameCorpusParse.getCorpusDir() + fileName);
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
