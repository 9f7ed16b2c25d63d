/*
 * Draws the candidate bar above the keyboard and turns its touches and keys into input actions.
 * The bar has a sublist row, a candidate row and an optional head band, painted over one cached
 * background bitmap. updateLayoutSize sets the shared Global.topOffset and candBarHeight, and init
 * builds the background and marks the view attached. setCandIndex does nothing until init has run
 * after the latest setCandHandler. Touch and key handlers route by the static touchMode, where 1
 * targets the sublist and 2 the candidate row. They store a code in candHandler.candPendingAction,
 * which handlePendingAction runs once and then clears. Paging keeps each page's start offset in
 * candOffsets, with candPage as a 1-based index into it.
 */
package com.baidu.input.ime.cand;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.Toast;

import com.baidu.ServiceLocator2;
import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.accessibility.CandAccessibilityHelper;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ai.view.ICandShowingView;
import com.baidu.input.cocomodule.core.IKeyboardInputController;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.MathUtils;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.AbsSoftView;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.KeyAction;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.cand.slide.CoreStringVisitor;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.editor.DeleterDialog;
import com.baidu.input.ime.editor.popupdelegate.SceneDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuFunction;
import com.baidu.input.ime.editor.popupdelegate.logomenu.MenuIcon;
import com.baidu.input.ime.hardkeyboard.IHardKeyboardManager;
import com.baidu.input.ime.keymap.AbsKeyMapVoice;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.params.HeterotypeCandHandler;
import com.baidu.input.ime.params.IconParam;
import com.baidu.input.ime.params.ImgParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.anim.InputShowHideAnimHandler;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.pubevent.CandBackInitEvent;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.LogoMenuDataUtil;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.ime.searchservice.event.SearchChangeEvent;
import com.baidu.input.ime.searchservice.frame.HardKeyboardCandState;
import com.baidu.input.ime.smartreply.SmartReplyDataHelper;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.toucheffect.ITouchEffect;
import com.baidu.input.ime.toucheffect.TouchEffectFactory;
import com.baidu.input.ime.view.InputContainerView;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.pub.CoreString;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.input.switchguide.SmartReplyGuideDialog;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.StatsReporter;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.util.ArrayList;

/**
 * Besides drawing, the view subscribes to the event bus in its constructor. It also posts itself
 * as a Runnable through postDelayed(this, ...) for delayed icon actions, and cancels those with
 * removeCallbacks(this).
 */
public final class CandidateView extends AbsSoftView implements IPostEvent {

    /**
     * Paint shared by the show/hide animation and the background bitmap. onPaint forces its alpha
     * to 0xFF before drawing the background, so an alpha left over from an animation does not fade
     * the bar.
     */
    Paint imePaint = new ImeBasePaint();

    public CandHandler candHandler;
    public HeterotypeCandHandler heterotypeHandler;
    public SkinAnimationUtil skinAnimation;
    private MenuIcon logoMenuIcon = new MenuIcon(null, null, null);

    /**
     * 1-based page number. getLastOffset reads candOffsets[candPage - 1] as the start of the
     * current page, so the value must stay between 1 and candOffsets.size().
     */
    private int candPage;
    /**
     * Start offsets of the pages seen so far, plus the end of the newest one. After
     * refreshCandidates shows 8 candidates it holds [0, 8]. Paging forward from there to a page of
     * 7 gives [0, 8, 15].
     */
    private ArrayList<Short> candOffsets;

    /**
     * Last showing state passed to listeners. setCandShowing compares against it so that only real
     * changes are announced.
     */
    private boolean candShowing;
    private IKeyboardInputController.OnCandModeChangeListener candModeListener;

    /**
     * Set by updateLayoutSize to true only when the keymap is ready and a candidate handler
     * exists. init then chooses between candHandler.init and resetting the menu state.
     */
    private boolean useCandHandler = false;
    /**
     * Height of the heterotype head band above the candidate bar. It is forced to 0 while the
     * search service or voice entrance is on, or when ornament popup mode or the skin check rules
     * it out.
     */
    private int heterotypeHeight = 0;
    private int minFlingVelocity;
    private int flingVelocityLimit;
    /**
     * Obtained on the first ACTION_DOWN and fed every later event in trackVelocity. It is never
     * created in float mode.
     */
    private VelocityTracker mVelocityTracker;
    /**
     * Time of the last ACTION_DOWN. It is the fallback start of a sublist fling when fewer than
     * two moves were seen.
     */
    private long downTimeMillis;
    /**
     * Time of the second-to-last move. On release the fling duration is measured from it rather
     * than from the last move.
     */
    private long prevMoveTimeMillis;
    private long lastMoveTimeMillis;

    /**
     * Created on first use, only for drawing the heterotype head and foot directly on the bar
     * canvas.
     */
    private Paint candPaint;

    /**
     * Candidate reader over candState. computeCandOffset uses it to load candidates in soft
     * keyboard mode, and commitCandidateAt uses it when a slide is active.
     */
    public CoreStringVisitor coreStringVisitor;
    /**
     * Captured once from inputHandler.currentAction and passed to every subList.handleKey call in
     * applyCandSelection.
     */
    private KeyAction keyAction;

    /**
     * Static, so every instance shares one target. 0 means no target, 1 the sublist and 2 the
     * candidate row. onKeyDown also handles 3. setTouchMode downgrades a request for 2 to 0 when
     * no candidate row is visible.
     */
    public static byte touchMode;

    public CandidateView(ImeService ime, InputContainerView inputView) {
        super(ime, (byte) 2, inputView);
        setLongClickable(true);
        // The candidate state is reset before coreStringVisitor is built on the same candState
        // object below.
        candState.resetState();
        deleterDialog = DeleterDialog.getInstance(ime);
        keyAction = inputHandler.currentAction;
        heterotypeHandler = new HeterotypeCandHandler();
        skinAnimation = new SkinAnimationUtil(getContainer());
        ViewConfiguration configuration = ViewConfiguration.get(ime);
        // Fling threshold in pixels per second: 300 per density unit or the platform minimum,
        // whichever is larger. At density 3 with a platform minimum of 150 it is 900, which makes
        // flingVelocityLimit -1350.
        minFlingVelocity = (int) Math
                .max(300.0F * Global.screenDensity, configuration.getScaledMinimumFlingVelocity());
        flingVelocityLimit = (int) (-minFlingVelocity * 1.5F);
        // Accessibility hover dispatch is registered only when a manager exists; onDetached clears
        // the hover listener.
        if (Global.accessibilityManager != null) {
            Global.accessibilityManager.register(DISPATCH_NORMAL, this);
        }
        coreStringVisitor = new CoreStringVisitor(candState);
        // Only SearchChangeEvent is subscribed, delivered on the posting thread and dispatched
        // through onEvent.
        InnerEventBus.getInstance().register(this, SearchChangeEvent.class, false, 0, ThreadMode.PostThread);
    }

