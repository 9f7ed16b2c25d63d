package com.baidu.input.gamekeyboard;

import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.baidu.input.gamekeyboard.corpus.EditGameCorpusWindow;
import com.baidu.input.gamekeyboard.listener.ICallback;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;

/**
 * Decides whether the editor's package gets the game keyboard and keeps its open, mode and
 * corpus states.
 */
public class GameKeyboardManager {
    private static final String KEY_GAME_KEYBOARD_OPEN = "game_keyboard_open";
    private static final String KEY_HARMONY_CORPUS_OPEN = "harmony_corpus_open";
    private static final String KEY_GAME_KEYBOARD_ENABLED = "game_keyboard_enabled";
    private static final long EDITOR_ACTION_DELAY = 100;

    private static GameKeyboardManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String packageName;
    private boolean gameMode;
    private boolean opened;
    private int keyboardMode;
    private int currentState;
    private boolean gameCorpusViewOpen;
    private boolean corpusAvailable;
    private boolean pendingCorpus;
    private boolean enabled = true;

    private GameKeyboardManager() {
    }

    public static synchronized GameKeyboardManager getInstance() {
        if (instance == null) {
            instance = new GameKeyboardManager();
        }
        return instance;
    }

    /**
     * Loads the game whitelist for the package checks of the new editor.
     */
    public static void init() {
        GameCorpusManager.getInstance().initData();
    }

    public void prepare() {
        enabled = PreferenceManager.mmkvPreference.getBoolean(KEY_GAME_KEYBOARD_ENABLED, true);
        updateCorpusAvailable();
    }

    public void onPackageStarted(String packageName) {
        if (packageName != null && !packageName.equals(this.packageName)) {
            this.packageName = packageName;
            pendingCorpus = true;
        }
        refreshState();
    }

    public void refreshState() {
        String pkg = packageName != null ? packageName : Global.getTargetPackage();
        gameMode = enabled && isGameKeyboardOpen()
                && GameCorpusManager.getInstance().isGamePackage(pkg);
    }

    public boolean isGameMode() {
        return gameMode;
    }

    /**
     * True while the game keyboard or its tiny voice bar stands in for the candidate bar.
     */
    public boolean isCorpusActive() {
        return Global.imeService != null
                && (Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()
                || Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState());
    }

    public boolean isGameKeyboard() {
        return isCorpusActive() && keyboardMode != 0;
    }

    /**
     * A password or number editor leaves the game keyboard when its package is not a game.
     */
    public boolean shouldExitForInputType(int inputType) {
        if (!isCorpusActive()) {
            return false;
        }
        int cls = inputType & InputType.TYPE_MASK_CLASS;
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        return !gameMode || cls == InputType.TYPE_CLASS_NUMBER || cls == InputType.TYPE_CLASS_PHONE
                || variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
                || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD;
    }

    public int getKeyboardMode() {
        return keyboardMode;
    }

    public void setMode(int mode) {
        keyboardMode = mode;
    }

    public void showKeyboard() {
        opened = true;
    }

    public void hideKeyboard() {
        opened = false;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isGameKeyboardOpen() {
        return PreferenceManager.mmkvPreference.getBoolean(KEY_GAME_KEYBOARD_OPEN, true);
    }

    public void setGameKeyboardOpen(boolean open) {
        PreferenceManager.mmkvPreference.putBoolean(KEY_GAME_KEYBOARD_OPEN, open).apply();
        refreshState();
    }

    public boolean isHarmonyCorpusOpen() {
        return PreferenceManager.mmkvPreference.getBoolean(KEY_HARMONY_CORPUS_OPEN, false);
    }

    public void setHarmonyCorpusOpen(boolean open) {
        PreferenceManager.mmkvPreference.putBoolean(KEY_HARMONY_CORPUS_OPEN, open).apply();
    }

    /**
     * Harmony words can be switched only while the corpus whitelist is ready; the cached words are
     * dropped so that the next replacement follows the new state.
     */
    public boolean toggleSensitiveWords() {
        if (!GameCorpusSetting.getWhitelistReady()) {
            return false;
        }
        GameCorpusFileManager.getInstance().clearHarmonyCache();
        return true;
    }

    public void updateCorpusAvailable() {
        corpusAvailable = GameCorpusSetting.getCorpusEnabled();
    }

    public boolean isCorpusAvailable() {
        return corpusAvailable;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void applyState() {
        PreferenceManager.mmkvPreference.putBoolean(KEY_GAME_KEYBOARD_ENABLED, enabled).apply();
        refreshState();
    }

    public void resetState() {
        currentState = 0;
        gameCorpusViewOpen = false;
        opened = false;
    }

    public int getCurrentState() {
        return currentState;
    }

    public void setCurrentState(int state) {
        currentState = state;
    }

    public boolean isGameCorpusViewOpen() {
        return gameCorpusViewOpen;
    }

    public void setGameCorpusViewOpen(boolean open) {
        gameCorpusViewOpen = open;
    }

    public boolean hasPendingCorpus() {
        return pendingCorpus;
    }

    public void loadCorpus() {
        pendingCorpus = false;
        GameCorpusFileManager.getInstance().clearCurrentBean();
        if (isHarmonyCorpusOpen()) {
            GameCorpusFileManager.getInstance().loadHarmonyCorpus();
        }
    }

    public void releaseCorpus() {
        pendingCorpus = true;
        GameCorpusFileManager.getInstance().release();
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        resetState();
        keyboardMode = 0;
    }

    /**
     * Keeps the text before the cursor in the package's corpus history.
     */
    public void recordCurrentText() {
        if (!GameCorpusSetting.getHistoryEnabled() || Global.imeService == null
                || Global.imeService.isPasswordEditor()) {
            return;
        }
        InputConnection ic = Global.imeService.getCurrentInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
        if (text != null && text.length() > 0) {
            GameCorpusFileManager.getInstance().applyCurrentBean(text.toString());
        }
    }

    public void notifyCommit() {
        if (isCorpusActive()) {
            recordCurrentText();
        }
    }

    /**
     * Replaces harmony words in the editor's text; the callback gets whether the text changed.
     */
    public void fillInputFromCorpus(final ICallback<Boolean> callback) {
        InputConnection ic = Global.imeService == null ? null : Global.imeService.getCurrentInputConnection();
        CharSequence text = ic == null ? null : ic.getTextBeforeCursor(Integer.MAX_VALUE, 0);
        if (!isHarmonyCorpusOpen() || text == null || text.length() == 0) {
            callback.onResult(false);
            return;
        }
        GameCorpusFileManager.getInstance().convertSelectedText(text.toString(), new ICallback<String>() {
            @Override
            public void onResult(String result) {
                boolean changed = !TextUtils.isEmpty(result);
                if (changed) {
                    ic.deleteSurroundingText(text.length(), 0);
                    ic.commitText(result, 1);
                }
                callback.onResult(changed);
            }
        });
    }

    public void performEditorActionDelayed() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputConnection ic = Global.imeService == null ? null : Global.imeService.getCurrentInputConnection();
                if (ic != null) {
                    ic.performEditorAction(EditorInfo.IME_ACTION_SEND);
                }
            }
        }, EDITOR_ACTION_DELAY);
    }

    /**
     * Confirms an open corpus edit window; false when none is showing.
     */
    public boolean tryConfirmCorpusSetting() {
        EditGameCorpusWindow window = GameCorpusSetting.getEditWindow();
        if (window == null || !window.isShowing()) {
            return false;
        }
        window.onComplete();
        return true;
    }
}
