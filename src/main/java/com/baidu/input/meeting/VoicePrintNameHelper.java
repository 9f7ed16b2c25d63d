/*
 * Shows a dialog for renaming a voiceprint, prefilled with the stored nickname, and reports the
 * new name with the voiceprint id to a listener. setVoicePrintInfo should be called before
 * showNameDialog, because both fields come from it: the nickname is read when the dialog opens and
 * the id when OK is pressed.
 */
package com.baidu.input.meeting;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;

/**
 * 修改声纹昵称的帮助类
 */

public class VoicePrintNameHelper {

    private Dialog nameDialog;

    private String voicePrintId;
    private String nickName;

    public interface OnNickNameEdit {

    }

    public void setVoicePrintInfo(String voicePrintId, String nickName) {
        this.voicePrintId = voicePrintId;
        this.nickName = nickName;
    }

    public void showNameDialog(final Context context, String title,
                               final NickNameHelper.OnNickNameEdit listener) {
        // A dialog still on screen is dismissed and replaced, so only one is shown at a time.
        if (null != nameDialog && nameDialog.isShowing()) {
            nameDialog.dismiss();
            nameDialog = null;
        }
        nameDialog = new Dialog(context, R.style.NoteBaseDialog);
        nameDialog.setContentView(R.layout.note_nick_name_change_dialog);

        ((TextView) nameDialog.findViewById(R.id.title)).setText(title);

        final EditText editText = (EditText) nameDialog.findViewById(R.id.nickname_eidt);
        editText.setSingleLine();
        editText.setText(nickName);
        editText.selectAll();
        editText.requestFocus();
        // Posting defers the soft-keyboard request to a later pass on the UI thread, after show
        // has been called on the dialog below.
        editText.post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) context
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (imm != null) {
                    imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        nameDialog.findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String nickName = editText.getText().toString();
                // An empty or whitespace-only name keeps the dialog open and shows a toast; an
                // accepted name is passed on untrimmed.
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(nickName.trim())) {
                    nameDialog.dismiss();
                    if (listener != null) {
                        // The id passed is the field's value at the moment of the click.
                        listener.onNickNameEdit(voicePrintId, nickName);
                    }
                } else {
                    ToastUtil.showTextRes(context, R.string.nick_name_empty, Toast.LENGTH_LONG);
                }
            }
        });
        nameDialog.show();
    }
}
