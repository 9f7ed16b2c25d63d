package com.baidu.aiboard;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.baidu.input.ime.FlowDialogHandler;
import com.baidu.input.layout.share.ShareView;

/**
 * Runs the task named by the "key" extra. Key 9 shows the share list for the intent. With a
 * "flow" extra instead, the user confirms the feature whose code it carries: the answer goes to
 * callback, onResult on confirm and onError on refusal. Other keys report onError and close.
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
        if (key == 9) {
            setContentView(new ShareView(this, getIntent()));
            return;
        }
        report(key, false);
        finish();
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
