/*
 * Drives the in-app update of the input method: it asks the server whether a newer version exists,
 * shows an update prompt, and then either downloads the full apk or hands a patch update to the
 * appsearch package. For a forced update, the constructor shows the prompt at once from the stored
 * notification. Otherwise it starts a CheckWareReq, whose answer arrives in handleUiMessage and is
 * read by VersionParser. The prompt is an image dialog when one is available, else an AlertDialog
 * built from upware_dialog whose view tag (1 or 2) tells onClick whether OK re-runs the check or
 * goes to proceedUpdate. proceedUpdate chooses between launching appsearch, installing its apk
 * first and waiting on InstallReceiver, or starting DownloadIme.
 */
package com.baidu.input.installer;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.ime.editor.update.ImeUpdateUtils;
import com.baidu.input.ime.editor.update.PatchUpdateImageUpdateDialog;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.CheckVerReq;
import com.baidu.input.network.CheckWareReq;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.function.DownloadIme;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.DownloadTask;
import com.baidu.input.network.task.DownloadTaskWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.noti.NotificationArranger;
import com.baidu.input.noti.NotificationInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.update.ImeUpdateCheckUtil;

import java.io.File;

import org.json.JSONObject;

public final class PatchUpdateSoftInstaller extends AbsInstaller {

    /** The answer of the version check comes back under this type. */
    private static final int REQ_CHECK_WARE = 5;
    /**
     * Receiver waiting for the appsearch package to be installed; kept so registerInstallReceiver
     * can unregister the previous one before registering again, and cleared by the receiver itself
     * once it fires.
     */
    private InstallReceiver installReceiver;

    /**
     * Current prompt view, inflated once here and replaced by every buildDialog call; onClick and
     * onDismiss read its tag and check boxes, so they always refer to the most recently built
     * dialog.
     */
    private View dialogView;

    /**
     * Target path of the full apk download; static because VersionParser.parseResponse copies it
     * into imeDownloadParam, so the constructor must have run before a reply is parsed.
     */
    private static String apkPath;
    /**
     * Destination of the extra download set up in the checkBiWord callback when the reply sets
     * wdu_update.
     */
    private static String patchPath;

    /**
     * Holds one server answer about a new version. Fields keep their null, zero or false defaults
     * until parseResponse fills them; an auto update instead takes an already filled parser from
     * the stored notification.
     */
    public static class VersionParser {

        public String version = null;      // 新版本
        public String versionCode = null;  // 新版本号
        public String summary = null;
        public String signMd5 = null;

        public String iconUrl = null;      // 图标URL
        public String updateTime = null;   // 最后更新时间戳

        public String patchUrl = null;  // 小包更新包
        public String patchMd5 = null;
        public int patchSize = 0;

        public DownloadTask.DownloadParam imeDownloadParam = null;

        public String appSearchLabel = null;
        public DownloadTask.DownloadParam appSearchParam = null;

        public boolean hasPatchUrl;
        public boolean patchChecked;
        public String asDownloadUrl;

        public boolean wduUpdate = false;

        public String htmlUrl = null;

        public boolean force = false;

