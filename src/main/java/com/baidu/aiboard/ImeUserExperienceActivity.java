package com.baidu.aiboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.baidu.input.R;
import com.baidu.input.ime.FlowDialogHandler;
import com.baidu.input.layout.share.ShareView;

/**
 * Runs the task named by the "key" extra. Key 9 shows the share list for the intent; keys 1, 2,
 * 3, 4 and 10 show their notice (user-experience plan, about, keyboard handwriting, SD-card
 * install, service agreement). With a "flow" extra instead, the user confirms the feature whose
 * code it carries: the answer goes to callback, onResult on confirm and onError on refusal. Other
 * keys report onError and close.
 */
public class ImeUserExperienceActivity extends Activity {

    public static ResultCallback callback;
    public static FlowDialogHandler dialogHandler;

    public interface ResultCallback {
        void onResult(byte result);

        void onError(byte cause);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("flow")) {
            showFlowDialog(getIntent().getByteExtra("flow", (byte) 0));
            return;
        }
        byte key = getIntent().getByteExtra("key", (byte) 0);
        switch (key) {
            case 9:
                setContentView(new ShareView(this, getIntent()));
                return;
            case 1: // the settings' user-experience plan entry (PreferenceHandler 113)
                showNotice("用户体验计划", "加入用户体验计划，帮助我们改进输入法。", null);
                return;
            case 2: // the settings' about entry (PreferenceHandler 116)
                showNotice(getString(R.string.app_name), "版本 " + versionName(), null);
                return;
            case 10: // the service agreement (PreferenceHandler 114, the guide's agreement link)
                showNotice("服务协议", "使用本输入法即表示同意用户体验计划协议和服务协议。", null);
                return;
            case 3: // the keyboard handwriting hint (targets 35 and 41)
                showNotice("键盘手写", "在键盘上直接书写即可输入文字。", null);
                return;
            case 4: // the keyboard is installed on the SD card (target 36): offer its app settings
                showNotice("输入法安装在存储卡上", "存储卡上的输入法在重启后可能无法使用，请移到手机存储。",
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", getPackageName(), null)));
                return;
            default:
                report(key, false);
                finish();
        }
    }

    private String versionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A notice with its title and text; with a next step, its confirm button starts it. The page
     * closes with the notice.
     */
    private void showNotice(String title, String text, final Intent next) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                .setPositiveButton(android.R.string.ok, next == null ? null : new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(next);
                    }
                })
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    private void showFlowDialog(final byte flow) {
        new AlertDialog.Builder(this)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        report(flow, true);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        report(flow, false);
                        finish();
                    }
                })
                .show();
    }

    private static void report(byte code, boolean ok) {
        ResultCallback cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        if (ok) {
            cb.onResult(code);
        } else {
            cb.onError(code);
        }
    }
}
