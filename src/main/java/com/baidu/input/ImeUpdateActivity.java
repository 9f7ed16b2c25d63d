/*
 * Turns a launch intent into one installer object that carries out the requested job. onCreate
 * styles the status bar and initialises shared resources and system info. It then derives a type
 * byte, either from the "option" extra of the INSTALL action or from the "type" extra, falling
 * back to the data URI's file suffix. A switch on that byte builds the matching installer into the
 * installer field, shows a dialog, or finishes the activity. On stop the installer is cleaned and
 * the activity finishes, and finish releases a patch-update installer before closing.
 */
package com.baidu.input;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.installer.AbsInstaller;
import com.baidu.input.installer.AppInstaller;
import com.baidu.input.installer.BackUpInstaller;
import com.baidu.input.installer.BiwordBackgroundInstaller;
import com.baidu.input.installer.BiwordInstaller;
import com.baidu.input.installer.CellWordInstaller;
import com.baidu.input.installer.CikuInstaller;
import com.baidu.input.installer.CikuSyncInstaller;
import com.baidu.input.installer.CikulistCleanInstaller;
import com.baidu.input.installer.ContactInstaller;
import com.baidu.input.installer.DefaultInstaller;
import com.baidu.input.installer.EmojiInstaller;
import com.baidu.input.installer.ExportInstaller;
import com.baidu.input.installer.FeedbackInstaller;
import com.baidu.input.installer.ImportInstaller;
import com.baidu.input.installer.InputTypeInstaller;
import com.baidu.input.installer.LoginSyncInstaller;
import com.baidu.input.installer.PatchUpdateSoftInstaller;
import com.baidu.input.installer.RecoverInstaller;
import com.baidu.input.installer.ResetInstaller;
import com.baidu.input.installer.SilentThemeInstaller;
import com.baidu.input.installer.SkinInstaller;
import com.baidu.input.installer.SwitchguideInstaller;
import com.baidu.input.installer.SyncInstaller;
import com.baidu.input.installer.TaskClickInstaller;
import com.baidu.input.installer.ThemeInstaller;
import com.baidu.input.installer.VoiceOfflineInstaller;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.noti.ForceUpdateManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;

public final class ImeUpdateActivity extends ImeHomeFinishActivity {
    /**
     * Set at most once in onCreate. It stays null for types 16, 21 and 22, for unknown types, and
     * for the accessibility and existing-app branches of type 7, so each later use checks it for
     * null.
     */
    private AbsInstaller installer;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        if (RomUtil.isSdkAtLeast23()) {
            // The light status bar flag needs API 23. It is OR-ed into the current visibility so
            // that flags already set survive, which gives dark status icons on the white bar.
            int flag = getWindow().getDecorView().getSystemUiVisibility();
            flag |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(flag);
        }
        super.onCreate(savedInstanceState);
        setTitle("");
        StrGroup.loadResources(this, true);
        SysInfo.init(this);
        SysInfo.updateMetrics(this.getResources());
        SysInfo.init(this);
        // Hands this activity to the link handler only when it has no context yet, so an existing
        // context is kept.
        if (AbsLinkHandler.isContextNull()) {
            AbsLinkHandler.setContext(this);
        }
        Global.enableCangJie(this);
        FloatWindowManager.getInstance(this).hideContent();

