package com.baidu.input.ime.voicerecognize.offline;

import android.app.AlertDialog;
import android.view.Window;
import android.view.WindowManager;

import com.baidu.input.R;
import com.baidu.input.ime.voicerecognize.controller.StandardVoiceController;
import com.baidu.input.pub.Global;

/**
 * 在线识别不可用时，提示用户下载或更新离线语音包
 */
public class OfflineVoiceDialogHelper {

    private AlertDialog dialog;

    public OfflineVoiceDialogHelper(StandardVoiceController controller) {
    }

    public void showDialog() {
        if (Global.imeService == null || (dialog != null && dialog.isShowing())) {
            return;
        }
        dialog = new AlertDialog.Builder(Global.imeService)
                .setMessage(R.string.offline_voice_set_hint)
                .setPositiveButton(R.string.download_offline_voice,
                        (d, which) -> OfflineVoiceManager.getInstance().startDownload(0))
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.token = Global.imeService.getWindow().getWindow().getAttributes().token;
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
        window.setAttributes(lp);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = null;
    }
}
