/*
 * Supplies the settings screens and settings search with per-item state keyed by integer
 * preference ids: whether an item can be switched on or used, whether a filter value matches the
 * current state, and dynamic titles and summaries. resolveOption ties these together to compute a
 * search result's summary. It asks getSummary first, then falls back to the static entries and
 * entryValues lists matched against the stored preference value. Most answers depend on global
 * runtime state such as login status, sound availability, storage readiness and
 * Global.biwordInstalled.
 */
package com.baidu.input.pub;

import android.content.res.Configuration;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ime.front.clipboard.ClipboardConfig;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pref.PreferenceHandler;
import com.baidu.input.settings.search.SettingsSearchIndexResource;

public class PrefUtil {

    /**
     * 检查是否能够开启
     *
     * @param what 设置项
     * @return bool
     */
    public static boolean isEnabledFor(final int what) {
        // Ids not listed stay enabled. Id 3 is disabled when the device reports no hardware
        // keyboard, 50 follows sound availability and 51 is its inverse, 62 is always disabled,
        // and 185 requires the handwriting file to be ready.
        boolean enabled = true;
        switch (what) {
            case 3:
                if (Global.getContext().getResources().getConfiguration().keyboard ==
                        Configuration.KEYBOARD_NOKEYS) {
                    enabled = false;
                }
                break;
            case 50:
                enabled = SysInfo.isSoundAvailable();
                break;
            case 51:
                if (SysInfo.isSoundAvailable()) {
                    enabled = false;
                }
                break;
            case 62:
                enabled = false;
                break;
            case 185:
                if (!Global.isHandWritingFileReady()) {
                    enabled = false;
                }
                break;
        }
        return enabled;
    }

    /**
     * 判断所有依赖的键是否开启
     *
     * @param dependList 依赖键数组
     * @return 均开启返回true
     */
    public static boolean areAllEnabled(final String[] dependList) {
        // A null or empty dependency list counts as satisfied. Otherwise each key is mapped to its
        // id through PreferenceHandler.indexOfKey and checked with isEnabledFor, failing on the
        // first disabled one.
        if (dependList == null || dependList.length == 0) {
            return true;
        }
        for (String item : dependList) {
            if (!isEnabledFor(PreferenceHandler.indexOfKey(item))) {
                return false;
            }
        }
        return true;
    }

    /**
     * 检查是否可用
     *
     * @param id 设置项
     * @return bool
     */
    public static boolean isEnable(int id) {
        // Ids 94 to 102, except 97, need both a ready SD card and storage permission. Id 97
        // follows option flag 3. Every other id is usable.
        switch (id) {
            case 94:
            case 95:
            case 96:
            case 98:
            case 99:
            case 100:
            case 101:
            case 102:
                if (!Global.sdcardReady || !PermissionUtils.checkStoragePermission()) {
                    return false;
                }
                return true;
            case 97:
                return Global.option.getFlag(3);
            default:
                return true;
        }
    }


    /**
     * 判断Value是否符合设定
     *
     * @param id    项目
     * @param value 数值
     * @return value是否已经符合
     */
    public static boolean matchesValue(int id, String value) {
        // An empty expected value matches anything. For id 0 the value must be "1" when logged in
        // and "0" otherwise, id 80 applies the same rule to Global.biwordInstalled, and other ids
        // always match.
        if (TextUtils.isEmpty(value)) {
            return true;
        }
        switch (id) {
            case 0:
                return AccountManagerFactory.getManager().isLogin() ? value.equals("1")
                        : value.equals("0");
            case 80: {
                if (Global.biwordInstalled) {
                    return value.equals("1");
                } else {
                    return value.equals("0");
                }
            }
            default:
                return true;
        }
    }

    /**
     * Returns the name of preference item
     *
     * @param id preference item id
     * @return name if implemented, otherwise null
     */
    public static String getDisplayName(int id) {
        // Id 0 creates the global account manager on demand, then shows info name 64 when logged
        // in or 66 otherwise. Id 80 picks its string by Global.biwordInstalled. Any other id
        // returns null, and the caller keeps its static title.
        String result = null;
        switch (id) {
            case 0:
                if (Global.accountManager == null) {
                    Global.accountManager = new AccountManager();
                }
                result = StrGroup.infoNames[(Global.accountManager == null ||
                        !Global.accountManager.isLogin() ? 66 : 64)];
                break;
            case 80:
                result = Global.getContext().getString(Global.biwordInstalled ? R.string.ciku_curr_biword : R.string.ciku_install_biword);
                break;

        }
        return result;
    }

