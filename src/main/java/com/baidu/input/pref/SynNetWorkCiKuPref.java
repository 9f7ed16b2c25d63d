/*
 * Syncs the logged-in user's word corpus with the server. A click or excute sends message 2, which
 * shows progress and starts a corpus request that writes its reply to a temp file. In toUI,
 * success from source 1 uploads the core parameter file (message 4), and success from source 118
 * shows the result (message 3). Showing the result imports the reply and status files and builds
 * an alert. The summary shows the last sync time kept in option 2413, which is reset when logged
 * out.
 */
package com.baidu.input.pref;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeAccountActivity;
import com.baidu.input.ImeSubConfigActivity;
import com.baidu.input.R;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.AccountUtils;
import com.baidu.input.network.CoreFileUploadReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.NetWorkCikuReq;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.SynNetCikuRunner;

import java.io.File;

/**
 * 网络词库同步首选项
 */
public final class SynNetWorkCiKuPref extends AbsCustPref implements INetListener {
    /** 服务器发回的数据包存储的本地路径 */
    private String resultPath;
    /** 为真时结果提示替换为固定提示语 */
    private boolean skipUpload;
    /** 核心参数文件上传 */
    private CoreFileUploadReq uploadReq;
    /** 自身引用，作为网络请求的监听者 */
    private SynNetWorkCiKuPref selfRef;

