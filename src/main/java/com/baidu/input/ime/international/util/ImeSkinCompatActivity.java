/*
 * Restores the default keyboard skin from a transparent, title-less screen that stays open only
 * when its intent carries the expected key. On first window focus it shows a cancelable progress
 * dialog and starts ResetDefSkinRunner against the running input service. On success, a listener
 * that holds the activity weakly posts back to the UI thread. There the dialog is dismissed, the
 * language, input type or layout named in the intent is applied, the keyboard is forced up over a
 * hidden EditText, and a success popup is anchored to it. A static weak reference lets other code
 * close the current screen, and taps, back and configuration changes all finish it.
 */
package com.baidu.input.ime.international.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Language;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.IRunListener;
import com.baidu.input.runner.ResetDefSkinRunner;
import com.baidu.input.runner.ThemeInstallRunner;

import java.lang.ref.WeakReference;

public class ImeSkinCompatActivity extends ImeHomeFinishActivity implements View.OnClickListener {

    /**
     * Set only after the intent check passes; onDestroy clears it only while it still points at
     * this instance, so a newer instance's reference is not wiped.
     */
    private static WeakReference<ImeSkinCompatActivity> sInstance;

    /**
     * Picks the popup wording: 2 gives the classic message, 3 gives default plus classic, and any
     * other value, including the default 0 when the extra is absent, gives the default message.
     */
    private int actionType;
    /**
     * Null means no language change at all; with the two fields below it decides how deep
     * applyLanguageSettings goes.
     */
    private String languageLocale;
    private String inputTypeLocale;
    private String layoutName;

    /**
     * Zero-height, invisible field at the top of the layout; it is both the target for forcing the
     * keyboard up and the anchor for the success popup.
     */
    private EditText inputEditText;
    public ProgressDialog loadingDialog;
    private PopupWindow successPopup;
    /**
     * Keeps the reset from restarting each time the window regains focus.
     */
    private boolean loadingStarted = false;


    /**
     * Finishes the tracked instance if it has not been collected and clears the reference either
     * way, so a second call does nothing.
     */
    public static void finishIfExist(){
        ImeSkinCompatActivity instance = null == sInstance ? null : sInstance.get();
        if (null != instance) {
            instance.finish();
        }
        sInstance = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        int actionFlag = intent.getIntExtra("key", 0);

        // Any intent without this exact value finishes at once, leaving sInstance unset and the
        // fields below unread.
        if (actionFlag != 48424) {
            finish();

        } else {
            sInstance = new WeakReference<ImeSkinCompatActivity>(this);

            RelativeLayout layout = new RelativeLayout(this);
            layout.setBackgroundColor(Color.argb(40, 0, 0, 0));
            layout.setOnClickListener(this);
            inputEditText = new EditText(this);
            // The no-extract flag stops the keyboard from replacing the screen with its
            // full-screen extract editor in landscape.
            inputEditText.setImeOptions(inputEditText.getImeOptions() | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            inputEditText.setCursorVisible(false);
            inputEditText.setTextColor(Color.TRANSPARENT);
            inputEditText.setTextSize(0);
            // Height 0 hides the field while still giving showSoftInput a view to target.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0);
            lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            layout.addView(inputEditText, lp);

            setContentView(layout);

            readIntent(intent);
        }
    }


    private void readIntent(Intent intent){
        actionType = intent.getIntExtra("action_type", 0);
        languageLocale = intent.getStringExtra("language_locale");
        inputTypeLocale = intent.getStringExtra("input_type_locale");
        layoutName = intent.getStringExtra("layout_name");
    }



    /**
     * A new dialog is built only when none is showing, so repeated calls during loading keep the
     * first message; exceptions while building or showing it are ignored.
     */
    public final void showProgressDialog(String message, boolean canBeCancled,
                                   DialogInterface.OnCancelListener listener){
        try {
            if (loadingDialog == null || !loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(Global.identityContext(this));
                loadingDialog.setTitle(StrGroup.infoNames[42]);
                loadingDialog.setMessage(message);
                loadingDialog.setCancelable(canBeCancled);
                // One flag governs both back-key and outside-touch cancel; in startLoading either
                // path reaches the listener that finishes the activity.
                loadingDialog.setCanceledOnTouchOutside(canBeCancled);
                loadingDialog.setOnCancelListener(listener);
                AcgfontUtils.showDialog(loadingDialog);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Dismisses any popup or dialog still showing so neither outlives the window.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != sInstance && sInstance.get() == this) {
            sInstance = null;
        }

        if (null != successPopup && successPopup.isShowing()) {
            successPopup.dismiss();
            successPopup = null;
        }

        if (null != loadingDialog && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animations make the transparent screen vanish without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Starting here rather than in onCreate waits until the window has focus, and the flag
        // makes it happen once.
        if (hasFocus && !loadingStarted) {
            loadingStarted = true;
            startLoading();
        }
    }

    private void startLoading() {
        //启动还原过程
        String msg = getResources().getString(R.string.intl_hint_loading_def_skin);
        showProgressDialog(msg, true,
                new ProgressDialog.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        ImeSkinCompatActivity.this.finish();
                    }
                });
        // The keyboard turns theme installs off while it is up (ImeService.tryInstallTheme); this
        // reset is asked for by the user, so it turns them on as the skin screens do.
        ThemeInstallRunner.setEnabled(true);
        // The listener holds this activity only weakly, so a long reset does not keep a finished
        // screen alive; its callback goes through showResultOnUi to reach the UI thread.
        ResetDefSkinRunner loadResBuildCfgTask = new ResetDefSkinRunner(new ResetDefSkinListener(ImeSkinCompatActivity.this), Global.imeService);
        loadResBuildCfgTask.start();
    }

    static class ResetDefSkinListener implements IRunListener {

        private final WeakReference<ImeSkinCompatActivity> activityRef;

        public ResetDefSkinListener(ImeSkinCompatActivity activity) {
            activityRef = new WeakReference<ImeSkinCompatActivity>(activity);
        }

        @Override
        public void toUI(int code, int result) {
            // Only a result of 1 is acted on; any other result leaves the dialog up until the user
            // cancels or the activity finishes.
            if (1 == result && null != activityRef) {
                ImeSkinCompatActivity activity = activityRef.get();

                if (null != activity) {
                    activity.showResultOnUi();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Leaving the screen hides the keyboard that onResetFinished forced open.
        if (null != Global.imeService && Global.imeService.isInputViewShown()) {
            Global.imeService.hideSoft(true);
        }
    }

    @Override
    public void onClick(View v) {
        finish();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any configuration change, such as rotation, ends the screen instead of rebuilding it
        // mid-reset.
        finish();
    }

    private void showResultOnUi() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResetFinished();
            }
        });
    }