        /**
         * Returns true only when the reply carries "update":"Y" and parsing runs to the end; any
         * exception, such as malformed JSON, is swallowed and also returns false, possibly after
         * some fields were already set.
         */
        public boolean parseResponse(String response) {
            try {
                JSONObject jSon = new JSONObject(response);
                if (jSon != null) {
                    if (!"Y".equals(jSon.optString("update"))) {
                        return false; // no need to update
                    }
                    version = jSon.optString("version");
                    versionCode = jSon.optString("vercode");
                    summary = jSon.optString("summary");
                    signMd5 = jSon.optString("signmd5");

                    iconUrl = jSon.optString("iconurl");
                    // A missing update time falls back to the current time in whole seconds, e.g.
                    // 12345678 ms becomes "12345".
                    updateTime = jSon.optString("updatetime", String.valueOf(System.currentTimeMillis() / 1000));

                    imeDownloadParam = new DownloadTask.DownloadParam();
                    imeDownloadParam.path = apkPath;
                    imeDownloadParam.url = jSon.optString("dlink");
                    imeDownloadParam.label = jSon.optString("input_sign");
                    // The expected digest comes from decrypting the input_sign token, and
                    // verifyDownloadedFile later compares the downloaded apk against it.
                    imeDownloadParam.md5 = ImeUpdateCheckUtil.decryptToken(imeDownloadParam.label);
                    imeDownloadParam.size = jSon.optInt("size");

                    // The null fallback keeps patchUrl null when the key is absent, which the
                    // later hasPatchUrl test and postDialog's null checks both treat as no patch.
                    patchUrl = jSon.optString("patch_downurl", null);
                    patchSize = jSon.optInt("patch_size");
                    patchMd5 = jSon.optString("patch_md5");
                    htmlUrl = jSon.optString("htmlurl");

                    hasPatchUrl = !TextUtils.isEmpty(patchUrl);
                    // Only the value 1 pre-ticks the patch box; 0, a missing key or any other
                    // number leave it unticked.
                    patchChecked = jSon.optInt("patch_update_checked") == 1;
                    // Read before the download below, which takes asDownloadUrl as its source.
                    asDownloadUrl = jSon.optString("as_download_url");

                    // The appsearch apk is fetched in the background as soon as a patch exists and
                    // appsearch is neither current nor already downloaded, so it can be ready
                    // before the user decides.
                    if (hasPatchUrl &&
                            !ImeUpdateUtils.isAppSearchUpToDate() &&
                            !ImeUpdateUtils.isAppSearchApkExists()) {
                        // 下载补丁更新所需的apk
                        startPatchDownload();
                    }
                    JSONObject asJson = jSon.optJSONObject("appsearch");
                    if (asJson != null) {
                        appSearchLabel = asJson.optString("label");
                        appSearchParam = new DownloadTask.DownloadParam();
                        appSearchParam.url = asJson.optString("downurl");
                        // Cached under a name derived from the MD5 of the download URL, so the
                        // same URL always maps to the same file.
                        appSearchParam.path = FilesManager.getInstance()
                                .getDirPath(new String(SysInfo.md5(appSearchParam.url))
                                        + SkinPathUtil.exts[12]);
                        appSearchParam.md5 = asJson.optString("apkmd5");
                        appSearchParam.size = asJson.optInt("size");
                    }

                    wduUpdate = "Y".equals(jSon.optString("wdu_update"));
                    // Any positive force_update counts as forced; 0 or a missing key does not.
                    force = jSon.optInt("force_update") > 0;
                    return true;
                }
            } catch (Exception e) {
            }
            return false;
        }

        //下载应用搜索apk
        public void startPatchDownload() {
            // installAppSearchApk and InstallReceiver.deleteAppSearchApk build this same fixed
            // path, so all three must change together.
            String path = FilesManager.getInstance().getDirPath("/appsearch/") + "appsearch.apk";
            DownloadTask.DownloadParam param = new DownloadTask.DownloadParam(asDownloadUrl, path);
            param.downloadToTemp = true;

            DownloadTaskWrapper task = new DownloadTaskWrapper(Global.getAppContext(), param, (byte) 0, new AbsReqTask.TaskListener() {
                @Override
                public void onTaskStateChanged(AbsReqTask task, int state) {
                    // Counts action 234 only when the state is 3 and the task reports success;
                    // every other state change is ignored.
                    if (state == 3 && task.isSucceeded()) {
                        ActionLogger.getInstance().addCount(234);
                    }
                }
            });
            task.setVersionRange(4, 4);
            task.start();
        }
    }

    /**
     * Patch decision flags recomputed by refreshPatchState from files on disk and the parser;
     * usePatch alone is the user's choice, set by the check box listener or setUsePatch.
     */
    private boolean hasPatch;
    private boolean imeNeedsUpdate;
    private boolean imeInstalled;
    private boolean imeUpdateAllowed;
    private boolean showPatchOption;
    private boolean usePatch;

