package com.baidu.input.settings.search;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * One searchable preference: where it sits in the settings (level, rank, parent keys, page type),
 * what the search matches (title, keyword) and shows (summary, entries), and the screen or
 * intent that opens it.
 */
public class SearchItem {

    public String key;
    public String title;
    public String summary;
    public String summaryOn;
    public String summaryOff;
    public String keyword;
    public String[] searchTitles;
    public String[] searchKeywords;
    public int level;
    public int rank;
    public int prefType;
    public String preferenceType;
    public int xmlResId;
    public String parentKey;
    public String parentKeys;
    public String entries;
    public String entryValues;
    public String rawData;
    public String dependency;
    public String requiredValue;
    public int configType;
    public String intentAction;
    public String intentTargetPackage;
    public String intentTargetClass;
    public String intentData;
    public String intentDataType;

    public boolean isEmpty() {
        return TextUtils.isEmpty(title) && TextUtils.isEmpty(key);
    }

    /**
     * Only preferences that show a chosen value (lists and check boxes) need entries.
     */
    public boolean needsEntries() {
        return preferenceType != null
                && (preferenceType.endsWith("ListPreference") || preferenceType.endsWith("CheckBoxPreference"));
    }

    public boolean hasIntent() {
        return !TextUtils.isEmpty(intentAction) || !TextUtils.isEmpty(intentTargetClass);
    }

    public Intent getIntent() {
        Intent intent = new Intent(intentAction);
        if (!TextUtils.isEmpty(intentTargetClass)) {
            intent.setComponent(new ComponentName(intentTargetPackage, intentTargetClass));
        }
        if (!TextUtils.isEmpty(intentData) || !TextUtils.isEmpty(intentDataType)) {
            intent.setDataAndType(intentData != null ? Uri.parse(intentData) : null, intentDataType);
        }
        return intent;
    }
}
