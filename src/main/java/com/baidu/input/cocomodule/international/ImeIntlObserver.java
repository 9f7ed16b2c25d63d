/*
 * Drives the Latin keyboard engine from IME lifecycle events. On overseas builds, onInit builds
 * Global.latinManager and queues its one-time setup on the intl executor. View start and finish,
 * configuration changes and selection updates reach the engine only while a non-Chinese language
 * is active and the keymap switcher is initialized. The initialized flag, changed only under this
 * object's lock, pairs setup with release: each forwarding method sets up lazily if the queued
 * task has not run yet, and onDestroy releases on the executor.
 */
package com.baidu.input.cocomodule.international;

import android.content.res.Configuration;
import android.view.inputmethod.EditorInfo;

import com.baidu.aiboard.ImeService;
import com.baidu.facemoji.LatinManager;
import com.baidu.facemoji.input.settings.UserSettings;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.ime.international.ImeDictionaryProxy;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.Global;

import java.util.concurrent.ExecutorService;

/**
 * 处理国际化键盘的生命周期事件
 *
 */
public class ImeIntlObserver extends ImeAbstractObserver {

    /**
     * The same object passed to super, cast so it can be handed to the LatinManager builder.
     */
    private ImeService imeService;
    /**
     * volatile so the unlocked read in ensureInitialized sees writes made on the executor thread;
     * writes happen only inside initializeIntl and releaseIntl.
     */
    private volatile boolean initialized = false;

    /**
     * 构造输入法状态监听器。
     *
     * @param imeService 输入法服务对象
     */
    public ImeIntlObserver(final ObservableImeService imeService) {
        super(imeService);
        this.imeService = (ImeService) imeService;
    }

    @Override
    public void onInit() {
        // Outside overseas builds nothing here creates latinManager or queues its setup.
        if (Global.isOverseasBuild()) {
            Global.latinManager = new LatinManager.Builder(imeService)
                    .userSettings(UserSettings.getDefault())
                    .dictionaryProxy(new ImeDictionaryProxy())
                    .build();
            // Setup runs off the calling thread; if a view event arrives first, ensureInitialized
            // does it synchronously and the flag turns the queued task into a no-op.
            execute(ImeIntlObserver.this::initializeIntl);
        }
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // The base handler runs whether or not the intl keyboard is active.
        super.onStartInputView(info, restarting);
        if (isIntlEnabled()) {
            startInputView(info, restarting);
        }
    }

    @Override
    public void onFinishInputView(boolean finishingInput) {
        if (isIntlEnabled()) {
            finishInputView();
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        if (isIntlEnabled()) {
            applyOrientationChange(newConfig);
        }
    }

    @Override
    public void onDestroy() {
        // Release runs on the executor; the flag makes it a no-op when setup never happened and
        // lets a later view event set up again.
        execute(() -> {
            if (Global.isOverseasBuild()) {
                releaseIntl();
            }
        });
    }

    @Override
    protected ExecutorService getExecutor() {
        return RxUtils.getIntlExecutor();
    }

    private boolean isIntlEnabled() {
        // Both conditions are read on every event, so switching to a Chinese language stops
        // forwarding without releasing the engine.
        return Global.isNonChineseLanguage() &&
                KeymapSwitcherFactory.getInstance().isInitialized();
    }

    /**
     * Called when IME updates selection.
     *
     * @param lastSelectionStart     the old beginning of selection
     * @param lastSelectionEnd       the old end position of selection
     * @param newSelStart            the new beginning of selection
     * @param newSelEnd              the new end position of selection
     * @param candidatesStart        start position of composing span
     * @param candidatesEnd          end position of composing span
     */
    public void updateSelection(final int lastSelectionStart, final int lastSelectionEnd,
                                final int candidatesStart, final int candidatesEnd,
                                final int newSelStart, final int newSelEnd) {
        // Called by IntlModule.updateSelection; arguments go on in the same order: old selection,
        // composing span, new selection.
        if (isIntlEnabled()) {
            applySelectionUpdate(lastSelectionStart, lastSelectionEnd,
                    candidatesStart, candidatesEnd,
                    newSelStart, newSelEnd);
        }
    }

    private synchronized void initializeIntl() {
        // Checked under the lock, so concurrent callers create the engine once; LanguageManager is
        // initialized before latinManager.onCreate.
        if (!initialized) {
            LanguageManager.getInstance().init();
            Global.latinManager.onCreate();
            initialized = true;
        }
    }

    private synchronized void releaseIntl() {
        // Only an engine that was set up is destroyed; clearing the flag lets ensureInitialized
        // set it up again later.
        if (initialized) {
            Global.latinManager.onDestroy();
            initialized = false;
        }
    }

    /**
     * Every caller is a synchronized method, so initializeIntl's reentrant lock is already held
     * here.
     */
    private void ensureInitialized() {
        if (!initialized) {
            initializeIntl();
        }
    }

    /**
     * Synchronized so a view start never interleaves with setup or release on the executor thread.
     */
    private synchronized void startInputView(EditorInfo info, boolean restarting) {
        ensureInitialized();
        Global.latinManager.onStartInputView(info, restarting);
    }

    private synchronized void finishInputView() {
        ensureInitialized();
        Global.latinManager.onFinishInputView();
    }

    private synchronized void applyOrientationChange(Configuration newConfig) {
        ensureInitialized();
        Global.latinManager.onOrientationChange(newConfig);
    }

    private synchronized void applySelectionUpdate(int lastSelectionStart, int lastSelectionEnd,
                                                   int candidatesStart, int candidatesEnd,
                                                   int newSelStart, int newSelEnd) {
        ensureInitialized();
        Global.latinManager.onUpdateSelection(lastSelectionStart, lastSelectionEnd,
                candidatesStart, candidatesEnd,
                newSelStart, newSelEnd);
    }

}
