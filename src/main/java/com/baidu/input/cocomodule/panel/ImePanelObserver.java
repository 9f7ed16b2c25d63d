/*
 * Handles keyboard panel lifecycle: it builds per-service input state on init, applies pending
 * theme and keymap work when input starts, restores hints, delegates and animations when the
 * window shows, and loads hardware-keyboard candidates. Global.themeState holds a bit set of
 * pending work that consumePendingFlags reads and clears in one pass. runAsync and waitUntilReady
 * share readyFlag: runAsync clears it and queues a task on the panel executor, and callers such as
 * loadHardkey block until that task sets it back and notifies.
 */
package com.baidu.input.cocomodule.panel;

import android.util.Log;
import android.view.inputmethod.EditorInfo;

import com.baidu.aiboard.ImeService;
import com.baidu.FeatureSwitch;
import com.baidu.input.ImeSkinTryActivity;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputCodeHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.cand.AbsHKCand;
import com.baidu.input.ime.cand.DigiHKCand;
import com.baidu.input.ime.cand.FullHKCand;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.hardkey.DigiHardkeyAdapter;
import com.baidu.input.ime.hardkey.FullHardkeyAdapter;
import com.baidu.input.ime.logoanim.CandAnimManger;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.ocr.ui.OcrCandView;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.ListParam;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.pubevent.CandHandlerChangeEvent;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.toucheffect.ITouchEffect;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.manager.AssetsManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ObservableImeService;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.ThemeInstallRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 切换输入法布局相关的变化与事件处理
 *
 */

public class ImePanelObserver extends ImeAbstractObserver {
    private static final String TAG = ImePanelObserver.class.getSimpleName();
    private ImeService imeService;
    /**
     * Created lazily by setupHardCand and reused; reloadKeymap refreshes its parameters when a
     * hardware keyboard is present.
     */
    private AbsHKCand hardCand;
    private SubList subList;
    /**
     * Rebuilt on every setupHardCand from the hard candidate's parameters.
     */
    private ListParam listParam;
    /**
     * True while no runAsync task is pending, and also the monitor that waitUntilReady waits on.
     * Starts true, so waiting before any task returns at once.
     */
    private AtomicBoolean readyFlag = new AtomicBoolean(true);

    /**
     * 构造输入法状态监听器。
     *
     * @param imeService 输入法服务对象
     */
    public ImePanelObserver(final ObservableImeService imeService) {
        super(imeService);
        this.imeService = (ImeService) imeService;
    }

    @Override
    public void onInit() {
        imeService.inputStat = new InputStatMac();
        imeService.keymapState = new KeymapMac();
        // The handler is a static field on ImeService, so each init replaces it for every reader.
        ImeService.inputCodeHandler = new InputCodeHandler(imeService);
        Global.textSymbolManager = TextSymbolManager.getInstance(imeService.getApplicationContext());
        // 位标记：1 加载硬键盘，2 重置keymap，4 重载keymap
        Global.themeState = 3;
        // themeState 3 is bits 1 and 2, so the next consumePendingFlags resets the keymap and
        // loads the hardkey; this flag makes onStartInputView consume them as well as
        // onStartInput.
        Global.reloadOnStartInputView = true;
    }

    @Override
    protected ExecutorService getExecutor() {
        return RxUtils.getPanelExecutor();
    }

    @Override
    public void onStartInput(final EditorInfo editorInfo, final boolean restarting) {
        // Runs on every start; consumePendingFlags returns at once when nothing is pending or a
        // theme install holds its lock.
        consumePendingFlags();
    }

    @Override
    public void onStartInputView(EditorInfo info, boolean restarting) {
        // Pending work is consumed before super.onStartInputView runs; the flag is never cleared
        // here.
        if (Global.reloadOnStartInputView) {
            consumePendingFlags();
        }
        super.onStartInputView(info, restarting);
    }


    @Override
    public void onWindowHidden() {
        super.onWindowHidden();
        handleWindowHidden();
    }

    @Override
    public void onInitFinish(EditorInfo info, boolean restore) {
        handleInitFinish(restore);
    }

