/*
 * Offers a download of the switch-guide package described in shared preferences. The constructor
 * builds a summary from the stored version and summary, inflates the update dialog and posts it,
 * then fills a DownloadTask.DownloadParam from the same preferences. Pressing the positive button
 * while the dialog view's tag is 3 starts DownloadGuideSwitch with that parameter.
 */
package com.baidu.input.installer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.function.DownloadGuideSwitch;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.switchguide.InfoCol;
import com.baidu.input.update.ImeUpdateCheckUtil;

/**
 * 切换提醒配置文件下载
 *
 */
public class SwitchguideInstaller extends AbsInstaller {
    private DownloadTask.DownloadParam downloadParam;
    private boolean dialogShown = true;
    private String summaryText;
    private View dialogView;
    /**
     * Target file for the downloaded package, resolved through FilesManager.
     */
    private String guideApkPath;
    private Context ctx;

    public SwitchguideInstaller(Context context) {
        super(context);
        NetworkStateUtils.updateNetworkStateQuick(context);
        ctx = context;
        guideApkPath = FilesManager.getInstance().getFilePath("guideswitch.apk");
        summaryText = "";
        SharedPreferences soguide = InfoCol.getPreferences(context);
        // For example, a dversion of 5 and a dsummary of a followed by an escaped \n and b give
        // 5更新功能: then a new line, a, another new line, and b.
        summaryText += soguide.getString("dversion", "") + "更新功能:\n" + formatSummary(soguide.getString("dsummary", ""));
        dialogView = createDialog();
        // The wifi-only option is hidden when Global.networkType is 3 and shown otherwise.
        dialogView.findViewById(R.id.wifi_only).setVisibility(Global.networkType == 3 ? View.GONE : View.VISIBLE);
        dialogView.findViewById(R.id.use_patch).setVisibility(View.GONE);
        // onClick checks for tag 3 before it starts the download.
        dialogView.setTag(Integer.valueOf(3));
        initDownloadParam();
    }

    /**
     * 将转义的换行符还原
     *
     * @param summary
     * @return
     */
    private String formatSummary(String summary) {
        // Turns the two-character sequence backslash-n stored in preferences into real newlines;
        // null stays null.
        return summary != null ? summary.replace("\\n", "\n") : null;
    }

    /**
     * 创建更新提示对话框
     */
    private View createDialog() {
        View dialogView = (LayoutInflater.from(context)).inflate(R.layout.upware_dialog, null);
        TextView text = (TextView) dialogView.findViewById(R.id.summary);
        text.setText(summaryText);
        final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(context.getString(R.string.app_name));
        dialogBuilder.setView(dialogView);
        dialogBuilder.setPositiveButton(R.string.bt_yes, this);
        dialogBuilder.setNegativeButton(R.string.bt_no, this);
        // Creating and showing the dialog is posted to the handler, and the view is returned at
        // once, so the constructor can set the tag and visibilities before the dialog appears.
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog dialog = dialogBuilder.create();
                dialogShown = true;
                // Dismissal is reported to this installer as the dismiss listener.
                dialog.setOnDismissListener(SwitchguideInstaller.this);
                dialog.show();
            }
        });
        return dialogView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The negative button, and any tag other than 3, do nothing here.
        if ((which == DialogInterface.BUTTON_POSITIVE)
                && (((Integer) dialogView.getTag()).intValue() == 3)) {
            startGuideDownload();
        }
    }

    /**
     * 开始下载
     */
    private void startGuideDownload() {
        new DownloadGuideSwitch(downloadParam, ctx).start();
    }

    /**
     * 初始化下载参数
     */

    private void initDownloadParam() {
        downloadParam = new DownloadTask.DownloadParam();
        downloadParam.path = guideApkPath;
        SharedPreferences soguide = InfoCol.getPreferences(ctx);
        soguide.getString("dversion", "");
        downloadParam.url = soguide.getString("url", "");
        downloadParam.label = soguide.getString("encrypt_md5", "");
        // The stored encrypt_md5 token is kept as label and decrypted into md5.
        downloadParam.md5 = ImeUpdateCheckUtil.decryptToken(downloadParam.label);
        // size defaults to 0 when no value is stored.
        downloadParam.size = soguide.getInt("size", 0);
    }

}
