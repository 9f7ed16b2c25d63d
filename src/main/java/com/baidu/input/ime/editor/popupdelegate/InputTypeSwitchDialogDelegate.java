/*
 * Shows a two-button dialog inside the keymap popup that offers to switch to a language whose
 * locale was saved in preferences. The constructor first looks up that locale. Only if it resolves
 * to an input type does the constructor inflate the layout, fill the title, body and button texts
 * from preferences or defaults, and wire the buttons. Switching selects the input type, or its
 * current layout, through the language setting adapters; cancelling may set a preference flag;
 * both dismiss the shared popup. updateLayout stores the negated IME location, which
 * getExtraHeight and getBottomOffset hand back.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;

public class InputTypeSwitchDialogDelegate extends AbsPopupDelegate {

    private int offsetX;
    private int offsetY;
    /**
     * Set by hasSavedLanguage. It stays null when the saved locale is missing or unknown, and in
     * that case no views are built.
     */
    private InputType language;

    public InputTypeSwitchDialogDelegate(KeymapPopupView popupView) {
        super(popupView);
        if (!hasSavedLanguage()) {
            return;
        }
        setupViews();
    }

    /**
     * Returns false for an absent or empty locale string, or one LanguageManager cannot map to an
     * input type. On success the match is left in language.
     */
    private boolean hasSavedLanguage() {
        String localeStr = PreferenceManager.mmkvPreference.getString("KEY_current_download_language_locale", null);
        if (TextUtils.isEmpty(localeStr)) {
            return false;
        }
        language = LanguageManager.getInstance().findInputType(localeStr);
        if (language == null) {
            return false;
        }
        return true;
    }

    private void setupViews() {
        // Clears whatever the shared popup already holds before inflating into it.
        popupView.removeAllViews();
        View rootView = View.inflate(popupView.getContext(), R.layout.switch_language_dialog_layout,
                popupView);
        TextView titleView = (TextView) rootView.findViewById(R.id.language_switch_dialog_title);
        String title = PreferenceManager.mmkvPreference.getString("KEY_switch_language_dialog_title", "");
        if (TextUtils.isEmpty(title)) {
            titleView.setText(R.string.language_switch_title);
        } else {
            titleView.setText(title);
        }
        TextView contentView = (TextView) rootView.findViewById(R.id.language_switch_dialog_content);
        // A stored body text takes precedence. Otherwise the default template gets the language's
        // display name, falling back to the input type's own name when that is empty.
        String content = PreferenceManager.mmkvPreference.getString("KEY_switch_language_dialog_content", "");
        if (TextUtils.isEmpty(content)) {
            String languageName = LanguageManager.getInstance().getDisplayName(language.getLanguage());
            content = Global.getAppContext().getString(R.string.language_switch_content,
                    TextUtils.isEmpty(languageName) ? language.getName() : languageName);
            contentView.setText(content);
        } else {
            contentView.setText(content);
        }
        final Button cancelView = (Button) rootView.findViewById(R.id.language_switch_dialog_cancel);
        Button switchView = (Button) rootView.findViewById(R.id.language_switch_dialog_switch);
        if (HwTheme.isHwTheme()) {
            cancelView.setBackgroundResource(HuaweiUtils.getFlagValue(7));
            switchView.setBackgroundResource(HuaweiUtils.getFlagValue(8));
        }
        cancelView.setTypeface(TypefaceUtils.getInstance().getTypeface());
        switchView.setTypeface(TypefaceUtils.getInstance().getTypeface());

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cancel flag is written only for types other than the two excluded values,
                // and only while the space-hint flag is still false. The popup is dismissed in
                // every case.
                if (language != null && language.getType() != 0x2070000
                        && language.getType() != 0x2080000) {
                    if (!PreferenceManager.mmkvPreference.getBoolean("KEY_space_hint_language_download_shown", false)) {
                        PreferenceManager.mmkvPreference.putBoolean("KEY_cancel_switch_input_type", true).apply();
                    }
                }
                finish();
            }
        });

        String cancel = PreferenceManager.mmkvPreference.getString("KEY_switch_language_dialog_cancel", "");
        if (TextUtils.isEmpty(cancel)) {
            cancelView.setText(R.string.switch_cancel);
        } else {
            cancelView.setText(cancel);
        }

        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // language is non-null here because this listener exists only after
                // hasSavedLanguage succeeded. Selection happens only when the language is
                // installed: a leaf input type is selected directly, otherwise the current layout
                // of that input type in the setting for the current orientation is selected. The
                // popup closes either way.
                Language languageDownloaded = language.getLanguage();
                if (LanguageManager.getInstance().isLanguageInstalled(languageDownloaded)) {
                    ILanguageSetting currentSetting = LanguageManager.getInstance().getLanguageSetting(Global.isPortrait);
                    if (language.isLeafNode()) {
                        InputTypeLeafNodeAdapter adapter = new InputTypeLeafNodeAdapter(language, currentSetting);
                        adapter.setSelected(true);
                    } else {
                        Layout layoutDownloaded = currentSetting.getCurrentLayout(language);
                        LayoutLeafNodeAdapter adapter = new LayoutLeafNodeAdapter(layoutDownloaded, currentSetting);
                        adapter.setSelected(true);
                    }
                }
                finish();
            }
        });
        String confirm = PreferenceManager.mmkvPreference.getString("KEY_switch_language_dialog_confirm", "");
        if (TextUtils.isEmpty(confirm)) {
            switchView.setText(R.string.bt_switch);
        } else {
            switchView.setText(confirm);
        }
    }

    /**
     * Dismisses the global popup rather than popupView, and does nothing when it is null.
     */
    private void finish() {
        if (Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {

    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void updateLayout() {
        // Stores the IME's screen location negated, e.g. an IME at (0, 1200) gives offsetX 0 and
        // offsetY −1200; getExtraHeight and getBottomOffset return these.
        int[] outLoc = new int[2];
        Global.getImeLocation(outLoc);
        offsetX = -outLoc[0];
        offsetY = -outLoc[1];
    }

    @Override
    protected int computeArrowTop(int imeHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    public boolean isInteractive() {
        // Both this and isTouchable return false; the inflated buttons' own click listeners carry
        // the dialog's actions.
        return false;
    }

    @Override
    public boolean isTouchable() {
        return false;
    }

    /**
     * The popup is sized to the current keyboard width and height.
     */
    @Override
    protected int getViewWidth() {
        return Global.getKeyboardWidth();
    }

    @Override
    protected int getViewHeight() {
        return Global.getKeyboardHeight();
    }

    @Override
    public int getExtraHeight() {
        return offsetX;
    }

    @Override
    public int getBottomOffset() {
        return offsetY;
    }

    @Override
    protected void onLayoutChanged() {
        // Recomputes the offsets, and pushes them to the popup only if it is already on screen.
        updateLayout();
        if (popupView.isShowing()) {
            popupView.update();
        }
    }
}
