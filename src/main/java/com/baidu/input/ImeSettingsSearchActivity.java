/*
 * Runs a settings search screen whose single PreferenceScreen is cleared and refilled either with
 * saved history (when the search box is empty) or with keyword matches from the settings search
 * database. Each text change goes through onTextChange, which sets the searching flag and picks
 * showHistory or searchPreferences. Matches are kept only when their required value matches and
 * every key in their parent chain is enabled. Each kept row is mapped to its SearchItem in
 * preferenceItems. A click then either copies a history title into the box or, in search mode,
 * saves the query, opens the matching settings page and finishes. The database helper is closed in
 * onPause.
 */
package com.baidu.input;

import android.app.ActionBar;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Window;

import com.baidu.ActionLogger;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.db.SettingsSearchTablesHelperImpl;
import com.baidu.input.layout.widget.SearchView;
import com.baidu.input.pref.PreferenceHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PrefUtil;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.settings.search.SearchItem;
import com.baidu.input.settings.search.SettingsSearchDBOptImpl;

import java.util.ArrayList;
import java.util.HashMap;

public class ImeSettingsSearchActivity extends PreferenceActivity {

    SettingsSearchDBOptImpl searchDbOpt = new SettingsSearchDBOptImpl(Global.getAppContext());
    PreferenceScreen preferenceScreen = null;
    PreferenceCategory historyCategory = null;
    private PreferenceHandler preferenceHandler;
    /**
     * Filled by searchPreferences and read by onPreferenceTreeClick to find the SearchItem behind
     * a clicked result row.
     */
    private HashMap<Preference, SearchItem> preferenceItems;
    private SearchView searchView;
    /**
     * True while the box holds text; onPreferenceTreeClick uses it to tell a history pick from a
     * result pick.
     */
    private boolean searching;
    /**
     * Last non-empty text that was searched; it is written to history only when a result is
     * opened.
     */
    private String query;

