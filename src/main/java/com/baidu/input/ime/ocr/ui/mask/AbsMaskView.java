/*
 * Base class for image views that overlay a capture region and pass a cropped result to a host
 * through MaskHostCallback. On each draw, if the host reports that it needs a new source bitmap,
 * the view tells the host to finish and then hands it a bitmap of the view's own rendering.
 * Subclasses provide the cropping, reset and full-screen scan behaviour and use the bar heights
 * read here.
 */
package com.baidu.input.ime.ocr.ui.mask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.baidu.BitmapNightUtil;
import com.baidu.input.R;

public abstract class AbsMaskView extends AppCompatImageView {

    protected MaskHostCallback maskHostCallback;
    protected PorterDuffXfermode xfermode;
    protected final int toolBarHeight;
    protected final int bottomBarHeight;

    public AbsMaskView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDrawingCacheEnabled(true);
        // A Paint given CLEAR mode erases the pixels it draws over; the field is kept for
        // subclasses.
        xfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);

        // Bar heights in pixels; subclasses use them to bound a full-screen scan area between the
        // two bars.
        toolBarHeight = getResources().getDimensionPixelSize(R.dimen.ocr_tool_bar);
        bottomBarHeight = getResources().getDimensionPixelSize(R.dimen.ocr_bottom_bar);
    }

    public abstract void onMask(Bitmap bitmap);

    public abstract void onRest();

    public abstract void setAllScan();

    public void setMaskHostCallback(MaskHostCallback maskHostCallback) {
        this.maskHostCallback = maskHostCallback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The capture happens only on draws where the host reports isNeedResetSourceBitmap as
        // true, and finishSetSourceBitmap is called before the bitmap is handed over.
        if (maskHostCallback != null && maskHostCallback.isNeedResetSourceBitmap()) {
            maskHostCallback.finishSetSourceBitmap();
            maskHostCallback.setSourceBitmap(BitmapNightUtil.getViewBitmap(this));
        }
    }

    public interface MaskHostCallback {
        void setSourceBitmap(Bitmap bitmap);

        void finishSetSourceBitmap();

        boolean isNeedResetSourceBitmap();

        void onMaskSuc(Bitmap bitmap);

        void onMaskChange();

        /**
         * Receives the top and bottom of the crop region in this view's coordinates before
         * onMaskSuc delivers the crop, as CardMaskView does.
         */
        void onMaskStart(int maskLocalTop, int maskLocalBottom);

        boolean allowDrawOther();
    }
}