        final Intent intent = getIntent();
        // With no intent there is nothing to install, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        String dlink = null, title = null;
        // Zero means no type was chosen; if it is still 0 when the switch is reached, the default
        // branch finishes the activity.
        byte type = 0;
        // For the INSTALL action only option 1 is recognised, and it maps to type 1, the Biword
        // branch. Any other option leaves type 0, and an exception while reading the extra
        // finishes the activity.
        if ("com.baidu.input.action.INSTALL".equals(intent.getAction())) {
            try {
                int option = intent.getIntExtra("option", 0);
                switch (option) {
                    case 1:
                        type = 1;
                        break;
                }
            } catch (Exception e) {
                finish();
                return;
            }
        } else {
            title = intent.getStringExtra("name");
            type = intent.getByteExtra("type", (byte) 0);
            // A type of 0 means the caller gave none, so the type is inferred from the data URI.
            // For example, a URI whose suffix index is 11 becomes type 5 and goes to
            // ThemeInstaller, while an unmatched suffix keeps type 0 and the activity finishes.
            if (type == 0) {
                dlink = intent.getDataString();
                if (dlink != null) {
                    // map the file suffix of the data uri to an install type
                    switch (StrGroup.findSuffixIndex(dlink)) {
                        case 1:
                            type = 4;
                            break;
                        case 11:
                            type = 5;
                            break;
                        case 8:
                            type = 6;
                            break;
                    }
                }
            } else {
                // For an explicit type the download link comes from the "dlink" extra instead of
                // the data URI.
                dlink = intent.getStringExtra("dlink");
            }
        }
        // Each case reads its own extras. Missing extras default to "ask" true, "exhibit" false,
        // "restype" 1, and "task_key" -1, or 102 for type 17.
        switch (type) {
            case 5:
                final boolean showTheme = intent.getBooleanExtra("exhibit", false);
                final boolean ask = intent.getBooleanExtra("ask", true);
                this.installer = new ThemeInstaller(this, dlink, title, showTheme, ask);
                break;
            case 13:
                this.installer = new DefaultInstaller(this);
                break;
            case 6:
                this.installer = new CellWordInstaller(this, dlink, title);
                break;
            case 7:
                // While accessibility is enabled the patch update is not offered and the activity
                // just closes.
                if (Global.accessibilityManager != null &&
                        Global.accessibilityManager.isEnabled()) {
                    finish();
                    break;
                }

                // If the app already exists, a force-update dialog is shown in place of an
                // installer. The field stays null, so onStop and finish have nothing to clean or
                // release.
                if (intent.getBooleanExtra("param_app_existing", false)) {
                    Dialog dialog = ForceUpdateManager.createUpdateDialog(this);
                    if (dialog != null) {
                        dialog.show();
                    }
                    break;
                }
                final boolean fromKb = intent.getBooleanExtra("from_keyboard", false);
                final boolean planB = intent.getBooleanExtra("param_planb", false);
                final boolean hasNoti = intent.getBooleanExtra("has_noti", false);
                this.installer = new PatchUpdateSoftInstaller(this, fromKb,
                        intent.getBooleanExtra("auto", false), hasNoti, planB);
                break;
            // These types are accepted but build nothing. Unlike the default branch they do not
            // finish here, so the activity stays open until it is stopped.
            case 16:
            case 21:
            case 22:
                break;
            case 1:
                final int from = intent.getIntExtra("from", 0);
                // The "background" extra chooses the background Biword installer; otherwise the
                // version defaults to -1 when "bi_ver" is absent.
                if (intent.getBooleanExtra("background", false))
                    this.installer = new BiwordBackgroundInstaller(this, from);
                else {
                    int ver = intent.getIntExtra("bi_ver", -1);
                    boolean fromOnline = intent.getBooleanExtra("from_apk", false);
                    this.installer = new BiwordInstaller(this, ver, dlink, fromOnline, from);
                }

                break;
            case 2:
                // Switches this activity to the AlertDialog style before the contact installer is
                // built.
                setTheme(R.style.AlertDialog);
                this.installer = new ContactInstaller(this);
                break;
            case 3:
                this.installer = new SyncInstaller(this); //同步
                break;
            case 9:
                this.installer = new RecoverInstaller(this); //系统恢复
                break;
            case 10:
                this.installer = new BackUpInstaller(this); //系统备份
                break;
            case 12:
                byte restype = intent.getByteExtra("restype", (byte) 1);
                this.installer = new ResetInstaller(this, restype, title); //系统恢复出厂设置
                break;
            case 11:
                byte restype1 = intent.getByteExtra("restype", (byte) 1);
                this.installer = new ExportInstaller(this, restype1, title); //导出数据
                break;
            case 8:
                byte restype2 = intent.getByteExtra("restype", (byte) 1);
                this.installer = new ImportInstaller(this, restype2, title); //导入数据
                break;
            case 14:
                this.installer = new CikulistCleanInstaller(this); //清空待输出词库列表
                break;
            case 15:
                this.installer = new FeedbackInstaller(this); //请求改进
                break;
            case 4:
                boolean showSkin = intent.getBooleanExtra("exhibit", false);
                boolean askSkin = intent.getBooleanExtra("ask", true);
                this.installer = new SkinInstaller(this, dlink, title, showSkin, askSkin);
                break;
            case 19:
                int taskKey = intent.getIntExtra("task_key", -1);
                this.installer = new InputTypeInstaller(this, taskKey);
                break;
            case 18:
                this.installer = new TaskClickInstaller(this);
                break;

            case 17:
                int task_key = intent.getIntExtra("task_key", 102);
                // Reads "dlink" again, the same extra already stored in dlink for any nonzero
                // type.
                String url = intent.getStringExtra("dlink");
                this.installer = new AppInstaller(this, url, task_key);
                break;
            case 20:
                this.installer = new CikuInstaller(this);
                break;
            case 26:
                this.installer = new CikuSyncInstaller(this);
                break;
            case 25:
                this.installer = new LoginSyncInstaller(this);
                break;
            case 27:
                int task_key_emoji = intent.getIntExtra("task_key", -1);
                this.installer = new EmojiInstaller(this, dlink, title, task_key_emoji);
                break;
            case 24:
                // 切入键盘引导
                installer = new SwitchguideInstaller(this);
                break;
            case 30:
                installer = new SilentThemeInstaller(this);
                break;

            case 31:
                installer = new VoiceOfflineInstaller(this);
                break;
            // Unknown types, including a 0 left over from the parsing above, close the activity.
            default:
                finish();
                break;
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        // Leaving the foreground ends the job. The installer is cleaned first, and then finish
        // releases it if it is a patch-update installer.
        super.onStop();
        if (this.installer != null)
            this.installer.clean();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void finish() {
        // Runs on every finish path, including the early exits in onCreate where installer is
        // still null, which is why the null check is needed.
        if (this.installer != null && installer instanceof PatchUpdateSoftInstaller)
            ((PatchUpdateSoftInstaller) installer).release();
        super.finish();
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        // Answers true to the base class's finish-on-Home query.
        return true;
    }

    @Override
    protected void onPause() {
        // Replaces the exit animation with a fade-out as the activity leaves the screen.
        overridePendingTransition(0, R.anim.fade_out);
        super.onPause();
    }

}
