/*
 * Game keyboard settings screen with three switches and a list of games that have saved phrases.
 * onCreate wires the switch preferences, starts an asynchronous whitelist read, and then applies
 * the stored switch values. The whitelist JSON from the sdcard is narrowed to the games in the
 * added-game list, and each remaining game becomes a preference whose key is its package name.
 * Tapping one of those entries loads that game's bean and opens ImeGameCorpusActivity with it.
 * Switch changes are written back through GameCorpusSetting, and the master switch also enables or
 * disables the other entries.
 */
package com.baidu.input;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.view.MenuItem;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.baidu.ThemeStatLogger;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.gamekeyboard.GameCorpusFileManager;
import com.baidu.input.gamekeyboard.GameCorpusSetting;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.gamekeyboard.beans.GameCorpusBean;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pref.PreferenceHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏键盘设置Activity
 */
public class ImeGameBoardSettingActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

    private PreferenceHandler preferenceHandler;

    private PreferenceCategory gameListCategory;       // 已添加游戏列表
    private CheckBoxPreference keyboardStatePref;      // 键盘打开状态
    private CheckBoxPreference corpusSendPref;         // 游戏语料发送
    private CheckBoxPreference voiceSendPref;          // 游戏语音发送

    private String keyboardStateKey;
    private String corpusSendKey;
    private String voiceSendKey;

    private Map<String, GameCorpusBean> beanMap = new HashMap<>(); // 游戏map

    private List<GameCorpusBean> mList; // 游戏列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                // 激活系统 actionbar 左侧返回按钮
                actionBar.setDisplayHomeAsUpEnabled(true);
            }
        }
        // Released in onDestroy.
        preferenceHandler = new PreferenceHandler(this, (byte) 20);
        // initView must run before loadSettings, which dereferences the three switch fields it
        // fills.
        initView();
        loadWhitelist();
        // Runs while the whitelist read may still be pending, so the switches get their state
        // before any game entries are added.
        loadSettings();
    }

    private void loadSettings() {
        keyboardStateKey = PreferenceKeys.getInstance().getValue(
                PreferenceKeys.PREF_KEY_GAME_KEYBOARD_STATE);
        corpusSendKey = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_BOARD_CORPUS_SEND_SWITCH);
        voiceSendKey = PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_BOARD_VOICE_SEND_SWITCH);

        // The master switch value also drives setEnabled, so when it is off the dependent switches
        // and the game list start out greyed.
        boolean enabled = GameCorpusSetting.getHistoryEnabled();
        keyboardStatePref.setDefaultValue(enabled);
        corpusSendPref.setDefaultValue(GameCorpusSetting.getCorpusEnabled());
        voiceSendPref.setDefaultValue(GameCorpusSetting.getWhitelistReady());
        setEnabled(enabled);
    }

    private void initView() {
        gameListCategory = (PreferenceCategory) findPreference(getString(R.string.pref_key_added_game_list));
        keyboardStatePref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_game_keyboard_state));
        corpusSendPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_game_corpus_send_switch));
        voiceSendPref = (CheckBoxPreference) findPreference(getString(R.string.pref_key_game_voice_send_switch));
        keyboardStatePref.setOnPreferenceChangeListener(this);
        corpusSendPref.setOnPreferenceChangeListener(this);
        voiceSendPref.setOnPreferenceChangeListener(this);
    }

    /**
     * 键盘关闭，游戏语料 游戏语音从输入不可点击
     */
    private void setEnabled(boolean enabled) {
        corpusSendPref.setEnabled(enabled);
        voiceSendPref.setEnabled(enabled);
        corpusSendPref.setEnabled(enabled);
        gameListCategory.setEnabled(enabled);
    }



    /**
     * 加载白名单列表 游戏列表加入用户语料uid列表中的
     */
    private void loadWhitelist() {
        mList = new ArrayList<>();
        // The file is read from the "game/" directory under the sdcard path.
        String path = FilesManager.getInstance().getSdcardPath("game/") + "game_keyboard_whitelist";
        GameCorpusFileManager.getInstance().readFileAsync(new ICallback() {
            @Override
            public void onResult(Object obj) {
                handleWhitelist((String) obj);
            }

            public void handleWhitelist(String res) {
                // An empty read result is dropped silently; only a JSON result that parses to a
                // null or empty list is logged.
                if (!TextUtils.isEmpty(res)) {
                    List<GameCorpusBean> whiteList = new Gson().fromJson(res,
                            new TypeToken<List<GameCorpusBean>>() {}.getType());
                    if (CollectionUtil.isEmpty(whiteList)) {
                        ThemeStatLogger.logIfAbove3072(3074, "gameKeyboard: game whitelist is null ");
                    } else {
                        // The added-game list is read only after a non-empty whitelist is
                        // available, so the two asynchronous reads always run in this order.
                        loadCorpusList(whiteList);
                    }
                }
            }
        }, new File(path));
    }

    /**
     * 读取已有语料的列表，并与读取过的白名单列表交集 得出最终的添加过语料的游戏列表
     */
    private void loadCorpusList(final List<GameCorpusBean> whitelist) {
        GameCorpusFileManager.getInstance().loadAddedGameList(new ICallback() {
            @Override
            public void onResult(Object obj) {
                handleList((List<String>) obj);
            }

            public void handleList(List<String> list) {
                // An empty added-game list leaves mList empty and adds no entries to the category.
                if (!CollectionUtil.isEmpty(list)) {
                    mList = filterByKeys(whitelist, list);
                    populatePreferences();
                }
            }
        });
    }

    /**
     * 根据包名列表过滤出对应的游戏
     */
    private List<GameCorpusBean> filterByKeys(List<GameCorpusBean> list, List<String> keys) {
        // Keeps whitelist order, not key order, and skips null beans and empty keys. A bean is
        // added once per matching key, so whitelist [a, b] with keys [b, b] gives [b, b].
        List<GameCorpusBean> res = new ArrayList<>();
        for (GameCorpusBean bean : list) {
            if (bean != null) {
                for (String s : keys) {
                    if (!TextUtils.isEmpty(s) && s.equals(bean.getPkgName())) {
                        res.add(bean);
                    }
                }
            }
        }
        return res;
    }

    /**
     * 添加条目
     */
    private void populatePreferences() {
        // The beanMap check makes a callback that arrives after onDestroy, which nulls beanMap,
        // add nothing.
        if (beanMap != null && !CollectionUtil.isEmpty(mList)) {
            for (int i = 0; i < mList.size(); i++) {
                Preference pref = new Preference(this);
                pref.setTitle(mList.get(i).getTitle());
                // The package name is both the preference key and the beanMap key;
                // onPreferenceTreeClick relies on this to tell game entries from switches.
                pref.setKey(mList.get(i).getPkgName());
                gameListCategory.addPreference(pref);
                beanMap.put(mList.get(i).getPkgName(), mList.get(i));
            }
            // The filtered list is passed to refreshBeansAsync along with false, after every entry
            // has been added.
            GameCorpusFileManager.getInstance().refreshBeansAsync(mList, false);
        }
    }

    @Override
    public final boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        Global.prefClicked = true;

        String preKey = preference.getKey();
        // Only game entries are handled here; the switch preferences fail the beanMap test and go
        // straight to the default handling.
        if (!TextUtils.isEmpty(preKey) && beanMap.containsKey(preKey)) {
            // The uid is stored before the load so ImeGameCorpusActivity can read it with
            // GameCorpusSetting.getCurrentUid if it receives no bean.
            GameCorpusSetting.setCurrentUid(preKey);
            GameCorpusFileManager.getInstance().loadBeanAsync(preference.getKey(), new ICallback() {
                @Override
                public void onResult(Object obj) {
                    handleBean((GameCorpusBean) obj);
                }

                public void handleBean(final GameCorpusBean bean) {
                    // The callback thread is not controlled here, so starting the activity is
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(ImeGameBoardSettingActivity.this, ImeGameCorpusActivity.class);
                            intent.putExtra("game_corpus_info", bean);
                            // A null bean is still passed as the extra, but the title is set only
                            // when a bean is present; the next activity then uses its default
                            // heading.
                            if (bean != null) {
                                intent.putExtra("title", bean.getTitle());
                            }
                            startActivity(intent);
                            if (bean == null) {
                            }
                        }
                    });
                }
            });
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String preKey = preference.getKey();
        // The cast assumes that every preference with this listener is a CheckBoxPreference, which
        // initView ensures.
        boolean res = (Boolean) newValue;
        IPreference pref = PreferenceManager.defaultPreference;
        // The keys come from PreferenceKeys in loadSettings, so a preference whose key matches
        // none of the three returns false and its change is rejected.
        if (preKey.equals(keyboardStateKey)) {
            // 保存键盘开关并刷新各项的可用状态
            GameCorpusSetting.setHistoryEnabled(res);
            setEnabled(res);
            // 刷新游戏键盘状态
            GameKeyboardManager.getInstance().setGameKeyboardOpen(res);
        } else if (preKey.equals(corpusSendKey)) {
            // 设置游戏语料是否启用
            GameCorpusSetting.setCorpusEnabled(res);
            // The corpus and voice switches are also written to the default preference store with
            // apply, which saves asynchronously; the master switch is not.
            pref.putBoolean(corpusSendKey, res).apply();
        } else if (preKey.equals(voiceSendKey)) {
            // 设置语音发送是否启用
            GameCorpusSetting.setWhitelistReady(res);
            pref.putBoolean(voiceSendKey, res).apply();
        } else {
            return false;
        }
        // Returning true lets the checkbox persist and show the new value.
        preference.setDefaultValue(res);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean handled;
        switch (menuItem.getItemId()) {
            // android.R.id.home is the up button enabled in onCreate; pressing it simply finishes.
            case android.R.id.home:
                // 点击了 actionbar 的 home 按钮时得操作在这里进行
                finish();
                handled = true;
                break;

            default:
                handled = super.onOptionsItemSelected(menuItem);
                break;
        }
        return handled;
    }

    @Override
    protected final void onDestroy() {
        if (preferenceHandler != null) {
            preferenceHandler.onDestroy();
            preferenceHandler = null;
        }
        // beanMap and mList are nulled, so late asynchronous callbacks see null instead of stale
        // data.
        if (beanMap != null) {
            beanMap.clear();
            beanMap = null;
        }
        if (mList != null) {
            mList.clear();
            mList = null;
        }
        super.onDestroy();
    }
}
