/*
 * Shows a dialog with a wheel picker for translation languages. On confirm, it posts the picker's
 * current choice as an OcrTranslateLanguagesSelectedEvent on InnerEventBus. Cancel and confirm
 * both close the dialog, but only confirm posts the event.
 */
package com.baidu.input.ime.ocr.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.ocr.bean.OcrTranslateLanguagesSelectedEvent;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.model.TransCardManager;
import com.baidu.input.ime.searchservice.view.wheel.WheelTransPicker;

public class TransSelectorPopup implements View.OnClickListener {

    private Dialog dialog;
    private WheelTransPicker wheelPicker;

    /**
     * Builds the dialog on the selector layout, the way TransSelectorDelegate fills its popup.
     */
    public TransSelectorPopup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.search_trans_selector_pop, null);
        wheelPicker = (WheelTransPicker) contentView.findViewById(R.id.trans_wheel_picker);
        // The picker receives a new TransCardManager built on the same context before setInitData
        // loads its first values.
        wheelPicker.setPickerManager(new TransCardManager(context));
        wheelPicker.setInitData();
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(this);
        contentView.findViewById(R.id.tv_commit).setOnClickListener(this);
        // The dialog keeps this one content view, and show and dismiss only toggle it, so the same
        // popup instance can be shown again after closing.
        dialog = new Dialog(context);
        dialog.setContentView(contentView);
    }

    public void show() {
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_commit:
                // The selection is read when confirm is tapped, so it reflects wherever the wheel
                // stopped.
                WheelLangSelectedBean selectedBean = wheelPicker.getCurrentSelected();
                InnerEventBus.getInstance().post(new OcrTranslateLanguagesSelectedEvent(selectedBean));
                dismiss();
                break;
            default:
                break;
        }
    }

    public void dismiss() {
        // Does nothing when the dialog is not showing, so repeated calls are harmless.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