    private VersionParser versionParser;
    private DownloadTask.DownloadParam downloadParam;
    private PatchUpdateImageUpdateDialog imageUpdateDialog;

    /**
     * forceUpdate comes straight from the caller, updateRequired is true whenever forceUpdate is,
     * and patchOnlyMode mirrors the isManual argument.
     */
    private boolean forceUpdate;
    private boolean updateRequired;
    private boolean patchDisabled;
    private boolean patchOnlyMode = false;
    /**
     * Text for the prompt's summary view, built from the notification on the forced path or from
     * the parsed reply otherwise.
     */
    private String summaryText;

    /**
     * Lets onDismiss skip the base dismissal handling once; startDownload clears it, while
     * buildDialog and onDismiss set it back to true.
     */
    private boolean dismissCallbackEnabled = true;

    /**
     * The force flag decides how the flow starts: forced updates show the prompt straight from the
     * stored notification, all others show progress and send the version check, whose answer lands
     * in handleUiMessage.
     */
    public PatchUpdateSoftInstaller(Context context, boolean force,
            boolean required, boolean isAutoUpdate,
            boolean disablePatch, boolean isManual) {
        super(context);
        dialogView = LayoutInflater.from(context).inflate(R.layout.upware_dialog, null);

        NetworkStateUtils.updateNetworkState(context);

        apkPath = FilesManager.getInstance().getDownloadPath("ime.apk");
        patchPath = FilesManager.getInstance().getFilePath(StrGroup.iptFiles[13]);

        forceUpdate = force;
        updateRequired = forceUpdate || required;
        patchDisabled = disablePatch;

        this.patchOnlyMode = isManual;

        // An auto update reuses the parser attached to the stored notification instead of waiting
        // for a fresh reply; the cast assumes that entry is a SoftNotificationInfo.
        if (isAutoUpdate) {
            NotificationInfo.SoftNotificationInfo info =
                    (NotificationInfo.SoftNotificationInfo) NotificationArranger.getInstance().
                            getFixed(16);
            versionParser = info.versionParser;
        }

        // Any failure while reading the notification, such as a missing entry, a wrong type or a
        // null summary reaching formatSummary, ends the installer before any dialog is shown.
        if (forceUpdate) {
            try {
                NotificationInfo.SoftNotificationInfo info =
                        (NotificationInfo.SoftNotificationInfo) NotificationArranger.getInstance().
                                getFixed(16);
                summaryText = "";
                // 强制升级时追加提示
                if (ForceUpdateManager.isForced()) {
                    if (!ForceUpdateManager.isExpired(context)) {
                        // While the forced period runs, the remaining days are prepended; once it
                        // has expired, the expired notice is prepended instead, with a blank line
                        // before the release notes.
                        summaryText = context.getString(R.string.noti_remind_template, ForceUpdateManager.getRemainingDays()) + "\n\n";
                    } else {
                        summaryText = context.getString(R.string.noti_remind_expired) + "\n\n";
                    }
                }
                summaryText = summaryText + formatSummary(info.version, info.summary);
            } catch (Exception e) {
                finish();
                return;
            }

            showUpdateDialog();
        } else {
            // Progress is shown first so something is on screen while the check is in flight.
            buildProgress((byte) 12, texts[13]);
            new CheckWareReq(REQ_CHECK_WARE, 0, this).start();
        }
    }

    /**
     * Leaves isManual false, so patchOnlyMode stays off.
     */
    public PatchUpdateSoftInstaller(Context context, boolean force,
            boolean required, boolean isAutoUpdate,
            boolean disablePatch) {
        this(context, force, required, isAutoUpdate, disablePatch, false);
    }

    /**
     * Sets the same flag the AlertDialog check box writes; proceedUpdate reads it to choose the
     * route.
     */
    public void setUsePatch(boolean usePatch) {
        this.usePatch = usePatch;
    }

