/*
 * A view that paints a cached page bitmap at its top-left corner and fills any space below it with
 * white. Owners swap the bitmap with updateSnapshot, which recycles the previous one, or drop it
 * with releaseSnapshot, choosing whether to recycle it. The view is drawn on a hardware layer set
 * in the constructor.
 */
package com.baidu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import com.baidu.browser.core.util.BdLog;

public class SnapshotView extends View {
    private Bitmap snapshot;
    private Rect clipRect;
    private Paint paint;

    public SnapshotView(Context context) {
        super(context);
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        clipRect = new Rect();
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    private boolean isBitmapUsable(Bitmap bm) {
        return bm != null && !bm.isRecycled();
    }

    /**
     * With false, only the reference is cleared and the bitmap stays usable by other holders; with
     * true, it is recycled first.
     */
    public void releaseSnapshot(boolean aIsRececle) {
        try {
            if (snapshot != null) {
                BdLog.d(WebViewPagerFeature.TAG, " release mReadyBitmap aIsRececle = "
                        + aIsRececle);
                if (aIsRececle) {
                    snapshot.recycle();
                }
                snapshot = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public boolean hasSnapshot() {
        return snapshot != null;
    }

    /**
     * Passing null clears the view's snapshot after recycling the old one.
     */
    public void updateSnapshot(Bitmap snapshot) {
        try {
            if (this.snapshot != null) {
                BdLog.d(WebViewPagerFeature.TAG, " release mReadyBitmap on updateBitmap");
                this.snapshot.recycle();
                this.snapshot = null;
            }

            synchronized (this) {
                this.snapshot = snapshot;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public Bitmap getSnapshot() {
        return snapshot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        // Recycled bitmaps are skipped, since drawing one would throw.
        if (snapshot != null && isBitmapUsable(snapshot)) {
            canvas.drawBitmap(snapshot, 0, 0, paint);
        }
        canvas.restore();

        // Fills the strip below a shorter snapshot; e.g. a bitmap of height 800 on a 1000-pixel
        // canvas gets rows 800 to 1000 painted white.
        if (snapshot != null && canvas.getHeight() > snapshot.getHeight()) {
            clipRect.set(0, snapshot.getHeight(), canvas.getWidth(), canvas.getHeight());
            canvas.drawRect(clipRect, paint);
        }
    }
}
