/*
 * Shows a dialog saying the microphone is in use, with one confirm button. The dialog is built
 * from the application context and attached to the window token of the given view. Confirming
 * records that the hint was seen and dismisses the dialog held in the shared static field.
 */
package com.baidu.input.ai.view;

import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.SystemUtils2;
import com.baidu.input.R;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.manager.PreferenceManager;

// 语音状态引导
public class VoiceGuideDialog {
    // 麦克风被占用，特有的dialog
    public static void showVoiceOccupiedDialog(View mainView) {
        // Global here is the emotion util class, whose alertDialog field is replaced on each call.
        AlertDialog.Builder builder = new AlertDialog.Builder(Global.getAppContext(),
                R.style.AlertDialog);
        View view = View.inflate(Global.getAppContext(), R.layout.alert_dialog_common_layout, null);
        TextView hint = view.findViewById(R.id.alert_dialog_msg);
        Button confirmBtn = view.findViewById(R.id.alert_dialog_confirm);
        hint.setText(R.string.voice_microphone_occupied_error_hint);
        view.findViewById(R.id.title).setVisibility(View.GONE);
        confirmBtn.setVisibility(View.VISIBLE);
        confirmBtn.setText(R.string.have_known);
        confirmBtn.setOnClickListener((v) -> {
            // Stores that the user has seen the occupied-microphone hint.
            PreferenceManager.mmkvPreference
                    .putBoolean(EmotionPreferenceKeys.MIC_OCCUPIED_HINT_KNOWN, true)
                    .apply();
            if (Global.alertDialog != null) {
                Global.alertDialog.dismiss();
            }
        });
        builder.setView(view);
        Global.alertDialog = builder.create();
        Window window = Global.alertDialog.getWindow();
        if (window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            // The application context has no window token, so the dialog borrows the token of
            // mainView as an attached dialog; mainView must already be attached.
            lp.token = mainView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            Global.alertDialog.show();
            // Width is set to 90% of the screen after show(), since the window layout is set up
            // during show; if the window is null the dialog is never shown.
            lp.width = (int) (SystemUtils2.getScreenWidth(Global.getAppContext()) * 0.9f);
            window.setAttributes(lp);
        }
    }
}