    /**
     * Recomputes the patch flags; they go stale otherwise, so this must run before showPatchOption
     * or imeInstalled are read. The option shows only when no IME apk is already downloaded, the
     * parser has a patch URL, and appsearch is either up to date or its apk is present. For
     * example: IME apk absent, patch URL present, appsearch outdated but downloaded gives true.
     */
    private void refreshPatchState() {
        imeInstalled = ImeUpdateUtils.isAppSearchUpToDate();
        imeNeedsUpdate = ImeUpdateUtils.isImeApkExists();
        imeUpdateAllowed = ImeUpdateUtils.isAppSearchApkExists();
        hasPatch = versionParser != null ? versionParser.hasPatchUrl : false;
        // An already downloaded IME apk rules out the patch option before any other check is made.
        if (imeNeedsUpdate) {
            showPatchOption = false;
        } else if (!hasPatch) {
            showPatchOption = false;
        } else {
            showPatchOption = imeInstalled || imeUpdateAllowed;
        }
    }

    /**
     * Tag 1 makes OK restart the check through startDownload, and tag 2 makes it proceed to the
     * update. The plain variant with a hidden patch box is used when there is no parser, the
     * option is not shown or patches are disabled.
     */
    private void showUpdateDialog() {
        refreshPatchState();
        if (versionParser == null || !showPatchOption || patchDisabled) {
            if (!showImageDialog(1)) {
                buildDialog();

                dialogView.findViewById(R.id.use_patch).setVisibility(View.GONE);

                // The tag is set after buildDialog because buildDialog replaces dialogView.
                dialogView.setTag(1);
            }
        } else {
            if (!showImageDialog(2)) {
                buildDialog();

                ((CheckBox) dialogView.findViewById(R.id.use_patch)).
                        setChecked(versionParser.patchChecked);

                dialogView.setTag(2);
            }
        }
    }

    /**
     * Returns true only when an image dialog was actually shown, so callers fall back to
     * buildDialog otherwise. A forced update under ForceUpdateManager never gets one. Any other
     * forced update uses the notification's URL, but only once its resources are ready. Non-forced
     * updates use the parser's htmlUrl, and an empty URL means no image dialog.
     */
    private final boolean showImageDialog(int btnState) {
        String url = null;
        boolean show = true;
        if (forceUpdate) {
            if (!ForceUpdateManager.isForced()) {
                url = PatchUpdateImageUpdateDialog.getUrlFromNoti(context, true);
                boolean ready = PatchUpdateImageUpdateDialog.checkResReady(context);
                show = ready;
            } else {
                url = null;
                show = false;
            }
        } else if (versionParser != null) {
            url = versionParser.htmlUrl;
        }
        if (show && !TextUtils.isEmpty(url)) {
            // Without a parser the radio starts unchecked.
            boolean checkRadio = versionParser != null ? versionParser.patchChecked : false;
            imageUpdateDialog = PatchUpdateImageUpdateDialog.getDialog(context, url, false, showPatchOption, checkRadio);
            if (imageUpdateDialog != null) {
                imageUpdateDialog.setInstaller(this, btnState);
                AcgfontUtils.showDialog(imageUpdateDialog);
                return true;
            }
        }
        return false;
    }

    /**
     * Inflates a fresh view on every call, so callers must adjust check boxes and set the tag
     * after it returns. Only a forced update whose period has expired gets a non-cancelable dialog
     * with the expired title and the noti_yes / noti_no labels; an unexpired forced one just
     * changes the title.
     */
    private void buildDialog() {
        dialogView = LayoutInflater.from(context).inflate(R.layout.upware_dialog, null);
        ((TextView) dialogView.findViewById(R.id.summary)).setText(summaryText);

        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AlertDialog);

        Button ok = (Button) dialogView.findViewById(R.id.alert_dialog_confirm);
        Button cancel = (Button) dialogView.findViewById(R.id.alert_dialog_cancel);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        String title_text = context.getString(R.string.app_name);
        String confirm_text = context.getString(R.string.bt_yes);
        String cancel_text = context.getString(R.string.bt_no);

