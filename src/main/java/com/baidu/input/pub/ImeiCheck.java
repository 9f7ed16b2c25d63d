/*
 * Shows the progress and outcome of a network device check in dialogs. The listener in ImeiCheck$2
 * calls showCheckingDialog and then delivers the reply to toUI. A reply whose JSON status is "1"
 * writes a check file named after the IMEI, clears Global.imeiCheckRequired and posts a pass
 * dialog. Every other reply posts a fail dialog whose button finishes the Activity. Both dialogs
 * are posted through mHandler and skipped when isContextValid finds the keyboard view or the
 * Activity gone.
 */
package com.baidu.input.pub;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public final class ImeiCheck implements INetListener {

    /**
     * Either the input service or an Activity; isContextValid casts any other context to Activity.
     */
    Context mContext;
    private Handler mHandler;
    private ProgressDialog progressDialog;
    private AlertDialog alertDialog;

    /**
     * 显示检测对话框
     */
    final void showCheckingDialog() {

        // The progress dialog is created once and reused on later checks.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(mContext
                    .getString(R.string.imecheck_title_check));
            progressDialog.setMessage(mContext
                    .getString(R.string.imecheck_msg_checking));
            progressDialog.setCancelable(false);
        }

        // Shown from the input service, the dialog is attached to the soft keyboard view's window
        // token as an attached dialog.
        if (mContext instanceof ImeService) {
            final Window dialogWindow = progressDialog.getWindow();
            final WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            lp.token = Global.imeService.softKeyboardView.getWindowToken();
            lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
            dialogWindow.setAttributes(lp);
        }

        AcgfontUtils.showDialog(progressDialog);

    }

    /**
     * Builds IMEI + IMEI + the imecheck_keys string, encrypted through Global.cipher with UTF-8
     * when encrypt is true. For example, IMEI "123" gives "123123" followed by the key text.
     */
    private final String buildCheckContent(final Context context, final boolean encrypt) {
        final String imei = SysInfo.getImei(context);
        final String content = imei + imei + context.getString(R.string.imecheck_keys);
        return encrypt ? Global.cipher.AESB64Encrypt(content, "UTF-8") : content;
    }

    /**
     * 回调方法, 执行认证的一系列操作
     */
    @Override
    public void toUI(final int reqType, final String[] content) {

        // Only request type -1 is examined; any other type goes straight to the failure dialog.
        if (reqType == -1) {
            // 根据返回的内容进行判断
            if (content != null) {

                if (content[0].equals("true")) { // 链接成功返回数据

                    try {
                        final JSONObject json = new JSONObject(content[1]);

                        // Any status other than "1", including a missing one (optString gives ""),
                        // skips the save and falls through to the failure dialog.
                        if (json.optString("status").equals("1")) {
                            // 认证成功

                            // 保存文件
                            final String name = SysInfo.getImei(mContext);
                            final File file = new File(FilesManager.getInstance().getFilePath(name));
                            // An existing file is replaced, and it is filled with the encrypted
                            // content rather than the bare IMEI.
                            if (file.exists())
                                file.delete();
                            final boolean result = file.createNewFile();
                            if (result == false)
                                return;
                            final FileOutputStream fos = new FileOutputStream(file);
                            fos.write(buildCheckContent(mContext, true).getBytes());
                            fos.close();
                            // Cleared only after the file has been written and closed.
                            Global.imeiCheckRequired = false;

                            // 显示成功提示
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Checked again on the handler's thread, because the context
                                    // may be gone by the time this runs.
                                    if (isContextValid() == false)
                                        return;

                                    progressDialog.dismiss();
                                    showDialog(R.drawable.noti,
                                            mContext.getString(R.string.imecheck_title_check),
                                            mContext.getString(R.string.imecheck_msg_pass),
                                            mContext.getString(R.string.bt_confirm),
                                            null);
                                }
                            });
                            // Returning here keeps the success path from also posting the failure
                            // dialog.
                            return;
                        }
                    } catch (final JSONException e) {
                        /**/
                    } catch (final FileNotFoundException e) {
                        /**/
                    } catch (final IOException e) {
                        /**/
                    }
                }
            }

        }

        // 认证失败
        mHandler.post(new Runnable() {
            @Override
            public void run() {

                // Reached for any other request type, a "false" reply, a bad status or any caught
                // exception.
                if (isContextValid() == false)
                    return;

                progressDialog.dismiss();

                showDialog(R.drawable.noti,
                        mContext.getString(R.string.imecheck_title_check),
                        mContext.getString(R.string.imecheck_msg_fail),
                        mContext.getString(R.string.bt_confirm),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                dialog.dismiss();
                                // Only an Activity is finished; from the input service the dialog
                                // simply closes.
                                if (mContext instanceof Activity) {
                                    ((Activity) mContext).finish();
                                }
                            }
                        });
            }
        });

    }

    private void showDialog(final int icon, final CharSequence title,
                            final CharSequence message, final CharSequence ok,
                            final DialogInterface.OnClickListener listener) {
        // Reuses the single alertDialog, so each call overwrites its icon, title, message and
        // button. It is not cancelable, so the button is the only way to close it.
        alertDialog.setIcon(icon);
        alertDialog.setTitle(title);
        alertDialog.setMessage(message);
        alertDialog.setCancelable(false);
        // A null listener gets a button that does nothing beyond the dialog's own closing.
        if (listener == null) {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                        }
                    });
        } else {
            alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, ok,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(final DialogInterface dialog, final int which) {
                            listener.onClick(dialog, which);
                        }
                    });
        }

        // If the dialog has already been built, its button exists and the text is updated on it
        // directly as well.
        final Button b = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
        if (b != null) {
            b.setText(ok);
        }

        alertDialog.show();
    }

    private boolean isContextValid() {
        // For the input service, the keyboard view must exist, be shown and have a window token;
        // an Activity must not be finishing.
        if (mContext instanceof ImeService) {
            if (((ImeService) mContext).softKeyboardView == null
                    || !((ImeService) mContext).softKeyboardView.isShown()
                    || ((ImeService) mContext).softKeyboardView.getWindowToken() == null) {
                return false;
            }
        } else {
            if (((Activity) mContext).isFinishing()) {
                return false;
            }
        }

        return true;
    }
}
