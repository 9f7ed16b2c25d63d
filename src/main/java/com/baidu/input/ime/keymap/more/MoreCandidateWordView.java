/*
 * Shows an expanded candidate or symbol grid in a popup window above the keyboard. expand first
 * runs initKeyMap, which picks a keymap type from the input state and builds or reuses a cached
 * KeyMapCand in keyMaps. It then calls showPopup, which positions the FloatPopupWindow and
 * refreshes the candidates. Touch events feed a VelocityTracker and a Scroller. onPaint draws the
 * current keymap and advances that scroll through updateScroll, which settles on whole cell
 * boundaries. Highlight and sublist refresh tasks are posted with a 1500 ms delay, and dismiss
 * cancels them before hiding and releasing the view.
 */
package com.baidu.input.ime.keymap.more;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.TypefaceUtils;
import com.baidu.input.ime.AbsSoftView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.manage.CloudDataManager;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.editor.DeleterDialog;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.floatmode.FloatPopupWindow;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.Global;
import com.baidu.StatsReporter;

public final class MoreCandidateWordView extends AbsSoftView implements FloatPopupWindow.OnLayoutChangedListener {
    public KeyMapCand currentKeyMap;
    private KeyMapCand[] keyMaps;
    /**
     * Index into keyMaps for the active keymap; initKeyMap sets it to a value from 1 to 4.
     */
    private byte keyMapType;
    /**
     * Set by scrollForward and scrollBackward so that updateScroll ends such a scroll after
     * exactly one bounds height.
     */
    private boolean autoScrolling;
    /**
     * True when a down event stopped a running scroll. The following up is then not treated as a
     * tap unless the keymap is at an edge.
     */
    private boolean wasScrolling;
    /**
     * Only the sign matters to updateScroll and snapToCell: positive passes scroll deltas as they
     * are, and negative passes them inverted.
     */
    private int flingVelocity;
    /**
     * The modeId from before initKeyMap replaced it; refreshCloudState only requests cloud results
     * when it is 10 or 11.
     */
    private int savedMode;
    private VelocityTracker mVelocityTracker;
    private Scroller mScroller;
    private int mMinimumVelocity;
    private Paint paint = new ImeBasePaint();
    /**
     * Last Scroller Y that was applied. The difference between it and the new Y is passed to
     * scrollBy, and it is reset to 0 before each new scroll.
     */
    private int lastScrollY = 0;
    /**
     * Makes sure clearHighlightTask is posted once per settle rather than on every idle frame.
     */
    private boolean scrollIdle = true;
    /**
     * Low 24 bits of a millisecond clock. Touch events that arrive within 320 ms after it are
     * swallowed; 0 effectively disables the check.
     */
    public int lastTapTime;
    /**
     * Turns off the active keymap's refresh highlight and redraws; posted 1500 ms after painting
     * or after scrolling settles.
     */
    private final Runnable clearHighlightTask = new Runnable() {
        @Override
        public final void run() {
            keyMaps[keyMapType].setNeedsRefresh(false);
            postInvalidate();
        }
    };
    private FloatPopupWindow popupWindow;

    public MoreCandidateWordView(ImeService imeService, InputContainerView contentView) {
        super(imeService, (byte) 3, contentView);
        deleterDialog = DeleterDialog.getInstance(imeService);

        popupWindow = new FloatPopupWindow(getContainer());
        popupWindow.setClippingEnabled(false);
        mScroller = new Scroller(imeService);
        mMinimumVelocity = ViewConfiguration.get(imeService).getScaledMinimumFlingVelocity();
        lastTapTime = 0;
    }

    public final boolean isShowing() {
        return popupWindow.isShowing();
    }

    public final void showPopup(View anchor) {
        // In mode 2 the popup takes its base Y from the panel's base Y.
        if (ServiceLocator3.getState().getMode() == 2) {
            Global.popupBaseY = Global.panelPopupBaseY;
        }
        showAt(anchor, true);
        attached = true;
        // Only while the cloud state is 2 and there is input is the cloud bar refilled from the
        // cached result before the candidates are refreshed.
        if (Global.imeService.inputEventHandler != null && Global.imeService.inputEventHandler.cloudBarManager != null) {
            // Only while the cloud state is 2 and there is input: the cloud bar is
            // refilled from the cached result before the candidates are refreshed.
            if (CloudRequester.getCloudState() == 2 && Global.coreString != null) {
                Global.imeService.inputEventHandler.cloudBarManager.cancelBar();
                Global.imeService.inputEventHandler.cloudBarManager.showResult(CloudDataManager.getInstance().getResult(1), 0);
            }
        }
        if (Global.imeService.inputEventHandler != null) {
            Global.imeService.inputEventHandler.refreshCandidates();
        }
        // The grid is laid out from the current candidates (KeyMapCand.onLayoutReady).
        updateCandidates();
    }

