package com.baidu.input.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.baidu.input.settings.search.SearchItem;
import com.baidu.input.settings.search.SettingsSearchIndexResource;

/**
 * The tables of the settings search: "search_index", one row per searchable preference and search
 * title, built from the preference XML files, and "search_history", the queries whose result was
 * opened.
 */
public class SettingsSearchTablesHelperImpl {

    public static final String TABLE_INDEX = "search_index";
    public static final String TABLE_HISTORY = "search_history";

    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_INDEX + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " key TEXT, title TEXT, summary TEXT, summary_on TEXT, summary_off TEXT, keyword TEXT,"
                + " level INTEGER, rank INTEGER, pref_type INTEGER, preference_type TEXT,"
                + " parent_key TEXT, parent_keys TEXT, entries TEXT, entry_values TEXT, def_value TEXT,"
                + " dependency TEXT, required_value TEXT, config_type INTEGER,"
                + " intent_action TEXT, intent_target_package TEXT, intent_target_class TEXT,"
                + " intent_data TEXT, intent_data_type TEXT, UNIQUE (key, title))");
        createHistory(db);
        new SettingsSearchIndexResource().buildSearchIndex(db);
    }

    public void createHistory(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_HISTORY
                + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, date TEXT UNIQUE)");
    }

    public static ContentValues toContentValues(SearchItem item) {
        ContentValues values = new ContentValues();
        values.put("key", item.key);
        values.put("title", item.title);
        values.put("summary", item.summary);
        values.put("summary_on", item.summaryOn);
        values.put("summary_off", item.summaryOff);
        values.put("keyword", item.keyword);
        values.put("level", item.level);
        values.put("rank", item.rank);
        values.put("pref_type", item.prefType);
        values.put("preference_type", item.preferenceType);
        values.put("parent_key", item.parentKey);
        values.put("parent_keys", item.parentKeys);
        values.put("entries", item.entries);
        values.put("entry_values", item.entryValues);
        values.put("def_value", item.rawData);
        values.put("dependency", item.dependency);
        values.put("required_value", item.requiredValue);
        values.put("config_type", item.configType);
        values.put("intent_action", item.intentAction);
        values.put("intent_target_package", item.intentTargetPackage);
        values.put("intent_target_class", item.intentTargetClass);
        values.put("intent_data", item.intentData);
        values.put("intent_data_type", item.intentDataType);
        return values;
    }

    public static SearchItem cursorToItem(Cursor cursor) {
        SearchItem item = new SearchItem();
        item.key = string(cursor, "key");
        item.title = string(cursor, "title");
        item.summary = string(cursor, "summary");
        item.summaryOn = string(cursor, "summary_on");
        item.summaryOff = string(cursor, "summary_off");
        item.keyword = string(cursor, "keyword");
        item.level = cursor.getInt(cursor.getColumnIndexOrThrow("level"));
        item.rank = cursor.getInt(cursor.getColumnIndexOrThrow("rank"));
        item.prefType = cursor.getInt(cursor.getColumnIndexOrThrow("pref_type"));
        item.preferenceType = string(cursor, "preference_type");
        item.parentKey = string(cursor, "parent_key");
        item.parentKeys = string(cursor, "parent_keys");
        item.entries = string(cursor, "entries");
        item.entryValues = string(cursor, "entry_values");
        item.rawData = string(cursor, "def_value");
        item.dependency = string(cursor, "dependency");
        item.requiredValue = string(cursor, "required_value");
        item.configType = cursor.getInt(cursor.getColumnIndexOrThrow("config_type"));
        item.intentAction = string(cursor, "intent_action");
        item.intentTargetPackage = string(cursor, "intent_target_package");
        item.intentTargetClass = string(cursor, "intent_target_class");
        item.intentData = string(cursor, "intent_data");
        item.intentDataType = string(cursor, "intent_data_type");
        return item;
    }

    private static String string(Cursor cursor, String column) {
        return cursor.getString(cursor.getColumnIndexOrThrow(column));
    }
}