    @Override
    public void onWindowShown() {
        // actionType is not synced while the search service is on or the floating keyboard is in
        // edit mode.
        boolean syncActionType = !imeService.isSearchServiceOn();
        syncActionType = !(Global.isFloatMode()
                && KeyboardFloatingContainer.getInstance(Global.imeService).isInEditMode()) && syncActionType;

        if (syncActionType) {
            if (imeService.inputEventHandler.hintDetector != null) {
                // A positive hint mode taken here makes the popup hint show once further down.
                imeService.keymapState.actionType = imeService.inputEventHandler.hintDetector.getHintMode();
            }
        }
        // With a dialog or keymap popup visible, neither the delegate nor the hint is shown, and
        // state flag 6 is set false instead.
        if (noDialogShowing()) {
            // A pending delegate takes priority over the hint; it is shown once and then cleared.
            if (imeService.softKeyboardView.pendingDelegateEvent != null) {
                imeService.softKeyboardView.pendingDelegateEvent.showDelegate();
                imeService.softKeyboardView.pendingDelegateEvent = null;
            } else {
                if (imeService.keymapState.actionType > 0 && !imeService.isTinyVoiceOn()) {
                    if (imeService.inputEventHandler.hintDetector != null) {
                        imeService.inputEventHandler.hintDetector.showPopupHint();
                    }
                    // Reset after showing, so the hint returns only if the next sync sets a
                    // positive mode; while tiny voice is on the mode is kept.
                    imeService.keymapState.actionType = 0;
                }
            }
        } else {
            imeService.keymapState.setStateFlag((byte) 6, false);
        }
        // The candidate bar is redrawn only while a logo or candidate animation is running.
        if (LogoAnimManager.getInstance().isShowing() || CandAnimManger.getInstance().hasAnimation) {
            imeService.candidateView.invalidate();
        }

        imeService.softKeyboardView.onShowView();
        Global.imeService.softKeyboardView.onShown();
    }

    private boolean noDialogShowing() {
        // True only if each of the three global popups is absent or not showing.
        return (Global.popupDialog == null || !Global.popupDialog.isShowing())
                && (Global.optionDialog == null || !Global.optionDialog.isShowing())
                && (Global.keymapPopupView == null || !Global.keymapPopupView.isShowing());
    }

    private final boolean isAiboardInput() {
        return Global.imeService.getCurrentInputConnection() != null &&
                "com.baidu.aiboard".equals(Global.getEditorPackageName()) &&
                Global.inputMode == 3;
    }

    private void handleWindowHidden() {
        // Touch effect type 5 plays only when there is no prebuilt hide animation target.
        boolean hasAnim = InputShowHideAnimHandler.hasAnimTarget(EventConfig.prebuilt((byte) 2));
        if (!hasAnim) {
            ITouchEffect touchEffect = TouchEffectFactory.getTouchEffect();
            touchEffect.setEffectType(5);
            touchEffect.playTouchEffect(Global.imeService.getApplicationContext(), touchEffect.getCurrentStyleIndex());
        }
        // The skin-try activity stays open only for aiboard input while an animation handler or
        // target exists; otherwise it is finished when the window hides.
        if (isAiboardInput() && (InputShowHideAnimHandler.getInstance() != null || hasAnim)) {
            //do nothing
        } else {
            if (ImeSkinTryActivity.getInstance() != null) {
                ImeSkinTryActivity.getInstance().finish();
            }
        }
    }

    private void playStartEffect(boolean restore) {
        // Skipped on restore, so restoring input replays neither the show animation nor the touch
        // effect.
        if (!restore) {
            InputShowHideAnimHandler.show(isAiboardInput());
            // Touch effect type 4 plays when there is no animation handler or it is animating, and
            // the screen is on.
            if ((InputShowHideAnimHandler.getInstance() == null
                    || InputShowHideAnimHandler.getInstance().isAnimating(true))
                    && FeatureSwitch.isScreenOn()) {
                ITouchEffect touchEffect = TouchEffectFactory.getTouchEffect();
                touchEffect.setEffectType(4);
                touchEffect.playTouchEffect(Global.imeService.getApplicationContext(),
                        touchEffect.getCurrentStyleIndex());
            }
        }
    }

