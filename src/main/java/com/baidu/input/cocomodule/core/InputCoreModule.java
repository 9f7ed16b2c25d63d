/*
 * Exposes the input core to other modules. commitChar forwards to Global.imeCore,
 * createInputController hands out a new KeyboardInputController on each call, and registerViews
 * maps two view path keys to AI voice view classes. The controller reads and writes process-wide
 * state on Global.imeService, ImePref and CloudRequester. Its saveSettings and restoreSettings
 * must therefore run on the same instance for values to round-trip. The lifecycle observer comes
 * from the overridable createImeInputObserver.
 */
package com.baidu.input.cocomodule.core;

import android.view.View;

import com.baidu.ViewFactory2;
import com.baidu.input.ai.view.AIVoiceCandViewKeymapView;
import com.baidu.input.ai.view.AIVoiceInputView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.international.adapter.InputTypeLeafNodeAdapter;
import com.baidu.input.ime.international.adapter.LayoutLeafNodeAdapter;
import com.baidu.input.ime.international.bean.InputType;
import com.baidu.input.ime.international.bean.Layout;
import com.baidu.input.ime.international.model.ILanguageSetting;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.international.util.IntlUtils;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.Global;

public class InputCoreModule extends ImeLifecycleModule implements IInputCore {

    /**
     * Saved values live per instance and start as false and 0. A restore before any saveSettings
     * therefore switches preference, cloud input and suggestion off and skips the candidate state.
     */
    static class KeyboardInputController implements IKeyboardInputController {

        private boolean savedImePref;
        private boolean savedCloudInput;
        private boolean savedCloudSuggest;
        private byte savedCandState;
        private byte savedCandOption;

        @Override
        public View getCandView() {
            return Global.imeService.candidateView.getView();
        }

        @Override
        public void showLanguageLayout() {
            saveSettings(); // 切换键盘之前先保存设置
            final ILanguageSetting setting = LanguageManager.getInstance().getLanguageSetting(Global.appContext);
            InputType inputType = setting.getTypeForLanguage(LanguageManager.getInstance().getCurrentLanguage());
            Layout layout = setting.getCurrentLayout(inputType);

            // When a current layout exists, its leaf node is selected; with none, the input type's
            // leaf node is selected instead.
            if (layout != null) {
                new LayoutLeafNodeAdapter(layout, setting).setSelected(true);
            } else {
                new InputTypeLeafNodeAdapter(inputType, setting).setSelected(true);
            }
        }

        public void saveSettings() {// 保存当前设置值
            // The candidate state and option are captured only in group 48. Otherwise the previous
            // values, initially 0, are kept.
            if (Global.imeService.inputStat.primaryMode == 48) {
                savedCandState = Global.imeService.inputStat.currentState;
                savedCandOption = Global.imeService.inputStat.inputType;
            }
            savedImePref = ImePref.prefEnabled;
            savedCloudInput = CloudRequester.cloudInputEnabled;
            savedCloudSuggest = CloudRequester.sugWhiteListEnabled;
        }

        public void restoreSettings(boolean call) {
            // The three flags are always restored. The candidate type and state are restored only
            // when call is true and a nonzero state was captured, because a saved state of 0 means
            // nothing was recorded.
            setPrefEnabled(savedImePref);
            setCloudInputEnabled(savedCloudInput);
            setSuggestEnabled(savedCloudSuggest);
            if (call && savedCandState != 0) {
                Global.imeService.inputStat.setType(savedCandOption);
                Global.imeService.inputStat.setState(savedCandState);
            }
        }

        public void setSuggestEnabled(boolean enabled) {
            CloudRequester.sugWhiteListEnabled = enabled;
        }

        @Override
        public void restoreAndClear(boolean call) {
            restoreSettings(call);
            // After the restore, both registrations are overwritten with null.
            addCandModeListener(null);
            addKeymapInterceptor(null);
        }

        @Override
        public void setCloudInputEnabled(boolean isOpen) {
            CloudRequester.cloudInputEnabled = isOpen;
        }

        @Override
        public void setPrefEnabled(boolean immediately) {
            // The keyboard is redrawn only when the value actually changes, so restoring an
            // unchanged flag triggers no refresh.
            if (ImePref.prefEnabled != immediately) {
                ImePref.prefEnabled = immediately;
                Global.imeService.softKeyboardView.refreshKeyboard();
            }
        }

        @Override
        public void addCandModeListener(OnCandModeChangeListener l) {
            Global.imeService.candidateView.setCandModeListener(l);
        }

        @Override
        public void addKeymapInterceptor(OnKeymapChangeInterceptor l) {
            Global.imeService.softKeyboardView.addKeymapInterceptor(l);
        }

        @Override
        public void refreshKeyboard() {
            Global.imeService.inputEventHandler.resetInput();
            Global.imeService.inputEventHandler.refreshViews();
        }

        @Override
        public void showCandidates() {
            Global.imeService.inputEventHandler.handleKey(72);
            Global.imeService.inputEventHandler.refreshViews();
        }

        @Override
        public void resetKeymap() {
            Global.imeService.softKeyboardView.keymap.reset();
        }

        @Override
        public void handleBack() {
            // Resetting before refreshing means the refreshed views already show the initial
            // keymap.
            resetKeymap();
            refreshKeyboard();
        }
    }


    @Override
    public void commitChar(char ch, int candIndex) {
        // Forwards straight to the core. ImeInputObserver.onDestroy sets Global.imeCore to null,
        // so this expects to run while the core is open.
        Global.imeCore.commitChar(ch, candIndex);
    }

    @Override
    protected ImeAbstractObserver createLifecycleObserver(ObservableImeService service) {
        return createImeInputObserver(service);
    }

    @Override
    protected void registerViews() {
        // Keys are path-like strings; the candidate-area slot and the soft-keyboard slot each
        // receive their own AI voice view class.
        ViewFactory2.registerView("cand/keyboard/ai", AIVoiceCandViewKeymapView.class);
        ViewFactory2.registerView("soft/keyboard/ai", AIVoiceInputView.class);
    }

    @Override
    public IKeyboardInputController createInputController() {
        // Each call returns a fresh controller with its own saved state.
        return new KeyboardInputController();
    }

    protected ImeInputObserver createImeInputObserver(ObservableImeService service) {
        return new ImeInputObserver(service);
    }
}
