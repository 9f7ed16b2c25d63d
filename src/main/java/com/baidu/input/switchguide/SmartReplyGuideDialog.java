package com.baidu.input.switchguide;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.R;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.pub.Global;

/**
 * Tells what the smart reply bar does, over the keyboard's window.
 */
public class SmartReplyGuideDialog extends InputAlertDialog {

    public SmartReplyGuideDialog(Context context, OnDismissListener dismissListener) {
        super(context);
        setMessage(R.string.smart_reply_hint_msg);
        setPositiveButton(R.string.have_known, (dialog, which) -> dialog.dismiss());
        setOnDismissListener(dismissListener);
    }

    @Override
    public void show() {
        if (Global.imeService == null) {
            return;
        }
        View keyboard = Global.imeService.softKeyboardView.getContainer();
        Window window = getWindow();
        if (keyboard == null || keyboard.getWindowToken() == null || window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = keyboard.getWindowToken();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        super.show();
    }
}