    private void handleInitFinish(boolean restore) {
        // Both branches re-initialize and redraw the candidate view and refresh OCR; they differ
        // in how the keymap is refreshed.
        imeService.softKeyboardView.resetTouchState();
        // lastKeyOk is one-shot: consumed here, it triggers a full skin reload, and that path
        // skips the start effect and the deferred candidate-handler event.
        if (imeService.keymapState.lastKeyOk) {
            imeService.keymapState.lastKeyOk = false;
            reloadSkin();
            imeService.candidateView.init();
            imeService.candidateView.invalidate();
            refreshOcr();
        } else {
            // Only for keyboard type 1 is the keymap type refreshed before the redraw.
            if (Global.keyboardType == 1) {
                imeService.softKeyboardView.refreshKeymapType();
            }
            imeService.candidateView.init();
            imeService.candidateView.invalidate();
            imeService.softKeyboardView.invalidate();
            if (ImePref.refreshInputOnInit) {
                imeService.inputEventHandler.refreshInputState();
            }
            // The deferred candidate-handler change is posted once, and the flag is cleared so it
            // is not posted again.
            if (imeService.candHandlerDeferred) {
                imeService.candHandlerDeferred = false;
                InnerEventBus.getInstance().post(new CandHandlerChangeEvent());
            }
            playStartEffect(restore);
            refreshOcr();
        }
    }

    private void reloadSkin() {
        // The panel is marked open and factory keymaps requested before runner 0 starts; input
        // state is refreshed afterwards.
        imeService.keymapState.panelOpen = true;
        Global.featureFlags[14] = false;
        imeService.keymapState.useFactory = true;
        imeService.startRunner(0);
        imeService.inputEventHandler.refreshInputState();
    }

    private void consumePendingFlags() {

        // When no bits are pending, or a theme install holds its lock, the bits stay set for the
        // next start.
        if (Global.themeState == 0 || ThemeInstallRunner.getInstance().isLocked()) {
            return;
        }
        byte flags = Global.themeState;
        // The pending bits are copied to imeService.stateValue before themeState is cleared.
        imeService.stateValue = flags;
        // 在重载skin完成之前，不允许重复调用此方法
        Global.themeState = 0;
        // Reset and reload exclude each other: with bit 2 set, bit 4 is ignored. E.g. 3 resets and
        // loads the hardkey, 5 reloads and loads, 4 only reloads.
        if ((flags & 2) != 0) {
            resetKeymap(flags);
        } else if ((flags & 4) != 0) {
            reloadKeymap(flags);
        }
        if ((flags & 1) != 0) {
            loadHardkey();
        }
        // The current orientation is recorded in stateFlags[2] after every pass that gets past the
        // early return.
        imeService.stateFlags[2] = Global.isPortrait;
    }

    /**
     * Blocks until no runAsync task is pending and returns at once when ready. It waits at most
     * once, and an interrupt ends the wait and is swallowed, so callers can go on while not ready.
     */
    public void waitUntilReady() {
        if (!isReady()) {
            synchronized (readyFlag) {
                try {
                    // 在锁内再次检查，避免错过notifyAll
                    if (!isReady()) {
                        readyFlag.wait();
                    }
                } catch (InterruptedException ignore) {
                }
            }
        }
    }

    private void loadHardkey() {
        // Hardkey data is only loaded after any pending runAsync task has finished.
        waitUntilReady();
        if (Global.hardKeyboardType != 0) {
            byte[] bytes;
            StringBuilder path = new StringBuilder();
            // A custom hardkey skin is read from the keycode file; the default label uses bundled
            // assets chosen by hardKeyboardType.
            if (!ImePref.key77Text.equals(StrGroup.defaultLabel)) {
                bytes = FileSys.readFile(path.append(FilesManager.getInstance()
                        .getSdcardPath("keycode")).toString(), false);
            } else {
                path.append("skink/");
                if (Global.hardKeyboardType == 1) {
                    path.append("k12");
                } else {
                    path.append("k26");
                }
                // E.g. hardKeyboardType 1 reads the asset skink/k12, and 2 reads skink/k26.
                bytes = AssetsManager.readBytes(imeService, path.toString());
            }

            // hardKeyboardType 1 selects the digit variant and any other nonzero value the full one, as
            // in setupHardCand and createListParam.
            if (Global.hardKeyboardType == 1) {
                imeService.hardkeyAdapter = new DigiHardkeyAdapter(imeService);
            } else {
                imeService.hardkeyAdapter = new FullHardkeyAdapter(imeService);
            }
            // The adapter is replaced on every load, and its manager gets the bytes before the
            // panel refresh and candidate setup.
            imeService.hardkeyAdapter.hardkeyManager.load(bytes, true);

            KeymapLoader.refreshPanel();
            setupHardCand();
        }
    }

