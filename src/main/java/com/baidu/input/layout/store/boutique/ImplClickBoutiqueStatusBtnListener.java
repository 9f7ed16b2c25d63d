/*
 * Handles clicks on BoutiqueStatusButton views by reading the button's state and its
 * BoutiqueDetail. State 0 starts a download, 2 cancels it and 5 installs the APK. Other states,
 * other view types and a null boutique are ignored. Downloads are tracked by the
 * BoutiqueDownloadInstallManager singleton, keyed by package name, which holds one
 * BoutiqueDownloadInstallRunner per package. Installing sends a VIEW intent for the APK and, for
 * items with a list position, registers the same manager with InstalledPackageListener as the
 * install handler for that package. Statistics are recorded when a download starts and when an
 * install is requested.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.baidu.EmojiStatRecorder;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.boutique.BoutiqueDetail;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.boutique.process.BoutiqueDownloadInstallManager;
import com.baidu.input.layout.store.boutique.process.BoutiqueDownloadInstallRunner;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.notification.ImeNotiManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.pub.packageinstall.BasePackageInfo;
import com.baidu.input.pub.packageinstall.InfoHandler;
import com.baidu.input.pub.packageinstall.InstalledPackageListener;

import java.io.File;

/**
 * 点击某个精品按钮
 */
public class ImplClickBoutiqueStatusBtnListener implements View.OnClickListener {
    /**
     * Used for toasts and for startActivity when installing.
     */
    private Context mContext;

    /**
     * @param context
     *            上下文环境
     */
    public ImplClickBoutiqueStatusBtnListener(Context context) {
        mContext = context;
    }

    @Override
    public void onClick(View v) {
        if (v instanceof BoutiqueStatusButton) {
            BoutiqueStatusButton view = (BoutiqueStatusButton) v;
            BoutiqueDetail boutique = view.getBoutique();
            if (boutique != null) {
                int state = view.getState();
                // The state also drives the flow: startDownload sets it to 2, so the next click on
                // the same button cancels.
                switch (state) {
                // 下载按钮
                case 0:
                    handleDownloadClick(boutique, view);
                    break;
                // 取消按钮
                case 2:
                    cancelDownload(boutique, view);
                    break;
                // 安装按钮
                case 5:
                    // Only stat sources 1 and 2 are recorded, with label 256, and the install then
                    // proceeds either way.
                    if (boutique.statSource == 2
                            || boutique.statSource == 1) {
                        LabelRecorder.getInstance().record(
                                256,
                                boutique.statType,
                                boutique.statChannel,
                                boutique.statId,
                                boutique.getPackageName());
                    }
                    installApk(boutique, view); // 安装操作
                    break;
                default:
                    break;
                }
            }
        }
    }

    /**
     * The toast is shown and the runner is cancelled by package name before the button is restored
     * with recoveryState().
     */
    protected void cancelDownload(BoutiqueDetail boutique, View v) {
        if (v instanceof BoutiqueStatusButton) {
            BoutiqueStatusButton view = (BoutiqueStatusButton) v;
            ToastUtil.showTextRes(mContext, R.string.plugin_download_cancle,
                    Toast.LENGTH_SHORT);
            BoutiqueDownloadInstallManager.getInstance().cancelDownload(
                    boutique.getPackageName());
            view.recoveryState(); // 状态恢复
        }
    }

    /**
     * Overridable hook that currently just starts the download.
     */
    protected void handleDownloadClick(BoutiqueDetail boutique, View v) {
        startDownload(boutique, v);

    }

