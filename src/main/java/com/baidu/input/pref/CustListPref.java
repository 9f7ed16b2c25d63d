/*
 * Extends ListPreference with a custom single-choice dialog in which tapping a row picks the value
 * and closes the dialog at once as a positive result. onPreferenceChange is registered on the
 * object itself; it stores every picked value and returns false, so the setValue after
 * callChangeListener is skipped and the listener alone stores the value. For the layout key it
 * also applies the chosen keyboard layout. After a positive close the summary shows the chosen
 * entry, and subclasses can set runSelfOnClose to have doSelf run at that point.
 */
package com.baidu.input.pref;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.ListPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.AiPrefKeys;
import com.baidu.input.R;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.ime.international.util.LanguageCompat;
import com.baidu.input.pub.PreferenceKeys;

public class CustListPref extends ListPreference implements Preference.OnPreferenceChangeListener {
    private Context mContext;
    /**
     * When false, this class never updates the summary and never runs doSelf.
     */
    protected boolean summaryEnabled;
    protected boolean runSelfOnClose;
    /**
     * Fallback passed to getPersistedString when the current value has no entry; stays null unless
     * a subclass sets it.
     */
    protected String defaultValue;
    private CharSequence dialogTitleText;
    /**
     * Row picked in the dialog. It is set to the current value's index when the dialog is built
     * and to the tapped row afterwards; -1 skips storing on close.
     */
    private int selectedIndex;

    public CustListPref(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        summaryEnabled = true;
        runSelfOnClose = false;
        setOnPreferenceChangeListener(this);
    }

    /**
     * Parses the value as a layout index, using 1 when it is not a number. It then marks the
     * matching layout selected in both language settings, the one fetched with true and the one
     * fetched with false. If no layout matches, nothing changes.
     */
    private static void applyLayoutSetting(String value) {
        int layoutIndex = 1;
        try {
            layoutIndex = Integer.parseInt(value);
        } catch (Exception e) {
        }
        Layout layout = LanguageCompat.findLayoutByCode(IntlUtils.findInputTypeByType(33619968), (byte) layoutIndex);
        if (layout != null) {
            ILanguageSetting settingWith26TwoBestLayouts = LanguageManager.getInstance().getLanguageSetting(true);
            new LayoutLeafNodeAdapter(layout, settingWith26TwoBestLayouts).setSelected(true);
            ILanguageSetting settingWithoutBestLayouts = LanguageManager.getInstance().getLanguageSetting(false);
            new LayoutLeafNodeAdapter(layout, settingWithoutBestLayouts).setSelected(true);
        }
    }

    @Override
    protected final void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // While onPreferenceChange is the listener, callChangeListener returns false and this
        // setValue does not run; the listener has already stored the value.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
        // Both the summary and doSelf depend on summaryEnabled, so a subclass that turns summaries
        // off also loses doSelf.
        if (positiveResult && summaryEnabled) {
            updateSummary();
            if (runSelfOnClose) {
                doSelf();
            }
        }
    }

    @Override
    protected final void onSetInitialValue(boolean restore, Object defaultValue) {
        super.onSetInitialValue(restore, defaultValue);
        if (summaryEnabled) {
            updateSummary();
        }
    }

    protected void doSelf() {
    }

    private final void updateSummary() {
        CharSequence entry = getEntry();
        // An empty or missing entry falls back to the stored string, or to defaultValue when
        // nothing is stored.
        setSummary(entry == null || entry.length() == 0 ? getPersistedString(defaultValue) : entry);
    }

    @Override
    public boolean onPreferenceChange(final Preference pref, Object newValue) {
        ListPreference listPref = (ListPreference) pref;
        String key = pref.getKey();
        String value = (String) newValue;
        // All three branches store the value the same way; only the layout key adds
        // applyLayoutSetting.
        if ((newValue.equals(String.valueOf(1)) || newValue.equals(String.valueOf(2)) || newValue.equals(String.valueOf(3)))
                && getKey().equals(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_YUNSHURU))) {
            listPref.setValue(value);
        } else if (key.equals(AiPrefKeys.LAYOUT_KEY)) {
            listPref.setValue(value);
            applyLayoutSetting(value);
        } else {
            listPref.setValue(value);
        }
        // Returning false stops the caller from setting the value again.
        return false;
    }

    @Override
    protected View onCreateDialogView() {
        View dialogView = View.inflate(getContext(), R.layout.settings_list_dialog_layout, null);
        // The title falls back to the preference title when no dialog title is set.
        dialogTitleText = getDialogTitle();
        if (dialogTitleText == null) {
            dialogTitleText = getTitle();
        }
        ((TextView) dialogView.findViewById(R.id.dialog_title)).setText(dialogTitleText);
        ListView lv = (ListView) dialogView.findViewById(android.R.id.list);
        lv.setAdapter(new ArrayAdapter(getContext(), R.layout.settings_list_item_layout, getEntries()));
        lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The current value's row is shown checked when the dialog opens.
        lv.setItemChecked(findIndexOfValue(getValue()), true);
        // A tap records the row, reports a positive click to the preference and dismisses the
        // dialog, so onDialogClosed receives true with that row.
        lv.setOnItemClickListener((parent, view, position, id) -> {
            selectedIndex = position;
            onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
            getDialog().dismiss();
        });
        return dialogView;
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        // Without entries or values the stock list dialog is used instead.
        if (getEntries() == null || getEntryValues() == null) {
            super.onPrepareDialogBuilder(builder);
            return;
        }
        selectedIndex = findIndexOfValue(getValue());
        // The title and buttons are cleared because the custom view carries its own title and a
        // row tap closes the dialog.
        builder.setTitle((CharSequence) null);
        builder.setPositiveButton((CharSequence) null, (DialogInterface.OnClickListener) null);
        builder.setNegativeButton((CharSequence) null, (DialogInterface.OnClickListener) null);
    }
}