    private void reloadKeymap(byte scene) {
        // Unlike resetKeymap, this cleans key maps with false and clears the loader caches;
        // hard-candidate parameters are refreshed only when a hardware keyboard is set and both
        // the candidate and the active loader exist.
        imeService.cleanKeyMaps(false);
        KeymapLoaderWrapper.clearKeymapCaches();
        if (Global.hardKeyboardType != 0) {
            KeymapLoader.refreshPanel();
            if (hardCand != null && KeymapLoader.activeInstance != null) {
                hardCand.loadCandParam(KeymapLoader.activeInstance.candidate);
            }
        }
    }

    /**
     * 重置keymap皮肤。
     */
    private void resetKeymap(byte scene) {
        // Hint state is cleared and the touch effect released before key maps are cleaned and
        // loader 0 is reloaded; bitmaps and draggable setup then load on the executor if missing.
        imeService.keymapState.hintActive = false;
        imeService.keymapState.hasHintText = false;
        imeService.cleanKeyMaps(true);
        TouchEffectFactory.getTouchEffect().release();
        KeymapLoaderWrapper.loadKeymap((byte) 0);
        loadKeymapResources();
    }

    public void runAsync(Runnable runnable) {
        // Cleared before queuing, so isReady returns false right after this call.
        readyFlag.set(false);
        execute(() -> {
            try {
                // The finally block restores readiness and wakes waiters even when the task
                // throws; exceptions are logged and swallowed.
                runnable.run();
            } catch (Exception e) {
                Log.e(TAG, "runAsync task failed", e);
            } finally {
                readyFlag.set(true);
                synchronized (readyFlag) {
                    readyFlag.notifyAll();
                }
            }
        });
    }

    private void loadKeymapResources() {
        // Each resource is set up on the panel executor only if it is not yet ready.
        if (!DraggableManager.isInitialized()) {
            execute(DraggableManager::ensureInitialized);
        }
        if (!KeymapLoader.isBitmapsLoaded()) {
            execute(KeymapLoader::loadBitmaps);
        }
    }

    private void setupHardCand() {
        // Created once; its digit or full type follows hardKeyboardType at that first call only.
        if (hardCand == null) {
            if (Global.hardKeyboardType == 1) {
                hardCand = new DigiHKCand();
            } else {
                hardCand = new FullHKCand();
            }
        }

        // subList is also created once and reused.
        if (subList == null) {
            subList = new SubList();
        }
        // Candidate parameters and Global.hintParam come from loader 0 when it exists; otherwise
        // hardCand keeps its earlier parameters.
        if (KeymapLoaderWrapper.getKeymapLoader(0) != null) {
            hardCand.loadCandParam(KeymapLoaderWrapper.getKeymapLoader(0).candidate);
            Global.hintParam = KeymapLoaderWrapper.getKeymapLoader(0).hint;
        }

        listParam = createListParam(hardCand.candParam);

        imeService.setHardCand(hardCand, subList, listParam);
    }

    public static ListParam createListParam(CandParam candParam) {
        // Sub-list text size is textSizeLevel times screenScale, e.g. 16 × 2.0 = 32; the type byte
        // is 2 for hardKeyboardType 1 and 3 for any other value.
        final float ratio = ImePref.textSizeLevel;
        float subListTextSize = ratio * Global.screenScale;

        return ListParam.create(candParam, Global.keyboardWidthDefault,
                subListTextSize, Global.hardKeyboardType == 1
                        ? (byte) 2 : (byte) 3);
    }

    public boolean isReady() {
        return readyFlag.get();
    }

    private void refreshOcr() {
        // The OCR candidate view is updated with the current theme only while OCR is active.
        if (OcrCandView.getInstance().isOcrActive()) {
            OcrCandView.getInstance().update(KeymapLoader.themeLoader, KeymapLoader.themeType);
        }
    }

}