        // 默认可取消
        builder.setCancelable(true);
        if (forceUpdate) {
            if (ForceUpdateManager.isForced()) {
                if (ForceUpdateManager.isExpired(context)) {
                    // 强制升级已过期，不可取消
                    title_text = context.getString(R.string.noti_title_forceupdate_expired);
                    confirm_text = context.getString(R.string.noti_yes);
                    cancel_text = context.getString(R.string.noti_no);
                    builder.setCancelable(false);
                } else {
                    // 强制升级未过期：强制升级标题
                    title_text = context.getString(R.string.noti_title_forceupdate_not_expired);
                }
            }
        }

        final CheckBox use = (CheckBox) dialogView.findViewById(R.id.use_patch);
        final CheckBox not_remind = (CheckBox) dialogView.findViewById(R.id.not_remind_again);
        final CheckBox forbidden = (CheckBox) dialogView.findViewById(R.id.wifi_only);
        if (showPatchOption) {
            use.setVisibility(View.VISIBLE);
        } else {
            use.setVisibility(View.GONE);
        }
        // Keeps usePatch in step with the box; a later setChecked by a caller that changes the
        // state also fires this listener, so pre-ticking sets usePatch to true.
        use.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                usePatch = isChecked;
            }
        });
        not_remind.setVisibility(View.GONE);
        // The wifi-only box is offered unless Global.networkType is 3.
        forbidden.setVisibility(Global.networkType != 3 ? View.VISIBLE : View.GONE);

        // 强制升级过期时隐藏该选项
        if (ForceUpdateManager.isExpired(context)) {
            forbidden.setVisibility(View.GONE);
        }

        title.setText(title_text);
        ok.setText(confirm_text);
        cancel.setText(cancel_text);

        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        // Re-armed for every new dialog so a false left by an earlier startDownload cannot
        // suppress this dialog's dismissal.
        this.dismissCallbackEnabled = true;
        dialog.setOnDismissListener(this);

        dialog.show();
        // Counts are logged only when the patch box is actually visible, and 226 additionally only
        // when imeInstalled is true.
        if (use.getVisibility() == View.VISIBLE) {
            ActionLogger.getInstance().addCount(224);
            if (imeInstalled) {
                ActionLogger.getInstance().addCount(226);
            }
        }

        // onClick runs before dismiss, so when it calls startDownload, dismissCallbackEnabled is
        // already false by the time onDismiss fires.
        ok.setOnClickListener((v) -> {
            onClick(dialog, DialogInterface.BUTTON_POSITIVE);
            if (dialog != null) {
                dialog.dismiss();
            }
        });

        cancel.setOnClickListener((v) -> {
            onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
            if (dialog != null) {
                dialog.dismiss();
            }
        });
    }

    /**
     * Only the positive button acts, dispatching on the tag of the current dialogView; the
     * negative button leaves everything to the dismissal handling. The tag must be set before the
     * user can click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            switch ((Integer) dialogView.getTag()) {
                case 1:
                    startDownload();
                    break;
                case 2:
                    proceedUpdate();
                    break;
            }
        }
    }

    /**
     * Resends the version check and shows progress; clearing dismissCallbackEnabled keeps the
     * dismissal of the prompt that called this from running the base handling while the check is
     * still pending.
     */
    public final void startDownload() {
        new CheckWareReq(REQ_CHECK_WARE, 0, this).start();
        buildProgress((byte) 12, texts[13]);
        this.dismissCallbackEnabled = false;
    }

    /**
     * Handles the version check answer, result 5 being REQ_CHECK_WARE. A null answer shows a
     * failure alert, and a reply without an update sets state 5. A verified, already downloaded
     * apk is installed right away. Otherwise the prompt is posted, after an extra lookup when
     * wduUpdate is set, and state becomes -1.
     */
    @Override
    protected void handleUiMessage(int result, String[] args) {
        switch (result) {
            case 5:
                // A failed request hands a null answer (CheckUpdateManager.sendAndNotify): the
                // check ends in an alert.
                if (args == null) {
                    buildAlert((byte) 12, texts[40], 0, 0, R.string.bt_confirm);
                    break;
                }
                // A fresh parser replaces any one taken from the notification, so the later prompt
                // reflects this reply.
                versionParser = new VersionParser();
                if (!versionParser.parseResponse(args[0])) {
                    state = 5;
                    break;
                }
                summaryText = formatSummary(versionParser.version, versionParser.summary);
                // A complete, matching apk from an earlier run skips the prompt entirely:
                // notification 51 is cancelled and the apk is handed to IntentManager.
                if (verifyDownloadedFile(versionParser.imeDownloadParam)) {
                    NotificationManager notificationManager = (NotificationManager) context.
                            getSystemService(Context.NOTIFICATION_SERVICE);
                    notificationManager.cancel(51);
                    dismissDialog(true);
                    IntentManager.startTarget(context,
                            (byte) 8, apkPath);
                    state = -1;
                } else {
                    if (versionParser.wduUpdate) {
                        int curGrammar;
                        // Read under the imeCore lock, the same lock verifyDownloadedFile holds
                        // while hashing.
                        synchronized (Global.imeCore) {
                            curGrammar = Global.imeCore.PlGetGramVersion();
                        }
                        CheckUpdateManager.checkBiWord(curGrammar, CheckVerReq.cateVersion, 6,
                                new Callback() {
                                    @Override
                                    public void onSuc(Object result) {
                                        CheckBiWordCkBean biWordCkBean = (CheckBiWordCkBean) result;
                                        // Only a positive status sets the extra download;
                                        // otherwise downloadParam keeps its earlier value and is
                                        // passed to DownloadIme as it is.
                                        if (biWordCkBean.status > 0) {
                                            downloadParam = new DownloadTask.DownloadParam();
                                            downloadParam.path = patchPath;
                                            downloadParam.url = biWordCkBean.dlink;
                                            downloadParam.md5 = biWordCkBean.token;
                                            downloadParam.size = biWordCkBean.filesize;
                                        }
                                        // Both outcomes still show the prompt, so a failed lookup
                                        // only drops the extra download.
                                        postDialog();
                                        state = -1;
                                    }

                                    @Override
                                    public void onFail(int errNo, String errMsg) {
                                        postDialog();
                                        state = -1;
                                    }
                                });
                    } else {
                        postDialog();
                    }
                    // Set at once, while the callback sets it again when the lookup returns.
                    state = -1;
                }
                break;
        }
    }

    /**
     * Persists the check boxes of the last built view: a visible, ticked wifi-only box sets option
     * 1883 to 1, and a visible, ticked not-remind box stores the notification's version under key
     * 178 when that version is positive. Errors while reading the notification are ignored. The
     * base handling runs only while dismissCallbackEnabled is true, and the reset at the end
     * limits the suppression to one dismissal.
     */
    @Override
    public final void onDismiss(DialogInterface dialog) {
        if (dialogView != null) {
            final CheckBox forbidden = (CheckBox) dialogView.findViewById(R.id.wifi_only);
            if (forbidden.getVisibility() == View.VISIBLE && forbidden.isChecked()) {
                Global.option.setShort(1883, 1);
            }
            final CheckBox not_remind = (CheckBox) dialogView.findViewById(R.id.not_remind_again);
            if (not_remind.getVisibility() == View.VISIBLE && not_remind.isChecked()) {
                // 忽略这个版本
                try {
                    NotificationInfo info = NotificationArranger.getInstance().
                            getFixed(16);
                    if (info.version > 0) {
                        PreferenceManager.defaultPreference.putInt(PreferenceKeys.
                                getInstance().getKey(178), info.version).
                                apply();
                    }
                } catch (Exception e) {
                }
            }
        }
        if (this.dismissCallbackEnabled) {
            super.onDismiss(dialog);
        }

        this.dismissCallbackEnabled = true;
    }

    /**
     * Runs on the handler after clearing the progress and refreshing the patch flags. When an
     * update is required, the user is asked only in patchOnlyMode with a usable patch; otherwise
     * proceedUpdate runs at once. When it is not required, an image dialog is tried first, then a
     * built dialog with the wifi-only box hidden. Every built variant here uses tag 2.
     */
    private void postDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                dismissDialog(false);
                refreshPatchState();
                if (updateRequired) {
                    if (patchOnlyMode) {
                        // A patch counts as usable only when its URL is non-null, non-empty and
                        // patches are not disabled.
                        if (versionParser.patchUrl != null && !versionParser.patchUrl.equals("") &&
                                !patchDisabled) {
                            buildDialog();

                            dialogView.findViewById(R.id.wifi_only).setVisibility(View.GONE);

                            ((CheckBox) dialogView.findViewById(R.id.use_patch)).
                                    setChecked(versionParser.patchChecked);

                            dialogView.setTag(2);
                        } else {
                            proceedUpdate();
                        }
                    } else {
                        proceedUpdate();
                    }
                } else {
                    if (!showImageDialog(2)) {
                        buildDialog();

                        dialogView.findViewById(R.id.wifi_only).setVisibility(View.GONE);

                        final CheckBox use = (CheckBox) dialogView.findViewById(R.id.use_patch);
                        if (versionParser.patchUrl != null && !versionParser.patchUrl.equals("") &&
                                !patchDisabled) {
                            use.setChecked(versionParser.patchChecked);
                        } else {
                            // Without a usable patch, the box is hidden and usePatch is forced
                            // false, so proceedUpdate takes the full download even if an earlier
                            // choice set it.
                            use.setVisibility(View.GONE);
                            usePatch = false;
                        }

                        dialogView.setTag(2);
                    }
                }
            }
        });
    }

    /**
     * Starts the full apk download together with the optional extra download; clearing
     * versionParser makes any later call do nothing.
     */
    private void startImeDownload() {
        if (versionParser != null) {
            new DownloadIme(versionParser.imeDownloadParam, downloadParam, context).start();
            versionParser = null;
        }
    }

    private void installAppSearchApk() {
        if (versionParser != null) {
            // Registered before the installer opens so the package broadcast is not missed; the
            // apk is expected at the path startPatchDownload writes to.
            registerInstallReceiver(context);
            String path = FilesManager.getInstance().getDirPath("/appsearch/") + "appsearch.apk";
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * Hands the update to the appsearch package through a Bundle describing the new version and
     * patch. versionCode must parse as an int, or Integer.valueOf throws. Below HONEYCOMB_MR1 no
     * package is set on the intent. Clearing versionParser and downloadParam afterwards ends this
     * update, so later calls do nothing.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    private void launchAppSearch() {
        if (versionParser != null) {
            Bundle downloadInfo = new Bundle();
            downloadInfo.putString("sname", context.getString(R.string.app_name));
            downloadInfo.putString("packagename", context.getPackageName());
            downloadInfo.putInt("versioncode", Integer.valueOf(versionParser.versionCode));
            downloadInfo.putString("downurl", versionParser.imeDownloadParam.url);
            downloadInfo.putString("signmd5", versionParser.signMd5);
            downloadInfo.putString("tj", versionParser.signMd5 + context.getString(R.string.app_name));
            downloadInfo.putString("versionname", versionParser.version);
            downloadInfo.putString("fparam", "lc");
            downloadInfo.putString("iconurl", versionParser.iconUrl);
            downloadInfo.putString("updatetime", versionParser.updateTime);
            downloadInfo.putString("size", String.valueOf(versionParser.imeDownloadParam.size));
            downloadInfo.putString("changelog", versionParser.summary);
            downloadInfo.putString("patch_url", versionParser.patchUrl);
            downloadInfo.putLong("patch_size", versionParser.patchSize);

            Intent intent = new Intent("com.baidu.appsearch.extinvoker.LAUNCH");
            // FLAG_INCLUDE_STOPPED_PACKAGES lets the intent reach the package even if it was never
            // started, and NEW_TASK allows starting from a non-Activity context.
            intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
                intent.setPackage("com.baidu.appsearch");
            }
            intent.putExtra("id", context.getPackageName());
            intent.putExtra("backop", "0");
            intent.putExtra("func", "11");
            intent.putExtra("extra_client_downloadinfo", downloadInfo);
            context.startActivity(intent);
            versionParser = null;
            downloadParam = null;
        }
    }

    /**
     * Turns the literal two-character sequence backslash-n from the server into real line breaks;
     * a null summary throws.
     */
    private String formatSummary(String version, String summary) {
        return summary.replace("\\n", "\n");
    }

    /**
     * A cheap length check runs first, and only a file of exactly the expected size is hashed;
     * e.g. a missing file has length 0, so it passes only when the expected size is 0. imeCore
     * writes the hash into a 32-byte buffer under its lock, and checkMd5 compares it with the
     * expected digest.
     */
    private boolean verifyDownloadedFile(DownloadTask.DownloadParam imeDownloadParam) {
        boolean result;
        if (new File(imeDownloadParam.path).length() == imeDownloadParam.size) {
            synchronized (Global.imeCore) {
                byte[] bs = new byte[32];
                Global.imeCore.PlCheckFileMD5(imeDownloadParam.path, bs);
                result = checkMd5(bs, imeDownloadParam.md5);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * At most one receiver is kept, since the previous one is unregistered first; registering on
     * the application context keeps it alive after the dialog is gone, and the permission argument
     * limits which senders it accepts.
     */
    public void registerInstallReceiver(Context c) {
        if (installReceiver != null) {
            c.getApplicationContext().unregisterReceiver(installReceiver);
        }
        installReceiver = new InstallReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_CHANGED);
        filter.addDataScheme("package");
        c.getApplicationContext().registerReceiver(installReceiver, filter, "com.baidu.aiboard.permission.REGISTERRECEIVE", null);
    }

    /**
     * Waits for the appsearch package to be added or changed, then hands over the update, deletes
     * the downloaded apk and unregisters itself; broadcasts for other packages leave it
     * registered.
     */
    class InstallReceiver extends BroadcastReceiver {

        private InstallReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED) ||
                    intent.getAction().equals(Intent.ACTION_PACKAGE_CHANGED)) {
                String packageName = intent.getData().getSchemeSpecificPart();
                if ("com.baidu.appsearch".equals(packageName)) {
                    launchAppSearch();
                    deleteAppSearchApk();
                    context.unregisterReceiver(this);
                    // Cleared only if it is still the current receiver, so a newer registration is
                    // not forgotten.
                    if (installReceiver == this) {
                        installReceiver = null;
                    }
                }
            }
        }

        private void deleteAppSearchApk() {
            String path = FilesManager.getInstance().getDirPath("/appsearch/") + "appsearch.apk";
            File file = new File(path);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Dismisses and drops the image dialog if one is held; a built AlertDialog is left to its own
     * dismissal.
     */
    public final void release() {
        if (imageUpdateDialog != null) {
            imageUpdateDialog.dismiss();
            imageUpdateDialog = null;
        }
    }

    /**
     * Picks the route from usePatch and imeInstalled, which refreshPatchState must have set. With
     * a patch and appsearch current, appsearch is launched. With a patch otherwise, its downloaded
     * apk is installed and InstallReceiver continues. Without a patch, the full download starts,
     * and 228 is logged only when the patch option was offered.
     */
    public void proceedUpdate() {
        if (usePatch) {
            if (imeInstalled) {
                ActionLogger.getInstance().addCount(230);
                ToastUtil.showTextRes(context, R.string.as_installed_patch_update, Toast.LENGTH_SHORT);
                launchAppSearch();
            } else {
                ActionLogger.getInstance().addCount(232);
                ToastUtil.showTextRes(context, R.string.as_uninstalled_patch_update, Toast.LENGTH_SHORT);
                installAppSearchApk();
            }
        } else {
            if (showPatchOption) {
                ActionLogger.getInstance().addCount(228);
            }
            startImeDownload();
        }
    }
}
