/*
 * Shows a confirm or cancel dialog with a "don't remind" checkbox and reports the choice as a
 * boolean to a callback. Confirming with the box ticked also stores false under
 * PREF_KEY_AR_MATERIAL_FLOW_ALERT. Outside an Activity the dialog window is tied to the soft
 * window or the keymap container's window and widened to 90% of the screen, and the dialog is
 * recorded in Global.alertDialog until a result is reported.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.ime.editor.InputAlertDialog;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.SystemUtils2;

public class ARMaterialFlowDialog implements DialogInterface.OnClickListener {

    private Context mContext;
    private View dialogView;
    private Button confirmButton;
    private Button cancelButton;
    private CheckBox notRemindCheckBox;
    private IResultCallback<Boolean> resultCallback;

    /**
     * The view is inflated once here and reused by every show call.
     */
    public ARMaterialFlowDialog(Context context) {
        mContext = context;
        initViews();
    }

    private void initViews() {
        dialogView = LayoutInflater.from(mContext)
            .inflate(R.layout.alert_dialog_not_wifi_layout, null);
        notRemindCheckBox = (CheckBox) dialogView.findViewById(R.id
            .not_remind_check_box);
        cancelButton = (Button) dialogView.findViewById(R.id.alert_dialog_cancel);
        confirmButton = (Button) dialogView.findViewById(R.id
            .alert_dialog_confirm);
    }


    public void setResultCallback(IResultCallback<Boolean> resultCallback) {
        this.resultCallback = resultCallback;
    }

    public void show() {
        IARAdapter iarAdapter = ServiceLocator2.getService(IARAdapter.class);

        InputAlertDialog dialog = new InputAlertDialog(iarAdapter.wrapContext(mContext));

        // A view can have only one parent, so it is detached from any earlier dialog before being
        // set on the new one.
        if (dialogView.getParent() != null) {
            ((ViewGroup) dialogView.getParent()).removeView(dialogView);
        }

        dialog.setView(dialogView);
        // Each show creates a new dialog and rebinds both buttons to it, so a click dismisses the
        // latest dialog.
        confirmButton.setOnClickListener(v -> {
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
        cancelButton.setOnClickListener(v -> {
            onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            dialog.dismiss();
        });
        // Back presses and outside touches don't dismiss the dialog; the cancel listener still
        // reports false if cancel is called in code.
        dialog.setCancelable(false);
        dialog.setOnCancelListener((dia) -> {
            notifyResult(false);
        });
        // 非 Activity 环境下需指定窗口 token 和类型才能显示
        if (!(mContext instanceof Activity)) {
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            // The soft window's token is used while AR mode is active and the adapter has that
            // window; otherwise the keymap container's window token is used.
            if (Global.isArModeActive() && iarAdapter.hasSoftWindow()) {
                lp.token = iarAdapter.getSoftWindowToken();
            } else {
                lp.token = Emotion.getKeymapViewManager().getContainerView().getWindowToken();
            }
            // An attached dialog type needs the token of an existing window, which is why a token
            // is chosen above.
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            window.setAttributes(lp);
            asyncWindowLayout(dialog);
        }

        // If showing fails, the exception is logged only in debug builds and the result is false.
        try {
            iarAdapter.showAlertDialog(dialog);
        } catch (Exception ex) {
            if (Macro.DEBUG) {
                BDLog.i(ex);
            }
            notifyResult(false);
        }
    }

    private void asyncWindowLayout(InputAlertDialog dialog) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // On a screen 1080 pixels wide the dialog becomes 972 pixels wide.
        lp.width = (int) (SystemUtils2.getScreenWidth(Global.getAppContext())*0.9f);
        dialog.getWindow().setAttributes(lp);
        // Set only on the non-Activity path, but notifyResult clears it on every outcome.
        Global.alertDialog = dialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only a confirm with the box ticked turns off the reminder preference; cancel leaves it
        // untouched, and any other button code does nothing.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (notRemindCheckBox.isChecked()) {
                PreferenceManager.defaultPreference
                    .putBoolean("PREF_KEY_AR_MATERIAL_FLOW_ALERT", false)
                    .apply();
            }
            notifyResult(true);
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            notifyResult(false);
        }
    }

    /**
     * Clears Global.alertDialog on every outcome, even when no callback is set.
     */
    private void notifyResult(boolean result) {
        if (resultCallback != null) {
            resultCallback.onResult(result);
        }
        Global.alertDialog = null;
    }

}
