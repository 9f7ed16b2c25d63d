/*
 * Uploads the files at an AR emoji's url, extractFrameGifUrl and thumbPath through AREmojiManager
 * under the current account uid, and reports the outcome through UploadCallback. uploadEmojiDirect
 * passes straight through. uploadEmojiAndWait turns the callback into a blocking wait on a
 * caller-supplied latch and emits one Boolean to an RxJava emitter.
 */
package com.baidu.input.emotion.util;

import android.content.Context;
import android.widget.Toast;

import io.reactivex.ObservableEmitter;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.type.ar.utils.ARAccountManager;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class UploadEmojiUtil {

    public interface UploadCallback {
        void onSuccess(AREmojiInfo emoji);
        void onFailure(AREmojiInfo emoji);
    }

    public static void uploadEmoji(final Context context, final AREmojiInfo info, final UploadCallback callback) {
        // A null context or info returns without any callback, so a caller waiting on the latch
        // only ends by timeout.
        if (context == null || info == null) {
            return;
        }
        AREmojiManager.getInstance(context).uploadEmoji(info,
                ARAccountManager.getUid(), new File(info.url), new File(info.extractFrameGifUrl), new File(info.thumbPath), uploadWrapper -> {
            // The server id is stored on info before the outcome is checked, so it is set on
            // failure too. Failure also shows a toast, and a null callback is allowed.
            info.setServerId(uploadWrapper.getId());
            if (uploadWrapper.isSuccess()) {
                if (callback != null) {
                    callback.onSuccess(info);
                }
            } else {
                ToastUtil.showText(context, context.getString(R.string.emotion_upload_failure), Toast.LENGTH_SHORT);
                if (callback != null) {
                    callback.onFailure(info);
                }
            }
        });
    }

    static final void uploadEmojiDirect(Context context, AREmojiInfo info, UploadEmojiUtil.UploadCallback callback) {
        uploadEmoji(context, info, callback);
    }

    /**
     * results is a one-element box written by the callback, and the callback counts the
     * caller-supplied latch down once per outcome.
     */
    static final void uploadEmojiAndWait(Context context, AREmojiInfo info, boolean[] results, CountDownLatch latch, ObservableEmitter e) throws Exception {
        uploadEmoji(context, info, new UploadEmojiUtil.UploadCallback() {
            @Override
            public void onSuccess(AREmojiInfo emoji) {
                results[0] = true;
                latch.countDown();
            }

            @Override
            public void onFailure(AREmojiInfo emoji) {
                results[0] = false;
                latch.countDown();
            }
        });
        try {
            // Waits at most ten seconds and ignores whether the wait timed out, so on timeout the
            // emitted value is whatever results[0] holds then. An interrupt emits false.
            latch.await(10, TimeUnit.SECONDS);
            if (results[0]) {
                e.onNext(true);
            } else {
                e.onNext(false);
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
            e.onNext(false);
        }
    }

}
