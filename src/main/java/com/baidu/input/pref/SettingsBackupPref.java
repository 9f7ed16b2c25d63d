/*
 * A preference row that backs up settings and the user corpus to the server for a logged-in user.
 * Clicking checks storage and login and shows a confirm dialog; confirming posts handler message
 * 1. That message starts a corpus backup when one is needed and a settings list request when local
 * settings changed. The list reply (what 106) decides whether message 2 uploads, and the upload
 * reply (what 107) reports back. Done and ok flags for the two parts are combined, so the progress
 * dialog closes and a result shows only after every started part has finished.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toast;

import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.lazy.LazyCorpusBackupRequestManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.INetWorkListener;
import com.baidu.input.network.SettingsBackupReq;
import com.baidu.input.network.SettingsListReq;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;
import com.baidu.ActionLogger;

import java.util.HashMap;

import org.json.JSONObject;

public class SettingsBackupPref extends AbsCustPref implements LazyCorpusBackupRequestManager.LazyCorpusBackupCallback,
    INetWorkListener, BackupHelper.IDataChangedListener {
    /**是否检测到有数据改变，true：是, false：否*/
    public static boolean backupPending = false;
    /**是否备份完成*/
    private boolean backupDone = false;
    /**服务器数据是否备份完成*/
    private boolean serverDone = false;
    /**用户词库是否备份完成*/
    private boolean corpusDone = false;
    /**服务器数据是否备份成功*/
    private boolean serverOk = false;
    /**用户词库是否备份成功*/
    private boolean corpusOk = false;
    /**是否包含词库备份*/
    private boolean corpusPending = false;
    /**是否发送备份列表请求*/
    private boolean listRequested = false;
    /**上下文对象*/
    private Context mContext;
    /**文件配置内容的json对象*/
    private JSONObject fileSettingsJson;
    /**pub配置内容的json对象*/
    private JSONObject pubSettingsJson;
    /**标题文字*/
    private String mTitle;
    /**备份文件的网络请求对象*/
    private SettingsBackupReq backupReq;
    /**服务器配置备份列表网络请求对象*/
    private SettingsListReq listReq;
    /**本地备份相关操作支撑类*/
    private PrefBackupHelper backupHelper;

    /**
     * The summary is filled at construction, which for a logged-out user also deletes remote
     * backup data through updateSummary. Registering as the helper's data-changed listener makes
     * each change post message 0.
     */
    public SettingsBackupPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        clickType = 26;
        showCancel = true;
        mTitle = getTitle().toString();
        backupHelper = PrefBackupHelper.getInstance();
        backupHelper.setDataChangedListener(this);
        updateSummary();
    }
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // 检查到有数据更新，发送同步请求
        if (backupPending) {
            // Data changed since the last bind, so a backup is queued 100 ms later. The flag is
            // cleared when that backup starts, so one change triggers one sync.
            sendMessageDelayed(1, 100);
        }
    }

    @Override
    protected final void handleClick() {
        // The storage flag and the storage permission must both hold, or a toast joining the title
        // and a need-sdcard string is shown. If infoNames is null, the click does nothing.
        if (Global.sdcardReady && PermissionUtils.checkStoragePermission()) {
            if (StrGroup.infoNames != null) {
                if (!AccountManagerFactory.getManager().isLogin()) {
                    openAccountActivity();
                } else {
                    showAlert();
                }
            }
        } else {
            ToastUtil.showText(mContext, mTitle + mContext.getString(R.string.need_sdcard),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * 弹对话框
     */
    public void showAlert() {
        String detail = StrGroup.infoNames[98];
        buildAlert(mTitle, detail, R.string.bt_confirm, R.string.bt_cancel, 0);
    }

    @Override
    public void onClick(DialogInterface dialog, int button) {
        if (button == DialogInterface.BUTTON_NEGATIVE) {
            cancelBackup();
        } else {
            if (Global.option != null) {
                Global.option.addCount((short) 488);
                ActionLogger.getInstance().logAction(666);
            }
            // A backup runs only when settings are flagged for backup or the corpus needs an
            // update. Otherwise the infoNames[101] toast is shown, the same text message 3 shows
            // after a successful backup.
            if (PrefBackupHelper.enabled || LazyCorpusBackupRequestManager.getInstance().needsUpdate()) {
                sendMessage(1);
            } else {
                showToast(StrGroup.infoNames[101]);
            }
        }
    }

    /** 发送delay 0 的handler消息 */
    private void sendMessage(int msgWhat) {
        // Both send helpers first drop every pending message and callback, so only the newest
        // request survives. A delayed backup queued by onBindView is replaced by a later click or
        // data change.
        if (mHandler != null && backupHelper != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(msgWhat);
        }
    }

    /** 发送handler消息 */
    private void sendMessageDelayed(int msgWhat, long delayMillis) {
        if (mHandler != null && backupHelper != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(msgWhat, delayMillis);
        }
    }

    /** 更新时间标识 */
    private void updateSummary() {
        if (backupHelper != null) {
            String summary = null;
            if (AccountManagerFactory.getManager().isLogin()) {
                summary = backupHelper.getCtimeString();
            } else {
                // When logged out, the summary stays null, so the row's summary is blanked.
                backupHelper.deleteRemoteData();
            }

            if (summary != null) {
                setSummary(StrGroup.infoNames[108] + summary);
            } else {
                setSummary("");
            }
        }
    }

    private final void showToast(String text) {
        if (text != null) {
            ToastUtil.showText(mContext, text, Toast.LENGTH_SHORT);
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

    /**取消相关网络请求*/
    private void cancelRequests() {
        // This runs before acting on every reply and on cancel. Either request may never have been
        // created, so each is checked for null.
        if (backupReq != null) {
            backupReq.cancel();
        }
        if (listReq != null) {
            listReq.cancel();
            listReq.cancelDownloads();
        }
    }

    @Override
    public void toUI(int what, String[] reply, int recall) {
        switch (what) {
        // Reply to the list request. reply[0] is the success flag and reply[1] its type. Type 1
        // uploads from empty JSON, type 2 counts as done, and type 4 merges with the downloaded
        // conf files. Any other type returns without reporting a result.
        case 106:
            cancelRequests();
            if (reply != null && backupHelper != null) {
                // 0为是否成功，1为返回类型
                if (reply[0].equals("true")) {
                    switch (Integer.parseInt(reply[1])) {
                    case 1:
                        // Clearing both JSON objects makes message 2 start from empty objects.
                        fileSettingsJson = null;
                        pubSettingsJson = null;
                        backupHelper.clearLocalData();
                        sendMessage(2);
                        return;
                    case 2:
                        backupHelper.clearLocalData();
                        onBackupResult(true, recall);
                        return;
                    case 4:
                        // Type 4 seeds the upload with the two conf files read from disk, which
                        // message 2 passes to buildBackupData.
                        fileSettingsJson = PrefBackupHelper.readJsonFile("android.conf");
                        pubSettingsJson = PrefBackupHelper.readJsonFile("pub.conf");
                        sendMessage(2);
                        return;
                    default:
                        return;
                    }
                }
                // A reply flagged as failed clears local data and reports failure. A null reply
                // reports failure without clearing.
                backupHelper.clearLocalData();
                onBackupResult(false, recall);
                break;
            }
            onBackupResult(false, recall);
            break;
        // Reply to the upload. Only an reply[0] equal to "true" counts as success.
        case 107:
            cancelRequests();
            if (backupHelper != null) {
                // Local data is cleared whatever the result, before the result is reported.
                backupHelper.clearLocalData();
            }

            boolean result = false;
            if (reply != null) {
                if (reply[0].equals(String.valueOf(true))) {
                    result = true;
                }
            }

            if (result) {
                onBackupResult(true, recall);
            } else {
                onBackupResult(false, recall);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Ends the server half of a backup, and config files are deleted first on every path. With
     * recall 403 the progress closes and login is re-validated: success posts message 1 to restart
     * the whole backup, and failure posts message 4. Otherwise the server flags are set and, when
     * a corpus backup was started, combined with the corpus flags. For example, a server ok with
     * the corpus not yet reported leaves backupDone false, so the dialog stays open until
     * onLazyCorpusBackupResult.
     */
    private final void onBackupResult(boolean result, int recall) {
        if (backupHelper != null) {
            backupHelper.deleteConfigFiles();
        }
        if (recall == 403) {
            closeProgress();
            // 过期，重新验证
            AccountManagerFactory.getManager().validateLogin(new SapiCallBack<SapiResponse>() {

                @Override
                public void onSuccess(SapiResponse result) {
                    sendMessage(1);
                }

                @Override
                public void onNetworkFailed() {
                    sendMessage(4);
                }

                @Override
                public void onSystemError(int errorCode) {
                    sendMessage(4);
                }
            });
        } else {
            serverOk = result;
            serverDone = true;
            if (corpusPending) {
                backupDone = corpusDone && serverDone;
                result = serverOk && corpusOk;
            } else {
                backupDone = serverDone;
                result = serverOk;
            }

            if (backupDone) {
                closeProgress();
                if (result) {
                    sendMessage(3);
                } else {
                    buildAlert(mTitle, mContext.getString(R.string.backup_fail), 0, R.string.bt_confirm,
                            0);
                    // On failure enabled is set to true, so the next confirm sends a settings list
                    // request again, and the corpus helper state is reset.
                    PrefBackupHelper.enabled = true;
                    LazyCorpusBackupRequestManager.getInstance().clearHelperState();
                }
            }
        }
    }

    /**
     * 取消备份操作，删除相关设置
     */
    private final void cancelBackup() {
        // Cancelling stops both requests, drops queued messages including a pending restart, and
        // discards local data and config files.
        cancelRequests();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }

        if (backupHelper != null) {
            backupHelper.clearLocalData();
            backupHelper.deleteConfigFiles();
        }
    }

    /**
     * The handler runs on the thread that created the preference. Message 1 starts a backup, 2
     * builds and uploads, 3 reports success and 4 handles a failed re-login. Any other value,
     * including 0 from onDataChanged, only refreshes the summary.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // 备份时需要把所有要备份的数据做好备份准备
                buildProgress(mTitle, StrGroup.infoNames[95]);
                // All flags are reset so results left from an earlier run cannot complete this
                // one.
                backupDone = serverDone = corpusDone = false;
                serverOk = corpusOk = false;
                corpusPending = listRequested = false;
                if (LazyCorpusBackupRequestManager.getInstance().needsUpdate()) {
                    LazyCorpusBackupRequestManager.getInstance().backup(SettingsBackupPref.this);
                    corpusPending = true;
                }

                if (PrefBackupHelper.enabled || backupPending) {
                    listReq = new SettingsListReq(SettingsBackupPref.this, (byte) 0);
                    listReq.request();
                    listRequested = true;
                }
                backupPending = false;
                break;
            case 2:
                // 组合所有数据准备上传
                fileSettingsJson = fileSettingsJson != null ? fileSettingsJson : new JSONObject();
                pubSettingsJson = pubSettingsJson != null ? pubSettingsJson : new JSONObject();
                HashMap fileInfo = null;
                if (backupHelper != null) {
                    // 获取需要备份到服务器的数据
                    fileInfo = backupHelper.buildBackupData(mContext, fileSettingsJson,
                            pubSettingsJson);
                }

                // Nothing to upload: requests are cancelled and the server part counts as done.
                if (fileInfo == null || fileInfo.size() <= 0) {
                    cancelRequests();
                    onBackupResult(true, 0);
                } else {
                    // The upload's reply arrives in toUI as what 107.
                    backupReq = new SettingsBackupReq(SettingsBackupPref.this, fileInfo);
                    backupReq.upload();
                }
                break;
            case 3:
                updateSummary();
                showToast(StrGroup.infoNames[101]);
                // Setting enabled to false marks settings as backed up. Later confirms then skip
                // the list request unless something sets enabled to true again, as a failed backup
                // here does.
                PrefBackupHelper.enabled = false;
                break;
            case 4:
                // Message 4 follows a failed re-validation: the stored login is cleared and a
                // dialog offers to open the login screen.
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
                updateSummary();
                break;
            }
        }
    };

    /**
     * sendMessage clears the queue, so a data change also drops any pending backup message before
     * posting message 0.
     */
    @Override
    public void onDataChanged() {
        // 发送delay 0的更新消息
        sendMessage(0);
    }

    @Override
    public void onLazyCorpusBackupResult(boolean result) {
        // Called when the corpus backup ends; the corpus half is recorded and then checked against
        // the server half.
        corpusDone = true;
        corpusOk = result;
        checkBackupComplete();
    }

    /**检查是否备份完成*/
    private void checkBackupComplete() {
        boolean result;
        // Here completion depends on whether a list request was sent, while onBackupResult depends
        // on corpusPending. For example, a corpus ok with no list request finishes at once, but
        // with a list request it waits for serverDone.
        if (listRequested) {
            backupDone = corpusDone && serverDone;
            result = serverOk && corpusOk;
        } else {
            backupDone = corpusDone;
            result = corpusOk;
        }

        if (backupDone) {
            closeProgress();

            if (result) {
                sendMessage(3);
            } else {
                buildAlert(mTitle, mContext.getString(R.string.backup_fail), 0, R.string.bt_confirm,
                        0);
                PrefBackupHelper.enabled = true;
                LazyCorpusBackupRequestManager.getInstance().clearHelperState();
            }
        }
    }
}