    /**
     * The checks run in a fixed order: storage, then network, then an existing download. Each
     * failed check returns before any runner is created, so the button's state stays unchanged.
     */
    protected void startDownload(BoutiqueDetail boutique, View v) {
        if (v instanceof BoutiqueStatusButton) {
            BoutiqueStatusButton view = (BoutiqueStatusButton) v;
            // This refreshes Global.sdcardReady, so it must run before the check below. The same
            // applies to networkType.
            SysInfo.checkSdcard(mContext);
            // 检查sdCard是否可用
            if (!Global.sdcardReady) {
                ToastUtil.showTextRes(mContext, R.string.mm_nosd,
                        Toast.LENGTH_SHORT);
                return;
            }
            // Check Network.
            NetworkStateUtils.updateNetworkStateQuick(mContext);
            // A networkType of 0 or below means no network, and the click ends with a toast.
            if (Global.networkType <= 0) {
                ToastUtil.showTextRes(mContext, R.string.network_nonetwork,
                        Toast.LENGTH_SHORT);
                return;
            }
            // If the manager already has a download for this package, no second runner is created.
            if (BoutiqueDownloadInstallManager.getInstance().isDownloading(
                    boutique.getPackageName(), view)) {
                return;
            }
            // The button is passed as both of the runner's view arguments.
            BoutiqueDownloadInstallRunner mRunner = new BoutiqueDownloadInstallRunner(
                    boutique, view, view);
            // The runner is registered under the package name before start(), so the manager
            // already knows it when the download begins.
            BoutiqueDownloadInstallManager.getInstance().addRunner(
                    boutique.getPackageName(), mRunner); // 加入下载队列
            mRunner.start();
            // Progress is reset to 0 and state set to 2, so the next click on this button goes to
            // cancelDownload.
            view.setProgress(0);
            view.setState(2);
            if (boutique.statSource == 2
                    || boutique.statSource == 1) {
                LabelRecorder.getInstance().record(3, boutique.statType,
                        boutique.statChannel, boutique.statId, boutique.getPackageName());
            }
            // getType() picks message record 8 when true and 9 when false.
            if (view.getType())
                EmojiStatRecorder.appendMessageRecord(8,
                        boutique.getPackageName());
            else
                EmojiStatRecorder.appendMessageRecord(9,
                        boutique.getPackageName());
            int itemPostion = view.getPosition();
            // 是从精品页面跳转过来的话，要加一个位置
            if (itemPostion != -1) {
                StatisticsManager2.getInstance().recordString(
                        50035,
                        boutique.getPackageName());
                StatisticsManager2.getInstance().recordInt(
                        50037, itemPostion);
            }
        }
    }

    protected void installApk(BoutiqueDetail boutique, View v) {
        if (v instanceof BoutiqueStatusButton) {
            BoutiqueStatusButton view = (BoutiqueStatusButton) v;
            File file = null;
            // The boutique's own file path is used when set. Otherwise the path is built from the
            // storage path for "/boutique/", so package a.b becomes ".../apks/a.b.apk".
            String filePath = boutique.getFilePath();
            if (filePath != null)
                file = new File(filePath);
            else {
                try {
                    file = new File(FilesManager.getInstance().getSdcardPath(
                    		"/boutique/") + "apks/"
                            + boutique.getPackageName() + ".apk");
                } catch (StoragePermissionException e) {
                    // Without storage permission the click ends silently and no intent is sent.
                    return;
                }
            }
            Intent installIntent = new Intent();
            installIntent.setAction("android.intent.action.VIEW");
            installIntent.setDataAndType(Uri.fromFile(file),
            		"application/vnd.android.package-archive");
            // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
            installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            installIntent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            // 判断是否在安装提示信息进行缓存，缓存中有状态的话就取消该提示
            if (BoutiqueStatusButton.stateCache != null
                    && BoutiqueStatusButton.stateCache.size() != 0) {
                // stateCache maps a package name to a notification id. The notification is
                // cancelled and the entry removed so it is not cancelled again later.
                Integer id = BoutiqueStatusButton.stateCache.get(boutique
                        .getPackageName());
                if (id != null) {
                    int viewId = id.intValue();
                    ImeNotiManager.getInstance().cancel(viewId);
                    BoutiqueStatusButton.stateCache.remove(boutique
                            .getPackageName());
                }
            }
            int itemPostion = view.getPosition();
            // 是从精品页面跳转过来的话，要加一个位置
            if (itemPostion != -1) {
                // The handler carries a timestamp of the install request and is stored under the
                // package name, so the manager is called as install handler for that package.
                BasePackageInfo info = new BasePackageInfo();
                info.setTimestamp(System.currentTimeMillis());

                InfoHandler handler = new InfoHandler();
                handler.packageInfo = info;
                handler.installHandler = BoutiqueDownloadInstallManager
                        .getInstance();
                InstalledPackageListener.getInstance().addHandler(
                        boutique.getPackageName(), handler);
            }

            // The installer is launched only after the notification and listener bookkeeping is
            // done.
            mContext.startActivity(installIntent); // 安装

        }
    }

}
