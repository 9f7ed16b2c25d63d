/*
 * Restores a user's saved settings and word corpus from the server after the user confirms a
 * dialog. Confirming resets the run flags and asks the corpus manager to restore the corpus. When
 * preference backup is enabled, it also fetches a settings list and applies the settings backup.
 * Steps run as numbered handler messages: 1 fetches the list, 2 applies the backup, 3 and 4 show
 * toasts, and 5 asks the user to log in again. handleRestoreResult and the corpus callback both
 * read the shared flags, and the closing toast or failure alert appears only once every part that
 * was started has reported.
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

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.lazy.LazyCorpusBackupRequestManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.INetWorkListener;
import com.baidu.input.network.SettingsListReq;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.sapi2.shell.callback.SapiCallBack;
import com.baidu.sapi2.shell.response.SapiResponse;

/**
 * 设置项恢复首选项
 */
public class SettingsRecoveryPref extends AbsCustPref implements LazyCorpusBackupRequestManager.LazyCorpusBackupCallback, INetWorkListener {
    /** 恢复首选项是否需要拉取设置列表 */
    public static boolean recoveryPending;
    /** 恢复标记 **/
    // 恢复流程是否全部结束
    private boolean resultReady = false;
    // 设置项恢复是否完成
    private boolean restoreFinished = false;
    // 词库恢复是否完成
    private boolean corpusBackupDone = false;
    // 设置项恢复是否成功
    private boolean restoreSuccess = false;
    // 词库恢复是否成功
    private boolean corpusBackupSuccess = false;

    /** 是否已发起词库恢复 **/
    private boolean backupRequested = false;
    /** 是否已发起设置列表请求 **/
    private boolean listRequested = false;

    /** 上下文对象 */
    private Context mContext;
    /** 首选项标题 */
    private String mTitle;

