package com.baidu.input.layout.widget.recycling;

import android.graphics.Bitmap;

/**
 * Counts the views showing a bitmap and whether a cache holds it; the bitmap is recycled when
 * neither does.
 */
class RecycleCounter {
    private final Bitmap bitmap;
    private int displayCount;
    private boolean cached;
    private boolean hasBeenDisplayed;

    RecycleCounter(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    synchronized void setIsDisplayed(boolean displayed) {
        if (displayed) {
            displayCount++;
            hasBeenDisplayed = true;
        } else {
            displayCount--;
        }
        checkState();
    }

    synchronized void setIsCached(boolean isCached) {
        cached = isCached;
        checkState();
    }

    private void checkState() {
        if (displayCount <= 0 && !cached && hasBeenDisplayed && bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }
}
