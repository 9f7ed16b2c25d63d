package com.baidu.input.installer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Toast;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.AbsRunner;
import com.baidu.input.runner.IRunListener;

/**
 * One install or maintenance job shown by the update screen: it asks in a dialog, shows progress
 * while its runner works, and reports the result in an alert. Runner results arrive on the main
 * thread through onRunnerResult and network results through handleUiMessage, after each of which
 * run() updates the dialogs by state (not after a download's progress message 40, which changes no
 * state). The job ends with finish(), which closes the screen it runs in.
 */
public abstract class AbsInstaller implements Runnable, IRunListener, INetListener,
        DialogInterface.OnClickListener, DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener {

    protected Context context;
    protected final Handler handler = new Handler(Looper.getMainLooper());
    protected AbsRunner runner;
    protected boolean running = true;
    protected int state;
    protected int progress;
    protected boolean downloading;
    protected boolean ttsSpeaked;
    protected String title;
    protected String message;
    protected String[] infoTexts;
    protected String[] texts;
    protected String[] messages;
    protected AlertDialog alertDialog;
    protected ProgressDialog waitingDialog;
    private boolean resultFlag;
    private boolean finished;

    public AbsInstaller(Context context) {
        this.context = context;
        infoTexts = texts = messages = StrGroup.infoNames;
    }

    public void run() {
        // state 3: a download failed (SkinInstaller, ThemeInstaller, BiwordInstaller); state 0 with
        // a message: the job failed, e.g. CellWordInstaller's download
        if (running && (state == 3 || state == 0 && message != null)) {
            showAlertDialog(title, state == 3 ? context.getString(R.string.download_fail) : message,
                    null, 0, 0, R.string.bt_confirm);
            state = 1;
        }
    }

    @Override
    public void toUI(final int code, final int result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onRunnerResult(code, result);
                AbsInstaller.this.run();
            }
        });
    }

    public void toUI(final int msgType, final String[] params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                handleUiMessage(msgType, params);
                if (msgType != 40) {
                    AbsInstaller.this.run();
                }
            }
        });
    }

    /**
     * A runner has reported; by default the job ends with it.
     */
    protected void onRunnerResult(int code, int result) {
        dismissDialog(true);
        finish();
    }

    protected void handleUiMessage(int msgType, String[] params) {
    }

    protected void prepareRun() {
        running = true;
        state = 0;
        progress = 0;
    }

    /**
     * Positive and neutral clicks come here; returning true ends the job.
     */
    protected boolean onButtonClick(int which) {
        return true;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            onDialogCancel(dialog, which);
        } else if (onButtonClick(which)) {
            onDialogClose(dialog, which);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        onDialogCancel(dialog, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * A dialog that closes with none of the job's dialogs left on screen ends the job (the
     * update dialog's No, an alert's only button).
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        if ((alertDialog == null || !alertDialog.isShowing())
                && (waitingDialog == null || !waitingDialog.isShowing())) {
            finish();
        }
    }

    protected void onDialogClose(DialogInterface dialog, int which) {
        finish();
    }

    protected void onDialogCancel(DialogInterface dialog, int which) {
        setResultFlag(false);
        finish();
    }

    protected void buildProgress(byte titleIndex, String text) {
        buildProgress(StrGroup.infoNames[titleIndex], text);
    }

    protected void buildProgress(String progressTitle, String text) {
        dismissDialog(true);
        waitingDialog = new ProgressDialog(context);
        waitingDialog.setTitle(progressTitle);
        waitingDialog.setMessage(text);
        waitingDialog.setCancelable(true);
        waitingDialog.setOnCancelListener(this);
        waitingDialog.show();
    }

    protected void updateProgress(String text) {
        if (waitingDialog != null) {
            waitingDialog.setMessage(text);
        }
    }

    protected void buildAlert(byte titleIndex, String text, int positive, int negative,
            int neutral) {
        showAlertDialog(StrGroup.infoNames[titleIndex], text, null, positive, negative, neutral);
    }

    /**
     * Shows an alert with the text or, when given, the view as its content; a button id of 0
     * leaves that button out.
     */
    protected void showAlertDialog(String dialogTitle, String text, View content, int positive,
            int negative, int neutral) {
        dismissDialog(true);
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(dialogTitle)
                .setOnCancelListener(this);
        if (content != null) {
            builder.setView(content);
        } else {
            builder.setMessage(text);
        }
        if (positive != 0) {
            builder.setPositiveButton(positive, this);
        }
        if (negative != 0) {
            builder.setNegativeButton(negative, this);
        }
        if (neutral != 0) {
            builder.setNeutralButton(neutral, this);
        }
        alertDialog = builder.create();
        alertDialog.setOnDismissListener(this);
        alertDialog.show();
    }

    /**
     * Closes the progress dialog and, when all, the alert too; each caller shows the next dialog
     * itself (before or after this call).
     */
    protected void dismissDialog(boolean all) {
        dismiss(waitingDialog);
        waitingDialog = null;
        if (all) {
            dismiss(alertDialog);
            alertDialog = null;
        }
    }

    private static void dismiss(Dialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    protected void cancelInstall() {
        setResultFlag(false);
        finish();
    }

    protected void continueInstall() {
        run();
    }

    protected void showToast(String text, int duration) {
        Toast.makeText(context, text, duration).show();
    }

    protected void showToastRes(int resId, int duration) {
        Toast.makeText(context, resId, duration).show();
    }

    protected void setResultFlag(boolean ok) {
        resultFlag = ok;
    }

    protected void setActivityResult() {
        if (context instanceof Activity) {
            ((Activity) context).setResult(resultFlag ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
        }
    }

    /**
     * Downloads restart through the subclass; here a failed download ends the job.
     */
    protected void restartDownload(String code) {
        setResultFlag(false);
        finish();
    }

    /**
     * A path of the app's files dir given as a uri path.
     */
    protected String toLocalPath(String uriPath) {
        return FilesManager.getInstance().getFilePath(uriPath);
    }

    protected String resolvePath(String uriPath) {
        return uriPath;
    }

    protected boolean verifyMd5(byte[] data, String md5) {
        if (data == null || md5 == null) {
            return false;
        }
        StringBuilder hex = new StringBuilder();
        for (byte nibble : data) {
            hex.append(Character.forDigit(nibble, 16));
        }
        return hex.toString().equalsIgnoreCase(md5);
    }

    protected boolean checkMd5(byte[] data, String md5) {
        return verifyMd5(data, md5);
    }

    /**
     * Frees what the job holds; the screen calls it when it goes away.
     */
    public void clean() {
        running = false;
        handler.removeCallbacksAndMessages(null);
        dismiss(waitingDialog);
        dismiss(alertDialog);
    }

    protected void finish() {
        if (finished) {
            return;
        }
        finished = true;
        clean();
        if (context instanceof Activity) {
            setActivityResult();
            ((Activity) context).finish();
        }
    }
}