    private SearchView.OnSearchViewListener searchViewListener = new SearchView.OnSearchViewListener() {
        @Override
        public boolean onQuerySubmit(String query, SearchView.SearcAction action) {
            // Only a submit from the button closes the screen; other submit actions are still
            // reported as handled.
            if (action == SearchView.SearcAction.CLICK_BUTTON)
                ImeSettingsSearchActivity.this.finish();
            return true;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            return onTextChange(newText);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without an action bar the search view lives in a custom title, and both calls must come
        // before super.onCreate sets up the window.
        if (!RomUtil.isSdkAtLeast11()) {
            setTheme(R.style.TitleBar);
            requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        }
        super.onCreate(savedInstanceState);
        // One screen object is reused: showHistory and searchPreferences each call removeAll on it
        // and refill it.
        preferenceScreen = this.getPreferenceManager().createPreferenceScreen(this);
        preferenceHandler = new PreferenceHandler(this, (byte) 18);
        preferenceItems = new HashMap<>();
        historyCategory = new PreferenceCategory(this);
        historyCategory.setTitle(R.string.search_history_root);
        // On newer platforms the search view is the action bar's custom view; otherwise
        // initSearchView places it in the custom title requested above.
        if (RomUtil.isSdkAtLeast11()) {
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
            actionBar.setCustomView(R.layout.settings_search_view);
            searchView = (SearchView) actionBar.getCustomView();
            searchView.setOnQueryTextListener(searchViewListener);
        } else {
            initSearchView();
        }
        // The box starts empty, so the first content shown is the history list.
        showHistory();
    }

    private void initSearchView() {
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.settings_search_view);
        searchView = (SearchView) findViewById(R.id.settings_search_view);
        searchView.setOnQueryTextListener(searchViewListener);
        // Converts 12dp to pixels for the edit text, e.g. a display density of 2.0 gives 24px.
        searchView.getmInputEdit().setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics())
        );
    }

    /**
     * Empty text returns to history; any other text runs a search and adds to the 400 counter.
     * Returning true marks the change as handled.
     */
    public boolean onTextChange(CharSequence newText) {
        if (TextUtils.isEmpty(newText)) {
            searching = false;
            showHistory();
        } else {
            searching = true;
            searchPreferences(newText.toString());
            ActionLogger.getInstance().addCount(400);
        }
        return true;
    }

    private void showHistory() {
        // The query runs before the screen is cleared, so a null cursor still leaves an empty
        // screen.
        Cursor cursor = searchDbOpt.queryHistory();
        preferenceScreen.removeAll();

        if (cursor != null) {
            ArrayList<SearchItem> list = new ArrayList<SearchItem>();
            SearchItem item = null;
            while (cursor.moveToNext()) {
                item = new SearchItem();
                item.title = cursor.getString(cursor.getColumnIndex("date"));
                list.add(item);
            }

            // The category header is added and the screen set only when at least one history row
            // exists.
            if (list.size() != 0) {
                preferenceScreen.addPreference(historyCategory);
                Preference historyPreference = null;

                for (SearchItem listItem : list) {
                    historyPreference = new Preference(this);
                    historyPreference.setTitle(listItem.title);
                    preferenceScreen.addPreference(historyPreference);
                }

                this.setPreferenceScreen(preferenceScreen);
            }
            cursor.close();
        }
    }

    /**
     * The empty-text branch repeats the history fallback so this method is safe for empty input on
     * its own.
     */
    private void searchPreferences(String newText) {
        if (TextUtils.isEmpty(newText)) {
            searching = false;
            showHistory();
        } else {
            query = newText;
            Cursor cursor = searchDbOpt.queryKeyword(newText);
            preferenceScreen.removeAll();
            if (cursor != null) {
                ArrayList<SearchItem> list = new ArrayList<>();
                while (cursor.moveToNext()) {
                    SearchItem item = SettingsSearchTablesHelperImpl.cursorToItem(cursor);
                    // The key's index is used twice: to test the required value and to resolve the
                    // option text shown as summary.
                    int index = PreferenceHandler.indexOfKey(item.key);
                    boolean matchesValue = PrefUtil.matchesValue(index, item.requiredValue);
                    if (matchesValue) {
                        // The item's own key is appended to its parent chain, so the enabled check
                        // covers the item as well as its ancestors; e.g. parentKeys "a;b" with key
                        // "c" becomes "a;b;c". The click handler later reads this extended chain.
                        item.parentKeys = item.parentKeys + ";" + item.key;
                        boolean areAllEnabled = PrefUtil.areAllEnabled(item.parentKeys.split(";"));
                        if (areAllEnabled) {
                            item.summary = PrefUtil.resolveOption(index, item.entries, item.entryValues, item.rawData, item.preferenceType);
                            list.add(item);

                            Preference result = new Preference(this);
                            result.setTitle(item.title);
                            result.setKey(item.key);
                            // An empty summary clears the summary, the literal text "null" leaves
                            // it unset, and any other text is shown.
                            if (TextUtils.isEmpty(item.summary)) {
                                result.setSummary(null);
                            } else if (!"null".equals(item.summary)) {
                                result.setSummary(item.summary);
                            }
                            preferenceScreen.addPreference(result);
                            preferenceItems.put(result, item);
                        }
                    }
                }
                // The 402 counter is bumped only when at least one row passed both filters.
                if (list.size() > 0) {
                    ActionLogger.getInstance().addCount(402);
                }
                // The screen is set even when no row passed, so the list shows as empty rather
                // than keeping old rows.
                this.setPreferenceScreen(preferenceScreen);
                cursor.close();
            }
        }
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // In history mode a click copies the row title into the search box instead of navigating.
        if (!searching) {
            searchView.setQueryText(preference.getTitle().toString());
        } else {
            searchDbOpt.addHistory(query);
            if (Global.imeService != null && Global.imeService.isInputViewShown()) {
                Global.imeService.hideSoft(true);
            }
            SearchItem item = preferenceItems.get(preference);

            // Navigation is tried in order: the item's own intent, then the game board keys, then
            // a positive configType, then the type derived from the first parent key.
            if (item.hasIntent()) {
                startActivity(item.getIntent());
            } else if (!openGameBoardIfMatched(item.key)) {
                if (item.configType > 0) {
                    Intent intent = new Intent();
                    preferenceHandler.startSubConfig(this, (byte) item.configType, (String) preference.getTitle(), intent, 1, preference.getKey());

                } else if (!TextUtils.isEmpty(item.parentKeys)) {
                    // Example: a chain "a;b;c" gives parents[0] = "a", which is mapped to a page
                    // type. That slot is then nulled so only the rest of the chain is passed on,
                    // and only when the type is positive.
                    String parents[] = item.parentKeys.split(";");
                    if (parents.length > 0) {
                        byte type = PreferenceHandler.keyToType(parents[0]);
                        Intent intent = new Intent();
                        if (type > 0) {
                            parents[0] = null;
                            preferenceHandler.startSubConfigWithParents(this,
                                    type,
                                    null,
                                    intent, -1,
                                    parents,
                                    preference.getKey());
                        }
                    }
                }
            }
            // The counter is bumped and the screen closed after every result click, whichever
            // navigation branch ran.
            ActionLogger.getInstance().addCount(404);
            ImeSettingsSearchActivity.this.finish();
        }
        return true;
    }

    /**
     * Returns true, after opening the game board settings, when the key equals one of the four
     * game board keys from PreferenceKeys or the literal added-game-list key. A null key returns
     * false.
     */
    private boolean openGameBoardIfMatched(String key) {
        boolean ret = false;
        if (key != null && (key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_BOARD_SETTING)) ||
                key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_KEYBOARD_STATE)) ||
                key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_BOARD_CORPUS_SEND_SWITCH)) ||
                key.equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_GAME_BOARD_VOICE_SEND_SWITCH)) ||
                key.equals("pref_key_added_game_list"))) {
            startActivity(new Intent(this, ImeGameBoardSettingActivity.class));
            ret = true;
        }
        return ret;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The search database helper is closed every time the screen is paused.
        searchDbOpt.close();
    }
}
