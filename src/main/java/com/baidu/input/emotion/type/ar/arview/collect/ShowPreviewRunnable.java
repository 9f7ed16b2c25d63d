package com.baidu.input.emotion.type.ar.arview.collect;

import android.view.View;

/**
 * Runnable that shows the preview with the anchor and location captured at creation. The array is
 * held, not copied.
 */
final /* synthetic */ class ShowPreviewRunnable implements Runnable {
    private final ArCollectPreviewDialog arg$1;
    private final View arg$2;
    private final int[] arg$3;

    ShowPreviewRunnable(ArCollectPreviewDialog arCollectPreviewDialog, View view, int[] iArr) {
        this.arg$1 = arCollectPreviewDialog;
        this.arg$2 = view;
        this.arg$3 = iArr;
    }

    public void run() {
        this.arg$1.showPreview(this.arg$2, this.arg$3);
    }
}
