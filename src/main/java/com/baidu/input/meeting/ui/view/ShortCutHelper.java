/*
 * Handles the buttons of a shortcut dialog and reports the result to an OnShortCutListener.
 * Pressing the view with id ok checks the launcher install-shortcut permission. Without it, the
 * permission settings open, a tip shows, and false is reported while the dialog stays open. With
 * it, a launcher shortcut to the note list is created, true is reported, and the dialog closes.
 * Any other clicked view reports false and closes the dialog.
 */
package com.baidu.input.meeting.ui.view;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.meeting.ui.activity.NoteListActivity;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IconGenerate;

public class ShortCutHelper implements View.OnClickListener {
    private Dialog dialog;

    private OnShortCutListener listener;

    private void notifyListener(boolean isOK) {
        if (listener != null) {
            listener.onResult(isOK);
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.ok) {
            boolean install = PermissionUtils.checkSelfPermission(
                    "com.android.launcher.permission.INSTALL_SHORTCUT");
            if (!install) {
                PermissionUtils.showPermissionSettings();
                ToastUtil.showTextRes(Global.getAppContext(),
                        R.string.permission_shortcut_setting, Toast.LENGTH_SHORT);
                notifyListener(false);
            } else {
                createShortcut();
                notifyListener(true);
                dismiss();
            }
        } else {
            notifyListener(false);
            dismiss();
        }
    }

    public void dismiss() {
        if (isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * False when no dialog is set, so dismiss then does nothing.
     */
    private boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Builds a launcher MAIN intent for NoteListActivity and passes it, with the icon bitmap and
     * the app title, to IconGenerate.
     */
    private void createShortcut() {
        Bitmap bitmap = BitmapFactory.decodeResource(
                Global.getAppContext().getResources(), R.drawable.meeting_shortcut_icon);
        String title = Global.getAppContext().getResources().getString(R.string.menu_icon_name_meeting);
        Intent targetIntent = new Intent(Intent.ACTION_MAIN);
        targetIntent.setClass(Global.getAppContext(), NoteListActivity.class);
        targetIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        IconGenerate.createShortcut(bitmap, title, targetIntent);
    }

    public interface OnShortCutListener {
        void onResult(boolean isOK);
    }
}