    private final void update() {
        showAt(Global.imeService.softKeyboardView.getContainer(), false);
    }

    public final void showAt(View anchor, boolean enableDelay) {
        // In float mode with a secondary fake view, that view's visibility decides instead of the
        // anchor's.
        boolean showing = anchor.isShown();

        if (Global.isFloatMode() &&
                Global.imeService.fakeSoftViewSecondary != null) {
            showing = Global.imeService.fakeSoftViewSecondary.isShown();
        }

        // Without a window token, a visible anchor or a laid-out panel there is nowhere to place
        // the popup, so initKeyMap must have run before this.
        if (anchor.getWindowToken() == null || !showing || currentKeyMap == null || currentKeyMap.panel == null) {
            return;
        }

        refreshCloudState();

        // top is a y offset that lifts the popup by its panel height. For example, popupBaseY +
        // topOffset = 0 with a 400 px panel gives -400.
        int top = 0;
        if (Global.isFloatMode()) {
            // In float mode, when the available height is smaller than the panel, top is instead
            // set from the screen height, the float window's top and floatTopOffset.
            if (Global.screenHeight - Global.floatTopOffset - FloatModeManager.getTop() + Global.popupBaseY + Global.topOffset < currentKeyMap.panel.bounds.height()) {
                top = -Global.screenHeight + FloatModeManager.getTop() + Global.floatTopOffset;
            } else {
                top = Global.popupBaseY + Global.topOffset - currentKeyMap.panel.bounds.height();
            }
        } else {
            top = Global.popupBaseY + Global.topOffset - currentKeyMap.panel.bounds.height();
        }

        // Only showPopup passes true, so layout-change updates through update() reposition a
        // window that is already showing and never open one, unless the editor package equals this
        // app's package.
        if (enableDelay || Global.getAppContext().getPackageName().equals(Global.getEditorPackageName())) {
            if (!popupWindow.isShowing()) {
                // The window registers this view as its layout listener only on the first show.
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, 0, top);
                popupWindow.refreshCandPending();
                popupWindow.setOnLayoutChangedListener(this);
            }
        }

