/*
 * Extends AlertDialog to post an event on RxBus under the tag "InputAlertDialogMessage" whenever
 * it is shown or dismissed, so subscribers can track whether it is visible. The helper methods set
 * the message and buttons from string resource ids, read through the dialog's own context.
 */
package com.baidu.input.ime.editor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.hwangjr.rxbus.RxBus;

public class InputAlertDialog extends AlertDialog {

    public InputAlertDialog(Context context) {
        super(context);
    }

    public InputAlertDialog(Context context, boolean cancelable,
                            OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public InputAlertDialog(Context context, int theme) {
        super(context, theme);
    }
    private String getTextByRedId(int id)
    {
        return getContext().getString(id);
    }
    public void setMessage(int messageId) {
        setMessage(getTextByRedId(messageId));
    }
    public void setPositiveButton(int textId, final OnClickListener listener) {
        setButton(DialogInterface.BUTTON_POSITIVE,
                getTextByRedId(textId),listener);
    }
    public void setNegativeButton(int textId, final OnClickListener listener) {
        setButton(DialogInterface.BUTTON_NEGATIVE,getTextByRedId(textId),listener);
    }

    /**
     * Posts true before showing, so subscribers hear of the dialog before its window appears.
     */
    @Override
    public void show() {
        InputAlertDialogMessage message = new InputAlertDialogMessage(true);
        RxBus.get().post("InputAlertDialogMessage", message);
        super.show();
    }
    /**
     * Posts false only after the dismissal has run.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        InputAlertDialogMessage message = new InputAlertDialogMessage(false);
        RxBus.get().post("InputAlertDialogMessage", message);
    }
}