    /**
     * SynNetWorkCiKuPref的消息处理
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Handler steps run in sequence; each send clears queued steps first.
                case 1: // 刷新摘要
                    refreshSummary();
                    break;
                case 2: // 向服务器发起同步
                    buildProgress((byte) 31, StrGroup.infoNames[83]);
                    // Any earlier request is cancelled before a new one reuses networkReq.
                    cancelRequests();
                    // When true, the final alert is replaced with one fixed message.
                    skipUpload = NetWorkCikuReq.trimTempFiles(context);
                    String sessionID = AccountManagerFactory.getManager().getBduss();
                    linkHandler = null;
                    networkReq = new NetWorkCikuReq(selfRef, sessionID, resultPath);
                    networkReq.request((byte) 1);
                    break;
                case 3: // 显示同步结果
                    showSyncResult();
                    break;
                case 4: // 上传核心参数文件
                    uploadReq = startUpload(selfRef);
                    break;
            }
        }
    };

    /**
     * 构造函数
     *
     * @param context 上下文
     * @param attrs 属性集
     */
    public SynNetWorkCiKuPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        clickType = 10;
        selfRef = this;
        showCancel = true;
        // The server reply is stored in this file and read back by showSyncResult.
        resultPath = FilesManager.getInstance().getFilePath("cikuresult.tmp");
        refreshSummary();
    }

    /**
     * 显示同步结果提示
     */
    private void showSyncResult() {
        // Status files are imported before the reply is parsed.
        importStatFiles(); // 运行库状态文件同步
        byte[] recvBuffer = FileSys.readFile(resultPath, true);
        // parseHeader fills the 12 slots; words are imported only when vals[0] is 1.
        int[] vals = new int[12];
        String rspStr = NetWorkCikuReq.parseHeader(recvBuffer, vals);
        StringBuffer buffer = new StringBuffer();
        if (1 == vals[0]) {
            int ret = SynNetCikuRunner.importWords(recvBuffer, vals);

            // Return codes 0 and -4 count as success; -2 has its own message, and anything else is
            // a general failure.
            if (0 == ret || -4 == ret) {
                boolean bCanCloud = vals[11] > 0 && 1 == vals[2];
                boolean bCanIM = vals[10] > 0 && 1 == vals[3] && rspStr != null && !rspStr.equals("");

                if (bCanIM) {
                    String info;
                    if (ImePref.detailedMsg && 2 == vals[5]) {
                        info = StrGroup.infoNames[78];
                    } else {
                        info = StrGroup.infoNames[77];
                    }
                    // 用数值和返回串替换提示语中的占位符
                    int icon = info.indexOf('$');
                    buffer.append(info);
                    if (icon >= 0) {
                        buffer.deleteCharAt(icon);
                        buffer.insert(icon, vals[10]);
                    }

                    icon = buffer.indexOf("&");
                    if (icon >= 0) {
                        buffer.deleteCharAt(icon);
                        buffer.insert(icon, rspStr);
                    }
                } else if (bCanCloud) {
                    buffer.append(StrGroup.infoNames[79]);
                } else {
                    buffer.append(StrGroup.infoNames[80]);
                }
                // After success, the expiry and sync time are stored and the summary is refreshed
                // through message 1.
                NetCikuSharedPreference.setExpireDate(vals[9]);
                Global.option.setLong((short) 2413, System.currentTimeMillis());
                sendMessage(1);
            } else if (-2 == ret) {
                buffer.append(StrGroup.infoNames[85]);
            } else {
                buffer.append(StrGroup.infoNames[81]);
            }
        } else {
            buffer.append(StrGroup.infoNames[81]);
        }
        byte title = (byte) 20;
        // skipUpload overrides whatever message was built above.
        if (skipUpload) {
            buffer = new StringBuffer(StrGroup.infoNames[84]);
        }
        buildAlert(title, buffer.toString(), 0, 0, R.string.bt_confirm);
    }

    private void refreshSummary() {
        long cloudTimeStamp;
        // When logged out, the stored time is zeroed and the summary is left unchanged.
        if (AccountManagerFactory.getManager().isLogin()) {
            cloudTimeStamp = Global.option.getLong((short) 2413);
        } else {
            Global.option.setLong((short) 2413, 0L);
            cloudTimeStamp = 0L;
        }
        if (cloudTimeStamp > 0L) {
            // Milliseconds become whole seconds for formatDate; example: 5500 gives 5.
            int seconds = (int) (cloudTimeStamp / 1000L);
            String formattedTimeStamp = PrefBackupHelper.formatDate(seconds);
            setSummary(StrGroup.infoNames[82] + formattedTimeStamp);
        }
    }

    private void startAccountLogin() {
        ((ImeSubConfigActivity) context).fromSubPage = true;
        Intent intent = new Intent();
        intent.setClass(context, ImeAccountActivity.class);
        ((ImeSubConfigActivity) context).startActivityForResult(intent, 9);
    }

    /**
     * 取消网络请求
     */
    private void cancelRequests() {
        if (uploadReq != null) {
            // The upload is cancelled but kept; networkReq is cleared so a later sync creates a
            // new one.
            uploadReq.cancel();
        }
        if (networkReq != null) {
            networkReq.cancel();
            networkReq = null;
        }
    }

    /**
     * 发送消息
     *
     * @param message 消息
     */
    private void sendMessage(int message) {
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessage(message);
        }
    }

    /**
     * 对话框按钮回调，取消网络请求和未执行消息
     *
     * @param dialog 消息框
     * @param which 命令字段
     */
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Any dialog button stops both requests and drops queued steps.
        super.onClick(dialog, which);
        cancelRequests();
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected final void handleClick() {
        if (!AccountManagerFactory.getManager().isLogin()) {
            startAccountLogin();
        } else {
            sendMessage(2);
        }
    }

    /**
     * 网络请求结果界面处理
     *
     * @param from 来源
     * @param msg 消息
     */
    @Override
    public final void toUI(int from, String[] msg) {
        // An empty or null reply shows a network error alert and stops there.
        if (msg == null || msg.length == 0) {
            buildAlert((byte) 20, context.getString(R.string.network_err), 0, 0,
                    R.string.bt_confirm);
            return;
        }
        // A second field of "1" or "2" logs the user out and asks them to log in again, whatever
        // the source.
        if (msg.length >= 2
            && ("1".equals(msg[1]) || "2".equals(msg[1]))) {
            closeProgress();
            AccountManagerFactory.getManager().logout();
            AccountUtils login = new AccountUtils(getTitle().toString());
            login.showDialog(context, 9);
            return;
        }
        switch (from) {
            case 1:
                if (msg[0].equals("false")) {
                    // A failed download deletes the partial result file.
                    FileSys.delete(resultPath);
                    buildAlert((byte) 20, StrGroup.infoNames[81], 0, 0,
                            R.string.bt_confirm);
                } else {
                    sendMessage(4);
                }
                break;
            case 118:
                if (msg[0].equals("false")) {
                    buildAlert((byte) 20, StrGroup.infoNames[81], 0, 0,
                            R.string.bt_confirm);
                } else {
                    sendMessage(3);
                }
                break;
        }
    }

    /**
     * 已登录时直接开始同步词库
     */
    public final void excute() {
        // Does nothing when logged out, unlike a click, which opens the login screen.
        if (AccountManagerFactory.getManager().isLogin()) {
            sendMessage(2);
        }
    }

    /**
     * 开始文件上传
     *
     * @param listener 网络请求时的交流对象
     * @return CoreFileUploadReq 核心参数文件上传请求
     */
    private final CoreFileUploadReq startUpload(INetListener listener) {
        // The request is returned so cancelRequests can stop it.
        CoreFileUploadReq persist = new CoreFileUploadReq(listener);
        persist.start();

        return persist;
    }

    /**
     * 导入状态文件<br>
     * 1.usrinfo_stat.ini<br>
     * 2.vkword.txt<br>
     * 若文件存在则导入并删除；导入结果不成功时记录日志。
     */
    private final void importStatFiles() {
        // statFlag stays false when the file is absent, so log 424 is also written in that case.
        String statFile = FilesManager.getInstance().getFilePath("usrinfo_stat.ini");
        File fileStat = new File(statFile);
        boolean statFlag = false;
        if (fileStat.exists()) {
            statFlag = Global.imeCore.importUsrinfo(statFile);
            FileSys.delete(statFile);
        }
        if (!statFlag) {
            ActionLogger.getInstance().log(424);
        }

        String upgradeFile = FilesManager.getInstance().getFilePath("vkword.txt");
        File fileUpdate = new File(upgradeFile);
        // When vkword.txt is absent, statFlag keeps the first import's result, and log 422 follows
        // it.
        if (fileUpdate.exists()) {
            statFlag = Global.imeCore.importVkword(upgradeFile, true);
            FileSys.delete(upgradeFile);
        }
        if (!statFlag) {
            ActionLogger.getInstance().log(422);
        }
    }
}