        if (popupWindow.isShowing()) {
            // Reapplies position and size on every call, with full screen width and the panel's
            // height.
            popupWindow.update(0, top, Global.screenWidth, currentKeyMap.panel.bounds.height());
        }
    }

    private void refreshCloudState() {
        // key43Level 0 disables the request. Level 1 also requires networkType other than 2 and
        // not the lowest net level, and level 3 requires networkType 3. The saved mode must be 10
        // or 11, and no cloud request may already be running.
        if (ImePref.key43Level != 0 && (ImePref.key43Level != 1 || Global.networkType != 2 && !Global.isLowestNetLevel)
                && (ImePref.key43Level != 3 || Global.networkType == 3) && (savedMode == 10 || savedMode == 11)
                && (Global.imeService.cloudRequester == null || !Global.imeService.cloudRequester.isRequesting())) {
            // Network state is refreshed before it is checked, so the request uses current
            // connectivity.
            NetworkStateUtils.refreshNetworkState(getContext());
            if (Global.networkType != 0 && CloudRequester.isCloudAvailable()) {
                inputHandler.requestCloud((byte) 1, 2);
            }
        }
    }

    @Override
    public final void onPaint(Canvas canvas) {
        // Bit 2 of gestureState suppresses drawing entirely.
        if ((keymapState.gestureState & 2) != 0) {
            return;
        }

        // When the sublist can scroll, or input is enabled and the first page is not empty,
        // highlights are shown and input is disabled. clearHighlightTask and refreshTask undo this
        // after 1500 ms.
        boolean postTask = false;
        if (isSubListScrollable()) {
            refreshSubList(true);
            postTask = true;
        }
        if (inputEnabled && !keyMaps[keyMapType].isFirstPageEmpty()) {
            keyMaps[keyMapType].setNeedsRefresh(true);
            postTask = true;
        }
        if (postTask) {
            setInputEnabled(false);
            postDelayed(clearHighlightTask, 1500);
            postDelayed(refreshTask, 1500);
        }

        // In mini-map mode the canvas is saved here and restored after the scroll update, so
        // drawButtons below draws with the canvas state as it was before the content.
        if (Global.miniMapMode > 0)
            canvas.save();
        keyMaps[keyMapType].drawContent(canvas, paint, 0, clipRect);

        // While the sublist is still moving another frame is requested. Once it stops, refreshTask
        // is re-armed and state flag 3 is cleared.
        if (moveSubListDown() || moveSubListUp())
            postInvalidate();
        else {
            if (canSubListMove()) {
                removeCallbacks(refreshTask);
                postDelayed(refreshTask, 1500);
            }
            keymapState.setStateFlag((byte) 3, false);
        }
        // Each painted frame advances the Scroller, so flings only progress while the view keeps
        // invalidating.
        updateScroll();
        TouchEffectFactory.getInstance().playTouchEffect(getContext(),
                TouchEffectFactory.getInstance().getCurrentStyleIndex());
        if (Global.miniMapMode > 0) {
            canvas.restore();
            drawButtons(canvas, paint, keyMaps[keyMapType].panel.bounds.height(), false);
        }
        // Views are refreshed when a refresh is pending and featureFlags[4] is set, or when the
        // layout mode is 3.
        if ((Global.imeService.keymapState.refreshPending
                && Global.featureFlags[4])
                || inputHandler.inputStat.layoutMode
                == 3)
            inputHandler.refreshViews();
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        // Events are consumed even when no keymap is ready or a gesture is active, so they do not
        // reach views underneath.
        if (keymapState == null || currentKeyMap == null
                || keymapState.gestureState != 0)
            return true;

        int action = pointerHandler.action;

        // Time is masked to 24 bits like lastTapTime. A difference under 320 ms swallows the
        // event, and an up inside that window resets lastTapTime to 0 so the next touch goes
        // through.
        int currentTime = (int) (System.currentTimeMillis() & 0xffFFff);
        if (currentTime - lastTapTime < 320) {
            if (action == MotionEvent.ACTION_UP)
                lastTapTime = 0;
            return true;
        }

        // Coordinates come from pointerHandler rather than from event, and they are used for every
        // action below.
        int x = pointerHandler.getDownPoint(pointerHandler.activePointers).x;
        int y = pointerHandler.getDownPoint(pointerHandler.activePointers).y;
        keyMaps[keyMapType].pointerMode = 1;

        switch (action) {
            case MotionEvent.ACTION_UP: {
                // An up without a tracker means no down was seen, so the event is dropped.
                if (mVelocityTracker != null) {
                    mVelocityTracker.addMovement(event);
                    VelocityTracker vt = mVelocityTracker;
                    // Velocity in pixels per second; its Y component decides whether the release
                    // flings.
                    vt.computeCurrentVelocity(1000);
                    flingVelocity = (int) vt.getYVelocity();
                    lastScrollY = 0;

                    dismissPending = false;
                    removeCallbacks(this);
                } else
                    return true;
                if (mVelocityTracker != null) {
                    mVelocityTracker.recycle();
                    mVelocityTracker = null;
                }

                keyMaps[keyMapType].resetTouchPoint();
                lastTapTime = 0;
                if (keyMaps[keyMapType].touchInCandArea) {
                    // A fling needs more than the system minimum speed and a vertical swipe. A
                    // positive velocity does nothing at offset 0, and a negative one does nothing
                    // at the maximum offset, because the grid is already at that end.
                    if (Math.abs(flingVelocity) > mMinimumVelocity
                            && keyMaps[keyMapType].isVerticalSwipe(x, y)) {
                        if (flingVelocity > 0) {
                            if (keyMaps[keyMapType].getScrollOffset() == 0) {
                                mScroller.abortAnimation();
                            } else {
                                if (Global.option.getFlag(1815)) {
                                    Global.option.addCount((short) 148);
                                }
                                // Each fling starts at 0 with a positive velocity and stops at
                                // twice the bounds height. The direction is kept only in the sign
                                // of flingVelocity, which updateScroll applies.
                                mScroller.fling(0, 0, 0, flingVelocity,
                                        0, 0, 0, keyMaps[keyMapType].getBoundsHeight() * 2);
                            }
                        } else {
                            if (-keyMaps[keyMapType].getScrollOffset() == keyMaps[keyMapType].getMaxScrollOffset()) {
                                mScroller.abortAnimation();
                            } else {
                                if (Global.option.getFlag(1815)) {
                                    Global.option.addCount((short) 150);
                                }
                                mScroller.fling(0, 0, 0, -flingVelocity,
                                        0, 0, 0, keyMaps[keyMapType].getBoundsHeight() * 2);
                            }
                        }
                    } else {
                        mScroller.abortAnimation();
                    }

                    // Leaving the tap slop turns the release into a scroll, so the pending action
                    // is dropped instead of committed.
                    if (!keyMaps[keyMapType].isWithinTapSlop(x, y)) {
                        KeyMap.currentAction.reset();
                        break;
                    }

                    if (wasScrolling && !keyMaps[keyMapType].isAtEdge()) {
                        KeyMap.currentAction.reset();
                        break;
                    }
                } else {
                    // A release outside the candidate area cancels any scheduled key action before
                    // the touch-up is passed on.
                    cancelPendingAction();
                }

                keyMaps[keyMapType].onTouchUp(x, y);
                break;
            }
            case MotionEvent.ACTION_DOWN: {
                // A new touch stops programmatic scrolling and starts velocity tracking.
                scrollIdle = false;
                autoScrolling = false;
                if (mVelocityTracker == null) {
                    mVelocityTracker = VelocityTracker.obtain();
                }
                mVelocityTracker.addMovement(event);
                keyMaps[keyMapType].onTouchDown(x, y);
                if (keyMaps[keyMapType].touchInSubList) {
                    TouchEffectFactory.getInstance().setEffectType(6);

                } else if (keyMaps[keyMapType].pressedKeyIndex != 0) {
                    TouchEffectFactory.getInstance().setEffectType(1);
                }
                wasScrolling = false;
                // Stopping a running scroll is remembered so that this touch does not also select
                // a cell.
                if (!mScroller.isFinished()) {
                    mScroller.abortAnimation();
                    wasScrolling = true;
                }
                keymapState.setStateFlag((byte) 4, false);
                // The candidate under the finger becomes the deleter target and the current
                // string. This view is posted as a Runnable after 800 ms with dismissPending set,
                // and the up handler cancels it.
                if (keyMaps[keyMapType].touchInCandArea) {
                    keyMaps[keyMapType].setTouchPoint(x, y);
                    CoreString word = keyMaps[keyMapType].getCandAtTouch();
                    if (word != null) {
                        deleterDialog.setTarget(word);
                        candState.setCurrentString(word);
                        dismissPending = true;
                        postDelayed(this, 800);
                    }
                } else {
                    schedulePendingKey(getPendingKey());
                }
                lastTapTime = 0;
                break;
            }
            default: //MOVE and other actions
                // Moving beyond the tap slop clears dismissPending, so the delayed 800 ms run sees
                // no pending long press.
                if (!keyMaps[keyMapType].isWithinTapSlop(x, y))
                    dismissPending = false;
                // Touch activity in an area cancels that area's delayed clear or refresh, so
                // highlights stay while the finger moves.
                if (keyMaps[keyMapType].touchInCandArea)
                    removeCallbacks(clearHighlightTask);
                if (keyMaps[keyMapType].touchInSubList)
                    removeCallbacks(refreshTask);
                if (mVelocityTracker != null) {
                    mScroller.abortAnimation();
                    mVelocityTracker.addMovement(event);
                    keyMaps[keyMapType].onTouchMove(x, y, event.getHistorySize());
                    keyMaps[keyMapType].resetTouchPoint();
                    if (keyMaps[keyMapType].pressedKeyIndex > 0) {
                        KeyParam kp = keyMaps[keyMapType].keys[keyMaps[keyMapType].pressedKeyIndex];
                        if (kp != null) {
                            // textValueId keeps a group in its high bits and a code in its low 16
                            // bits. Group 0xf0000 with code 55 records a stat and keeps the touch
                            // point while dragging.
                            int toolbarKey = kp.textValueId & 0xff0000;
                            int keyCode = kp.textValueId & 0xffff;
                            if (toolbarKey == 0xf0000 && keyCode == 55) {
                                Stats.get(StatsReporter.class).recordByte((byte) 10, (byte) 1, (byte) -73);
                                keyMaps[keyMapType].setTouchPoint(x, y);
                            }
                        }
                    }
                    break;
                } else
                    return true;

        }
        // Every handled down, up or move ends with an input handler update.
        inputHandler.update();
        return true;
    }

    @Override
    protected final KeyParam getPendingKey() {
        return keyMaps[keyMapType] != null ?
                keyMaps[keyMapType].getPressedKeyParam() : null;
    }

    @Override
    public void onDraw(Canvas canvas) {

        Typeface tp = TypefaceUtils.getInstance().getTypeface();
        if (tp != null && paint != null) {
            paint.setTypeface(tp);
        }
    }

    @Override
    protected final boolean acceptsTouchAt(int x, int y) {
        // Touches are accepted anywhere unless the keymap is locked.
        return !keymapState.keymapLocked;
    }

    @Override
    protected final void onRelease() {
        keyMaps[keyMapType].setVisible(false);
        if (Global.accessibilityManager != null) {
            Global.accessibilityManager.removePopup(toPopupKind(keyMapType));
        }
    }

    public final void initKeyMap() {
        // The defaults are type 4 and modeId 32. Only with no input word, or candidate mode 10 or
        // 11, does the input type override them: 2 gives type 1 with mode 14, 17 or 49 give type
        // 3, and 33 to 35, 38 or 39 give type 2. For example, input type 35 builds a
        // KeyMapMoreCand at keyMaps[2].
        byte type = 4;
        savedMode = keymapState.modeId;
        keymapState.modeId = 32;

        if (Global.inputWord == null || candState.getMode() == 10 || candState.getMode() == 11) {
            switch (inputStat.inputType) {
                case 2:
                    keymapState.modeId = 14;
                    type = 1;
                    break;
                default:
                    switch (inputStat.inputType) {
                        case 17:
                        case 49:
                            type = 3;
                            break;
                        case 33:
                        case 34:
                        case 35:
                        case 38:
                        case 39:
                            type = 2;
                            break;
                        default:
                            break;
                    }
                    break;
            }
        }
        keyMapType = type;
        // Built keymaps are cached per type across calls; 11 slots cover every type chosen above.
        if (keyMaps == null)
            keyMaps = new KeyMapCand[11];

        KeymapLoader kl = KeymapLoaderWrapper.getKeymapLoader(33);
        if (kl != null) {
            // When the custom-skin setting no longer matches what loader 33 loaded, the cached
            // keymap and the loader are discarded so both are rebuilt with the right skin.
            if (KeymapLoader.customSkinEnabled != kl.isCustomSkinLoaded()) {
                releaseKeyMap();
                keyMaps[type] = null;
                kl.clean();
                KeymapLoaderWrapper.setKeymapLoader(33, null);
            }
        }
        if (keyMaps[type] == null) {
            switch (type) {
                case 1:
                    keyMaps[type] = new KeyMapMoreSym();
                    break;
                default:
                    keyMaps[type] = new KeyMapMoreCand();
                    break;
            }
        }

        // Order matters: the type is set, the skin keymap is loaded with the current state, the
        // loader is bound, and only then is the keymap initialised.
        keyMaps[type].setType(type);
        KeymapLoaderWrapper.loadSkinKeymapWithState((byte) 33, keymapState.indexName);
        keyMaps[type].bindKeymapLoader((byte) 33);
        keyMaps[type].init();
        setInputEnabled(true);
        setSubList(keyMaps[keyMapType].subList);
        inputHandler.setSubList(keyMaps[keyMapType].subList);
        //reset animation state
        mScroller.abortAnimation();
        visibleFlag = false;
        scrollIdle = true;
        if (hasSubList)
            subList.reset();

        // currentKeyMap is assigned last, so showAt refuses to show anything until initialisation
        // has finished.
        currentKeyMap = keyMaps[type];
        if (Global.accessibilityManager != null) {
            Global.accessibilityManager.addPopup(toPopupKind(type), this);
        }
    }

    public final void dismiss() {
        if (popupWindow.isShowing()) {
            // Only a showing popup is torn down. Delayed tasks are removed first so they cannot
            // touch the released keymap.
            keymapState.setStateFlag((byte) 10, false);
            removeCallbacks(refreshTask);
            removeCallbacks(clearHighlightTask);
            popupWindow.update(0, 0);
            popupWindow.dismiss();
            release();
            lastTapTime = 0;
            if (Global.imeService != null && Global.imeService.cloudRequester != null) {
                // Any cloud request in flight is finished when the popup closes.
                Global.imeService.cloudRequester.finishRequest(true);
            }
        }
    }

    public final void scrollBackward() {
        // Both page scrolls start the same 500 ms scroll from y = 1 over one bounds height; only
        // the sign of flingVelocity picks the direction in updateScroll.
        flingVelocity = -1;
        autoScrolling = true;
        lastScrollY = 0;
        mScroller.startScroll(0, 1, 0, keyMaps[keyMapType].getBoundsHeight(), 500);
    }

    public final void scrollForward() {
        flingVelocity = 1;
        autoScrolling = true;
        lastScrollY = 0;

        mScroller.startScroll(0, 1, 0, keyMaps[keyMapType].getBoundsHeight(), 500);
    }

    @Override
    protected boolean shouldApplyFloatAlpha() {
        return false;
    }

    public final void updateCandidates() {
        if (codeHandler != null) {
            // On keyboard type 2 the saved count is the candidate view's cloud count when a cloud
            // result exists; in every other case it is 1.
            if (Global.keyboardType == 2) {
                if (CloudDataManager.getInstance().getResult() == null) {
                    candState.setSavedCount(1);
                } else {
                    candState.setSavedCount(Global.imeService.candidateView.getCloudCount());
                }
            } else {
                candState.setSavedCount(1);
            }
            // The sources are refreshed before the keymap lays out, so the grid is built from the
            // updated candidates.
            candState.updateSources(false, inputHandler.getInputBarState());
        }
        if (keyMaps[keyMapType] != null)
            keyMaps[keyMapType].onLayoutReady();
    }

    public final void cancelGesture() {
        if (keyMaps[keyMapType] != null) {
            keyMaps[keyMapType].resetTouchPoint();
            keyMaps[keyMapType].releasePressedKeys();
            if (KeyMap.currentAction != null)
                KeyMap.currentAction.reset();
        }
    }

    public final void resetCloudView() {
        if ((keyMaps[keyMapType] != null) && (keyMaps[keyMapType].subList != null)) {
            keyMaps[keyMapType].subList.setItemList(null, false);
            keyMaps[keyMapType].subList.resetScrollOffset();
        }
    }

    public final void setWords(String[] words) {
        if (keyMaps[keyMapType] != null)
            keyMaps[keyMapType].setSubListItems(words);
    }


    public final void releaseKeyMap() {
        if (keyMaps != null && keyMaps[keyMapType] != null) {
            keyMaps[keyMapType].clean();
            KeyMapCand.invalidateCache();
        }
    }

    public final void syncKeyMap() {
        // Reapplies the input handler's selected sublist index to the active keymap.
        keyMaps[keyMapType].onSubListSelect(inputHandler.getListState().getSelectedIndex());
    }

    private final void updateScroll() {
        boolean snap = true;

        if (mScroller.computeScrollOffset()) {
            snap = false;
            int offset = 0;
            // When a page scroll ends, this offset makes the total exactly one bounds height. For
            // example, with height 400 the final Y is 401, the offset is -1, and newScrollY is
            // 400.
            if (autoScrolling && mScroller.isFinished())
                offset = keyMaps[keyMapType].getBoundsHeight() - mScroller.getCurrY();
            int newScrollY = mScroller.getCurrY() + offset;
            // Only the delta since the last frame is scrolled. For example, from 100 to 130 that
            // is scrollBy(30) with positive velocity and scrollBy(-30) otherwise.
            if (lastScrollY != newScrollY) {
                removeCallbacks(clearHighlightTask);
                scrollIdle = false;
                keymapState.setStateFlag((byte) 4, true);
                if (flingVelocity > 0)
                    keyMaps[keyMapType].scrollBy(newScrollY - lastScrollY);
                else
                    keyMaps[keyMapType].scrollBy(lastScrollY - newScrollY);
                postInvalidate();
                lastScrollY = newScrollY;
            } else {
                // With no movement this frame, mod is how far the grid sits inside a cell. For
                // example, offset -130 with 50 px cells gives mod 30.
                int mod = -keyMaps[keyMapType].getScrollOffset() % keyMaps[keyMapType].getCellHeight();
                if (mod != 0) {
                    // A non-zero Scroller position leaves alignment to snapToCell. At position 0
                    // the grid jumps straight to the boundary: +30 with positive velocity, or -(50
                    // - 30) = -20 otherwise.
                    if (newScrollY != 0)
                        snap = true;
                    else {
                        if (flingVelocity > 0)
                            keyMaps[keyMapType].scrollBy(mod);
                        else
                            keyMaps[keyMapType].scrollBy(-(keyMaps[keyMapType].getCellHeight() - mod));
                        postInvalidate();
                        mScroller.abortAnimation();
                    }
                } else {
                    // Aligned and idle, so the scrolling flag is cleared and the highlight clear
                    // is scheduled once.
                    keymapState.setStateFlag((byte) 4, false);
                    mScroller.abortAnimation();
                    if (!scrollIdle) {
                        postDelayed(clearHighlightTask, 1500);
                        scrollIdle = true;
                    }
                }
            }
        }
        // Snapping is also tried when the Scroller has no offset left to compute.
        if (snap)
            snapToCell();
    }

    private final void snapToCell() {
        // Alignment only runs while touchState is 3.
        if (touchState != 3)
            return;
        int mod = -keyMaps[keyMapType].getScrollOffset() % keyMaps[keyMapType].getCellHeight();

        if (mod != 0) {
            // Starts a 500 ms scroll over the remaining distance, which updateScroll then applies.
            // For example, with mod 30 and 50 px cells it scrolls 30 with positive velocity and 20
            // otherwise.
            if (flingVelocity > 0)
                mScroller.startScroll(0, 0, 0, mod, 500);
            else
                mScroller.startScroll(0, 0, 0,
                        keyMaps[keyMapType].getCellHeight() - mod, 500);
            lastScrollY = 0;
            postInvalidate();
        } else {
            keymapState.setStateFlag((byte) 4, false);
            mScroller.abortAnimation();
            if (!scrollIdle) {
                postDelayed(clearHighlightTask, 1500);
                scrollIdle = true;
            }
        }
    }

    /**
     * Opens the more-candidates popup over the keyboard with a freshly chosen keymap.
     */
    public final void expand() {
        // initKeyMap must come first, because showAt returns early while currentKeyMap is null.
        initKeyMap();
        showPopup(inputHandler.imeService.softKeyboardView.getView());
    }

    public final void copyFirstWord() {
        if (keyMaps[keyMapType] != null) {
            candState.setCurrentString(keyMaps[keyMapType].getCandAtCenter());
        }
    }

    public final void toggleCurrentItem() {
        if (keyMaps[keyMapType] != null) {
            // For a KeyMapMoreSym this flips and saves the selected tab's fixed flag.
            keyMaps[keyMapType].onScrollStateChanged(true);
        }
    }

    private static int toPopupKind(byte kind) {
        // Keymap type 1 maps to popup kind 3 and every other type to 2. addPopup and removePopup
        // use the same mapping, so the popup is registered and removed under one kind.
        switch (kind) {
            case 1:
                return 3;
            default:
                return 2;
        }
    }

    @Override
    public boolean handleAccessibilityEvent(View view,
                                        AccessibilityHelper helper, MotionEvent event) {
        // The hover event is always sent on, whatever the keymap returns.
        boolean success = keyMaps[keyMapType].handleHover(view, helper, event);
        AccessibilityUtil.sendHoverEvent(view, event);
        return success;
    }


    @Override
    public void onLayoutChanged() {
        // Called by the popup window registered in showAt; it repositions without opening the
        // window again.
        update();
    }

    public int getTopPadding() {
        return 0;
    }

    public int getBottomPadding() {
        return 0;
    }

    public void setMargins(int left, int top, int right, int bottom) {
        //not implemented

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                                int bottom) {

    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    public IBinder getInputToken() {
        return null;
    }

    @Override
    public View getView() {
        return getContainer();
    }

    @Override
    public void onDetached() {
        clearHoverListener();
    }
}
