/*
 * A preference row that, for a logged-in user, sends a settings clear request and a corpus upload
 * through LazyCorpusBackupRequestManager after confirmation. Confirming starts both at once. toUI
 * handles the server reply and onLazyCorpusBackupResult the corpus one, and whichever finishes
 * second closes the progress dialog. Handler message 1 deletes remote data and shows the done
 * toast only when both succeed; otherwise a failure alert appears. A recall of 403 re-validates
 * login and either reissues the clear request or clears the login and prompts.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Toast;

import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.lazy.LazyCorpusBackupRequestManager;
import com.baidu.input.network.INetWorkListener;
import com.baidu.input.network.SettingsClearReq;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

public class SettingsClearPref extends AbsCustPref implements LazyCorpusBackupRequestManager.LazyCorpusBackupCallback,
    INetWorkListener {

    /**
     * These are the done and ok flags for the server request and the corpus upload; clearDone
     * becomes true only once both are done.
     */
    private boolean clearDone = false;
    private boolean serverDone = false;
    private boolean corpusDone = false;
    private boolean serverOk = false;
    private boolean corpusOk = false;
    private Context mContext;
    private String mTitle;
    private SettingsClearReq clearReq;
    private PrefBackupHelper backupHelper;

    public SettingsClearPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        clickType = 28;
        mTitle = getTitle().toString();
        backupHelper = PrefBackupHelper.getInstance();
    }

    @Override
    protected final void handleClick() {
        // With infoNames null the click does nothing, and no storage check is made here.
        if (StrGroup.infoNames != null) {
            if (!AccountManagerFactory.getManager().isLogin()) {
                // 未登录
                openAccountActivity();
            } else {
                // 已登录，弹出确认框
                showAlert();
            }
        }
    }

    /**
     * 弹对话框
     */
    public void showAlert() {
        String detail = StrGroup.infoNames[100];
        buildAlert(mTitle, detail, R.string.bt_confirm, R.string.bt_cancel, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            cancelRequest();
        } else {
            if (Global.option != null) {
                Global.option.addCount((short) 492);
            }

            // Flags are reset before both operations start so a previous run's results cannot
            // complete this one.
            clearDone = serverDone = corpusDone = serverOk = corpusOk = false;
            if (backupHelper != null) {
                // The progress dialog and clear request depend on backupHelper, while the corpus
                // upload starts regardless.
                buildProgress(mTitle, StrGroup.infoNames[97]);
                clearReq = new SettingsClearReq(this);
                clearReq.clear();
            }
            LazyCorpusBackupRequestManager.getInstance().upload(this);
        }
    }

    /**
     * 打开登录界面
     */
    private void openAccountActivity() {
        ((ImeSubConfigActivity) context).fromSubPage = true;
        Intent intent = new Intent();
        intent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(intent, 14);
    }

    /**
     * Only the server request is cancelled; the corpus upload started on confirm is not touched
     * here.
     */
    private void cancelRequest() {
        if (clearReq != null) {
            clearReq.cancel();
        }
    }

    @Override
    public void toUI(int what, String[] reply, int recall) {
        // The code is not checked. Only reply[0] equal to "true" means success, and a null reply
        // counts as failure.
        cancelRequest();
        boolean result;
        if (reply != null && reply[0].equals(String.valueOf(true))) {
            result = true;
        } else {
            result = false;
        }

        if (result) {
            onClearResult(true, recall);
        } else {
            onClearResult(false, recall);
        }
    }

    /**
     * Config files are deleted on every reply. With recall 403 the progress closes and login is
     * re-validated: success sends a new clear request whose reply comes back here, and failure
     * posts message 2. Otherwise the server result is recorded. For example, a server ok with the
     * corpus upload already done and ok posts message 1, while either part not ok shows the
     * failure alert.
     */
    private final void onClearResult(boolean result, int recall) {
        if (backupHelper != null) {
            backupHelper.deleteConfigFiles();
        }
        if (recall == 403) {
            closeProgress();
            // 过期，重新验证
            AccountManagerFactory.getManager().validateLogin(new SapiCallBack<SapiResponse>() {

                @Override
                public void onSuccess(SapiResponse result) {
                    clearReq = new SettingsClearReq(SettingsClearPref.this);
                    clearReq.clear();
                }

                @Override
                public void onNetworkFailed() {
                    mHandler.sendEmptyMessage(2);
                }

                @Override
                public void onSystemError(int errorCode) {
                    mHandler.sendEmptyMessage(2);
                }
            });
        } else {
            serverOk = result;
            serverDone = true;
            clearDone = serverDone && corpusDone;

            if (clearDone) {
                closeProgress();

                if (serverOk && corpusOk) {
                    mHandler.sendEmptyMessage(1);
                } else {
                    buildAlert(mTitle, mContext.getString(R.string.clear_fail), 0, R.string.bt_confirm,
                            0);
                    // Setting enabled to true on failure makes the next confirm in
                    // SettingsBackupPref send a settings list request again.
                    PrefBackupHelper.enabled = true;
                    LazyCorpusBackupRequestManager.getInstance().clearHelperState();
                }
            }
        }
    }

    /**
     * Message 1 completes a successful clear by deleting remote data and setting enabled to true,
     * so settings get backed up again. Message 2 clears the login after a failed re-validation and
     * offers the login screen.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                ToastUtil.showText(mContext, StrGroup.infoNames[103], Toast.LENGTH_SHORT);
                if (backupHelper != null) {
                    backupHelper.deleteRemoteData();
                }
                PrefBackupHelper.enabled = true;
                break;
            case 2:
                AccountManagerFactory.getManager().clearLoginInfo();
                Global.alertDialog = new AlertDialog.Builder(getContext()).setTitle(mTitle)
                        .setMessage(StrGroup.infoNames[109])
                        .setPositiveButton(R.string.bt_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                openAccountActivity();
                            }
                        }).setNegativeButton(R.string.bt_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create();
                Global.alertDialog.show();
                break;
            default:
                break;
            }
        };
    };

    @Override
    public void onLazyCorpusBackupResult(boolean result) {
        corpusDone = true;
        corpusOk = result;
        checkClearComplete();
    }

    /**
     * This uses the same combination as onClearResult, so the order in which the two halves finish
     * does not matter.
     */
    private void checkClearComplete() {
        clearDone = corpusDone && serverDone;
        if (clearDone) {
            closeProgress();

            if (serverOk && corpusOk) {
                mHandler.sendEmptyMessage(1);
            } else {
                buildAlert(mTitle, mContext.getString(R.string.clear_fail), 0, R.string.bt_confirm,
                        0);
                PrefBackupHelper.enabled = true;
                LazyCorpusBackupRequestManager.getInstance().clearHelperState();
            }
        }
    }
}
