/*
 * Shows a non-cancelable progress dialog while a theme installs silently, and ends the installer
 * when a local broadcast with the hide-progress action arrives. The constructor registers the
 * receiver with LocalBroadcastManager before it shows the dialog. The receiver calls finish on
 * that action. clean dismisses the dialog and unregisters the same receiver instance that the
 * constructor registered.
 */
package com.baidu.input.installer;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import android.support.v4.content.LocalBroadcastManager;

public class SilentThemeInstaller extends AbsInstaller {

    private ProgressDialog progressDialog;
    private SilentThemeInstallReceiver installReceiver;

    public SilentThemeInstaller(Context context) {
        super(context);
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        installReceiver = new SilentThemeInstallReceiver();
        IntentFilter actionFilter = new IntentFilter();
        actionFilter.addAction("com.baidu.input.silent.install.ACTION_HIDE_SILENT_PROGRESS");
        manager.registerReceiver(installReceiver, actionFilter);
        showDialog();
    }

    private void showDialog(){
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.wait_silent_install_theme));
        // Not cancelable, so the back key cannot close it; it is dismissed in clean.
        progressDialog.setCancelable(false);
        AcgfontUtils.showDialog(progressDialog);
    }

    @Override
    public void clean() {
        super.clean();
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // Pairs the registration made in the constructor, using the receiver kept in
        // installReceiver.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(installReceiver);
    }

    /**
     * 接收关闭对话框的广播，收到后结束安装
     */
    class SilentThemeInstallReceiver extends BroadcastReceiver {

        private SilentThemeInstallReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only the hide-progress action ends the installer; the filter registered in the
            // constructor lists only that action.
            if (action.equals("com.baidu.input.silent.install.ACTION_HIDE_SILENT_PROGRESS")) {
                finish();

            }
        }
    }
}
