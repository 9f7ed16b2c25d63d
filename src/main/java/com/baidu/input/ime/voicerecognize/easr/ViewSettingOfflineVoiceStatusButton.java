/*
 * Variant of the status button that draws in the type-0 hook. It shows an update bitmap in state 3
 * and a right-aligned arrow in state 4. When HwTheme is enabled, state 0 gets a state-list
 * background. Both bitmaps are decoded once in the constructor and reused on every draw until
 * release recycles them; after that, the null/recycled checks make the draw methods skip them.
 * With HwTheme enabled, the constructor also sets text and progress colors from the theme
 * foreground color.
 */
package com.baidu.input.ime.voicerecognize.easr;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.baidu.BitmapDrawHelper;
import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

public class ViewSettingOfflineVoiceStatusButton extends BaseOfflineVoiceStatusButton {
    private Bitmap updateBitmap;
    private Bitmap arrowBitmap;

    public ViewSettingOfflineVoiceStatusButton(Context context, AttributeSet attr) {
        super(context, attr);

        // Bitmaps are decoded from the global context's resources, not from the constructor's
        // context.
        updateBitmap = BitmapFactory.decodeResource(Global.getContext().getResources(), R.drawable.offline_voice_update_btn);
        arrowBitmap = BitmapFactory.decodeResource(Global.getContext().getResources(), R.drawable.more_arrow_normal);

        if (HwTheme.isEnabled()) {
            int fgColor = ThemeColors.getFgColor();
            // Keeps the foreground RGB and replaces its alpha with 0xB3 (about 70%). For example,
            // 0xFF2196F3 becomes 0xB32196F3.
            int pressedTextColor = 0xB3000000 | (fgColor & 0xFFFFFF);
            textColor = fgColor;
            this.pressedTextColor = pressedTextColor;
            roundProgressColor = fgColor;
            pressedProgressColor = pressedTextColor;
        }
    }

    @Override
    public void circlePDraw(Canvas canvas) {
        switch (state) {
            case 3:
                drawUpdateIcon(canvas);
                break;
            case 4:
                drawArrowIcon(canvas);
                break;
            default:
                break;
        }

        // The background is set again on every draw while state is 0 and the theme is enabled.
        if (HwTheme.isEnabled() && state == 0) {
            setBackgroundDrawable(getStateListDrawable(HuaweiUtils.getFlagValue(18)));
        }
    }

    private void drawUpdateIcon(Canvas canvas) {
        if (updateBitmap != null && !updateBitmap.isRecycled()) {
            // If the draw area is narrower than the bitmap, the bitmap is stretched across the
            // full drawRect width at its own height, centered vertically. For example, centerY 50
            // with a 20-px-high bitmap gives a target from 40 to 60. Otherwise drawBitmapCentered
            // places it.
            if (drawRect.width() < updateBitmap.getWidth()) {
                Rect updateRect = new Rect(drawRect.left, drawRect.centerY() - (updateBitmap.getHeight() >> 1),
                        drawRect.right, drawRect.centerY() + (updateBitmap.getHeight() >> 1));
                canvas.drawBitmap(updateBitmap, null, updateRect, paint);
            } else {
                BitmapDrawHelper.drawBitmapCentered(canvas, drawRect, updateBitmap, paint);
            }
        }
    }

    private void drawArrowIcon(Canvas canvas) {
        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            BitmapDrawHelper.drawBitmapRightCentered(canvas, drawRect, arrowBitmap, paint);
        }
    }

    /**
     * After release both fields are null, and icons are not drawn again unless new bitmaps are
     * decoded.
     */
    public void release() {
        if (updateBitmap != null && !updateBitmap.isRecycled()) {
            updateBitmap.recycle();
            updateBitmap = null;
        }

        if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
            arrowBitmap.recycle();
            arrowBitmap = null;
        }
    }
}
