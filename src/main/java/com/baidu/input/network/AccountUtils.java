/*
 * Shows a confirmation dialog on the main thread. Confirming logs the account out and opens the
 * account screen for a result. showDialog stores the context and action in fields, then posts
 * message 1. The handler built in the constructor reads those fields only when it handles the
 * message, so the latest showDialog call's values are the ones used. The created dialog is kept in
 * Global.alertDialog.
 */
package com.baidu.input.network;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

public class AccountUtils {

    private Context context;
    private int userAction;
    private Handler mHandler;

    public AccountUtils(final String title) {
        // The handler is bound to the application's main looper, so the dialog is built and shown
        // on the UI thread whichever thread calls showDialog.
        mHandler = new Handler(Global.getContext().getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // The context field is read when the message is handled, not when it was
                        // posted, so a second showDialog before handling replaces it.
                        Global.alertDialog = new AlertDialog.Builder(context)
                                .setTitle(title)
                                .setMessage(StrGroup.infoNames[109])
                                .setPositiveButton(R.string.bt_confirm, ((dialog, which) -> {
                                    AccountManager.getInstance().logout();
                                    // Logout is called before the account activity is started.
                                    startAccountActivity(context, userAction);
                                }))
                                .setNegativeButton(R.string.bt_cancel, ((dialog, which) -> dialog.dismiss()))
                                .create();
                        Global.alertDialog.show();
                        break;
                }
            }
        };
    }

    /**
     * userAction becomes the request code later passed to startActivityForResult.
     */
    public void showDialog(Context context, int userAction) {
        this.context = context;
        this.userAction = userAction;
        Message message = mHandler.obtainMessage();
        message.what = 1;
        mHandler.sendMessage(message);
    }

    private void startAccountActivity(Context context, int userAction) {
        // Only an ImeSubConfigActivity context opens the account screen; with any other context,
        // confirming only logs out.
        if (context instanceof ImeSubConfigActivity) {
            ((ImeSubConfigActivity) context).fromSubPage = true;
            Intent intent = new Intent();
            intent.setClass(context, ImeAccountActivity.class);
            ((ImeSubConfigActivity) context).startActivityForResult(intent, userAction);
        }
    }
}
