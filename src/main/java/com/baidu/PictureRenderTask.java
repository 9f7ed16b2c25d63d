/*
 * A Runnable that renderPictureAsync runs on a thread of its own. It turns a history entry's
 * recorded Picture, offset by titleHeight, into a bitmap and hands it to the owner for page index.
 * If the render takes over 400 ms, it recycles the bitmap and reports null, which makes the owner
 * drop the pager and navigate directly.
 */
package com.baidu;

import android.graphics.Bitmap;
import android.graphics.Picture;
import android.os.Process;

import com.baidu.browser.core.util.BdLog;

class PictureRenderTask implements Runnable {

    final WebViewPagerController owner;
    final Picture picture;
    final int titleHeight;
    final int index;

    PictureRenderTask(WebViewPagerController owner, Picture picture, int titleHeight, int index) {
        this.owner = owner;
        this.picture = picture;
        this.titleHeight = titleHeight;
        this.index = index;
    }

    @Override
    public void run() {
        long curTime = System.currentTimeMillis();
        // Display priority lets this render run as quickly as UI-level work.
        Process.setThreadPriority(Process.THREAD_PRIORITY_DISPLAY);
        Bitmap bitmap = PictureUtils.pictureToBitmap(picture, 0, titleHeight);
        long consume = System.currentTimeMillis() - curTime;
        BdLog.d(WebViewPagerFeature.TAG, " picture consume = " + consume);
        if (consume > 400) {
            bitmap.recycle();
            owner.onSnapshotBitmap(null, index);
        } else {
            owner.onSnapshotBitmap(bitmap, index);
        }
    }
}
