/*
 * Popup delegate that fills the keymap popup with the OCR in-progress layout and closes the popup
 * when its ok button is tapped. It draws nothing itself, so the paint, layout, drawing and release
 * hooks are left empty.
 */
package com.baidu.input.ime.ocr.ui;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.pub.Global;

public class OcrInProgressDelegate extends AbsPopupDelegate implements View.OnClickListener {

    public OcrInProgressDelegate(KeymapPopupView view) {
        super(view);
    }

    @Override
    public void initSizes() {
        // The layout is inflated straight into popupView, so the ok button can only be looked up
        // after this call.
        LayoutInflater.from(imeService).inflate(R.layout.view_in_ocr_progress_popup, popupView);
        popupView.findViewById(R.id.ok_btn).setOnClickListener(this);
    }

    @Override
    public void initPaints() {

    }

    @Override
    public void updateLayout() {

    }

    @Override
    protected int computeArrowTop(int targetTop) {
        return 0;
    }

    @Override
    public void drawContent(Canvas canvas) {

    }

    @Override
    public void releaseResources() {

    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    public void onClick(View v) {
        // Dismisses only when the shared global popup is showing and is still driven by a delegate
        // of this type, so a late click cannot close a popup that another delegate has taken over.
        if (Global.keymapPopupView != null && Global.keymapPopupView.getPopupHandler() instanceof OcrInProgressDelegate
                && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
    }
}