    /**
     * When the show/hide animation draws its targets, none of the bar below is painted for that
     * frame. Otherwise layers go background, head band, sublist, candidate row, skin animation.
     * pendingCommit and pendingDelete are recomputed here to record whether the sublist and the
     * candidate row were drawn. onTouchEvent and onKeyDown read them to decide where input can go.
     */
    @Override
    public final void onPaint(Canvas canvas) {
        if (InputShowHideAnimHandler.getInstance() == null || !InputShowHideAnimHandler
                .getInstance().drawTargets((byte) 1, canvas, imePaint)) {
            // Before the keymap is ready, with no input and outside scene mode, nothing is drawn
            // and both drawn-flags keep their previous values.
            if (!keymapState.keymapReady && !inputStat.hasInput()
                    && !ServiceLocator3.getState().isSceneMode()) {
                return;
            }

            pendingCommit = false;
            // The sublist counts as drawn only when it exists and matches mode 2, the same test
            // updateLayoutSize uses to add its height to candBarHeight.
            if (hasSubList && subList.matchesMode((byte) 2)) {
                pendingCommit = true;
            }

            if (CandRender.avgBitmap != null) {
                imePaint.setAlpha(0xFF);
                RenderUtils.resetClip(canvas, clipRect, 0, 0, Global.screenWidth, Global.topOffset);
                // The background is bottom-aligned. With topOffset 180 and a 140-pixel bitmap, it
                // is drawn at y = 40, leaving the heterotype head band above it.
                canvas.drawBitmap(CandRender.avgBitmap, 0,
                        Global.topOffset - CandRender.avgBitmap.getHeight(), imePaint);
            }

            int headMargin = 0;
            // The head band needs the search service off, the voice entrance off or ornament popup
            // mode on, and a passing candidate-skin check. headMargin stays 0 otherwise and only
            // shifts the skin animation at the end.
            if (!Global.imeService.isSearchServiceOn() && (!Global.imeService.isVoiceEnranceOn()
                    || ImePref.ornamentPopupMode) && Global.imeService.softKeyboardView.checkCandidateSkin(false)) {
                headMargin = heterotypeHandler.getOffsetY(true);
                if (headMargin > 0) {
                    // In ornament popup mode the head goes into one ThemeOrnView that is created
                    // once and shown again on later frames. Otherwise it is drawn directly into
                    // the strip above the candidate bar. With topOffset 180 and candBarHeight 140
                    // that strip is y 0 to 40.
                    if (ImePref.ornamentPopupMode) {
                        if (Global.candDisplayMode == 2
                                || inputHandler.imeService.isInputViewShown()) {
                            if (inputHandler.themeOrnView == null) {
                                inputHandler.themeOrnView = new ThemeOrnView(getContainer(), headMargin);
                            }
                            inputHandler.themeOrnView.show(getContainer(), headMargin);
                        }
                    } else {
                        RenderUtils.resetClip(canvas, clipRect, 0, 0, Global.screenWidth,
                                Global.topOffset - Global.candBarHeight);
                        if (candPaint == null) {
                            candPaint = new ImeBasePaint();
                        }
                        heterotypeHandler.drawHeadFoot(canvas, candPaint);
                    }
                }
            } else if (inputHandler.themeOrnView != null) {
                inputHandler.themeOrnView.dismiss();
            }

            if (pendingCommit) {
                // A fast fling disables input, refreshes the sublist and schedules refreshTask for
                // 1500 ms later, before the list is drawn for this frame.
                if (subList.isFlingFast()) {
                    setInputEnabled(false);
                    refreshSubList(true);
                    postDelayed(refreshTask, 1500);
                }
                subList.drawList(canvas, 0, clipRect);
            }
            pendingDelete = false;
            // The candidate row is drawn only in cand line mode 2. While advanceAnimation reports
            // more frames the view keeps invalidating itself; when it stops, state flag 1 is
            // cleared.
            if (visibleFlag && ServiceLocator3.getState().getCandLineMode() == 2) {
                pendingDelete = true;
                RenderUtils.resetClip(canvas, clipRect, 0, 0, Global.screenWidth, Global.topOffset);
                candHandler.drawCandidates(canvas, clipRect);
                if (candHandler.advanceAnimation()) {
                    postInvalidate();
                } else {
                    keymapState.setStateFlag((byte) 1, false);
                }
            }
            if (pendingCommit) {
                // A scrolling or bouncing sublist redraws every 15 ms. Once it settles, a consumed
                // redraw reschedules refreshTask, removing the earlier post first so only one
                // stays queued. State flag 3, set on release while scrolling, is cleared here.
                if (subList.isScrolling() || subList.isBouncing()) {
                    postInvalidateDelayed(15L);
                } else {
                    if (subList.consumeRedraw()) {
                        setInputEnabled(false);
                        removeCallbacks(refreshTask);
                        postDelayed(refreshTask, 1500);
                    }
                    keymapState.setStateFlag((byte) 3, false);
                }
            }
            if (skinAnimation.canAnimate()) {
                // The skin animation is shifted up by the head band height so it covers the band
                // as well as the bar.
                skinAnimation.drawAnimation(canvas, -headMargin, getHeight());
            }
        }
    }

