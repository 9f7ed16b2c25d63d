/*
 * Hosts the keyboard's main settings list and ties its life to the shared state in Global:
 * onCreate loads preferences, marks the config screen active, and may queue a word import and
 * start an update check, while onDestroy clears that mark and saves options. Clicks on preference
 * rows go through a PreferenceHandler, and onResume refreshes it after making sure the account SDK
 * has been set up. The launchingIntent flag decides whether onStop finishes the activity. It is
 * set before this screen opens another one itself, so that case does not finish it, and it is
 * cleared again in onCreate and onStart. A one-time backup or recovery prompt feeds its button
 * clicks into the same onClick that handles dialog buttons.
 */
package com.baidu.input;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.DailyUsageTracker;
import com.baidu.FeatureSwitch;
import com.baidu.input.cocomodule.core.IInputCore;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.modular.Initializer;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pref.PreferenceHandler;
import com.baidu.input.pref.SettingsBackupPref;
import com.baidu.input.pref.SettingsRecoveryPref;
import com.baidu.input.pub.AccountManager;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.update.NewUpdateRunner;

import java.io.File;

public final class ImeMainConfigActivity extends PreferenceActivity implements DialogInterface.OnClickListener, Runnable {

    /**
     * 弹框
     */
    private AlertDialog alertDialog;

    /**
     * 是否正在启动一个Activity
     */
    public boolean launchingIntent;

    /**
     * 偏好处理器
     */
    private PreferenceHandler preferenceHandler;

    /**
     * Set to true and never read in the code shown.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private boolean enabled = true;

    /**
     * Stays at its default of 0 unless option flag 1835 is set, and in that case it is also set to
     * 0. An update check is started only when it is 0.
     */
    private int updateMode;

    /**
     * activity 是否处于创建状态
     */
    public boolean active;

    /**
     * 用于对话框
     */
    private byte dialogAction;

    /**
     * 标题文字字号
     */
    public static float titleTextSize = -1;

    /**
     * 标题文字颜色
     */
    public static int titleTextColor = -1;

    /**
     * Removes the list's left and right padding and its dividers, keeping the top and bottom
     * padding, before the default view creation runs.
     */
    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        if (view != null) {
            ListView listView = view.findViewById(android.R.id.list);
            if (listView != null) {
                listView.setPadding(0, listView.getPaddingTop(), 0, listView.getPaddingBottom());
                listView.setDividerHeight(0);
            }
        }
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is built only on API 11 and later. The search item is hidden, but its icon
        // still gets a click listener that leads to openSearch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            getMenuInflater().inflate(R.menu.search_menu, menu);

