/*
 * Runnable that carries a preview dialog, an anchor and coordinates, so showPreview can be posted
 * and run later. The location array is held by reference, so writes to it before run are seen.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.view.View;

final class ShowPreviewRunnable implements Runnable {
    private final ArCollectPreviewDialog dialog;
    private final View anchorView;
    private final int[] location;

    ShowPreviewRunnable(ArCollectPreviewDialog arCollectPreviewDialog, View view, int[] location) {
        this.dialog = arCollectPreviewDialog;
        this.anchorView = view;
        this.location = location;
    }

    public void run() {
        this.dialog.showPreview(this.anchorView, this.location);
    }
}