    @Override
    public void onPreTouch(MotionEvent e) {
        // Velocity is tracked before touchMode is consulted, so the tracker sees every event,
        // including the down that creates it.
        super.onPreTouch(e);
        trackVelocity(e);
        // Any touch on the bar calls stop() on a voice keymap if one is the current keymap.
        if (Global.imeService.softKeyboardView != null && Global.imeService.softKeyboardView.keymap != null) {
            KeyMap pPView = Global.imeService.softKeyboardView.keymap;
            if (pPView instanceof AbsKeyMapVoice) {
                ((AbsKeyMapVoice) pPView).stop();
            }
        }
        switch (e.getAction()) {
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dismissTouch(e);
                break;
            default:
                break;
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent e) {
        // Called before the animation handler or any candidate state is consulted.
        Global.imeService.inputEventHandler.waitForCoreThread();

        // A touch consumed by the show/hide animation returns false, and the bar state below is
        // left untouched.
        if (InputShowHideAnimHandler.getInstance() != null && InputShowHideAnimHandler
                .getInstance().onTouchEvent(e)) {
            return false;
        }

        // Touching the bar ends the logo intro, clears the scene flag, cancels logo animations and
        // resets panel eggs, whatever the touch then hits.
        if (LogoAnimManager.getInstance() != null) {
            if (LogoAnimManager.getInstance().introShowing) {
                LogoAnimManager.getInstance().introShowing = false;
                SceneDelegate.sceneShowing = false;
            }
            LogoAnimManager.getInstance().cancelAnimations();
        }
        PanelEasterEggHandler.getInstance().resetEggs(false);
        // x and y are the active pointer's down point, and lastX and lastY its latest move point.
        // The switch below reads pointerHandler.action rather than e.getAction().
        int x = pointerHandler.getDownPoint(pointerHandler.activePointers).x;
        int y = pointerHandler.getDownPoint(pointerHandler.activePointers).y;
        int lastX = pointerHandler.getMovePoint(pointerHandler.activePointers).x;
        int lastY = pointerHandler.getMovePoint(pointerHandler.activePointers).y;

        int ax = pointerHandler.getDownPoint(pointerHandler.activePointers).x;

        switch (pointerHandler.action) {
            case MotionEvent.ACTION_DOWN:
                {
                    // touchMode is reset first, so a touch outside both rows leaves it 0 and the
                    // release only resets candidate flags.
                    Global.flagE = false;
                    touchMode = 0;
                    boolean bInCandArea = false;
                    // The candidate row gets the first try, but only when it was drawn last frame.
                    // The sublist is tried only when the row did not claim the point and the
                    // sublist was drawn.
                    if (pendingDelete && (keymapState.keymapReady || ServiceLocator3.getState().isSceneMode())) {
                        bInCandArea = candHandler.dispatchTouchEvent(e);
                        if (bInCandArea) {
                            setTouchMode((byte) 2, false);
                        }
                    }
                    if (!bInCandArea && pendingCommit) {
                        if (subList.containsPoint(x, y)) {
                            subList.focusAt(x, y);
                            setTouchMode((byte) 1, false);
                        }
                    }
                    // The touch effect depends on the target. The sublist uses 6, a selected word
                    // in the candidate row uses 2, and a pressed icon uses 3. A row touch with no
                    // selection or icon keeps the previous type.
                    switch (touchMode) {
                        case 1:
                            TouchEffectFactory.getTouchEffect().setEffectType(6);
                            break;
                        case 2:
                            if (candHandler.touchInWords) {
                                if (candHandler.selectedIndex != -1) {
                                    TouchEffectFactory.getTouchEffect().setEffectType(2);
                                }
                            } else if (candHandler.pressedIconIndex != 0) {
                                TouchEffectFactory.getTouchEffect().setEffectType(3);
                            }
                            break;
                        default:
                            break;
                    }
                    // Move timestamps are zeroed so the release can tell whether two moves
                    // happened since this down.
                    downTimeMillis = System.currentTimeMillis();
                    prevMoveTimeMillis = 0L;
                    lastMoveTimeMillis = 0L;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (candHandler != null) {
                    candHandler.dismissSlideHandler();
                }
                // With flagE set, the release only resets candidate flags: no selection or fling
                // happens, but the update at the end still runs.
                if (Global.flagE) {
                    candHandler.resetFlags(false, false);
                    break;
                }
                cancelPendingAction();

                switch (touchMode) {
                    case 0:
                        if (candHandler != null) {
                            candHandler.resetFlags(false, false);
                        }
                        break;
                    case 1:
                    {
                        // Fling duration example: down at 1000 and moves at 1100 and 1200 make
                        // prevMoveTimeMillis 1100. A release at 1300 then passes 200. With one
                        // move or none it is 0 here, and the down time stands in, giving 300.
                        if (prevMoveTimeMillis == 0) {
                            prevMoveTimeMillis = downTimeMillis;
                        }
                        // The selection is saved before the fling. A drag restores it and resets
                        // the scroll offset so it picks nothing, and only an unmoved tap applies
                        // the selection.
                        int simpleIndex = subList.getSelectedIndex();
                        subList.setTouchPoint(x, y);
                        long curTime = System.currentTimeMillis();
                        subList.startFling(curTime - prevMoveTimeMillis);
                        // Containment is tested with the down coordinates. DOWN set touchMode 1
                        // only after the same test passed.
                        boolean bInSubView = subList.containsPoint(x, y);
                        if (subList.isScrolling()) {
                            // State flag 3 marks a sublist scroll in progress. onPaint clears it
                            // once scrolling and bouncing stop.
                            keymapState.setStateFlag((byte) 3, true);
                        }
                        if (subList.isMoved()) {
                            subList.resetScrollOffset();
                            subList.setSelectedIndex(simpleIndex);
                        } else {
                            applyCandSelection(bInSubView);
                        }
                        break;
                    }
                    case 2:
                        if (candHandler != null) {
                            candHandler.dispatchTouchEvent(e);
                        }
                        break;
                    default:
                        break;
                }
                break;
            default:
                switch (touchMode) {
                    case 1:
                        // A sublist drag passes the latest and the down point. The move times
                        // shift so prevMoveTimeMillis always holds the move before the last.
                        subList.onTouchMove(lastX, lastY, x, y);
                        prevMoveTimeMillis = lastMoveTimeMillis;
                        lastMoveTimeMillis = System.currentTimeMillis();
                        break;
                    case 2:
                        // When candidates are not showing, row moves steer the menu or slide and
                        // return early, skipping the update at the end.
                        if (!candState.isShowingCandidates()) {
                            if (candHandler.cand.isSlideMode()) {
                                CandSlideHandler slideHandler = candHandler.getSlideHandler();
                                if (slideHandler != null) {
                                    slideHandler.onPositionChanged(lastX);
                                }
                                return true;
                            }
                            // The pressed menu item is tracked from the down x, not the moving
                            // point.
                            int menux = pointerHandler.getDownPoint(pointerHandler.activePointers).x;
                            candHandler.updateMenuPressed(menux);
                            // Dragging horizontally out of voiceTouchRect from a menu item with
                            // icon code 3845 starts slide mode. The slide handler is created on
                            // demand and follows lastX.
                            if (candHandler.getPressedMenuIndex() > 0 && candHandler.getIconCode(
                                    candHandler.getPressedMenuIndex()) == 3845
                                    && Global.voiceTouchRect != null && !Global.voiceTouchRect
                                    .contains(lastX, Global.voiceTouchRect.top)) {
                                Global.imeService.inputEventHandler.getCandState().setSlideMode(true);
                                ensureSlideHandler();
                                candHandler.getSlideHandler().onPositionChanged(lastX);
                            }

                            return true;
                        }
                        if (!Global.flagE && candHandler != null) {
                            candHandler.dispatchTouchEvent(e);
                        }
                        break;
                    default:
                        break;
                }
                break;
        }
        // byteF 1 tells the next setCandIndex to recompute the showing state and invalidate.
        Global.byteF = 1;
        inputHandler.update();
        return true;
    }

    private void trackVelocity(MotionEvent e) {
        // No tracking in float mode, so mVelocityTracker stays null there.
        if (ImePref.floatModeFlag) {
            return;
        }
        if (e.getAction() == MotionEvent.ACTION_DOWN && mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        if (mVelocityTracker != null) {
            mVelocityTracker.addMovement(e);
            // A non-down event at or beyond any edge of the candidate bounds counts as outside;
            // the edges themselves are exclusive.
            if (candHandler != null && candHandler.bounds != null
                    && (e.getAction() != MotionEvent.ACTION_DOWN)
                    && (e.getX() <= candHandler.bounds.left
                    || e.getX() >= candHandler.bounds.right
                    || e.getY() <= candHandler.bounds.top
                    || e.getY() >= candHandler.bounds.bottom)) {
                dismissTouch(e);
            }
        }
    }

    private boolean dismissTouch(MotionEvent e) {
        return false;
    }

    /**
     * Runs the action of the pressed menu item. A negative index -2 hides the soft keyboard and
     * opens target 33, while any other negative index or an icon code of 0 does nothing. Each
     * handled code ends in the menu-title stat and a selection reset, except the early return in
     * the 3846 case.
     */
    public final void handleCandidateClick() {
        int index = candHandler.getPressedMenuIndex();
        if (index < 0) {
            if (index == -2) {
                if (inputHandler != null && inputHandler.imeService != null) {
                    inputHandler.imeService.hideSoft(true);
                }
                IntentManager.startTarget(getContext(), (byte) 33, null);
            }
            return;
        }
        final short code = candHandler.getIconCode(index);
        if (code == 0) {
            return;
        }
        switch (code) {
            case 3841:
            case 3842:
                // The stat byte is index + 1, so index 2 records 3.
                Stats.get(StatsReporter.class).recordByte((byte) 4, (byte) 1, (byte) (index + 2 - 1));
                CandHandler.menuFlagR = false;
                // resultCode 0 does nothing. Code 1 reopens the keymap popup at the anchor view
                // with pending slot 1 for icon 3841 or 2 for icon 3842, and clears availableMask.
                // Any other code dismisses the popup and resolves the switch code from the index
                // before sending it as a key.
                switch (KeyMapSwitcher.resultCode) {
                    case 0:
                        break;
                    case 1:
                        Global.keymapPopupView.dismiss();
                        candHandler.updateHighlightRect(index);
                        Global.keymapPopupView.setPopupHandler((byte) 1);
                        if (code == 3841) {
                            KeyMapSwitcher.setPendingSlot(1);
                        } else {
                            KeyMapSwitcher.setPendingSlot(2);
                        }
                        Global.keymapPopupView.show(inputHandler.imeService.getKeymapViewManager().getAnchorView());
                        KeyMapSwitcher.availableMask = 0;
                        break;
                    default:
                        Global.keymapPopupView.dismiss();
                        Global.option.addCount((short) 112);
                        // The special launcher icon maps to code 1 and the icon after it to code
                        // 2; any other index passes through. With the special icon at 3, pressing
                        // index 4 resolves code 2.
                        if (FLauncherManager.getInstance().getSpecialIconIndex() == index) {
                            KeyMapSwitcher.resolveSwitchCode(1);
                        } else if (FLauncherManager.getInstance().getSpecialIconIndex() + 1 == index) {
                            KeyMapSwitcher.resolveSwitchCode(2);
                        } else {
                            KeyMapSwitcher.resolveSwitchCode(index);
                        }
                        inputHandler.handleKey(KeyMapSwitcher.resultCode);
                        break;
                }
                // The keymap-switch selection is cleared after every resultCode branch.
                KeyMapSwitcher.updateSelection(-1);
                break;

            case 3843:
                // Input types 40 and 53 ignore the icon. On older SDKs a toast replaces the voice
                // panel.
                if ((inputStat.inputType != 40) && (inputStat.inputType != 53)) {
                    if (RomUtil.isSdkAtLeast9()) {
                        candHandler.updateHighlightRect(index);
                        VoicePanelEntranceManager.setEntrance(1);
                        inputHandler.handleKey(72);
                        Stats.get(StatsReporter.class).recordByte((byte) 4, (byte) 1, (byte) 1);
                    } else {
                        ToastUtil.showText(getContext(), getResources()
                                .getString(R.string.voice_rec_not_supported), Toast.LENGTH_LONG);
                    }
                }
                break;
            case 3844:
                // The icon acts only while gifState is 0; otherwise it falls through to the shared
                // stat.
                if (Global.gifState == 0) {
                    candHandler.updateHighlightRect(index);
                    inputHandler.handleKey(73);
                    Stats.get(StatsReporter.class).recordByte((byte) 4, (byte) 1, (byte) 4);
                }
                break;
            case 3845:
                candHandler.updateHighlightRect(index);
                inputHandler.handleKey(83);
                break;
            case 3846:
                // AR mode shows a toast and returns before the menu-title stat and the selection
                // reset.
                if (com.baidu.input.emotion.util.Global.isArModeActive()) {
                    KeyboardToastCompat.showToast(R.string.aremotion_others_function_disable, false);
                    return;
                }
                // The guide counter is cleared once, together with option flag 1709, before the
                // counts and key 7.
                if (Global.guideCounts[1] > 0) {
                    Global.guideCounts[1] = 0;
                    Global.option.setFlag(1709, false);
                }
                Global.option.addCount((short) 108);
                Global.option.addCount(2460);
                ActionLogger.getInstance().log(134);
                inputHandler.handleKey(7);
                break;
            case 3847:
                Global.option.setFlag(2480, true);
                inputHandler.handleKey(100);
                break;
            case 3849:
                inputHandler.handleKey(82);
                break;
            default:
                candHandler.updateHighlightRect(index);

                // Codes from 0x1F00 up belong to DraggableManager icons. Lower codes are looked up
                // as a MenuFunction and run through the one shared logoMenuIcon, whose function is
                // replaced each time.
                if (code >= 0x1F00) {
                    IMenuIcon icon = DraggableManager.getOperatingIcon(code);
                    if (icon != null) {
                        icon.performClick();
                    }
                } else {
                    MenuFunction function = LogoMenuDataUtil.findFunction(code);
                    if (function != null) {

                        logoMenuIcon.setFunction(function);
                        logoMenuIcon.performClick();
                        if (logoMenuIcon.getMenuFunction().equals(
                                MenuFunction.CLICK_INDEX_EMOJI)
                                || logoMenuIcon.getMenuFunction().equals(
                                        MenuFunction.CLICK_INDEX_CK)
                                || logoMenuIcon.getMenuFunction().equals(
                                        MenuFunction.CLICK_INDEX_LAZY)) {
                            // The extra toolbar stat is recorded for the emoji, CK and LAZY
                            // functions only within 600000 ms, which is 10 minutes, of the time
                            // stored under option 2868.
                            if (System.currentTimeMillis()
                                    - Global.option.getLong(2868) < 600000) {
                                StatisticsManager2.getInstance().recordEvent(50090,
                                        LogoAnimManager.toolbarKey);
                            }
                        }
                    }
                }
                break;
        }
        StatisticsManager2.getInstance().recordEvent(50057,
                DraggableManager.getMenuTitle(code));
        candHandler.resetSelection();
    }

    /**
     * Returns true for every key, so the bar consumes keys even when nothing moved. In hard
     * keyboard mode Shift first tries to advance the sublist selection. The touchMode dispatch
     * runs only when that did not move it, and any move requests a redraw.
     */
    @Override
    public final boolean onKeyDown(int kc, KeyEvent ks) {
        boolean moved = false;
        if (Global.isHardKeyboardMode() && (kc == KeyEvent.KEYCODE_SHIFT_LEFT
                || kc == KeyEvent.KEYCODE_SHIFT_RIGHT)) {
            moved = subList.moveSelection(1);
            if (moved) {
                applyCandSelection(true);
            }
        }
        if (!moved) {
            switch (touchMode) {
                case 1:
                    switch (kc) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // Pressing Up with nothing selected selects item 0 instead of moving.
                            // A hard keyboard commits focus and applies the selection, while a
                            // soft one only commits focus, and not at all in primary mode 16.
                            if (subList.getSelectedIndex() >= 0) {
                                moved = subList.moveSelection(-1);
                            } else {
                                subList.setSelectedIndex(0);
                                moved = true;
                            }
                            if (moved) {
                                if (Global.isHardKeyboardMode()) {
                                    subList.commitFocus();
                                    applyCandSelection(true);
                                } else if (inputStat.primaryMode != 16) {
                                    subList.commitFocus();
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                            // Down leaves the sublist for the candidate row, which starts with
                            // index 0 selected. In primary mode 16 the sublist selection is
                            // cleared first, unless its list mode is 5.
                            if (subList.listMode != 5 && inputStat.primaryMode == 16) {
                                subList.setSelectedIndex(-1);
                            }
                            setTouchMode((byte) 2, true);
                            moved = true;
                            break;
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                            moved = subList.moveSelection(-1);
                            if (moved) {
                                if (Global.isHardKeyboardMode()) {
                                    subList.commitFocus();
                                    applyCandSelection(true);
                                } else if (inputStat.primaryMode != 16) {
                                    subList.commitFocus();
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            moved = subList.moveSelection(1);
                            if (moved) {
                                if (Global.isHardKeyboardMode()) {
                                    subList.commitFocus();
                                    applyCandSelection(true);
                                } else if (inputStat.primaryMode != 16) {
                                    subList.commitFocus();
                                }
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_CENTER:
                            // Center applies only an existing sublist selection; with none, the
                            // key is not counted as moved.
                            if (subList.getSelectedIndex() >= 0) {
                                subList.commitFocus();
                                subList.getSelectedIndex();
                                applyCandSelection(true);
                                moved = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                case 2:
                    // Up returns to the sublist only when it was drawn and the candidates are on
                    // page 1 or before.
                    if (pendingCommit && kc == KeyEvent.KEYCODE_DPAD_UP
                            && candPage <= 1) {
                        setTouchMode((byte) 1, true);
                        if (subList.listMode != 5) {
                            subList.setSelectedIndex(0);
                            if (inputStat.primaryMode != 16) {
                                subList.commitFocus();
                            }
                        }
                        moved = true;
                    }
                    if (!moved) {
                        // Other keys map to a pending candidate action that runs on the next
                        // setCandIndex; 0 or negative means the key had no action. The deleter
                        // dialog is retargeted to the current string at the same time.
                        byte pendingAction = candHandler.getKeyAction(kc);
                        if (pendingAction > 0) {
                            candHandler.candPendingAction = pendingAction;
                            if (deleterDialog != null) {
                                deleterDialog.setTarget(candState.getCurrentString());
                            }
                            moved = true;
                        }
                    }
                    break;
                case 3:
                    switch (kc) {
                        case KeyEvent.KEYCODE_DPAD_UP:
                            // In mode 3, Up enters the sublist at item 0 when it was drawn. Down,
                            // Left and Right enter the candidate row at index 0 when the row was
                            // drawn.
                            if (pendingCommit) {
                                setTouchMode((byte) 1, true);
                                subList.setSelectedIndex(0);
                                if (Global.isHardKeyboardMode()) {
                                    subList.commitFocus();
                                    applyCandSelection(true);
                                } else if (inputStat.primaryMode != 16) {
                                    subList.commitFocus();
                                }
                                moved = true;
                            }
                            break;
                        case KeyEvent.KEYCODE_DPAD_DOWN:
                        case KeyEvent.KEYCODE_DPAD_LEFT:
                        case KeyEvent.KEYCODE_DPAD_RIGHT:
                            if (pendingDelete) {
                                setTouchMode((byte) 2, true);
                                moved = true;
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                default:
                    break;
            }
        }

        if (moved) {
            Global.byteF = 1;
            inputHandler.update();
        }
        return true;
    }

    @Override
    public final void onViewSizeChanged(int w, int h, int oldw, int oldh) {
        // A size change reloads candidates only in hard keyboard mode, with a ready keymap and a
        // candidate handler.
        if (keymapState.keymapReady && candHandler != null) {
            if (Global.isHardKeyboardMode()) {
                refreshCandidates(true);
            }
        }
    }

    public int getCandWidth() {
        return Global.screenWidth;
    }

    public int getCandHeight() {
        // The value is the total bar height that updateLayoutSize last wrote, head band included.
        return Global.topOffset;
    }

    /**
     * Lays the bar out again. Nothing happens while themeState is nonzero, and attached keeps its
     * old value then. The background is built before updateLayoutSize runs, so it uses the
     * visibleFlag and row sizes from the previous layout or setCandHandler. attached becomes true
     * here, which lets setCandIndex act.
     */
    public final void init() {
        if (Global.themeState == 0) {
            buildCandBackground();
        } else {
            return;
        }
        boolean bChanged = updateLayoutSize();
        if (useCandHandler) {
            candHandler.init();
        } else {
            CandHandler.resetMenuState();
            // Without a usable candidate handler the menu state is reset and state flag 1 is
            // cleared, so no candidate animation runs.
            keymapState.setStateFlag((byte) 1, false);
        }

        if (visibleFlag) {
            candHandler.prepareCandidates();
        }

        // Heterotype offsets are applied only under the same condition that adds heterotypeHeight
        // to topOffset.
        if (heterotypeHeight > 0 && (Global.featureFlags[59]
                || !inputHandler.imeService.onEvaluateFullscreenMode())) { // 异型主题处理
            if (candHandler != null) {
                candHandler.setOffset(heterotypeHeight);
            }
            if (hasSubList && ServiceLocator3.getState().getSubListLineMode() == 2) {
                subList.setOffset(heterotypeHeight);
            }
        }

        // A hidden cand line also clears state flag 1, even when the handler was initialised.
        if (!ServiceLocator3.getState().isCandLineShown()) {
            keymapState.setStateFlag((byte) 1, false);
        }
        attached = true;
        // Both drawn-flags are cleared until the next onPaint recomputes them, so input cannot
        // reach a row the new layout has not drawn.
        pendingCommit = false;
        pendingDelete = false;
        // The keymap is relaid out only when the bar height changed.
        if (bChanged) {
            hideKeymapIfNeeded();
        }
    }

    /**
     * Returns true only when feature flag 59 is off, after asking the keymap view manager to
     * refresh its layout.
     */
    public boolean hideKeymapIfNeeded() {
        boolean bHide = false;
        if (!Global.featureFlags[59]) {
            Global.imeService.getKeymapViewManager().refreshLayout();
            bHide = true;
        }
        return bHide;
    }

    public final void update() {
        // With scroll-step bit 1 set, the handler's selected index is used; otherwise the minor
        // index is used.
        int ci = MathUtils.contains(candHandler.scrollStep, (byte) 1) ?
                (int) candHandler.selectedIndex : candHandler.getMinorIndex();
        setCandIndex(ci, false);
    }

    /**
     * Has no effect until init has run after the latest setCandHandler. The pending action runs
     * first. Then one scroll-step bit is consumed. Bit 1 commits a main candidate, read through
     * the visitor while a slide is active, and bit 2 commits a minor candidate. Bit 1 is checked
     * first, so when both are set bit 2 waits for the next call. Consuming a bit cancels this
     * view's delayed post and clears dismissPending.
     */
    public final void setCandIndex(int index, boolean amend) {
        if (attached) {
            handlePendingAction();
            if (candHandler != null) {
                if (MathUtils.contains(candHandler.scrollStep, (byte) 1)) {
                    dismissPending = false;
                    removeCallbacks(this);
                    candHandler.scrollStep = MathUtils
                            .andNot(candHandler.scrollStep, (byte) 1);
                    commitCandidateAt(1, index, candHandler.isSlideActive());
                } else if (MathUtils.contains(candHandler.scrollStep, (byte) 2)) {
                    dismissPending = false;
                    removeCallbacks(this);
                    candHandler.scrollStep = MathUtils
                            .andNot(candHandler.scrollStep, (byte) 2);
                    selectCandidate(2, index);
                }
            }
            if (!keymapState.drawSuspended) {
                // Only byteF 1 refreshes the showing state and invalidates. byteF is reset to 0
                // either way, and refreshCandidates' byteF 2 is dropped without a redraw.
                if (Global.byteF == 1) {
                    setCandShowing(candState.isShowingCandidates());
                    invalidate();
                }
                Global.byteF = 0;
            }

            // The touch effect plays on every call once attached, whether or not anything was
            // committed.
            ITouchEffect effect = TouchEffectFactory.getTouchEffect();
            effect.playTouchEffect(getContext(), effect.getCurrentStyleIndex());
        }
    }

    /**
     * Restarts paging at page 1 with candOffsets [0, end of page 1]. With no handler it becomes
     * [0, 0] and returns without loading or invalidating. cleanInput is passed on as the bForward
     * argument. The soft-keyboard visitor is reset before the load and the sliding window set up
     * after it. Example: 8 visible candidates give [0, 8].
     */
    public final void refreshCandidates(boolean cleanInput) {
        setCandShowing(candState.isShowingCandidates());
        candPage = 1;
        candOffsets = new ArrayList<Short>();
        candOffsets.add((short) 0);
        if (candHandler == null) {
            candOffsets.add((short) 0);
        } else {
            candHandler.resetCandidateState(true);
            if (Global.isSoftKeyboardMode()) {
                coreStringVisitor.reset();
            }
            int appetite = ServiceLocator3.getState().isSceneMode() ? 2 : 0;
            int count = computeCandOffset(appetite, cleanInput, Global.isSoftKeyboardMode());
            if (Global.isSoftKeyboardMode()) {
                candHandler.initSlidingWindow();
            }
            candOffsets.add((short) count);
            // With accessibility on, the number of candidates and the first one are spoken, but
            // only when candidates exist.
            if (RomUtil.isAccessibilityOn()) {
                AccessibilityHelper helper = getHelper();
                if (helper != null && !candState.isCandEmpty()) {
                    ((AccessibilityHelper.ICandWordSpeaker) helper).speak(candState.getCount(),
                            candState.getCandString(0));
                }
            }
            openCloudPanel();

            if (!keymapState.drawSuspended) {
                invalidate();
                // byteF 2 keeps the next setCandIndex from invalidating again, because this call
                // already did.
                Global.byteF = 2;
            }
        }
    }

    public final void openCloudPanel() {
        // The cloud result bar opens only when a cloud service is found for the current
        // candidates.
        CloudOutputService service = SmartReplyDataHelper.getCloudService(candState.getCandStrings());
        if (service != null && inputHandler != null) {
            inputHandler.cloudBarManager.showResult(service, 1);
        }
    }

    /**
     * Goes back to the page that starts at the given candidate offset; 0 is the first page.
     */
    public final void scrollTo(int offset) {
        // offset must equal a stored page start exactly; otherwise indexOf gives -1, the page
        // becomes 0 and nothing happens. With [0, 8, 15] on page 3, scrollTo(8) selects page 2 and
        // reloads from offset 8.
        int page = candOffsets == null ? 0 : candOffsets.indexOf((short) offset) + 1;
        if (page > 0 && page != candPage && candHandler != null) {
            candPage = page;
            fetchOffset(0);
        }
    }

    /**
     * Expanded shows the candidates as a numbered list (display mode 2).
     */
    public final void setExpanded(boolean expanded) {
        Global.candDisplayMode = expanded ? 2 : 0;
        refreshCandidates(false);
    }

    public final void switchSymbolPage(byte page) {
        // Switching the symbol page always ends in a full refresh back to page 1.
        candState.switchMode(page, inputHandler.getComposer());
        refreshCandidates(false);
    }

    /**
     * The number of cloud candidates shown, never below 1.
     */
    public final int getCloudCount() {
        // Counts cloud-cache entries over the whole candidate array, skipping null slots. Two
        // cloud entries give 2, and none gives 1.
        int count = 0;
        CoreString[] cands = candState.getCandStrings();
        if (cands != null) {
            for (CoreString cand : cands) {
                if (cand != null && cand.isCloudCache()) {
                    count++;
                }
            }
        }
        return Math.max(count, 1);
    }

    /**
     * The launcher icon of the menu in candidate-bar coordinates, empty when it is not laid out.
     */
    public final Rect getIconRect() {
        // Asks the handler for the rect of the special launcher icon. Without a handler or a
        // laid-out icon an empty Rect is returned, never null.
        Rect rect = candHandler == null ? null
                : candHandler.getMenuItemRect(FLauncherManager.getInstance().getSpecialIconIndex());
        return rect == null ? new Rect() : rect;
    }

    /**
     * Positions depend on the font, so a font change needs a new layout.
     */
    public final void correctPosition() {
        // Runs only after a previous init, so a font change cannot attach the view early.
        if (attached) {
            init();
        }
    }

    public final void finishLoading() {
        getContainer().prepare();
    }

    public final void selectCandidate(int pageNo, int offset) {
        // Always reads the main list by index, without the visitor.
        commitCandidateAt(pageNo, offset, false);
    }

    /**
     * Page 1 reads the main list: through the visitor when bVisitor is set, otherwise only for
     * index 0 up to candidateCount - 1. Page 2 reads the handler's minor candidates. Any other
     * page number, or an index that yields no candidate, commits nothing.
     */
    public final void commitCandidateAt(int pageNo, int index, boolean bVisitor) {
        CoreString candidate = null;
        if (1 == pageNo) {
            if (bVisitor) {
                candidate = coreStringVisitor.getCoreString(index);
            } else {
                if (index >= 0 && index < candHandler.candidateCount) {
                    candidate = candState.getCandString(index);
                }
            }
        } else if (2 == pageNo) {
            candidate = candHandler.getMinorCandidate(index);
        }

        if (candidate != null) {
            // The word-info stat is recorded only for available main-list candidates.
            if ((1 == pageNo) && candidate.isAvailable()) {
                String par = candidate.getWordInfo();
                Stats.get(StatsReporter.class).recordElapsed((byte) 3);
                Stats.get(StatsReporter.class).recordString((byte) 3, (byte) 18, par);
            }
            if (inputHandler != null){
                if (inputHandler.cloudBarManager != null && inputHandler.cloudBarManager.isShowing()){
                    ActionLogger.getInstance().log(782);
                }
            }

            // Log 784 is written once for each cloud-cache entry among the first five candidates.
            // Two such entries log it twice, even when another word is picked.
            CoreString[] cands = candState.getCandStrings();
            if (cands != null) {
                final int MAX = 5;
                int count = Math.min(cands.length, MAX);
                for (int i = 0; i < count; i++) {
                    if (cands[i] != null && cands[i].isCloudCache()) {
                        ActionLogger.getInstance().log(784);
                    }
                }
            }

            if (candidate.isCloudCache()) {
                ActionLogger.getInstance().log(780);
            }

            // A hard keyboard commits the text directly and lets the core learn it, unless flag 8
            // is set. It then sends key 4 unless the commit-keep flag for the current list mode is
            // set. The soft keyboard passes the candidate object to handleInput instead.
            if (Global.isHardKeyboardMode()) {
                inputHandler.commitText(candidate.value);
                if (!candidate.hasFlag((short) 8)) {
                    Global.imeCore.learn(candidate.value);
                }
                if (!Global.commitKeepFlags[Global.imeService.inputEventHandler.getListState().getMode()]) {
                    inputHandler.handleKey(4);
                }
            } else {
                inputHandler.handleInput(candidate);
                SkinTouchAreaCorrector.getInstance().exportMisKeyTrace();
            }
        }
    }

    public final void previewCandidate(int index) {
        // Input type 17 with sub type 2 never previews.
        if (inputStat != null && inputStat.inputType == 17
                && inputStat.subType == 2)
            return;
        // The out-of-range check happens before the lookup. The composer's text is committed
        // first, then the candidate's alternate value or, when that is null, its own value, and
        // composing finishes.
        if (index >= 0 && index < candHandler.candidateCount) {
            CoreString candidate = candState.getCandString(index);
            if (candidate.isAvailable()) {
                String pinyinMix = inputHandler.getComposer().getShowText();
                inputHandler.commitText(pinyinMix);
                String py = candidate.value;
                String pyViewString = inputHandler.lookupAlternateValue(candidate);
                if (pyViewString == null) {
                    pyViewString = py;
                }
                inputHandler.commitText(pyViewString);
                inputHandler.finishComposing();
            }
        }
    }

    public final void showVoiceTip() {
        // The && operators bind tighter than ||, so feature flag 61 alone is enough. Otherwise the
        // bar must be in scene mode with a scene candidate of type 1.
        if (Global.featureFlags[61]
                || ServiceLocator3.getState().isSceneMode()
                        && (candHandler != null
                                && candHandler.sceneCand != null)
                        && (candHandler.sceneCand.getSceneType() == 1)) {
            // Runs only when no available global core string exists. The scene is activated and
            // any existing core string gets index -12 before the scene starts.
            if (Global.coreString == null || !Global.coreString.isAvailable()) {
                Global.imeService.sceneHandler.setSceneActive(true);
                if (Global.coreString != null) {
                    Global.coreString.index = -12;
                }
                if (ServiceLocator3.getState().isSceneMode() && candHandler != null
                        && candHandler.sceneCand != null) {
                    candHandler.sceneCand.startScene((byte) 0);
                }
            }
        }
    }

    /**
     * Runs an action outside the key path: it stores the action, runs it at once and requests a
     * redraw with byteF 1.
     */
    public void performPendingAction(byte pendingAction) {
        candHandler.candPendingAction = pendingAction;
        handlePendingAction();
        Global.byteF = 1;
        inputHandler.update();
    }

    private final void handlePendingAction() {
        // Values of 0 or below mean no action. Every action except 15 dismisses popups first. The
        // field is reset to 0 at the end on every path, so each stored action runs once.
        if (candHandler != null && candHandler.candPendingAction > 0) {
            if (candHandler.candPendingAction != 15) {
                inputHandler.dismissPopups();
            }

            byte action = candHandler.candPendingAction;
            switch (action) {
                case 1:
                    // Key 9 is not sent from the very first page or in language group 48.
                    if (candPage == 1 && candHandler.atFirstPage
                            || inputStat.primaryMode == 48) {
                        break;
                    }
                    inputHandler.handleKey(9);
                    break;
                // Backward paging: each step lowers candPage and reloads from candOffsets[candPage
                // - 1]. Action 2 also switches mode 1, and action 12 steps back two pages when it
                // can. With [0, 8, 15] on page 3, action 12 reloads from 8 and then from 0.
                // computeCandOffset resets menuDirection to 0, so the assignments here come after
                // the fetch.
                case 2:
                case 12:
                case 11:
                case 8:
                    if (Global.featureFlags[9]
                            && 33 == Global.imeService.inputStat.inputType
                            && 1 == Global.imeService.inputStat.subType) {
                        ActionLogger.getInstance().log(590);
                    }
                    if (candPage > 1) {
                        candPage--;
                        if (action == 2) {
                            candHandler.switchMode((byte) 1);
                        }
                        showVoiceTip();
                        fetchOffset(0);
                        if (action == 12) {
                            if (candPage > 1) {
                                candPage--;
                                fetchOffset(0);
                            } else {
                                CandHandler.menuDirection = 1;
                            }
                        }
                    } else {
                        // Already on page 1, only actions 8 and 11 set menuDirection 1.
                        showVoiceTip();
                        switch (action) {
                            case 8:
                            case 11:
                                CandHandler.menuDirection = 1;
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 3:
                case 13:
                case 10:
                case 9:
                    if (Global.featureFlags[9]
                            && 33 == Global.imeService.inputStat.inputType
                            && 1 == Global.imeService.inputStat.subType) {
                        ActionLogger.getInstance().log(590);
                    }
                    // Forward paging requires hasNextCandidate. An offset is appended only when
                    // the page is new, so revisiting a page keeps its stored start. From [0, 8] on
                    // page 1, a next page of 7 candidates gives candPage 2 and [0, 8, 15]. Action
                    // 3 also switches mode -1, and action 13 tries a second page.
                    if (candHandler.hasNextCandidate()) {
                        candPage++;
                        if (action == 3) {
                            candHandler.switchMode((byte) -1);
                        }
                        showVoiceTip();
                        int co = fetchOffset(0);
                        if (candPage >= candOffsets.size()) {
                            candOffsets.add((short) co);
                        }
                        if (action == 13) {
                            if (candHandler.hasNextCandidate()) {
                                candPage++;
                                co = fetchOffset(0);
                                if (candPage >= candOffsets.size()) {
                                    candOffsets.add((short) co);
                                }
                            } else {
                                CandHandler.menuDirection = 2;
                            }
                        }
                    } else {
                        // At the last page, only actions 9 and 10 set menuDirection 2.
                        showVoiceTip();
                        switch (action) {
                            case 9:
                            case 10:
                                CandHandler.menuDirection = 2;
                                break;
                            default:
                                break;
                        }
                    }
                    break;

                case 14:
                    inputHandler.handleKey(8);
                    break;

                case 15:
                    // Any earlier delayed run is cancelled before this view is posted again 800 ms
                    // later. The deleter target is set from the selection while a slide is active,
                    // or otherwise only for selected indexes 0 to 16.
                    removeCallbacks(this);
                    dismissPending = true;
                    if (candHandler.selectedIndex >= 0) {
                        if (candHandler.isSlideActive()) {
                            deleterDialog.setTarget(
                                    candHandler.getSelectedCandidate());
                        } else if (candHandler.selectedIndex <= 16) {
                            deleterDialog.setTarget(
                                    candHandler.getSelectedCandidate());
                        }
                    }
                    postDelayed(this, 800L);
                    break;

                case 16: {
                    // Runs the pressed icon. delayedAction is cleared so no repeat continues after
                    // the press.
                    delayedAction = 0;
                    IconParam ip =
                            candHandler.getPressedIcon();
                    if (ip != null) {
                        int code = ip.keyCode;
                        if (ip.isDynamic) {
                            // A dynamic icon is swapped for the icon with its dynamic id only when
                            // that id lies in 1..normalIconCount. Otherwise the pressed icon's own code
                            // is used.
                            short id = ip.getDynamicId();
                            if (id > 0
                                    && id <= candHandler.candParam.loader.getStyleParam().normalIconCount) {
                                ip = candHandler.candParam.loader
                                        .getIcon(id);
                                code = ip.keyCode;
                            }
                        }
                        // high byte of the low 24 bits selects the kind, low 16 bits carry the key code
                        int stamp = code & 0xff0000;
                        int keyCode = code & 0xffff;

                        if (code == 983071) {
                            if (candHandler.handleIconClick()) {
                                if (LogoAnimManager.getInstance().isSmartReplyShown()) {
                                    new SmartReplyGuideDialog(getContainer().getContext(), null).show();
                                    LogoAnimManager.getInstance().resetSmartReply();
                                    ActionLogger.getInstance().log(644);
                                } else {
                                    inputHandler.handleKey(31);
                                }
                            }
                        } else if (code == 983054) {
                            handleCandidateClick();
                        } else if (stamp == 983040) {
                            candHandler.resetCandidateState(false);
                            // This icon sends no key when input type is not 33, on page 1 with
                            // atFirstPage set. The candidate state has already been reset by then,
                            // and the pending action is still cleared afterwards.
                            if (code == 983049
                                    && inputStat.inputType != 33
                                    && candPage == 1
                                    && candHandler.atFirstPage) {
                                break;
                            }
                            inputHandler.handleKey(keyCode);
                        } else {
                            // Stamp 65536 commits the icon's text when it has any; every other
                            // stamp commits the low 16 bits as a single char.
                            if (stamp == 65536 && ip.text != null) {
                                inputHandler.commitText(ip.text);
                            } else {
                                inputHandler.commitText(String.valueOf((char) keyCode));
                            }
                            inputHandler.finishComposing();
                        }
                    }
                    break;
                }

                case 17:
                    // Starts a key repeat. The pressed icon index becomes delayedAction, and this
                    // view is posted after 200 ms for icon code 3845 or 800 ms otherwise. An index
                    // of 0 posts nothing.
                    removeCallbacks(this);
                    delayedAction = getRepeatCode();
                    if (delayedAction > 0) {
                        if (candHandler.getPressedMenuIndex() > 0 &&
                                candHandler.getIconCode(candHandler.getPressedMenuIndex())
                                        == 3845) {
                            postDelayed(this, 200L);
                        } else {
                            postDelayed(this, 800L);
                        }
                    }
                    break;

                case 18:
                    // Stops any repeat or delayed delete: the post is cancelled and both
                    // delayedAction and dismissPending are cleared.
                    dismissPending = false;
                    delayedAction = 0;
                    removeCallbacks(this);
                    break;

                case 19:
                    clearCandSlide();
                    break;

                case 20:
                    cancelPendingAction();
                    KeyMapSwitcher.updateSelection(-1);
                    break;

                case 22:
                    if (SmartReplyManager.getInstance().isReplyShowing()) {
                        SmartReplyManager.getInstance().reset();
                    }
                    if (Global.imeService.getSmartPredictor().isSmartReplyActive()) {
                        Global.imeService.getSmartPredictor().dismissSmartReply();
                    }
                    break;

                default:
                    break;
            }
            if (candHandler != null) {
                candHandler.candPendingAction = 0;
            }
        }
    }

    public void ensureSlideHandler() {
        // Created once per slide from the down x and the candidate rect's left and right edges.
        // Later calls reuse the existing handler.
        if (candHandler.getSlideHandler() == null) {
            candHandler.setSlideHandler(new CandSlideHandler(getContainer(), pointerHandler
                    .getDownPoint(pointerHandler.activePointers).x, candHandler.getCandidateRect().left,
                    candHandler.getCandidateRect().right, 0));
        }
    }

    public int getLastOffset() {
        // Start offset of the current page. It is 0 before the first refreshCandidates, while
        // candOffsets is still null.
        return candOffsets == null ? 0 : candOffsets.get(candPage - 1);
    }

    public final int fetchOffset(int appetite) {
        // Always loads forward, using the soft-keyboard visitor whenever in soft keyboard mode.
        return fetchOffsetAt(appetite, true);
    }

    public final int fetchOffsetAt(int appetite, boolean bForward) {
        return computeCandOffset(appetite, bForward, Global.isSoftKeyboardMode());
    }

    /**
     * Loads the current page from its start offset and returns its end offset, offset + count,
     * plus the fetched size in display mode 2. From offset 8 with 7 prepared candidates it returns
     * 15. bExFetch selects the visitor, which is always called with start 0. The deleter dialog is
     * retargeted whenever candidates exist.
     */
    public final int computeCandOffset(int appetite, boolean bForward, boolean bExFetch) {
        int fetchSize;
        int offset = getLastOffset();
        int count = 0;
        if (2 == Global.candDisplayMode) {
            fetchSize = candState.fillCandStrings(offset, appetite);
        } else {
            if (bExFetch) {
                fetchSize = coreStringVisitor.loadCandidates(0, appetite, bForward);
            } else {
                candState.fillCandidates(offset, appetite, bForward, inputHandler.getComposer(),
                        true);
                fetchSize = 0;
            }
        }
        if (candState.hasCandidates()) {
            deleterDialog.setTarget(candState.getCurrentString());
        }
        count = candHandler.prepareCandidates();
        int visibles = offset + count;
        if (2 == Global.candDisplayMode) {
            visibles += fetchSize;
        }

        // candEmpty is set true exactly when the page starts at offset 0.
        candHandler.candEmpty = (offset == 0);

        // Once atFirstPage is true this never resets it. It turns true when the end offset reaches
        // the handler's candidate count.
        if (!candHandler.atFirstPage) {
            candHandler.atFirstPage = visibles >= candHandler.getCandidateCount();
        }

        // menuDirection is reset on every load, so callers that set it must do so after fetching.
        CandHandler.menuDirection = 0;
        if (Global.candDisplayMode == 2 && touchMode == 2) {
            candHandler.selectedIndex = 0;
        }

        // In hard keyboard state type 6, the hard keyboard manager is shown while candidates are
        // visible and dismissed when the end offset is 0.
        if ((Global.imeService.getCurentState() != null) && (Global.imeService.getCurentState()
                .getType() == 6)) {
            IHardKeyboardManager manager = ((HardKeyboardCandState) Global.imeService.getCurentState())
                    .getHardKeyboardManager();
            if (visibles > 0) {
                if (!manager.isShowing()) {
                    manager.show(Global.imeService.getKeymapViewManager().getKeymapRoot());
                }
            } else {
                manager.dismiss();
            }
        }

        return visibles;
    }

    /**
     * Rebuilds the candidate background, which also scales the heterotype head that the ornament
     * popup draws.
     */
    public final void loadOrnament() {
        buildCandBackground();
    }

    /**
     * The bitmap height is the sublist height plus, when visible, the candidate row height. A sum
     * of 0 leaves the old bitmap as it is. Example: a sublist of 60 and a row of 80 give a
     * 140-pixel bitmap, with the sublist at y 0 to 60 and the row at 60 to 140.
     */
    private final void buildCandBackground() {
        int drawHeight = 0, subListHeight = 0;
        if (hasSubList) {
            drawHeight += subList.height;
            subListHeight += subList.height;
        }
        if (visibleFlag) {
            drawHeight += candHandler.bounds.height();
        }
        if (drawHeight != 0) {
            int lastHeight = 0;
            if (CandRender.avgBitmap != null) {
                lastHeight = CandRender.avgBitmap.getHeight();
            }
            // The bitmap is reallocated only when its size changes. Otherwise it is erased to
            // transparent and reused.
            if (drawHeight != lastHeight
                    || CandRender.avgBitmap.getWidth() != Global.screenWidth) {
                // The check on lastHeight comes first, so with no bitmap yet lastHeight is 0 and
                // the getWidth call is not reached.
                CandRender.avgBitmap = Bitmap
                        .createBitmap(Global.screenWidth, drawHeight, Bitmap.Config.ARGB_8888);
            } else {
                CandRender.avgBitmap.eraseColor(0x00000000);
            }
            Canvas cvs = new Canvas(CandRender.avgBitmap);
            // The theme path needs both a positive theme type and a previous panel height;
            // otherwise styles are drawn normally.
            boolean isThemeTypeChange = KeymapLoader.themeType > 0;
            isThemeTypeChange = isThemeTypeChange && KeymapLoader.panelLastHeight > 0;
            if (Global.panelBackgroundMode > 0 && KeymapLoader.panelLastHeight > 0) {
                KeymapLoader.drawPanelBitmapAt(cvs, null, 0, (byte) 0);
            }
            if (isThemeTypeChange) {
                // Theme type 3 draws the heterotype theme and returns. That path skips the style
                // drawing and does not post CandBackInitEvent. Other theme types draw the panel
                // bitmap and then the pressed styles with variant 1.
                switch ((KeymapLoader.themeType)) {
                    case 3:
                        if (KeymapLoader.themeType > 1
                                && KeymapLoader.themeLoader.backMode == 1) {
                            cvs.drawBitmap(KeymapLoader.panelBitmap, 0, 0, null);
                        }
                        heterotypeHandler.drawTheme(cvs, subListHeight,
                                drawHeight, KeymapLoader.themeLoader);
                        return;
                    default:
                        cvs.drawBitmap(KeymapLoader.panelBitmap, 0, 0, null);
                        break;
                }
            }
            Rect r = new Rect();
            // The styles span coolDownShort to secondShort horizontally; the sublist rect starts
            // at y 0.
            r.left = Global.coolDownShort;
            r.right = Global.secondShort;
            ImeBasePaint tempPaint = new ImeBasePaint();
            if (hasSubList && subList.pressedStyle != null) {
                r.bottom = subList.height;
                if (!isThemeTypeChange && subList.pressedStyle != null) {
                    subList.pressedStyle.drawState(cvs, tempPaint, r,
                            FacadeState.NORMAL, (byte) 0);
                }
                subList.pressedStyle.drawState(cvs, tempPaint, r,
                        FacadeState.PRESSED, isThemeTypeChange ? (byte) 1 : 0);
            }
            if (visibleFlag && candHandler.bgStyle != null) {
                r.bottom = drawHeight;
                r.top = drawHeight - candHandler.bounds.height();
                boolean hasImage = false;
                StyleIndex style = candHandler.bgStyle.normalStyle;
                ImgParam imgParam = null;
                if (style != null) {
                    imgParam = style.getImgParam();
                }
                if (imgParam != null
                        && imgParam.bitmap != null) {
                    hasImage = true;
                }
                // A row with an image is clipped across the full display width, while a plain
                // style is clipped to r.
                if (hasImage) {
                    cvs.clipRect(0, r.top, Global.displayWidth, r.bottom);
                } else {
                    cvs.clipRect(r);
                }
                if (!isThemeTypeChange) {
                    if (hasImage) {
                        if (imgParam != null && imgParam.bitmap != null
                                && !imgParam.bitmap.isRecycled()) {
                            heterotypeHandler.drawImg(cvs, subListHeight,
                                    drawHeight, imgParam);
                        }
                    } else {
                        if (candHandler.bgStyle != null) {
                            candHandler.bgStyle.drawState(cvs, tempPaint, r,
                                    FacadeState.NORMAL, (byte) 0);
                            candHandler.bgStyle.drawState(cvs, tempPaint, r,
                                    FacadeState.PRESSED, (byte) 0);
                        }
                    }
                } else if (!hasImage && candHandler.bgStyle != null) {
                    candHandler.bgStyle.drawState(cvs, tempPaint, r,
                            FacadeState.PRESSED, isThemeTypeChange ? (byte) 1 : 0);
                }
            }
            // Posted only after a full background draw, so subscribers see the finished bitmap.
            InnerEventBus.getInstance().post(new CandBackInitEvent());
        }
    }

    public final void setCandHandler(CandHandler candHandler) {
        // A new handler makes the view unattached, so setCandIndex ignores calls until init runs
        // again. visibleFlag follows the handler until updateLayoutSize recomputes it.
        this.candHandler = candHandler;
        visibleFlag = candHandler != null;
        attached = false;
    }

    public final void copyFirstWord() {
        // Sets candidate 0 as the current string, and only when a handler is present.
        if (candHandler != null) {
            CoreString cs = candState
                    .getCandString(0);
            candState.setCurrentString(cs);
        }
    }

    public final void updateCompletions(String[] completions) {
        if (subList != null) {
            // A null array clears the list and sets list mode 0. The second setItemList argument
            // is true only for keymap types below 14.
            if (completions == null) {
                subList.setItemList(null, keymapState.keymapType < 14);
                subList.listMode = 0;
                subList.reset();
            } else {
                subList.setItemsForMode(inputStat, completions);
            }
        }
    }

    /**
     * initialState moves the selection: -1 for modes 1 and 3, 0 for mode 2. Index numbers show
     * only in mode 2 with display mode 2. Without a visible candidate row the mode is still
     * stored, except that 2 becomes 0.
     */
    public final void setTouchMode(byte mode, boolean initialState) {
        touchMode = mode;
        if (visibleFlag) {
            switch (touchMode) {
                case 1:
                    candHandler.showIndexNumbers = false;
                    if (initialState) {
                        candHandler.selectedIndex = -1;
                    }
                    break;
                case 2:
                    if (Global.candDisplayMode == 2) {
                        candHandler.showIndexNumbers = true;
                    } else {
                        candHandler.showIndexNumbers = false;
                    }
                    if (initialState) {
                        candHandler.selectedIndex = 0;
                    }
                    break;
                case 3:
                    candHandler.showIndexNumbers = false;
                    if (initialState) {
                        candHandler.selectedIndex = -1;
                    }
                    break;
                default:
                    break;
            }
        } else if (mode == 2) {
            touchMode = 0;
        }
    }

    private final void applyCandSelection(boolean onlyIndexChanged) {
        int currentIndex = subList.getSelectedIndex();

        // The list's handleKey result decides the follow-up. Only result 2 copies the index into
        // the list state and sends key 111.
        switch (subList
                .handleKey(currentIndex, onlyIndexChanged, keyAction, true)) {
            case 2:
                Global.imeService.inputEventHandler.getListState().setSelectedIndex(
                        currentIndex);
                inputHandler.handleKey(111);
                break;
            default:
                break;
        }
    }

    public final boolean handleDigitKey(int kc) {
        // Maps a digit key code to a candidate index: 49 gives 0 and 57 gives 8. 48 gives 9, which
        // sends key 111 instead of selecting.
        int n = kc == 48 ? 9 : (kc & 0x0F) - 1;
        switch (touchMode) {
            case 2:
                // Digits act only while the candidate row is the target and candidates exist, or
                // in hard keyboard mode. They return true only when acted on.
                if (candState.hasCandidates() || Global.isHardKeyboardMode()) {
                    if (9 == n) {
                        Global.imeService.inputEventHandler.handleKey(111);
                    } else {
                        selectCandidate(1, n);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    public final short getRepeatCode() {
        // Returns the pressed icon index, which action 17 also uses as delayedAction; it is 0
        // without a handler.
        return candHandler == null ? 0 : candHandler.pressedIconIndex;
    }

    public final void clearCandSlide() {
        // Acts only when a menu rect exists. It sets state flag 1, toggles the menu and requests a
        // redraw.
        if ((candHandler != null) && (candHandler.getMenuRect() != null)) {
            keymapState.setStateFlag((byte) 1, true);
            candHandler.toggleMenu();
            postInvalidate();
        }
    }

    /**
     * Deletes a word from candState and reloads the current page. Offsets from index candPage
     * onward are dropped first, so with [0, 8, 15] on page 2 the list becomes [0, 8]. The refetch
     * then appends the new end, for example [0, 8, 14].
     */
    public final void deleteCurrentWord() {
        int co = 0;
        if (candOffsets != null && getContainer() != null && candHandler != null) {
            if (candHandler.cand.isSlideMode()) {
                candState.deleteAt(0);
            } else {
                candState.deleteAt(candOffsets.get(candPage));
            }
            candState.updateSources(false, inputHandler.getComposer());
            candOffsets.subList(candPage, candOffsets.size()).clear();
            int appetite = ServiceLocator3.getState().isSceneMode() ? 2 : 0;
            co = fetchOffset(appetite);
            candOffsets.add((short) co);
        }

        // An end offset of 0, which also results when the guard above fails, finishes composing
        // when feature flag 9 is set.
        if (co == 0 && Global.featureFlags[9]) {
            inputHandler.finishComposing();
        }
    }

    public final Rect getHighlightRect() {
        Rect rect = null;
        if (candHandler != null) {
            rect = candHandler.getMenuRect();
            if (rect != null) {
                // The menu rect is copied so the offset below does not move the handler's own
                // rect. Below cand line mode 2 it is shifted down by candBarHeight, and an empty
                // result becomes null.
                rect = new Rect(rect);
                if (ServiceLocator3.getState().getCandLineMode() < 2) {
                    rect.offset(0, Global.candBarHeight);
                }
                if (rect.width() <= 0 || rect.height() <= 0) {
                    rect = null;
                }
            }
        }
        return rect;
    }

    public short getCurrentOffset() {
        // Returns candOffsets[candPage], the end of the current page, or 0 when out of range. With
        // [0, 8, 15] on page 2 it returns 15.
        short ret = 0;
        if (candOffsets != null && candPage >= 0 && candPage < candOffsets.size()) {
            ret = candOffsets.get(candPage);
        }
        return ret;
    }

    public IBinder getKeyboardWindowToken() {
        // When ready, the soft keyboard view's token is used directly. When only initialised the
        // view is null-checked first, and otherwise null is returned.
        if (Global.getReady()) {
            return Global.imeService.softKeyboardView.getWindowToken();
        } else if (Global.isInitialized()) {
            if (Global.imeService.softKeyboardView != null) {
                return Global.imeService.softKeyboardView.getWindowToken();
            }
        }
        return null;
    }

    public IAnimTarget getAnimTarget(EventConfig config) {
        // Only theme types below 1 with a complete handler, param, loader and style param chain
        // give a target; otherwise null.
        if (KeymapLoader.themeType < 1 && candHandler != null && candHandler.candParam != null
                && candHandler.candParam.loader != null
                && candHandler.candParam.loader.getStyleParam() != null) {
            return candHandler.candParam.loader.getAnimTarget(config);
        }
        return null;
    }

    @Override
    public boolean handleAccessibilityEvent(View view, AccessibilityHelper helper,
            MotionEvent e) {
        // The handled flag starts true. The helper must be a CandAccessibilityHelper, and
        // afterTouch runs after the hover dispatch.
        AccessibilityHelper.MutableBoolean handled = new AccessibilityHelper
                .MutableBoolean(true);
        boolean result = candHandler
                .onHoverEvent(view, (CandAccessibilityHelper) helper, e, handled);
        AccessibilityUtil.afterTouch(view, e);
        return result;
    }

    /**
     * Passed as the dispatch mode when the constructor registers with the accessibility manager.
     */
    private static final int DISPATCH_NORMAL = 0;

    @Override
    public void onEvent(IEvent event) {
        // Other event types are ignored.
        if (event instanceof SearchChangeEvent) {
            onSearchChanged((SearchChangeEvent) event);
        }
    }

    private void onSearchChanged(SearchChangeEvent event) {
        // Entering or leaving search type 3 re-runs init. updateLayoutSize zeroes the head band
        // while the search service is on, so the height has to be recomputed. This runs only
        // outside ornament popup mode with a passing skin check.
        if (event.getToType() == 3
                || event.getFromType() == 3) {
            if (!ImePref.ornamentPopupMode && Global.imeService.softKeyboardView.checkCandidateSkin(false)) {
                init();
            }
        }
    }

    @Override
    public void onDetached() {
        setHoverListener(null);
    }

    @Override
    public void onWindowVisibilityChanged(int visibility) {

    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {

    }

    @Override
    public void onDraw(Canvas canvas) {

    }

    @Override
    public View getView() {
        // The container, not this object, is the Android view of the bar.
        return getContainer();
    }

    /**
     * Recomputes the bar heights into the globals and sizes the keymap view manager. Example: a
     * mode-2 sublist of 60 and a cand line of 80 give candBarHeight 140. A 40-pixel head band then
     * makes topOffset 180, unless the service is fullscreen with feature flag 59 off.
     */
    public boolean updateLayoutSize() {
        int delta = Global.topOffset;
        useCandHandler = keymapState.keymapReady && candHandler != null;
        if (Global.imeService.isSearchServiceOn() || Global.imeService.isVoiceEnranceOn()) {
            heterotypeHeight = 0;
        } else if (!ImePref.ornamentPopupMode && Global.imeService.softKeyboardView.checkCandidateSkin(false)) {
            heterotypeHeight = heterotypeHandler.getOffsetY(true);
        } else {
            heterotypeHeight = 0;
        }
        // The shared heights are zeroed and rebuilt from scratch. Code reading them during this
        // call sees zeros.
        Global.topOffset = 0;
        Global.candBarHeight = 0;
        Global.candLineHeight = 0;

        if (hasSubList) {
            // Layout types 0 and 1 use cand line mode 1, and 2 and 3 use mode 2. Types 0 and 2
            // expand the sublist. Other types leave both settings unchanged.
            switch (subList.listParam.layoutType) {
                case 0:
                    ServiceLocator3.getState().setCandLineMode((byte) 1);
                    ServiceLocator3.getState().setSubListExpanded(true);
                    break;
                case 1:
                    ServiceLocator3.getState().setCandLineMode((byte) 1);
                    ServiceLocator3.getState().setSubListExpanded(false);
                    break;
                case 2:
                    ServiceLocator3.getState().setCandLineMode((byte) 2);
                    ServiceLocator3.getState().setSubListExpanded(true);
                    break;
                case 3:
                    ServiceLocator3.getState().setCandLineMode((byte) 2);
                    ServiceLocator3.getState().setSubListExpanded(false);
                    break;
                default:
                    break;
            }

            if (subList.matchesMode((byte) 2)) {
                Global.candBarHeight += subList.height;
            }
        }
        visibleFlag = false;
        if (useCandHandler) {
            // The row is laid out below the sublist height gathered so far. Its result replaces
            // visibleFlag, which was cleared just above. The row's height is added to the bar only
            // in cand line mode 2.
            visibleFlag = candHandler.layoutCandidates(Global.candBarHeight);
            if (ServiceLocator3.getState().getCandLineMode() == 2) {
                Global.candLineHeight = candHandler.bounds
                        .height();
                Global.candBarHeight += Global.candLineHeight;
            }
        }
        Global.topOffset = Global.candBarHeight;

        // The head band is added under the same fullscreen and feature-flag condition init uses
        // for the band offsets.
        if (Global.featureFlags[59]
                || !inputHandler.imeService.onEvaluateFullscreenMode()) {
            Global.topOffset += heterotypeHeight;
        }

        // In float mode the keymap manager gets the float width instead of the screen width.
        ServiceLocator2.get(IPanel.class).getKeymapViewManager()
                .updateSize(new SizeInfor(Global.isFloatMode() ? Global.floatWidth : Global.screenWidth,
                        Global.topOffset, getLayoutRect(true)));

        // Returns whether topOffset differs from its value on entry. init uses this to decide on
        // a keymap relayout.
        return Global.topOffset != delta;
    }

    private Rect getLayoutRect(boolean verticalModule) {
        // Called here only with true, so the vertical bounds are used. The rect's height is the
        // topOffset just computed.
        return verticalModule ? new Rect(Global.verticalLeft, 0, Global.verticalRight, Global.topOffset)
                : new Rect(Global.coolDownShort, 0, Global.secondShort, Global.topOffset);
    }

    public void setCandModeListener(
            IKeyboardInputController.OnCandModeChangeListener candModeListener) {
        // Holds one listener; a later call replaces the earlier one, and null disables
        // notification.
        this.candModeListener = candModeListener;
    }

    public void setCandShowing(boolean candShowing) {
        // Listeners hear only real changes. The parent gets candState.isShowingCandidates(), which is also
        // the value both callers here pass.
        if (this.candShowing != candShowing) {
            this.candShowing = candShowing;
            if (candModeListener != null) {
                candModeListener.onCandModeChanged(candShowing);
            }
            ViewParent viewParent = Global.imeService.candidateView.getContainer().getParent();
            if (viewParent instanceof ICandShowingView) {
                ((ICandShowingView) viewParent).changeMode(candState.isShowingCandidates());
            }
        }
    }

}