    private void onResetFinished() {
        // A reset that completes after the user cancelled or left is ignored, so no keyboard or
        // popup appears for a finishing screen.
        if (!isFinishing()) {
            // disable对话框
            if (null != loadingDialog && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }

            // Applied before showing the keyboard so it comes up already in the requested language
            // and layout.
            applyLanguageSettings();

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED keeps the keyboard open until it is hidden explicitly, which onStop
            // does.
            imm.showSoftInput(inputEditText, InputMethodManager.SHOW_FORCED);

            showSuccessPopup();
        }
    }

    private void showSuccessPopup() {
        if (null == successPopup || !successPopup.isShowing()){
            RelativeLayout mainLayoutH= new RelativeLayout(ImeSkinCompatActivity.this);
            View.inflate(ImeSkinCompatActivity.this, R.layout.intl_def_skin_succ_hint, mainLayoutH);
            TextView warningText = ((TextView) mainLayoutH.findViewById(R.id.input_type_warning_text));
            String languageName;
            if (actionType == 2) {
                languageName = getResources().getString(R.string.intl_hint_action_classic);

            } else if (actionType == 3) {
                languageName = getResources().getString(R.string.intl_hint_action_def)
                        + getResources().getString(R.string.intl_hint_seprator)
                        + getResources().getString(R.string.intl_hint_action_classic);

            } else {
                languageName = getResources().getString(R.string.intl_hint_action_def);
            }

            String successText = getResources().getString(R.string.intl_hint_success, languageName);
            warningText.setText(successText);
            // The close button is the only path that both dismisses the popup and finishes the
            // screen; clearing the field lets a later call build a fresh popup.
            mainLayoutH.findViewById(R.id.iv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != successPopup){
                        successPopup.dismiss();
                        ImeSkinCompatActivity.this.finish();
                    }
                    successPopup = null;
                }
            });

            View shadow = mainLayoutH.findViewById(R.id.shadow_view);
            if (ImePref.nightMode) {
                shadow.setVisibility(View.VISIBLE);
            } else {
                shadow.setVisibility(View.GONE);
            }

            successPopup = new PopupWindow(mainLayoutH, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // INPUT_METHOD_NEEDED lets the popup appear together with the open keyboard.
            successPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            successPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

            // Placed at the top, offset 2 dp scaled by density: at density 3 that is 6 pixels.
            successPopup.showAtLocation(inputEditText, Gravity.TOP, 0, (int) (2 * Global.getDensity()));
        }

    }

    private void applyLanguageSettings(){
        // Goes only as deep as the intent says: a language alone switches the keymap, a language
        // plus input type selects that input type, and all three select the exact layout.
        if (null != languageLocale){
            ILanguageSetting languageSetting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
            Language lang = LanguageCompat.findLanguage(languageLocale);

            if (null == inputTypeLocale){
                // switch language.
                KeymapSwitcherFactory.get(lang).switchTo(lang);

            } else {
                InputType input = LanguageCompat.findInputTypeByLocale(lang, inputTypeLocale);
                if (null == layoutName){
                    new InputTypeLeafNodeAdapter(input, languageSetting).setSelected(true);

                } else {
                    Layout layout = LanguageCompat.findLayoutByName(input, layoutName);
                    new LayoutLeafNodeAdapter(layout, languageSetting).setSelected(true);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Back, like a tap on the layout or a configuration change, ends the screen.
        finish();
    }
}
