/*
 * Adds asynchronous thumbnail loading to store item inflaters. scheduleThumbLoad shows a thumbnail
 * from a weak in-memory cache or from a fully downloaded file. Otherwise it starts one download
 * per item and posts message 101, which the handler re-checks every delay milliseconds until the
 * image appears or the retry count runs out. The handler is bound to the thread that constructs
 * the inflater, and the image and progress bar are changed on that thread.
 */
package com.baidu.input.layout.store;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public abstract class AbsThumbInflater extends AbsStoreInflater implements INetListener {

    /**
     * Holder for one cell's views. For an EmojiStoreInflater, StoreAdapter reads it from the item
     * view's tag and sets the tag of extraViews[1] to the item position.
     */
    public class ThumbHolder {
        public ThumbResInfo info;
        public ImageView thumbImage;
        public ProgressBar progressBar;
        public View[] extraViews;
    }

    /**
     * Keyed by thumbPath. When a bitmap has been collected its key stays, and applyCachedThumb
     * then rechecks the file on disk.
     */
    private HashMap<String, WeakReference<Bitmap>> thumbCache = new HashMap<>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 101) {
                ThumbHolder thumb = (ThumbHolder) msg.obj;
                int retry = msg.arg1;
                int delay = msg.arg2;

                boolean loaded = applyCachedThumb(thumb);
                // retry counts the remaining handler checks: 3 gives checks with 3, 2 and 1 and
                // then stops, and 0 or 1 gives one check. A negative value skips the decrement, so
                // polling continues until the image loads.
                if (!loaded && (retry < 0 || --retry > 0)) {
                    mHandler.sendMessageDelayed(mHandler.obtainMessage(101, retry, delay, thumb),
                            delay);
                }
            }
        }
    };

    public AbsThumbInflater(Context context) {
        super(context);
    }

    protected boolean scheduleThumbLoad(ThumbHolder thumb, int retry, int delay) {
        // Cancels pending checks posted for this holder, so a recycled cell stops polling for the
        // item it showed before.
        mHandler.removeMessages(101, thumb);
        boolean loaded = applyCachedThumb(thumb);
        if (!loaded && thumb.info.thumbUrl != null && thumb.info.thumbPath != null) {
            if (!thumb.info.thumbLoaded) {
                // Marks the download as requested, so rebinding does not start a second one.
                // applyCachedThumb clears the flag once the image is shown, and a failed download
                // clears it so a later bind requests it again.
                thumb.info.thumbLoaded = true;

                final ThumbResInfo info = thumb.info;
                new Downloader.Builder()
                        .setUrl(thumb.info.thumbUrl)
                        .setTargetFile(new File(thumb.info.thumbPath))
                        .build()
                        .subscribe(new Callback<Downloader.Result>() {
                            @Override
                            public void onSuc(Downloader.Result result) {
                                if (!result.isSuccess()) {
                                    info.thumbLoaded = false;
                                }
                            }

                            @Override
                            public void onFail(int code, String msg) {
                                info.thumbLoaded = false;
                            }
                        });
            }
            // A check is posted even when the download was already requested, so rebinding resumes
            // polling.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(101, retry, delay, thumb), delay);
        }
        return loaded;
    }

    private boolean applyCachedThumb(ThumbHolder thumb) {
        Bitmap img = null;
        boolean loaded = thumbCache.containsKey(thumb.info.thumbPath);
        if (loaded) {
            img = thumbCache.get(thumb.info.thumbPath).get();
            loaded = img != null;
        }
        if (!loaded) {
            int size = (int) (thumb.info.thumbPath != null
                    ? new File(thumb.info.thumbPath).length() : 0);
            // A thumbSize of 0 accepts any non-empty file; otherwise the length must match
            // exactly. A partial download, such as 1024 of 2048 bytes, is therefore not decoded,
            // and the progress bar stays visible.
            loaded = (thumb.info.thumbSize == 0 && size > 0)
                    || (thumb.info.thumbSize > 0 && size == thumb.info.thumbSize);
            if (loaded) {
                img = BitmapFactory.decodeFile(thumb.info.thumbPath);
                thumbCache.put(thumb.info.thumbPath, new WeakReference<Bitmap>(img));
            }
        }

        if (loaded) {
            thumb.thumbImage.setImageBitmap(img);
            thumb.info.thumbLoaded = false;
        }

        if (thumb.progressBar != null) {
            thumb.progressBar.setVisibility(loaded ? View.INVISIBLE : View.VISIBLE);
        }

        return loaded;
    }

    @Override
    public void toUI(int what, String[] extra) {
    }

}
