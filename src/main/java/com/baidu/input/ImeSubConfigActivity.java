/*
 * Shows one settings page whose content and behaviour depend on the byte extra "settype".
 * PreferenceHandler builds and handles clicks for that type. The optional "allParentKey" path then
 * descends into a nested screen, and the optional "self_key" scrolls to one item. Clicks on five
 * special preferences are remembered so that onActivityResult can continue their action after a
 * successful result. onResume and onConfigurationChanged resync state from managers, such as smart
 * reply, cloud, floating window and account. Events arrive through RxBus between onCreate and
 * onDestroy.
 */
package com.baidu.input;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.ime.front.floatwindow.FloatWindowConfig;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.front.note.ClipNotificationManager;
import com.baidu.input.ime.front.utils.MiuiUtils;
import com.baidu.input.ime.pubevent.VoiceUpdateEvent;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pref.AccountLoginPref;
import com.baidu.input.pref.CleanNetWorkCiKuPref;
import com.baidu.input.pref.PrefBackupHelper;
import com.baidu.input.pref.PreferenceHandler;
import com.baidu.input.pref.SettingsBackupPref;
import com.baidu.input.pref.SettingsClearPref;
import com.baidu.input.pref.SettingsRecoveryPref;
import com.baidu.input.pref.SynNetWorkCiKuPref;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PrefUtil;
import com.baidu.input.pub.PreferenceKeys;

public final class ImeSubConfigActivity extends PreferenceActivity {
    /**
     * Page type from the intent. It is handed to PreferenceHandler, and the values 15, 17 and 22
     * switch on extra pause or resume handling below.
     */
    private byte type = 0;
    /**
     * Preference keys read as a path from the root screen downward. Each key is looked up inside
     * the screen reached by the previous keys.
     */
    private String[] parentKeys;
    private PreferenceHandler preferenceHandler;
    /**
     * True from the end of onCreate until the start of onDestroy.
     */
    public boolean alive;
    /**
     * This field and the four below hold the last clicked preference of each special kind. They
     * are set only in onPreferenceTreeClick and never cleared.
     */
    private CleanNetWorkCiKuPref cleanCikuPref;
    private SynNetWorkCiKuPref synCikuPref;
    private SettingsBackupPref backupPref;
    private SettingsRecoveryPref recoveryPref;
    private SettingsClearPref clearPref;
    /**
     * Cleared in every onStart. onStop clears it again only when the menu logo is off.
     */
    public boolean fromSubPage;
    public boolean showMenuLogo;
    private String selfKey;
    /**
     * Key of the screen where the parent-key descent stopped because that screen was disabled or
     * empty. scrollToSelfKey falls back to it.
     */
    private String disabledKey;

    protected final void onCreate(Bundle savedInstanceState) {
        // Registered first so that onUpdateVoiceTxt can receive VoiceUpdateEvent. It is
        // unregistered in onDestroy.
        RxBus.get().register(this);

        if (RomUtil.isSdkAtLeast23()) {
            // White status bar with dark icons
            int vis = getWindow().getDecorView().getSystemUiVisibility()
                    | 0x80000000
                    | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            getWindow().setStatusBarColor(Color.WHITE);
            getWindow().getDecorView().setSystemUiVisibility(vis);
        }

        // The status-bar setup above runs before super.onCreate.
        super.onCreate(savedInstanceState);
        Global.initGlobal(this);
        Intent intent = getIntent();
        String infoName = "";
        if (intent != null) {
            // Without an intent the type stays 0 and no title, logo or parent keys are read.
            type = intent.getByteExtra("settype", (byte) 0);
            infoName = intent.getStringExtra("title");
            showMenuLogo = intent.getBooleanExtra("menulogo", false);
            parentKeys = intent.getStringArrayExtra("allParentKey");
            if (null != infoName && infoName.length() > 0) {
                setTitle(infoName);
            }
        }

        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.settings_top_type_show);
            // The title and back views come from the custom action-bar layout set just above, so
            // this lookup works only after setCustomView.
            TextView title = (TextView) findViewById(R.id.ai_settings_title_tv);
            if (!TextUtils.isEmpty(infoName)) {
                title.setText(infoName);
            }

