/*
 * Animates a finger over one key of the soft keyboard, with a mask drawn around that key and a
 * hint line beside it. initPaints loads the hint texts and a scaled finger image.
 * computeTargetRect finds the key with findKeyIndex((byte) 2, 983050), offsets its bounds by
 * getYOffset and derives the finger's start point. Each drawContent call draws the mask, finger
 * and text, advances the frame counter, flips between shrinking and growing every showFrames
 * frames, and schedules the next frame with frameDelay. After four such phases it posts this
 * delegate's run() with a 500 ms delay instead.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.baidu.input.R;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.Global;

public class ShiftHintDelegate extends OperationHintDelegate {
    protected int startX;
    protected int startY;
    protected int frameDelay;

    protected int scaledWidth;
    protected int scaledHeight;
    protected float fingerScale;

    protected Drawable fingerDrawable;

    protected boolean isReversing = false;

    public ShiftHintDelegate(KeymapPopupView popupView) {
        super(popupView);
    }

    @Override
    protected void initPaints() {
        loadHintArray();
        if (fingerBitmap == null) {
            Bitmap bitmap = BitmapFactory.decodeResource(imeService.getResources(), R.drawable.ophint_finger);
            // The finger is scaled to 50 scaled px wide with the same aspect ratio; a 100x140
            // image at scale 1.5 becomes 75x105.
            int scaledWidth = (int) (50 * Global.getScale());
            fingerBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth,
                    bitmap.getHeight() * scaledWidth / bitmap.getWidth(), true);
            // createScaledBitmap can return the source itself when the size is unchanged, so the
            // source is recycled only when a new bitmap was made.
            if (bitmap != fingerBitmap) {
                bitmap.recycle();
            }
            fingerDrawable = new BitmapDrawable(Global.imeService.getResources(), fingerBitmap);
        }
    }

    @Override
    protected void computeTargetRect() {
        if (imeService == null) {
            // A null targetRect means there is no key to point at.
            targetRect = null;
        } else {
            targetRect = new Rect();

            int bottomOffset = getYOffset();
            final int targetIndex = imeService.softKeyboardView.keymap
                    .findKeyIndex((byte) 2, 983050);
            if (targetIndex != -1) {
                targetRect.set(imeService.softKeyboardView.keymap.keys[targetIndex].keyBounds);
            } else { // 找不到对应按键
                targetRect = null;
            }

            if (targetRect != null) {
                // Key bounds are moved down by getYOffset so they line up with where the keyboard
                // is drawn.
                targetRect.offset(0, bottomOffset);
                updateStartPoint();
            }
        }
    }

    protected void updateStartPoint() {
        if(targetRect != null) {
            // The finger's top-left corner is anchored 10 and 15 screen-scaled px inside the key's
            // bottom-right corner.
            startX = targetRect.right - (int) (10 * Global.screenScale);
            startY = targetRect.bottom - (int) (15 * Global.screenScale);
        }
    }

    @Override
    protected void drawHintText() {
        // The text starts 46 scaled px right of the key, with its baseline at the key's vertical
        // centre.
        int textX = (int) (targetRect.right + 46 * Global.getScale());
        int textY = targetRect.centerY();
        canvas.drawText(getCurrentHint(), textX, textY, textPaint);
    }

    @Override
    protected void animateFinger() {
        // The ripple is added only once a forward frame reaches showFrames + pressFrames - 2, or
        // during frames 0 and 1 of a reverse phase; every other frame draws just the finger.
        if ((frame < showFrames + pressFrames -2 && !isReversing) || (isReversing && frame >= 2)) {
            updateFingerPosition();
        } else {
            drawRipple(false);
            updateFingerPosition();
        }
    }

    @Override
    protected void updateFingerPosition() {
        // Forward phases shrink the finger from full size and reverse phases grow it back; with
        // showFrames 10, forward frame 5 gives scale 0.85 and reverse frame 2 gives step 8 and
        // scale 0.76.
        int step = (isReversing) ? showFrames - frame : frame;
        fingerX = startX;
        fingerY = startY;
        fingerScale = 1f - step * 0.3f / showFrames;
        scaledWidth = (int) (fingerBitmap.getWidth() * fingerScale);
        scaledHeight = (int) (fingerBitmap.getHeight() * fingerScale);
        fingerDrawable.setBounds(fingerX, fingerY, fingerX + scaledWidth, fingerY + scaledHeight);
        fingerDrawable.draw(canvas);
    }

    @Override
    protected void updateLayout() {
        super.updateLayout();
        textPaint.setColor(Color.WHITE);
    }
    @Override
    protected void drawContent(Canvas canvas) {
        canvas.save();
        this.canvas = canvas;
        // bottomInset is the part of the screen height that lies outside the canvas clip.
        bottomInset = Global.screenHeight - canvas.getClipBounds().height();
        if (clipOutTarget()) {
            drawMask();
            // The canvas is restored right after the mask, so only drawMask runs under the state
            // that clipOutTarget left on it.
            canvas.restore();
            animateFinger();
            drawHintText();
            // Past frameLimit no new frame is scheduled, so the animation stops on the last drawn
            // frame.
            if (frame <= frameLimit) {
                frame++;
                if (frame == showFrames) {
                    frame = 0;
                    cycleCount++;
                    isReversing = !isReversing? true : false;
                    // After four phases of showFrames frames each, run() is posted after 500 ms
                    // and no further redraw is scheduled here.
                    if (cycleCount >= 4) {
                        popupView.postDelayed(this, 500);
                        return;
                    }
                }
                popupView.postInvalidateDelayed(frameDelay);
            }
        }else{
            canvas.restore();
            // If the target cannot be clipped out, nothing but the mask step's save and restore
            // happens and run() is posted at once.
            popupView.post(this);
        }
    }
}