            MenuItem searchItem = menu.findItem(R.id.settings_search);
            // 暂时去除搜索功能
            searchItem.setVisible(false);
            View searchActionView = searchItem.getActionView();
            View searchIcon = searchActionView.findViewById(R.id.settings_search_icon);
            if (searchIcon != null) {
                searchIcon.setOnClickListener(searchClickListener);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            // The action bar's home button closes the settings screen.
            case android.R.id.home:
                finish();
                break;
            case (R.id.settings_search):
                openSearch();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
                break;
        }
        return ret;
    }

    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openSearch();
        }
    };

    /**
     * 打开IME Search的入口
     */
    private void openSearch() {
        // Set before starting the target so that the onStop which follows does not finish this
        // activity.
        launchingIntent = true;
        IntentManager.startTarget(this, (byte) 0x55, null);
        ActionLogger.getInstance().log(398);
    }

    /**
     * @non-javadoc
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        // Before API 11 there is no action bar, so a custom title window feature is requested.
        // This must come before super.onCreate.
        if (!RomUtil.isSdkAtLeast11()) {
            setTheme(R.style.TitleBar);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }

        ActionBar titleBar = getActionBar();
        if (null != titleBar) {
            titleBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            titleBar.setCustomView(R.layout.settings_top_type_show);
            // The back view is looked up from the custom view that was just attached to the action
            // bar.
            View backView = findViewById(R.id.ll_ai_settings_out_back_iv);
            backView.setOnClickListener(view -> finish());
        }

        final int M = 1 << 31;
        if(RomUtil.isSdkAtLeast23()){
            int oldFlag = getWindow().getDecorView().getSystemUiVisibility();
            // Adds the top bit and the light status bar flag to the decor view's existing
            // visibility flags, on API 23 and later, with a white status bar.
            int newFlag = oldFlag | (M | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(newFlag);
        }

        super.onCreate(savedInstanceState);
        Global.initGlobal(this);
        Global.handleLaunchIntent(this);

        preferenceHandler = new PreferenceHandler(this, (byte) 0);

        // When Global data is not ready, a short toast warns the user, and the screen still goes
        // on loading.
        if (!Global.dataReady) {
            ToastUtil.showText(this, StrGroup.infoNames[59], Toast.LENGTH_SHORT);
        }

        ImePref.load(this, true);
        // The second argument is true when no input service or input state exists, or when the
        // current input type is not 0.
        if(Global.imeService != null && Global.imeService.inputStat != null) {
            Global.updateImeConfig(false, Global.imeService.inputStat.getCurrentType() != 0);
        } else {
            Global.updateImeConfig(false, true);
        }

        active = Global.configActive = true;
        // With option flag 1835 set, run() is queued on the main thread. postAtTime takes a time
        // based on uptime, and 100 ms has long passed, so it runs on the next pass of the message
        // loop after onCreate returns.
        if (Global.option.getFlag(1835)) {
            updateMode = 0;
            new Handler().postAtTime(this, 100);
        }
        try {
            if(Initializer.isModuleAvailable(IInputCore.class)) {
                NetworkStateUtils.updateNetworkStateQuick(this);
                // The update runner starts only when no import mode blocks it, Global is not
                // ready, this keyboard is the default one and the screen is not locked. Its start
                // time is stored in timestamps[3].
                if (updateMode == 0 && !Global.getReady() && Global.isDefaultIme(this) && !FeatureSwitch.isScreenLocked()) {
                    Global.timestamps[3] = System.currentTimeMillis();
                    new NewUpdateRunner(this).execute();
                }
    		}
        } catch(IllegalStateException e) {
        	
        }
        launchingIntent = false;
        DailyUsageTracker.getInstance().recordUsage();
    }

    /**
     * @non-javadoc
     * @see Activity#onStart()
     */
    @Override
    protected final void onStart() {
        super.onStart();
        launchingIntent = false;
    }

    /**
     * @non-javadoc
     * @see Activity#onStop ()
     */
    @Override
    protected final void onStop() {
        super.onStop();

        // Leaving the screen finishes it and releases the handler unless this activity launched
        // the next screen itself.
        if (!launchingIntent) {
            if (null != preferenceHandler) {
                preferenceHandler.onDestroy();
            }

            finish();
        }
    }

    /**
     * 导入旧版短语和新增词文件
     */

    @Override
    public final void run() {
        Global.option.setInt(1835, 0);
        Global.option.save(true);
        // 词库导入
        String s = FilesManager.getInstance().getFilePath(StrGroup.infoNames[36]);
        File txtFile = new File(s);
        if (txtFile.exists()) {
            String tempPath = FilesManager.getInstance().getCachePath(StrGroup.infoNames[36]);
            // Export and import happen in one synchronized block, so the temporary file is
            // complete before it is read.
            synchronized (Global.imeCore) {
                Global.imeCore.PlOldCpExport(s, tempPath);
                Global.imeCore.PlPhraseImport(tempPath, true);
            }
            txtFile.delete();
            File imeFile = new File(tempPath);
            if (imeFile.exists()) {
                imeFile.delete();
            }
        }
        // 新增词导入
        s = FilesManager.getInstance().getFilePath(StrGroup.infoNames[37]);
        txtFile = new File(s);
        if (txtFile.exists()) {
            String tempPath = FilesManager.getInstance().getCachePath(StrGroup.infoNames[37]);
            synchronized (Global.imeCore) {
                Global.imeCore.PlOldUeExport(s, tempPath);
                // New words are imported with mode 2, while the phrase import above passes true.
                Global.imeCore.PlImportWords(tempPath, 2);
            }
            txtFile.delete();
            File imeFile = new File(tempPath);
            if (imeFile.exists()) {
                imeFile.delete();
            }
        }
    }

    /**
     * @non-javadoc
     * @see Activity#onDestroy()
     */
    @Override
    protected final void onDestroy() {
        super.onDestroy();

        // Clears the shared active mark set in onCreate, so Global no longer sees the config
        // screen as open.
        active = Global.configActive = false;
        if (null != alertDialog) {
            alertDialog.dismiss();
            alertDialog = null;
        }
        Global.option.save(true);

        if (null != preferenceHandler) {
            preferenceHandler.onDestroy();
            preferenceHandler = null;
        }
    }

    /**
     * @see PreferenceActivity#onPreferenceTreeClick(PreferenceScreen,
     *      Preference)
     * @non-javadoc
     */
    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // A fast repeated click skips the handler and Global.settingsChanged, and only the default
        // processing runs.
        if(AvoidDoubleClickUtil.isDoubleClick()) {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        Global.settingsChanged = true;
        preferenceHandler.handleClick(preferenceScreen, preference);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * @see DialogInterface.OnClickListener#onClick(DialogInterface , int )
     * @non-javadoc
     */
    @Override
    public final void onClick(DialogInterface dlg, int btn) {
        switch (btn) {
        case DialogInterface.BUTTON_POSITIVE:
            // Marks the next stop as self-launched so the settings screen stays alive.
            // dialogAction, set by showBackupRecoveryDialog, chooses which pending flag the target
            // screen will see.
            launchingIntent = true;
            if (dialogAction == 1) {
                SettingsBackupPref.backupPending = true;
            } else if (dialogAction == 2) {
                SettingsRecoveryPref.recoveryPending = true;
            }
            IntentManager.startTarget(this, (byte) 0x1F, null);
            break;
        // The neutral button closes the whole settings screen, while the negative button only
        // closes the dialog.
        case DialogInterface.BUTTON_NEUTRAL:
            finish();
            break;
        case DialogInterface.BUTTON_NEGATIVE:
            dlg.dismiss();
            break;
        }
    }

    @Override
    protected final void onResume() {
        super.onResume();

        // The first preference's title text size and color are measured once per process and kept
        // in the static fields, with -1 meaning not yet measured. The size is turned into
        // scale-independent units: for example 48 px at a scaledDensity of 3 gives 16.
        if (titleTextColor == -1 && getPreferenceScreen() != null) {
            Preference p = getPreferenceScreen().getPreference(0);
            if (p != null) {
                View root = p.getView(null, null);
                TextView title = root.findViewById(android.R.id.title);

                float density = getResources().getDisplayMetrics().scaledDensity;
                titleTextSize = title.getTextSize() / density;
                titleTextColor = title.getCurrentTextColor();
            }
        }

        // Reset on every resume so that a positive click only sets a pending flag if the dialog
        // set an action during this resume.
        dialogAction = 0;
        if (!Global.isSupported() && AccountManagerFactory.getManager().isLogin()) {
            showBackupRecoveryDialog();
        }
        if (null != preferenceHandler) {
            // Account SDK setup is tried on each resume until it succeeds. Any Throwable leaves
            // sdkReady false, so the next resume tries again.
            if (!AccountManager.sdkReady) {
                try {
                    AccountManager.init(this);
                    AccountManager.sdkReady = true;
                } catch (Throwable e) {
                    AccountManager.sdkReady = false;
                }
            }
            preferenceHandler.update((byte) 0);
        }
    }

    /**
     * 显示处理弹框
     */
    private void showBackupRecoveryDialog(){
        //需要提醒
        boolean needShow = Global.option.getInt(2506) == 2 || Global.option.getInt(2506) == 1;
        // Option 2506 set to 2 gives the backup prompt (action 1) and 1 gives the recovery prompt
        // (action 2). Any other value shows nothing. After showing, it is set to 3, which fails
        // the check, so the prompt appears once.
        if (needShow){
            String dialogAlert;
            String dialogTitle = getString(R.string.bakup_settings);;
            dialogAction = 1;

            dialogAlert = StrGroup.infoNames[106];
            if (Global.option.getInt(2506) == 1) {
                dialogAlert = StrGroup.infoNames[107];
                dialogTitle = getString(R.string.recovery_settings);
                dialogAction = 2;
            }
            Global.option.setInt(2506, 3); // 显示后，重置搬家提示信息
            AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialog);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.alert_dialog_common_layout, null);
            ((TextView) dialogView.findViewById(R.id.title)).setText(dialogTitle);
            ((TextView) dialogView.findViewById(R.id.alert_dialog_msg)).setText(dialogAlert);
            builder.setCancelable(false);
            builder.setView(dialogView);
            alertDialog = builder.create();
            alertDialog.show();
            Button confirmBtn = dialogView.findViewById(R.id.alert_dialog_confirm);
            Button cancelBtn = dialogView.findViewById(R.id.alert_dialog_cancel);
            // The custom buttons go through onClick like dialog buttons and then dismiss the
            // dialog. For the confirm button, onClick has already started the target screen.
            confirmBtn.setOnClickListener(v -> {
                onClick(alertDialog,DialogInterface.BUTTON_POSITIVE);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            });
            cancelBtn.setOnClickListener(v -> {
                onClick(alertDialog,DialogInterface.BUTTON_NEGATIVE);
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            });
        }
    }
}