            View back = findViewById(R.id.ll_ai_settings_out_back_iv);

            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });

        }

        if (Global.cloudEnabled) {
            FileSys.init(this);
        }

        PrefBackupHelper.enabled = true;

        // Created before the descent below, which looks up keys in the current preference screen.
        preferenceHandler = new PreferenceHandler(this, type);

        // Descend into the nested preference screen named by the parent keys
        int i = 0;
        if (parentKeys != null) {
            while (i < parentKeys.length) {
                if (parentKeys[i] == null) {
                    i++;
                    continue;
                }
                Preference preference = getPreferenceScreen().findPreference(parentKeys[i]);
                if (preference != null && preference instanceof PreferenceScreen) {
                    if (!preference.isEnabled()) {
                        disabledKey = preference.getKey();
                        break;
                    }
                    String dependkey = preference.getDependency();
                    if (dependkey != null) {
                        preference.setDependency(dependkey);
                    }
                    PreferenceScreen screen = (PreferenceScreen) preference;
                    if (screen.getPreferenceCount() == 0) {
                        disabledKey = preference.getKey();
                        break;
                    }
                    if (!preference.isEnabled()) {
                        disabledKey = preference.getKey();
                        break;
                    }
                    // The dependency is cleared just before the nested screen becomes the page
                    // root.
                    preference.setDependency(null);
                    this.setPreferenceScreen((PreferenceScreen) preference);
                    i++;
                    continue;
                }
                i++;
            }
        }
        selfKey = intent.getStringExtra("self_key");

        // alive is set only after the descent, so it is still false while the screen is being set
        // up.
        alive = true;
        NetworkStateUtils.updateNetworkStateQuick(this);
        refreshMohuyinItem();

        updateVoicePref();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if (parent != null) {
            ListView list = (ListView) parent.findViewById(android.R.id.list);
            if (list != null) {
                list.setPadding(0, list.getPaddingTop(), 0, list.getPaddingBottom());
                list.setDividerHeight(0);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Either a stored flag or a pending offline update renames the offline-voice item. Nothing
     * happens when the item is not on this screen.
     */
    private void updateVoicePref() {
        if (PreferenceManager.mmkvPreference.getBoolean("voice_has_update", false) ||
                OfflineVoiceManager.getInstance().hasUpdate()) {
            Preference preference = findPreference(getString(R.string.pref_key_voice_offline));
            if (preference != null) {
                preference.setTitle(getString(R.string.update_voice_txt));
            }
        }
    }

    /**
     * Scans the adapter in order and returns the index of the first Preference whose key equals
     * key. It returns -1 for a null adapter, a null key or no match. The index counts every
     * adapter row, categories included.
     */
    private int findPosition(ListAdapter adapter, String key) {
        if (adapter == null) return -1;
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            Object obj = adapter.getItem(i);
            if (obj instanceof Preference) {
                Preference preference = (Preference) obj;
                String akey = preference.getKey();
                if (akey != null && akey.equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    protected void onPause() {
        // The fade-out is requested before super.onPause. Types 15 and 17 reload the
        // floating-window config, then update the clip notification unless it is hidden in
        // fullscreen. Only type 15 also resets the floating windows and their slip hint.
        this.overridePendingTransition(0, R.anim.fade_out);
        super.onPause();
        if (15 == type || 17 == type) {
            FloatWindowConfig config = FloatWindowConfig.getInstance();
            config.reloadPreferences();
            if (!config.getHiddenInFullscreen()) {
                ClipNotificationManager.getInstance(ImeSubConfigActivity.this).updateNotification();
            }
            if (15 == type) {
                FloatWindowManager.getInstance(this).resetAll();
                FloatWindowManager.getInstance(this).getSlipHintHandler().reset();
            }
        }
    }

    @Override
    protected final void onStart() {
        super.onStart();
        fromSubPage = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        PrefBackupHelper.enabled = true;
        if (fromSubPage && !showMenuLogo) {
            fromSubPage = false;
        }
    }

    /**
     * alive turns false and the bus is unregistered first, so no later event reaches a dying page.
     * Shared global state is then reset: the active dialog is dismissed, pending backup and
     * recovery flags are cleared, and options are saved.
     */
    protected final void onDestroy() {
        alive = false;
        RxBus.get().unregister(this);
        super.onDestroy();
        if (Global.activeDialog != null) {
            Global.activeDialog.dismiss();
            Global.activeDialog = null;
        }
        PrefBackupHelper.release();
        Global.option.save(false);
        SettingsBackupPref.backupPending = false;
        SettingsRecoveryPref.recoveryPending = false;
        PrefBackupHelper.enabled = true;
    }

    /**
     * Acts only when resultCode is -1 and the returned intent carries "result" set to true.
     * Request 9 then runs the sync preference and request 10 runs the clean preference. Request 14
     * alerts the first non-null of the backup, recovery and clear preferences, in that order, so a
     * backup clicked earlier takes priority over a later recovery click.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        boolean purchase = data != null ? data.getBooleanExtra("result", false) : false;
        if (resultCode != -1 || !purchase)
            return;
        switch (requestCode) {
            case 9:
                if (synCikuPref != null)
                    synCikuPref.excute();
                break;
            case 10:
                if (cleanCikuPref != null)
                    cleanCikuPref.excute();
                break;
            case 14:
                if (null != backupPref) {
                    backupPref.showAlert();
                } else if (null != recoveryPref) {
                    recoveryPref.showAlert();
                } else if (null != clearPref) {
                    clearPref.showAlert();
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                ret = super.onOptionsItemSelected(item);
        }
        return ret;
    }

    /**
     * A fast repeat click skips the remembering and the handler but still reaches the superclass.
     * Each special key must belong to the matching preference class, or its cast throws.
     */
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        if (AvoidDoubleClickUtil.isDoubleClick()) {
            return super.onPreferenceTreeClick(preferenceScreen, preference);
        }
        refreshMohuyinItem();
        String key = preference.getKey();
        if (key != null) {
            if (key.equals("CIKUNETWORKCLEAN")) {
                cleanCikuPref = (CleanNetWorkCiKuPref) preference;
            } else if (key.equals("CIKUNETWORKSYN")) {
                synCikuPref = (SynNetWorkCiKuPref) preference;
            } else if (key.equals("BACKUPSETTINGS5_2")) {
                backupPref = (SettingsBackupPref) preference;
            } else if (key.equals("RECOVERYSETTINGS5_2")) {
                recoveryPref = (SettingsRecoveryPref) preference;
            } else if (key.equals("CLEARSETTINGS5_2")) {
                clearPref = (SettingsClearPref) preference;
            }
        }
        // The global flag is set before the handler runs.
        Global.prefClicked = true;
        preferenceHandler.handleClick(preferenceScreen, preference);
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    /**
     * The root item of the fuzzy-pinyin settings gets a normal layout when the checkbox preference
     * is checked and a disabled-looking layout otherwise. Nothing changes if either preference is
     * missing from this screen. It runs on create and on every click that is not a double click.
     */
    private void refreshMohuyinItem() {
        Preference preference = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_MOHU));
        if (null != preference && preference instanceof CheckBoxPreference) {
            Preference pre = findPreference(getResources().getString(R.string.pref_key_mohuyin_settings_root));
            boolean isCheck = ((CheckBoxPreference) preference).isChecked();
            if (null != pre) {
                if (isCheck) {
                    pre.setLayoutResource(R.layout.pref_item_without_padding_top);
                } else {
                    pre.setLayoutResource(R.layout.pref_item_status_unable);
                }
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        syncSmartReplyPref();
    }

    @Override
    protected final void onResume() {
        super.onResume();
        // Type 22 closes on every resume while no account is logged in, so none of the refreshes
        // below run for it.
        if (type == 22 && !AccountManagerFactory.getManager().isLogin()) {
            finish();
        } else {
            syncSmartReplyPref();
            final Preference cloundPref = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_DEL_BIWORDS));
            if (cloundPref != null) {
                // The cloud-words item is enabled when either cloud flag is set. Its title and
                // summary are reloaded on every resume.
                if (Global.cloudEnabled || Global.cloudAllowed) {
                    cloundPref.setEnabled(true);
                } else {
                    cloundPref.setEnabled(false);
                }
                cloundPref.setTitle(PrefUtil.getDisplayName(80));
                cloundPref.setSummary(PrefUtil.getSummary(80));
            }
            if (type == 15) {
                // The MIUI float-permission item stays only on MIUI devices where the permission
                // is not yet granted. Everywhere else it is removed from the current screen.
                if (!MiuiUtils.isMiui() || MiuiUtils.isPermissionGranted(getApplicationContext())) {
                    Preference miuipref = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_OPEN_MIUI));
                    if (miuipref != null) {
                        getPreferenceScreen().removePreference(miuipref);
                    }
                }
                // While the clipboard feature is off, the allow-notification item is removed from
                // the quick-notification group. That group must be a PreferenceCategory for the
                // cast to work.
                if (!ClipboardConfig.getInstance().isEnabled()) {
                    Preference lastGroup = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FRONT_QUICK_NOTIFICATION));
                    if (lastGroup != null) {
                        Preference needRemovePrefence = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_ALLOW_NOTIFICATION));
                        if (needRemovePrefence != null) {
                            ((PreferenceCategory) lastGroup).removePreference(needRemovePrefence);
                        }
                    }
                }
            }
            if (!TextUtils.isEmpty(selfKey)) {
                scrollToSelfKey();
            }
            Preference mAccountPref = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LOGIN));
            if (mAccountPref instanceof AccountLoginPref) {
                ((AccountLoginPref) mAccountPref).updatePreferenceAccount();
            }
        }
    }

    /**
     * Sets the checkbox to match SmartReplyManager. It runs on every resume and configuration
     * change, so a change made elsewhere shows up here. The item must be a CheckBoxPreference.
     */
    private void syncSmartReplyPref() {
        Preference replyPref = findPreference(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SMART_REPLY));
        if (replyPref != null) {
            boolean mPrefCheck = SmartReplyManager.getInstance().checkSwitchState();
            if (mPrefCheck) {
                ((CheckBoxPreference) replyPref).setChecked(true);
            } else {
                ((CheckBoxPreference) replyPref).setChecked(false);
            }
        }
    }

    /**
     * Runs 10 ms later on the list view, so that the adapter is read after layout. A match at
     * index 0 counts as not found, which falls back to disabledKey. For example, a selfKey inside
     * a screen the descent never entered returns -1, and the list then selects the disabled
     * screen's row if that row is past index 0.
     */
    private void scrollToSelfKey() {
        final ListView listView = getListView();
        listView.postDelayed(new Runnable() {
            @Override
            public void run() {
                ListAdapter adapter = listView.getAdapter();
                if (adapter != null) {
                    int targetPos = findPosition(adapter, selfKey);
                    if (targetPos > 0) {
                        listView.setSelection(targetPos);
                    } else if (!TextUtils.isEmpty(disabledKey)) {
                        int disabledPos = findPosition(adapter, disabledKey);
                        if (disabledPos > 0) {
                            listView.setSelection(disabledPos);
                        }
                    }
                }
            }
        }, 10);
    }

    @Subscribe
    public void onUpdateVoiceTxt(VoiceUpdateEvent event) {
        if (event.updated) {
            Preference preference = findPreference(getString(R.string.pref_key_voice_offline));
            if (preference != null) {
                preference.setTitle(getString(R.string.update_voice_txt));
                PreferenceManager.mmkvPreference.putBoolean("voice_has_update", true).apply();
            }
        }
    }
}