    /** 首选项备份、恢复助手 */
    private PrefBackupHelper prefBackupHelper;
    /** 设置列表网络请求 */
    private SettingsListReq listReq;
    /** 消息处理器 */
    protected Handler mHandler = new Handler() {
        // Each case is one step of the run; the sendMessage helpers clear all pending messages
        // before queuing the next step.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 从服务器获取设置项列表
                case 1:
                    // Setting listRequested makes checkRecoveryDone wait for the settings result
                    // as well as the corpus result; this listener's toUI receives the outcome.
                    buildProgress(mTitle, StrGroup.infoNames[96]);
                    listReq = new SettingsListReq(SettingsRecoveryPref.this, (byte) 1);
                    listReq.request();
                    listRequested = true;
                    break;
                case 2:
                    // 执行设置项恢复
                    if (prefBackupHelper != null) {
                        // errCode -1 can never match 403, so a local restore result always goes to
                        // the flag check and never to login validation.
                        if (prefBackupHelper.restoreBackup(mContext)) { // 恢复成功
                            handleRestoreResult(true, -1);
                        } else { // 恢复失败
                            handleRestoreResult(false, -1);
                        }
                    }
                    break;
                case 3:
                    // 设置项恢复成功
                    showToast(StrGroup.infoNames[102]);
                    // 设置项恢复功能无效
                    PrefBackupHelper.enabled = false;
                    break;
                case 4:
                    showToast(StrGroup.infoNames[105]);
                    break;
                case 5:
                    // 退出帐号，提示用户重新登录
                    AccountManagerFactory.getManager().logout();
                    // Logging out first means the login screen opens from a logged-out state; the
                    // dialog is kept in Global.currentDialog.
                    final AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                            .setTitle(mTitle)
                            .setMessage(StrGroup.infoNames[109])
                            .setPositiveButton(R.string.bt_confirm,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    startAccountLogin();
                                                }
                                            })
                            .setNegativeButton(R.string.bt_cancel,
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog,
                                                        int which) {
                                                    dialog.dismiss();
                                                }
                                            });
                    Global.currentDialog = builder.create();
                    Global.currentDialog.show();
                    break;
            }
        }
    };

    /**
     * 构造方法
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    public SettingsRecoveryPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        clickType = 27;
        showCancel = true;
        // The title is read once; a preference declared without a title would throw here.
        mTitle = getTitle().toString();
        prefBackupHelper = PrefBackupHelper.getInstance();
    }

    /**{@inheritDoc}*/
    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        // recoveryPending is static, so the first bind after it is set consumes it; the 100 ms
        // delay queues the list fetch after binding, and the flag is cleared even if no message
        // was sent.
        if (recoveryPending) {
            sendMessageDelayed(1, 100L);
        }
        recoveryPending = false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void handleClick() {
        // Without a ready SD card and storage permission the run never starts; a null string table
        // returns silently because later steps index into it.
        if (Global.sdcardReady && PermissionUtils.checkStoragePermission()) {
            if (StrGroup.infoNames == null) {
                return;
            }

            if (!AccountManagerFactory.getManager().isLogin()) {
                startAccountLogin();
            } else {
                showAlert();
            }
        } else {
            String splash = mTitle + mContext.getString(R.string.need_sdcard);
            ToastUtil.showText(mContext, splash, Toast.LENGTH_LONG);
        }
    }

    /**
     * 显示确定对话框
     */
    public void showAlert() {
        // The confirm or cancel answer is handled by onClick(DialogInterface, int).
        String str = StrGroup.infoNames[99];

        buildAlert(mTitle, str, R.string.bt_confirm, R.string.bt_cancel,
                0);
    }

    /**
     * 发送消息
     *
     * @param message 消息
     */
    private void sendMessage(int message) {
        // Both send helpers do nothing without a backup helper, and they drop queued messages so
        // only the newest step runs.
        if (mHandler != null && prefBackupHelper != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(message);
        }
    }

    /**
     * 发送延迟消息
     *
     * @param message 消息
     * @param delayMillis 毫秒数
     */
    private void sendMessageDelayed(int message, long delayMillis) {
        if (mHandler != null && prefBackupHelper != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(message, delayMillis);
        }
    }

    /**
     * 启动用户账号登陆
     */
    private void startAccountLogin() {
        ((ImeSubConfigActivity) context).fromSubPage = true;
        // Request code 14 identifies this login; the casts require the preference to be hosted in
        // ImeSubConfigActivity.
        Intent intent = new Intent();
        intent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(intent, 14);
    }

    /**
     * 取消设置列表网络请求
     */
    private void cancelListRequest() {
        if (listReq != null) {
            listReq.cancel();
            listReq.cancelDownloads();
            // Clearing the reference makes later cancels no-ops.
            listReq = null;
        }
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button aborts; any other button starts a fresh run.
        if (which == DialogInterface.BUTTON_NEGATIVE) { // 取消按钮
            cancelRecovery();
        } else {
            if (Global.option != null) {
                Global.option.addCount((short) 490);
                ActionLogger.getInstance().log(668);
            }
            // Resetting every flag keeps results from an earlier run from completing this one.
            resultReady = false;
            restoreFinished = false;
            corpusBackupDone = false;
            restoreSuccess = false;
            corpusBackupSuccess = false;
            listRequested = false;
            // 启动词库恢复
            LazyCorpusBackupRequestManager.getInstance().restore(this);

            // listRequested stays false until message 1 runs, so a corpus result that arrives
            // before then completes the run by itself.
            backupRequested = true;

            // 如果备份恢复功能禁用则直接显示提示
            if (PrefBackupHelper.enabled) {
                // When backup is disabled, only the corpus restore runs and its callback decides
                // the outcome.
                sendMessage(1);
            } else {
                showToast(StrGroup.infoNames[102]);
            }
        }
    }
    /**
     * 网络请求结果界面处理
     *
     * @param from 来源
     * @param msg 消息
     * @param errCode 错误码
     */
    @Override
    public void toUI(int from, String[] msg, int errCode) {
        // Only source 106 is handled; the request is released before its answer is read.
        if (from == 106) {
            cancelListRequest();
            if (msg != null && prefBackupHelper != null) {
                // msg[1] must be numeric, or parseInt throws; other codes leave the progress open.
                if (msg[0].equals("true")) { // 返回为true
                    switch (Integer.parseInt(msg[1])) {
                    case 1:
                        prefBackupHelper.deleteConfigFiles();
                        prefBackupHelper.clearLocalData();
                        closeProgress();
                        sendMessage(4);
                        break;
                    case 2:
                        // Code 2 counts as success, and the real errCode is still passed so 403
                        // revalidates login.
                        prefBackupHelper.clearLocalData();
                        handleRestoreResult(true, errCode);
                        break;
                    case 4:
                        // 执行设置项恢复
                        sendMessage(2);
                        break;
                    default:
                        break;
                    }
                } else {
                    // A response other than "true" is a failure.
                    prefBackupHelper.clearLocalData();
                    handleRestoreResult(false, errCode);
                }
            } else {
                // 恢复失败
                handleRestoreResult(false, errCode);
            }
        }
    }

    /**
     * 恢复
     *
     * @param success
     *            是否成功
     * @param errCode
     *            错误码
     */
    private final void handleRestoreResult(boolean success, int errCode) {
        // 删除临时配置文件
        if (prefBackupHelper != null) {
            // Temporary config files are deleted on every result, including 403.
            prefBackupHelper.deleteConfigFiles();
        }
        // 错误码表示需要重新验证登录
        if (errCode == 403) {
            closeProgress();
            AccountManagerFactory.getManager().validateLogin(
                    new SapiCallBack<SapiResponse>() {
                @Override
                public void onSuccess(SapiResponse response) {
                    sendMessage(1);
                }

                @Override
                public void onSystemError(int errCode) {
                    sendMessage(5);
                }

                @Override
                public void onNetworkFailed() {
                    sendMessage(5);
                }
            });
        } else {
            restoreSuccess = success;

            restoreFinished = true;

            // Example: corpus started but not done, so resultReady is false and
            // onLazyCorpusBackupResult finishes the run later.
            if (backupRequested) {
                resultReady = corpusBackupDone && restoreFinished;
            } else {
                resultReady = restoreFinished;
            }

            if (resultReady) {
                closeProgress();
                boolean successRestore;
                if (backupRequested) {
                    successRestore = restoreSuccess && corpusBackupSuccess;
                } else {
                    successRestore = restoreSuccess;
                }

                if (successRestore) {
                    // 恢复成功,发送设置项恢复成功界面
                    sendMessage(3);
                } else {
                    // 恢复失败,提示用户重试
                    buildAlert(mTitle, mContext.getString(R.string.recovery_fail), 0,
                            R.string.bt_confirm, 0);
                    // Re-enabling backup and clearing the corpus helper lets the user retry the
                    // whole run.
                    PrefBackupHelper.enabled = true;
                    LazyCorpusBackupRequestManager.getInstance().clearHelperState();
                }
            }
        }
    }

    /**
     * 显示提示语
     *
     * @param message 提示语
     */
    private final void showToast(String message) {
        // A null string is skipped so a missing table entry shows nothing.
        if (message != null) {
            ToastUtil.showText(mContext, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * 放弃恢复
     */
    private final void cancelRecovery() {
        // 取消设置列表获取请求
        cancelListRequest();
        // Queued steps are dropped so no later message reopens progress or dialogs.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null); // 清除未执行消息
        }
        if (prefBackupHelper != null) {
            // 清除帮助器状态
            prefBackupHelper.clearLocalData();
            // 删除可能的备份文件
            prefBackupHelper.deleteConfigFiles();
        }
    }

    /**
     * 词库恢复结果回调
     */
    @Override
    public void onLazyCorpusBackupResult(boolean corpusBackupSuccess) {
        // Called by the corpus manager; records the result, then checks whether the run is
        // complete.
        this.corpusBackupDone = true;
        this.corpusBackupSuccess = corpusBackupSuccess;

        checkRecoveryDone();
    }

    private void checkRecoveryDone() {
        // listRequested decides whether the settings result must also be present; example: backup
        // disabled gives resultReady = corpusBackupDone and success = corpusBackupSuccess.
        if (listRequested) {
            resultReady = corpusBackupDone && restoreFinished;
        } else {
            resultReady = corpusBackupDone;
        }

        boolean successRestore;
        if (listRequested) {
            successRestore = restoreSuccess && corpusBackupSuccess;
        } else {
            successRestore = corpusBackupSuccess;
        }

        if (resultReady) {
            closeProgress();
            if (successRestore) {
                // 恢复成功,发送设置项恢复成功界面
                sendMessage(3);
            } else {
                // 恢复失败,提示用户重试
                buildAlert(mTitle, mContext.getString(R.string.recovery_fail), 0,
                        R.string.bt_confirm, 0);
                PrefBackupHelper.enabled = true;
                LazyCorpusBackupRequestManager.getInstance().clearHelperState();
            }
        }
    }
}