    /**
     * Always returns null. This means resolveOption finds no summary for preferences that are
     * neither checkboxes nor lists.
     */
    public static String getExtraValue(int id) {
        return null;
    }

    /**
     * Returns the summary of preference item
     *
     * @param id preference item id
     * @return summary if implemented, otherwise null
     */
    public static String getSummary(int id) {
        String result = null;
        switch (id) {
            // When logged in, the summary is the username, or info name 65 if that is null or
            // empty. When logged out, it is info name 67.
            case 0:
                int nameId = 67;
                if (AccountManagerFactory.getManager().isLogin()) {
                    nameId = 65;
                    result = AccountManagerFactory.getManager().getUsername();
                }
                if (result == null || result.equals("")) {
                    result = StrGroup.infoNames[nameId];
                }
                break;
            case 80: {
                if (Global.biwordInstalled) {
                    result = Global.getContext().getString(R.string.ciku_biword_ver) + Global.imeCore.PlGetGramVersion();
                } else {
                    result = Global.getContext().getString(R.string.ciku_biword_tell);
                }
            }
            break;
            // Mode 0 and mode 1 get their own text and break. Any other stored mode falls through
            // to the clipboard case, so it shows the quick-access text when the clipboard is
            // disabled, and null otherwise.
            case 218: {
                // 个性化输入
                int tmode = PreferenceManager.defaultPreference.getInt(218, 0);
                if (tmode == 0) {
                    result = Global.getContext().getString(R.string.usermode_classic);
                    break;
                } else if (tmode == 1) {
                    result = Global.getContext().getString(R.string.usermode_acg);
                    break;
                }
            }
            // 其他模式继续执行下一分支
            case 89: {
                // 剪切板
                if (!ClipboardConfig.getInstance().isEnabled()) {
                    result = Global.getContext().getString(R.string.front_quick_access);
                }
            }
            break;
        }
        return result;
    }

    public static String resolveOption(final int prefId, final String entries, final String entryValues,
                                       final String defaultValue, final String key) {
        // 解析summary
        String summary = null;
        // Category keys never get a summary. Otherwise a non-empty getSummary result wins. Without
        // one, entries containing no "<--#->" separator are used verbatim as the summary.
        if (!SettingsSearchIndexResource.isCategory(key)) {
            summary = getSummary(prefId);
            if (TextUtils.isEmpty(summary)) {
                if (TextUtils.isEmpty(entries)) {
                    summary = null;
                } else if (entries.indexOf("<--#->") == -1) {
                    summary = entries;
                } else {
                    if (TextUtils.isEmpty(entryValues)) {
                        summary = null;
                    } else {
                        // Entries and values are parallel lists split on the same separator, and a
                        // length mismatch gives no summary. For example, entries "Off<--#->On",
                        // values "0<--#->1" and a checkbox stored as true give value "1", index 1
                        // and summary "On".
                        String[] names = entries.split("<--#->");
                        String[] values = entryValues.split("<--#->");
                        if (names.length != values.length) {
                            summary = null;
                        } else {
                            String value = "";
                            if (SettingsSearchIndexResource.isCheckBoxPreference(key)) {
                                String temp = defaultValue;
                                if (TextUtils.isEmpty(temp)) {
                                    temp = "0";
                                }
                                // Checkbox state is normalised to "1" or "0", and an empty default
                                // is read as false.
                                value = PreferenceManager.defaultPreference.getBoolean(prefId, temp.equals("1")) ? "1" : "0";
                            } else if (SettingsSearchIndexResource.isListPreference(key)) {
                                String temp = defaultValue;
                                if (TextUtils.isEmpty(temp)) {
                                    temp = "";
                                }
                                value = PreferenceManager.defaultPreference.getString(prefId, temp);
                            } else {
                                value = PrefUtil.getExtraValue(prefId);
                            }
                            summary = null;
                            // An empty value or a value with no matching entry leaves the summary
                            // null.
                            if (!TextUtils.isEmpty(value)) {
                                for (int i = 0; i < values.length; i++) {
                                    if (value.equals(values[i])) {
                                        if (i < names.length) {
                                            summary = names[i];
                                        }
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return summary;
    }


}
