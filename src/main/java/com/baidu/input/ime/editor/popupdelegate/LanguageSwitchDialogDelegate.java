/*
 * Shows a confirmation popup inside the keyboard's popup view that asks whether to switch to a
 * given language or input type. Its message depends on whether that target is enabled, installed,
 * or neither. setupViews inflates the layout once, at construction, and wires both buttons. Cancel
 * and most OK paths end in finish, which dismisses the shared global popup. OK switches the keymap
 * or selects the input type when the target is enabled; it reopens the popup with another handler
 * when a multi-type language has no input type; otherwise it opens the language settings screen,
 * first through a consent screen when Global requires one.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.R;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.LanguageFactory;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.SkinCompatHelper;
import com.baidu.input.ime.international.view.LanguageAndInputTypeSettingActivity;
import com.baidu.input.oem.HuaweiUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

public class LanguageSwitchDialogDelegate extends AbsPopupDelegate {

    /**
     * Source of the enabled and available checks, fetched once from the application context at
     * construction.
     */
    private ILanguageSetting languageSetting;
    private Language language;
    private InputType inputType;
    /**
     * Both offsets are written only by updateLayout; until it runs they stay 0.
     */
    private int offsetX;
    private int offsetY;

    public LanguageSwitchDialogDelegate(KeymapPopupView keymapPopupView, Language language, InputType inputType) {
        super(keymapPopupView);
        this.language = language;
        this.inputType = inputType;
        this.languageSetting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
        // Must run after the fields above are assigned, because getContent reads language and
        // inputType while the views are filled.
        setupViews();
    }

    private void setupViews() {
        // popupView is shared with other delegates, so it is cleared first; inflating with
        // popupView as the root attaches the layout to it, and the lookups below search that tree.
        popupView.removeAllViews();

        View contentView = View.inflate(popupView.getContext(), R.layout.switch_language_dialog_layout, popupView);
        TextView tvTitle = (TextView) contentView.findViewById(R.id.language_switch_dialog_title);
        TextView tvContent = (TextView) contentView.findViewById(R.id.language_switch_dialog_content);
        Button btnCancel = (Button) contentView.findViewById(R.id.language_switch_dialog_cancel);
        Button btnOk = (Button) contentView.findViewById(R.id.language_switch_dialog_switch);
        // Under the Huawei theme the button backgrounds come from HuaweiUtils flag values instead
        // of the layout's defaults.
        if (HwTheme.isEnabled()) {
            btnCancel.setBackgroundResource(HuaweiUtils.getFlagValue(7));
            btnOk.setBackgroundResource(HuaweiUtils.getFlagValue(8));
        }
        tvTitle.setText(R.string.language_dialog_switch_title);
        tvContent.setText(getContent());
        btnOk.setText(getOkText());
        btnCancel.setText(getCancelText());

        btnCancel.setTypeface(TypefaceUtils.getInstance().getTypeface());
        btnOk.setTypeface(TypefaceUtils.getInstance().getTypeface());

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The branch is chosen by the same enabled test that picked the message, so the
                // action matches what the dialog said.
                if (isLanguageEnabled(language)) {
                    if (!LanguageFactory.isMultiInputType(language)) {
                        // With an incompatible skin the switch is skipped, but the popup still
                        // closes.
                        if (!SkinCompatHelper.isSkinIncompatible(language)) {
                            KeymapSwitcherFactory.get(language).switchTo(language);
                        }
                        finish();
                    } else {
                        // This local shadows the field; going through getInputType lets a subclass
                        // override supply the input type.
                        InputType inputType = getInputType();
                        if (inputType != null) {
                            if (!SkinCompatHelper.isSkinIncompatibleInputType(inputType)) {
                                ILanguageSetting languageSetting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
                                new InputTypeLeafNodeAdapter(inputType, languageSetting).setSelected(true);
                            }
                            finish();
                        } else {
                            // A multi-type language with no input type counts as enabled, so OK
                            // lands here: the popup is dismissed and shown again with handler 47
                            // at the keymap's anchor view, without calling finish.
                            if (Global.keymapPopupView.isShowing()) {
                                Global.keymapPopupView.dismiss();
                            }
                            Global.keymapPopupView.setPopupHandler((byte) 47);
                            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getAnchorView());
                        }
                    }
                } else {
                    // On the consent path the popup stays open until the consent screen reports
                    // back; any onResult value opens settings, while onError does nothing.
                    if (Global.needsUserConsent()) {
                        IntentManager.startTarget(getContext(), (byte) 37, "36");
                        ImeUserExperienceActivity.callback = new ImeUserExperienceActivity.ResultCallback() {
                            @Override
                            public void onResult(byte result) {
                                startSettingsActivity();
                            }

                            @Override
                            public void onError(byte result) {
                            }
                        };
                    } else {
                        startSettingsActivity();
                    }
                }
            }
        });
    }

    /**
     * Opens the language and input type settings screen, hides the keyboard and the floating
     * window content, then closes the popup.
     */
    private void startSettingsActivity() {
        Intent intent = new Intent(getContext(), LanguageAndInputTypeSettingActivity.class);
        intent.putExtra("key_uid", 48424);
        // setFlags replaces any earlier flags; CLEAR_TASK only takes effect together with
        // NEW_TASK, which is added two lines below.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getContext().startActivity(intent);
        // Hiding is skipped when no IME service exists, but finish still runs.
        if (Global.imeService != null) {
            Global.imeService.hideSoft(true);
            FloatWindowManager.getInstance(Global.imeService).hideContent();
        }
        finish();
    }

    protected InputType getInputType() {
        return inputType;
    }

    /**
     * Enabled wins over installed. Example: a multi-type language with a null input type reads as
     * enabled and gets the enabled text, never reaching the installed check.
     */
    private String getContent() {
        String content;
        if (isLanguageEnabled(language)) {
            content = getContext().getString(R.string.language_enabled_content);
        } else if (isLanguageInstalled(language)) {
            content = getContext().getString(R.string.language_installed_content);
        } else {
            content = getContext().getString(R.string.language_uninstalled_content);
        }
        return content;
    }

    private String getOkText() {
        return getContext().getString(android.R.string.ok);
    }

    private String getCancelText() {
        return getContext().getString(android.R.string.cancel);
    }

    /**
     * Single-type languages are judged by their first input type, which requires a non-empty input
     * type list. A multi-type language without an input type is treated as enabled.
     */
    private boolean isLanguageEnabled(Language language) {
        boolean isEnabled;
        if (!LanguageFactory.isMultiInputType(language)) {
            isEnabled = languageSetting.isEnabled(language.getInputTypes().get(0));
        } else {
            InputType inputType = getInputType();
            if (inputType != null) {
                isEnabled = languageSetting.isEnabled(inputType);
            } else {
                isEnabled = true;
            }
        }
        return isEnabled;
    }

    /**
     * Returns false for a multi-type language with no input type; getContent never reaches this
     * case, because the enabled check already returns true for it.
     */
    private boolean isLanguageInstalled(Language language) {
        boolean isInstalled = false;
        if (!LanguageFactory.isMultiInputType(language)) {
            isInstalled = languageSetting.isAvailable(language.getInputTypes().get(0));
        } else {
            InputType inputType = getInputType();
            if (inputType != null) {
                isInstalled = languageSetting.isAvailable(inputType);
            }
        }
        return isInstalled;
    }

    private Context getContext() {
        return getView().getContext();
    }

    /**
     * Closes the global popup rather than popupView directly; a null global popup makes this a
     * no-op.
     */
    private void finish() {
        if (Global.keymapPopupView != null) {
            Global.keymapPopupView.dismiss();
        }
    }

    @Override
    protected void initPaints() {
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onTouchDownAt(int x, int y) {

    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {

    }

    @Override
    protected void initSizes() {

    }

    /**
     * Negates the IME's screen location. Example: an IME at (0, 1200) gives offsetX 0 and offsetY
     * -1200.
     */
    @Override
    protected void updateLayout() {
        int[] loc = new int[2];
        Global.getImeLocation(loc);
        offsetX = -loc[0];
        offsetY = - loc[1];
    }

    @Override
    protected int computeArrowTop(int keyHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public boolean isInteractive() {
        return true;
    }

    @Override
    protected void onPointerDown(MotionEvent ev) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent ev) {

    }

    @Override
    protected void onPointerUp(MotionEvent ev) {

    }

    /**
     * The popup spans the full screen size held in Global.
     */
    @Override
    protected int getViewWidth() {
        return Global.screenWidth;
    }

    @Override
    protected int getViewHeight() {
        return Global.screenHeight;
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
    public boolean isTouchable() {
        // Returns false, unlike isInteractive, which returns true.
        return false;
    }

    @Override
    protected void onLayoutChanged() {
        // Offsets are recomputed first so that update uses them; a hidden popup only gets new
        // offsets.
        updateLayout();
        if (popupView != null && popupView.isShowing()) {
            popupView.update();
        }
    }
}
