/*
 * Turns a loaded keyboard layout into key presses and draws it. The static fields are shared by
 * every instance: bindImeService fills them from the input service, so it must run before a type-0
 * keymap is constructed or any instance is initialized or touched. A constructed keymap binds its
 * loader to KeymapRender, and init() must run before drawing or touch handling, since both return
 * early until initDone is set. A touch flows from onTouchDown through onTouchMove to onTouchUp:
 * updatePressedKey finds the key under the finger, pressKey writes the result into currentAction,
 * and on release the finished action is copied into outputAction. Subclasses change behaviour
 * through the empty or default hook methods, and accessibility hover events are routed to the sub
 * list, the keys or the word area.
 */
package com.baidu.input.ime.keymap;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.baidu.ServiceLocator2;
import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.input.accessibility.AccessibilityHelper;
import com.baidu.input.accessibility.AccessibilityUtil;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputCodeHandler;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.KeyAction;
import com.baidu.input.ime.KeyMapSwitcher;
import com.baidu.input.ime.KeymapMac;
import com.baidu.input.ime.SubList;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.cand.DrawCand;
import com.baidu.input.ime.cand.EmojiCand;
import com.baidu.input.ime.cand.HandWCand;
import com.baidu.input.ime.cand.IntlCand;
import com.baidu.input.ime.cand.SoftCand;
import com.baidu.input.ime.editor.CustomSubList;
import com.baidu.input.ime.handwriting.HandWritingUtils;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.international.model.LanguageManager;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.StyleParam;
import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.event.ActionEvent;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.event.PanelChangeEvent;
import com.baidu.input.ime.params.util.DualCandSkinConverter;
import com.baidu.input.ime.render.KeymapRender;
import com.baidu.input.ime.viewmanager.size.SizeInfor;
import com.baidu.input.pub.Global;

/**
 * Most touch and draw hooks here are empty or return a fixed default (onKeyPressed, onAfterMove,
 * onRelease, onSwipe, drawPopup, isSecondaryTouch, isFlingEnabled, isTouchLocked). The base touch
 * and draw flow calls them at fixed points, so a subclass changes behaviour by overriding them.
 */
public class KeyMap extends KeymapRender implements IKeyMap {
    /**
     * These references are copied in bindImeService and stay null until that call, so any path
     * that dereferences them needs it to have run first.
     */
    protected static KeymapMac keymapMac;
    protected static InputStatMac inputStat;
    protected static ListState listState;
    protected static CandState candState;
    protected static InputEventHandler inputEventHandler;
    protected static InputCodeHandler inputCodeHandler;
    /**
     * Both actions are the objects held by inputEventHandler, so setting or resetting them here
     * changes the handler's state directly. currentAction is built while a finger is down, and
     * outputAction receives the finished action on release.
     */
    public static KeyAction currentAction;
    public static KeyAction outputAction;
    public static short cachedKeyCode;
    public static boolean hotLetterEnabled;
    /**
     * Holds 27 bytes. Entries 0 to 25 are indexed by a letter key's offset from 'a' and change its
     * hit box in findTouchedKey: 0 shrinks it, 2 and 3 grow it, and 1 leaves it as is. Entry 26 is
     * forced to 1 whenever hotLetterSwitch is off.
     */
    protected static byte[] hotLetterMap;
    /**
     * Centre pixel of the key found by sampleKeyColor, passed to the renderer as its padding
     * value.
     */
    protected static int sampledColor;
    /**
     * downX and downY follow the latest pointer position. lastDownX and lastDownY keep the point
     * where the touch began, and the swipe, fling and tap-slop tests measure from it.
     */
    protected static int downX, lastDownX;
    protected static int downY, lastDownY;
    /**
     * Touch square rebuilt by setTouchRegion for each hit test, shared by all instances.
     */
    protected static Rect touchRegion = new Rect();
    /**
     * One point per pointer slot in two-finger typing, kept alongside primaryKeyIndex and
     * secondaryKeyIndex.
     */
    private static Point primaryTouchPoint = new Point();
    private static Point secondaryTouchPoint = new Point();
    /**
     * One flag per digit 0–9, true when the input core returns a positive count for that digit.
     * Built in init and read by pressKey.
     */
    private static boolean[] shengMapped;
    private static boolean[] yunMapped;
    private static byte touchSlop;
    /**
     * Index into keys. 0 means no key, since every key loop stops before index 0.
     */
    public short pressedKeyIndex;
    /**
     * Popup anchor: the pressed key's horizontal centre and, in most cases, its top edge.
     */
    public int popupX;
    public int popupY;
    public SubList subList;
    public String[] subListNames;
    public String[] subListValues;
    public boolean touchInSubList;
    public boolean touchInCandArea;
    public CandHandler candHandler;
    /**
     * In multi-touch, 1 routes a new hit into the primary slot and any other value into the
     * secondary slot.
     */
    public int pointerMode;
    /**
     * Type as passed to the constructor, before resolveKeymapType. The protected constructor uses
     * 14.
     */
    public byte requestedKeymapType;
    public boolean multiTouchActive;
    private Rect textRect;
    protected int lineColor;
    protected boolean hotLetterMode;
    protected boolean initDone;
    protected boolean uppercaseEnabled;
    protected boolean phoneticModeEnabled;
    protected KeyParam hoverKey;
    /**
     * Last hover target dispatched (1 sub list, 2 keys, 3 word area). 0 means none yet, which
     * dispatchHoverTarget ignores.
     */
    protected byte hoverState = 0;
    private Paint paint;
    /**
     * Valid only inside drawContent, where prepareRender reads it; reset to 0 afterwards.
     */
    private int renderOffset;
    /**
     * Set by the long-press or long-hover runnable when its listener returns true. onTouchUp and
     * the hover exit check it to skip normal handling.
     */
    private boolean longPressFired;
    private boolean longHoverFired;
    /**
     * extraKeyIndex indexes subKeys for the region of the pressed key that was hit; 0 means the
     * main key is used.
     */
    private short primaryKeyIndex, secondaryKeyIndex, extraKeyIndex;
    private Handler longPressHandler;
    private Handler longHoverHandler;
    /**
     * Timestamps of the last two sub-list moves; their gap is the duration passed to the sub
     * list's fling on release.
     */
    private long lastTapTime;
    private long prevTapTime;
    private long downTime;
    private CheckForLongPress longPressChecker;
    private CheckForLongHover longHoverChecker;
    private OnLongPressListener longPressListener;
    private OnLongHoverListener longHoverListener;
    /**
     * Built from single-finger moves and velocities. onTouchUp needs it above 1 before it tries a
     * fling.
     */
    private int gestureCount;

    /**
     * Loads nothing and binds no loader; a subclass using this constructor has to set up its own
     * keymap.
     */
    protected KeyMap() {
        initDone = false;
        requestedKeymapType = 14;
    }

    public KeyMap(byte type) {
        this.requestedKeymapType = type;
        initDone = false;
        // The resolved type drives loading and the loader binding, while requestedKeymapType keeps the
        // type as given.
        byte keymapType = resolveKeymapType(type);
        // Only type 0 prepares the keymap with the skin option first, and it reads the static
        // keymapMac, so bindImeService must have run before.
        if (type == 0)
            KeymapLoaderWrapper.prepareKeymap(keymapType, keymapMac.skinOption);

        // Resolved type 32 is not loaded here, but the loader for it is still bound below.
        if (keymapType != 32)
            KeymapLoaderWrapper.loadKeymap(keymapType);

        bindKeymapLoader(keymapType);
    }

    /**
     * The cached keymap of the given code; null while none is loaded.
     */
    public static KeyMap getKeyMap(byte code) {
        return KeymapSwitcherFactory.getInstance().getCache().get(code);
    }

    public static byte resolveKeymapType(byte type) {
        return (KeymapSwitcherFactory.getInstance().resolveKeymapType(type));
    }

    /**
     * Copies references rather than values, so later changes in the service's objects are seen by
     * every keymap.
     */
    public static final void bindImeService(ImeService service) {
        inputStat = service.inputStat;
        keymapMac = service.keymapState;
        inputEventHandler = service.inputEventHandler;
        inputCodeHandler = ImeService.inputCodeHandler;
        candState = inputEventHandler.getCandState();
        listState = inputEventHandler.getListState();
        currentAction = inputEventHandler.currentAction;
        outputAction = inputEventHandler.currentKey;
    }

    /**
     * Does nothing until storeHotLetters has allocated the array; the input core then fills it in
     * place.
     */
    public static final void fetchHotLetters() {
        if (hotLetterMap != null) {
            Global.imeCore.PlGetHotLetter(hotLetterMap);
            if (!ImePref.hotLetterSwitch)
                hotLetterMap[26] = 1;
        }
    }

    /**
     * Contents are copied only when the lengths match. For example, a 26-byte argument into a
     * fresh map leaves 27 zero bytes, so every letter's hit box is shrunk while shifted, and entry
     * 26 becomes 1 if the switch is off.
     */
    public static final void storeHotLetters(byte[] arr) {
        if (arr != null) {
            if (hotLetterMap == null)
                hotLetterMap = new byte[27];

            if (hotLetterMap.length == arr.length) {
                for (int i = 0; i < arr.length; i++)
                    hotLetterMap[i] = arr[i];
            }
            if (!ImePref.hotLetterSwitch)
                hotLetterMap[26] = 1;
        }
    }

    /**
     * Setting every entry to 1 leaves all hit boxes at their loaded size in findTouchedKey.
     */
    public static final void resetHotLetters() {
        if (hotLetterMap != null) {
            for (byte i = 0; i < 27; i++)
                hotLetterMap[i] = 1;
        }
        hotLetterEnabled = false;
    }

    /**
     * Marks the sub list for redraw only when both a candidate config and a sub list exist.
     */
    private void resetCandSubList() {
        boolean middleTiem = cand != null
                && ((subList == null) ? false : true);

        if (!middleTiem)
            return;

        subList.setNeedsRedraw(true);
    }

    /**
     * Rebuilds per-show state from the current loader, preferences and input state. initDone is
     * set only at the very end, so touches and draws arriving during init are ignored.
     */
    public void init() {
        super.setVisible(true);
        // Clears key highlights and slots left from a previous session before anything else is set
        // up.
        releasePressedKeys();
        PanelChangeEvent.getInstance().sendToTarget();
        resetCandSubList();

        // Shift starts on only for requestedKeymapType 11 with capsDefault set.
        setShifted(ImePref.capsDefault && requestedKeymapType == 11);
        uppercaseEnabled = false;
        subListNames = null;
        subListValues = null;
        touchInSubList = false;
        touchInCandArea = false;

        // Phonetic mode survives only while the expanded candidate view is open.
        if (!inputStat.isExpanded())
            phoneticModeEnabled = false;

        keymapMac.setSkinPaths(ServiceLocator3.getConfig().isPortrait(), (more == null) ? null : more.items);

        // The base class locks the height, so the global keyboard height follows the panel bounds;
        // a subclass can return false to keep the global value.
        if (isHeightLocked())
            Global.keyboardHeight = (short) panel.bounds.height();

        // Line colour: the theme's hint colour when themeType is above 1 and the theme loader has
        // flag 64, otherwise the main style's normal colour. It stays 0 when there is no style.
        if (ImePref.keyLineEnabled) {
            lineColor = 0;
            StyleParam params = (panel.mainStyle == null) ? null : panel.mainStyle
                    .getStyleParam();
            if (params != null) {
                if (KeymapLoader.themeType > 1 && KeymapLoader.themeLoader.hasFlag(64)) {
                    lineColor = KeymapLoader.themeLoader.hintColorD;
                } else {
                    lineColor = params.normalColor;
                }
            }
            SoftKeyboardView.initLineStyle(lineColor);
        }

        keymapMac.applyHint(hint);

        // With no list in the layout, the candidate bar gets sub-list position 0 and no overlay.
        if (list == null) {
            ServiceLocator3.getCandBarConfig().setSubListPosition((byte) 0);
            ServiceLocator3.getCandBarConfig().setSubListOverlay(false);
        } else {
            // Custom entries replace the layout's list when there are several, or exactly one that
            // is not blank. Names and values then share the same array.
            String[] mappedList = CustomSubList.loadEntries(inputStat.primaryMode);
            if (mappedList != null && ((mappedList.length == 1 && !mappedList[0].trim().equals("")) || mappedList.length > 1))
                subListValues = subListNames = mappedList;
            else {
                subListNames = list.labels;
                subListValues = list.descriptions;
            }

            // An existing SubList is reused and only set up again from the new list.
            if (subList == null)
                subList = new SubList();
            subList.setup(list);
            ServiceLocator3.getCandBarConfig().setSubListHeight((short) subList.height);
            subList.reset();

            // Layout types 0 and 1 put the sub list at position 1 and types 2 and 3 at position 2;
            // even types overlay. Any other value leaves the bar config as it was. isInSubList and
            // drawTop treat only types below 2 as an in-keymap list.
            switch (list.layoutType) {
                case 0:
                    ServiceLocator3.getCandBarConfig().setSubListPosition((byte) 1);
                    ServiceLocator3.getCandBarConfig().setSubListOverlay(true);
                    break;
                case 1:
                    ServiceLocator3.getCandBarConfig().setSubListPosition((byte) 1);
                    ServiceLocator3.getCandBarConfig().setSubListOverlay(false);
                    break;
                case 2:
                    ServiceLocator3.getCandBarConfig().setSubListPosition((byte) 2);
                    ServiceLocator3.getCandBarConfig().setSubListOverlay(true);
                    break;
                case 3:
                    ServiceLocator3.getCandBarConfig().setSubListPosition((byte) 2);
                    ServiceLocator3.getCandBarConfig().setSubListOverlay(false);
                    break;
            }
        }

        // A null input hides the candidate bar, which switches isCandidateKeyMode on.
        if (input == null)
            keymapMac.candidateVisible = false;
        else {
            keymapMac.candidateVisible = true;
            Global.inputParam = input;
        }

        // After a keymap switch, stale coordinates from the old layout are zeroed.
        if (keymapMac.keymapSwitched) {
            downX = downY = lastDownX = lastDownY = 0;
        }
        multiTouchActive = false;
        pointerMode = 0;
        // Drawing and hit testing need these rects; drawContent and the touch handlers return
        // early until initDone is set at the end of init.
        tempRect = new Rect();
        textRect = new Rect();
        Global.featureFlags[7] = false;
        Global.featureFlags[8] = false;
        // Copied once per init; findTouchedKey and isWithinTapSlop use this copy.
        touchSlop = (byte) SoftKeyboardView.touchSlop;
        // Hot-letter mode needs input type 33, the hot-letter preference, and a collapsed view.
        hotLetterMode = ((inputStat.inputType == 33) && ImePref.hotLetterSwitch && !inputStat.isExpanded());
        // The digit tables are rebuilt only when missing or marked dirty, and only under
        // shuangpin, hot-letter mode and layout mode 1, the same conditions pressKey checks before
        // reading them. Each digit is probed with a 128-byte result buffer.
        if ((shengMapped == null || Global.spMapDirty) && ImePref.shuangpinEnabled && hotLetterMode && inputStat.layoutMode == 1) {
            Global.spMapDirty = false;
            byte[] result = new byte[128];
            shengMapped = new boolean[10];
            yunMapped = new boolean[10];
            for (byte c = '0'; c < '0' + 10; c++) {
                if (Global.imeCore.PlGetSPMapSheng(c, result) > 0)
                    shengMapped[c - '0'] = true;
                if (Global.imeCore.PlGetSPMapYun(c, result) > 0)
                    yunMapped[c - '0'] = true;
            }
        }
        // A positive background mode makes the loader size the panel to the keyboard height,
        // clamped first in dual-candidate mode.
        byte renderMode = KeymapLoaderWrapper.getKeymapLoader(keymapType).getBackgroundMode(keymapType);
        if (renderMode > 0) {
            int screenHeight = Global.keyboardHeight;
            if (ServiceLocator3.getCandBarConfig().isDualCand())
                screenHeight = DualCandSkinConverter.clampCandOffset(renderMode, screenHeight);
            KeymapLoaderWrapper.getKeymapLoader(keymapType).setPanelHeight(renderMode, screenHeight);
        }

        // Mode 2 with candidate mode 2 takes the loader's top offset as the panel offset, but only
        // when it is positive.
        if (renderMode == 2 && ServiceLocator3.getCandBarConfig().getCandMode() == 2) {
            int offset = KeymapLoaderWrapper.getKeymapLoader(keymapType).getTopOffset(true);
            if (offset > 0)
                KeymapLoader.panelOffset = offset;
        }

        // Without a root image path, key text uses the typeface from the font utilities.
        if (KeymapLoader.rootCss.imagePath == null) {
            StyleParam.setTypeface(AcgfontUtils.getTypeface());
        }

        inputStat.swipeDisabled = false;
        // Handler() binds to the Looper of the calling thread, so long-press and long-hover
        // callbacks run on the thread that called init.
        longPressHandler = new Handler();
        longHoverHandler = new Handler();
        // Loads the default names and values into the sub list, since the argument is null.
        resetSubList();

        initDone = true;
    }

    /**
     * Picks a candidate handler once, while candHandler is null; the style and candidate params
     * are reloaded on every call. Input type 50 selects EmojiCand except on the handwriting path.
     * For example, mode 2 outside international mode with candMode 1 gives HandWCand(true), while
     * modes 1 and 3 give HandWCand(false).
     */
    public void updateCandHandler() {
        if (cand == null) {
            keymapMac.keymapReady = false;
        } else {
            keymapMac.keymapReady = true;
            if (candHandler == null) {
                switch (cand.mode) {

                    case 0:
                        if (inputStat.inputType == 50) {
                            candHandler = new EmojiCand();
                        } else {
                            candHandler = new DrawCand();
                        }
                        break;

                    case 1:
                    case 3:
                        if (KeymapSwitcherFactory.isInternational()) {
                            if (inputStat.inputType == 50) {
                                candHandler = new EmojiCand();
                            } else {
                                candHandler = new IntlCand();
                            }
                        } else if (inputStat.candMode == 2 ||
                                inputStat.candMode == 1) {
                            candHandler = new HandWCand(false);
                        } else {
                            if (inputStat.inputType == 50) {
                                candHandler = new EmojiCand();
                            } else {
                                candHandler = new SoftCand();
                            }
                        }
                        break;

                    default:
                        if (KeymapSwitcherFactory.isInternational()) {
                            if (inputStat.inputType == 50) {
                                candHandler = new EmojiCand();
                            } else {
                                candHandler = new IntlCand();
                            }
                        } else if (inputStat.candMode == 2 ||
                                inputStat.candMode == 1) {
                            candHandler = new HandWCand(true);
                        } else {
                            if (inputStat.inputType == 50) {
                                candHandler = new EmojiCand();
                            } else {
                                candHandler = new SoftCand();
                            }
                        }
                        break;
                }
            }

            candHandler.setCandStyle(KeymapLoaderWrapper.getKeymapLoader(keymapType).candStyle);
            candHandler.loadCandParam(cand);
        }
    }

    /**
     * The base class returns true; init uses this to decide whether the global keyboard height
     * follows the panel.
     */
    protected boolean isHeightLocked() {
        return true;
    }

    /**
     * After clean, initDone is false, so drawing and touches are ignored until init runs again.
     */
    public void clean() {
        super.destroy();
        InnerEventBus.getInstance().unregister(this, ActionEvent.class);
        initDone = false;
        subList = null;
        subListNames = null;
        subListValues = null;
        candHandler = null;
        pressedKeyIndex = 0;
    }

    /**
     * Only type 3 does anything. Scanning from the last key down to index 1, the first key with
     * textValueId 116 and non-empty bounds is drawn alone into a bitmap the size of the key, moved
     * so its corner sits at the origin. For an 80x60 key the pixel at (40,30) is kept.
     */
    public final void sampleKeyColor(byte type) {
        if (keys != null) {
            for (int i = lastKeyIndex; i > 0; i--) {
                if (keys[i] != null) {
                    switch (type) {
                        case 3:
                            if (keys[i].textValueId == 116 && !keys[i].keyBounds.isEmpty()) {
                                final int w = keys[i].keyBounds.width();
                                final int h = keys[i].keyBounds.height();
                                Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                                Canvas cas = new Canvas();
                                cas.setBitmap(bmp);
                                Paint p = new ImeBasePaint();
                                p.setAntiAlias(true);
                                cas.translate(-keys[i].keyBounds.left, -keys[i].keyBounds.top);
                                keys[i].drawKey(cas, p, 0, new Rect(), isShifted());
                                sampledColor = bmp.getPixel(w / 2, h / 2);
                                return;
                            }
                            break;
                    }
                }
            }
        }
    }

    /**
     * channel picks which key field to compare. The scan goes from the highest index down, so the
     * highest matching index wins and -1 means no match. A channel outside 0–4 compares against
     * -1, so a value of -1 then matches the first non-null key found.
     */
    public final int findKeyIndex(byte channel, int value) {
        int tempField = 0;
        if (keys != null) {
            for (int i = lastKeyIndex; i > 0; i--) {
                if (keys[i] != null) {
                    switch (channel) {
                        case 0:
                            tempField = keys[i].labelMode;
                            break;
                        case 1:
                            tempField = keys[i].iconMode;
                            break;
                        case 2:
                            tempField = keys[i].textValueId;
                            break;
                        case 3:
                            tempField = keys[i].tipMode;
                            break;
                        case 4:
                            tempField = keys[i].hintMode;
                            break;
                        default:
                            tempField = -1;
                            break;
                    }
                    if (value == tempField) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Once the map is null, findTouchedKey and getActiveHotLetters stop adjusting for hot letters.
     */
    public final void disposeHotLetters() {
        setShifted(false);
        hotLetterEnabled = false;
        hotLetterMap = null;
    }

    /**
     * Both the current and the start coordinates are set to the down point, and the move counter
     * and consumed flag are cleared for the new gesture.
     */
    public final void onTouchDown(int x, int y) {
        if (!initDone) {
            return;
        }
        downX = x;
        downY = y;
        lastDownX = x;
        lastDownY = y;
        longPressFired = false;
        gestureCount = 0;
        Global.touchConsumed = false;

        if (candHandler != null) {
            CandHandler.resetMenuState();
        }
        // A second finger does not track the sub list or word area, and schedules no long press.
        if (multiTouchActive) {
            touchInSubList = false;
            touchInCandArea = false;
            if (subList != null) {
                subList.reset();
            }
        } else {
            touchInSubList = isInSubList(x, y);
            touchInCandArea = isSecondaryTouch(x, y);
            // The long-press check is reused and posted with the system timeout. The next move or
            // release removes it.
            if (longPressChecker == null) {
                longPressChecker = new CheckForLongPress();
            }
            longPressChecker.setPressPoint(x, y);
            longPressHandler.postDelayed(longPressChecker, ViewConfiguration.getLongPressTimeout());
        }

        // A touch inside the sub list focuses a list row instead of hit-testing keys.
        if (touchInSubList) {
            subList.focusAt(x, y);
        } else {
            updatePressedKey(false);
        }

        // The popup is anchored to the top centre of the pressed key when popups are on and the
        // key produced a code.
        if (keymapMac.popupEnabled && pressedKeyIndex > 0 && currentAction.code != 0) {
            popupX = keys[pressedKeyIndex].keyBounds.centerX();
            popupY = keys[pressedKeyIndex].keyBounds.top;
        }
        onKeyPressed();
        // downTime drives the fling time limit and the fallback sub-list fling duration; the tap
        // times start empty.
        downTime = System.currentTimeMillis();
        prevTapTime = 0L;
        lastTapTime = 0L;
    }

    protected void onKeyPressed() {

    }

    protected void onAfterMove() {

    }

    /**
     * Every move cancels a pending long press, however small it is.
     */
    public final void onTouchMove(int x, int y, int velocity) {
        if (!initDone) {
            return;
        }
        boolean releaseKey = true;
        longPressHandler.removeCallbacks(longPressChecker);
        // Once a gesture has consumed the touch, later moves only release keys and clear the
        // action.
        if (Global.touchConsumed) {
            releasePressedKeys();
            currentAction.reset();
            return;
        }

        // Each single-finger move adds 1 plus its velocity until the total reaches 10000. For
        // example, three moves at velocity 5 give 18. A second finger clears it.
        if (!multiTouchActive) {
            if (gestureCount < 10000) {
                gestureCount++;
                gestureCount += velocity;
            }
        } else {
            gestureCount = 0;
        }

        // The list scrolls by the step from the previous point, which then becomes the new
        // previous point. Any pressed key is dropped and the tap times shift so release can time
        // the fling.
        if (touchInSubList) {
            subList.onTouchMove(downX, downY, x, y);
            downX = x; downY = y;
            currentAction.reset();
            if (pressedKeyIndex > 0) {
                pressedKeyIndex = 0;
                keymapMac.symbolMode = false;
            }
            prevTapTime = lastTapTime;
            lastTapTime = System.currentTimeMillis();
        } else if (touchInCandArea) {
            if (Math.abs(y - downY) - Math.abs(x - downX)
                    > Global.touchMargin || inputStat.inputType == 50) {
                onSwipe(downX, downY, x, y);
                currentAction.reset();
                if (pressedKeyIndex > 0) {
                    pressedKeyIndex = 0;
                    keymapMac.symbolMode = false;
                }
            }
            downX = x; downY = y;
        } else {
            downX = x; downY = y;
            // A labelled key keeps the press and recomputes the slide direction, as long as
            // swiping is allowed or the key's code has bits in 0xff0000. Otherwise the finger is
            // hit-tested again and may move to another key.
            if (!multiTouchActive && pressedKeyIndex > 0 &&
                    keys[pressedKeyIndex].hasLabel &&
                    (!inputStat.swipeDisabled ||
                            (keys[pressedKeyIndex].textValueId & 0xff0000) != 0)) {
                currentAction.keyIndex = pressedKeyIndex;
                byte touchDir = computeSwipeDirection();
                pressKey(pressedKeyIndex, touchDir);
                releaseKey = false;
            }
            if (releaseKey) {
                updatePressedKey(false);
                if (pressedKeyIndex <= 0) {
                    currentAction.reset();
                }
            }
            // For touchDir 0, which computeSwipeDirection returns for an upward slide, the popup
            // follows the finger one key height above it; otherwise it sits on the key's top edge.
            if (pressedKeyIndex > 0 && currentAction.code != 0) {
                popupX = keys[pressedKeyIndex].keyBounds.centerX();
                if (currentAction.touchDir == 0) {
                    popupY = y - keys[pressedKeyIndex].keyBounds.height();
                } else {
                    popupY = keys[pressedKeyIndex].keyBounds.top;
                }
            }
            onAfterMove();
        }
    }

    protected boolean isFlingEnabled() {
        return false;
    }

    /**
     * Release runs in three stages: an optional horizontal fling, then either key or sub-list
     * completion, then shared cleanup that zeroes the coordinates and clears the area flags.
     */
    public final void onTouchUp(int x, int y) {
        if (!initDone) {
            return;
        }
        longPressHandler.removeCallbacks(longPressChecker);
        // A long press that was consumed, or a locked touch, ends the gesture here, before any
        // release, output or cleanup.
        if (longPressFired || isTouchLocked()) {
            return;
        }
        boolean gestureFired = false;
        // A fling needs the subclass to enable it, more than one counted move, and input state
        // that allows it.
        if (isFlingEnabled() && gestureCount > 1 && inputStat.isFlingAllowed()) {
            gestureCount = 0;
            int dy = Math.abs(lastDownY - y);
            int dx = Math.abs(lastDownX - x);
            // Horizontal means dx is at least twice dy.
            if (dx >= dy << 1) {
                // the faster the horizontal fling has to be, the shorter the distance
                int limit = 0;
                if (dx > Global.flingThreshold) {
                    // The shift amount is computed before the shift. With threshold 100 and width
                    // 1080, dx 235 gives 135*8/1080 = 1, so 542 ms; dx 370 gives 2, so 1084 ms.
                    // When dx does not exceed the threshold the limit is 0, so no fling fires.
                    limit = 271 << (dx - Global.flingThreshold) * 8 / Global.keyboardWidthDefault;
                }
                if (System.currentTimeMillis() - downTime < limit) {
                    Global.option.addCount((short) 140);
                    // A leftward fling sets page index -1 and a rightward one sets 1. Both pick
                    // code 105, after resolving the switch code for slot 1 or 2, when key64Level
                    // is 2, and code 108 otherwise.
                    if (lastDownX > x) {
                        int code;
                        if (ImePref.key64Level == 2) {
                            int symPanel = 1;
                            if (KeyMapSwitcher.isActiveSlot(1)) {
                                symPanel = 2;
                            }
                            KeyMapSwitcher.resolveSwitchCode(symPanel);
                            code = 105;
                        } else {
                            code = 108;
                        }
                        outputAction.setAction(code);
                        keymapMac.pageIndex = -1;
                        lastDownX = x;
                        lastDownY = y;
                        // Marking the touch consumed makes any late move release keys instead of
                        // pressing them.
                        Global.touchConsumed = true;
                        gestureFired = true;
                    } else if (lastDownX < x) {
                        int code;
                        if (ImePref.key64Level == 2) {
                            int symPanel = 1;
                            if (KeyMapSwitcher.isActiveSlot(1)) {
                                symPanel = 2;
                            }
                            KeyMapSwitcher.resolveSwitchCode(symPanel);
                            code = 105;
                        } else {
                            code = 108;
                        }
                        outputAction.setAction(code);
                        keymapMac.pageIndex = 1;
                        lastDownX = x;
                        lastDownY = y;
                        Global.touchConsumed = true;
                        gestureFired = true;
                    }
                }
            }
        }

        downX = x;
        downY = y;
        // A fired fling clears the key and list state but keeps outputAction. This branch skips
        // the final coordinate reset, leaving the start point at the release position.
        if (gestureFired) {
            releasePressedKeys();
            if (subList != null) {
                subList.clearFocus();
            }
            currentAction.reset();
        } else {
            if (!Global.touchConsumed) {
                // The key path runs when there is a code or the touch did not start in the sub
                // list.
                if (currentAction.code != 0
                        || !touchInSubList) {
                    // With two fingers, only the lifted pointer's key is released and the other
                    // stays pressed. When meta bit 2 is set, bit 1 is flipped.
                    if (multiTouchActive) {
                        updatePressedKey(true);
                        if (pressedKeyIndex <= 0) {
                            currentAction.reset();
                        }
                        if ((currentAction.meta & 2) != 0) {
                            currentAction.meta ^= 1;
                        }
                    } else {
                        releasePressedKeys();
                    }
                    if (currentAction.code != 0) {
                        // In shuangpin hot-letter mode on layout 1, a lowercase letter survives
                        // only when the finger did not slide.
                        if (ImePref.shuangpinEnabled && hotLetterMode && inputStat.layoutMode == 1 && currentAction.code >= 'a' && currentAction.code <= 'z' && currentAction.touchDir != 2) {
                            currentAction.reset();
                        }
                        if (multiTouchActive) {
                            // With two fingers, codes 983050 and 983051 are dropped. The action is
                            // also dropped when the other finger's key is neither of those and
                            // either code has bits in 0xf0000.
                            if ((currentAction.code == 983050 || currentAction.code == 983051)) {
                                currentAction.reset();
                            } else {
                                if (primaryKeyIndex > 0
                                        && keys[primaryKeyIndex] != null
                                        && keys[primaryKeyIndex].textValueId != 983050
                                        && keys[primaryKeyIndex].textValueId != 983051) {
                                    if ((currentAction.code & 0xf0000) != 0
                                            || (keys[primaryKeyIndex].textValueId & 0xf0000) != 0) {
                                        currentAction.reset();
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // With no list moves, prevTapTime falls back to downTime, so the fling
                    // duration becomes the whole press time.
                    releasePressedKeys();
                    if (prevTapTime == 0L) {
                        prevTapTime = downTime;
                    }
                    int listIdx = subList.getSelectedIndex();
                    subList.setTouchPoint(x, y);
                    subList.startFling(System.currentTimeMillis() - prevTapTime);
                    if (subList.isScrolling()) {
                        keymapMac.setStateFlag((byte) 3, true);
                    }
                    // A list that moved keeps the selection it had before the fling. A tap lets
                    // handleKey decide: results 2 and 3 notify only when the selection changed,
                    // and result 4 sets action 113.
                    if (subList.isMoved()) {
                        subList.setSelectedIndex(listIdx);
                    } else {
                        subList.setCenterOnTouch(false);
                        int newIdx = subList.getSelectedIndex();
                        boolean listSelected = listIdx != newIdx;
                        boolean tapInTapSlop = isWithinTapSlop(x, y);
                        boolean listHit = isInSubList(x, y);
                        switch (subList
                                .handleKey(newIdx, listHit, currentAction,
                                        tapInTapSlop)) {
                            case 2:
                            case 3: {
                                if (listSelected) {
                                    onSubListSelect(newIdx);
                                }
                                break;
                            }
                            case 4: {
                                currentAction.setAction(113);
                                break;
                            }
                        }
                    }
                }

                // Output is produced for a non-zero code, and on a single finger only when meta
                // bit 2 is clear.
                if (currentAction.code != 0
                        && (multiTouchActive || (currentAction.meta & 2) == 0)) {
                    outputAction.copyFrom(currentAction);
                    if (hotLetterMode) {
                        // The key's codes go to keyCodes; code keeps the key as pressed.
                        outputAction.keyCodes = inputCodeHandler.buildKeyCodes(
                                outputAction.useAltCode,
                                keys[outputAction.keyIndex],
                                outputAction.code);
                    }
                    // Code 983066 updates the IME config from the inverse of featureFlags[5]; any
                    // other code goes to the uppercase hook when it is enabled.
                    if (outputAction.code == 983066) {
                        Global.updateImeConfig(!Global.featureFlags[5],
                                inputStat.getCurrentType() != 0);
                    } else if (uppercaseEnabled) {
                        onUppercaseKey(x, y);
                    }
                }

                // After a two-finger release, the remaining finger's key becomes the pressed key
                // again and its state is rebuilt from its stored point. Meta bit 2 is carried over
                // from the output, and the popup moves to that key.
                if (multiTouchActive) {
                    pressedKeyIndex = primaryKeyIndex;
                    updateKeyState();
                    currentAction.touchX = primaryTouchPoint.x;
                    currentAction.touchY = primaryTouchPoint.y;
                    if ((outputAction.meta & 2) != 0) {
                        currentAction.meta |= 2;
                    }
                    if (keymapMac.popupEnabled && pressedKeyIndex > 0
                            && currentAction.code != 0) {
                        popupX = keys[pressedKeyIndex].keyBounds.centerX();
                        popupY = keys[pressedKeyIndex].keyBounds.top;
                    }
                }
                // Subclasses see the release after outputAction is settled.
                onRelease();
            } else {
                releasePressedKeys();
            }

            inputStat.onTouchFinished();
            // A zero primary slot means no finger is left on a key, so the pending action is
            // cleared.
            if (primaryKeyIndex == 0) {
                currentAction.reset();
            }

            if (subList != null) {
                subList.clearFocus();
            }
            // The next touch starts from zeroed coordinates and cleared area flags.
            downX = downY = lastDownX = lastDownY = 0;
            touchInSubList = false;
            touchInCandArea = false;
        }
    }

    protected void onRelease() {

    }

    protected boolean isTouchLocked() {
        return false;
    }

    /**
     * Measured from where the touch began, not from the last move. For example, start (100,100),
     * end (105,130) with margin 10 gives 30 - 5 = 25 > 10, so true.
     */
    public final boolean isVerticalSwipe(int x, int y) {
        return Math.abs(y - lastDownY) - Math.abs(x - lastDownX) > Global.touchMargin;
    }

    /**
     * Both axes are compared strictly. With a slop of 8, offsets of 7 and 7 pass, but 8 on either
     * axis fails.
     */
    public final boolean isWithinTapSlop(int x, int y) {
        return Math.abs(x - lastDownX) < touchSlop
                && Math.abs(y - lastDownY) < touchSlop;
    }

    /**
     * Uses the colour of the key's first normal style from the root style sheet, and falls back to
     * the handwriting default when that is missing.
     */
    private int getHandWritingColor(KeyParam key) {
        if (key != null && key.normalStyles != null
                && key.normalStyles.length > 0) {
            StyleParam styles = KeymapLoader.rootCss
                    .getStyle(key.normalStyles[0].getIndex());
            if (styles != null) {
                return styles.normalColor;
            }
        }
        return HandWritingUtils.getHandWritingColor();
    }

    /**
     * The paint and offset are held only for this draw call, so prepareRender can pass them to the
     * renderer.
     */
    public void drawContent(Canvas canvas, Paint paint, int offset, Rect dirtyRect) {
        if (!initDone) {
            return;
        }

        this.paint = paint;
        renderOffset = offset;

        draw(canvas, dirtyRect);

        this.paint = null;
        renderOffset = 0;
    }

    /**
     * The two slot indices let the renderer highlight pressed keys. Hot-letter data is passed only
     * while shifted, and sampledColor goes in as padding.
     */
    @Override
    protected void prepareRender(KeymapRenderParams params) {
        params.setTextOffset(renderOffset)
                .setPaint(paint)
                .setLeftIndex(primaryKeyIndex)
                .setRightIndex(secondaryKeyIndex)
                .setForceRefresh(false)
                .setKeyTypes(getActiveHotLetters())
                .setEnabled(ImePref.key65Enabled)
                .setPadding(sampledColor);
    }

    @Override
    public boolean isKeyHidden(int screenHeight, KeyParam key) {
        // Keys with textValueId 983118 are reported hidden to the renderer.
        if (key != null && key.textValueId == 983118)
            return true;
        return false;
    }

    /**
     * The candidate flash is drawn before the popup, so the popup lands on top.
     */
    @Override
    public void drawForeground(Canvas canvas, Paint paint, int area, Rect dirtyRect) {
        drawCandOverlay(canvas, paint);
        drawPopup(canvas, area);
    }

    /**
     * The save and clip made here are undone by the restore in drawTop; changing either method
     * alone would unbalance the canvas stack.
     */
    @Override
    public void drawOverlay(Canvas canvas, Paint paint, int textOffset, Rect clipBounds) {
        int height = panel.bounds.height();
        canvas.save();
        canvas.clipRect(Global.keyboardLeft + textOffset, 0, Global.keyboardRight + textOffset, height);
    }

    @Override
    public void drawTop(Canvas canvas, Paint paint, int offset, Rect dirtyRect) {
        // Only in-keymap list layouts (types 0 and 1) draw the list, and input type 50 draws none.
        if (subList != null && list.layoutType < 2) {
            if(inputStat.inputType != 50)
                subList.drawList(canvas, offset, dirtyRect);
        }
        canvas.restore();
    }

    /**
     * Runs after each key so extras, hints and candidate highlights are drawn on top of that key.
     */
    @Override
    public void afterDrawKey(Canvas canvas, Paint paint, int offset, int keyIndex, KeyParam key, KeyParam secondaryKey) {
        drawKeyExtra(canvas, offset, key, paint);
        drawHandWritingHint(canvas, paint, offset, key);
        drawCandidateKey(canvas, paint, key);
    }

    /**
     * Hot-letter data reaches the renderer only while shifted and allocated, matching
     * findTouchedKey.
     */
    private byte[] getActiveHotLetters() {
        return isShifted() && hotLetterMap != null ? hotLetterMap : null;
    }

    /**
     * The flash is drawn only when the current keymap has a candidate skin and its type is not 29,
     * 32 or 33.
     */
    private void drawCandOverlay(Canvas canvas, Paint paint) {
        boolean isFlashAnimation = Global.imeService.softKeyboardView.hasCandidateSkin(
                keymapType, false);
        if (isFlashAnimation && keymapType != 29
                && keymapType != 33
                && keymapType != 32) {
            Global.imeService.candidateView.candHandler.drawFlash(canvas, paint, 0);
        }
    }

    private void drawKeyExtra(Canvas canvas, int index, KeyParam key, Paint paint) {
    }

    /**
     * With version above 0, keys with id 983118 show the recognition mode name at half alpha and
     * size 9 scaled. Game float mode uses the screen scale and left alignment, English is left
     * aligned with a leading space, and other languages are centred.
     */
    private void drawHandWritingHint(Canvas canvas, Paint paint, int area, KeyParam key) {
        if (version > 0) {
            if (key.textValueId == 983118) {
                Rect bounds = key.keyBounds;
                int labelColor = paint.getColor();
                float labelSize = paint.getTextSize();
                Paint.Align alignBk = paint.getTextAlign();
                paint.setAntiAlias(true);
                paint.setColor(getHandWritingColor(key));
                paint.setAlpha(127);
                String text = HandWritingUtils.getHwRecModeName();
                if (Global.imeService != null && Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
                        paint.setTextSize(9 * Global.screenScale);
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText(" " + text, bounds.left,
                                bounds.centerY(), paint);
                } else if ("en".equals(Global.currentLanguage)) {
                    paint.setTextSize(9 * Global.getScale());
                    paint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(" " + text, bounds.left,
                            bounds.centerY(), paint);
                } else {
                    paint.setTextSize(9 * Global.getScale());
                    paint.setTextAlign(Paint.Align.CENTER);
                    canvas.drawText(text, bounds.centerX(),
                            bounds.centerY(), paint);
                }
                // The paint is shared by all keys, so its colour, size and alignment are restored;
                // restoring the colour also restores the alpha, since setColor sets it.
                paint.setColor(labelColor);
                paint.setTextSize(labelSize);
                paint.setTextAlign(alignBk);
            }
        } else {
            // With version 0, the hint is drawn on key 983093 only when the candidate bar enables
            // it.
            if (ServiceLocator3.getCandBarConfig().isHandwritingHintEnabled())
            {
                if (key.textValueId == 983093) {
                    Rect bounds = key.keyBounds;
                    int labelColor = paint.getColor();
                    float labelSize = paint.getTextSize();
                    Paint.Align alignBk = paint.getTextAlign();
                    paint.setAntiAlias(true);
                    paint.setColor(HandWritingUtils.getHandWritingColor());
                    paint.setAlpha(127);
                    paint.setTextSize(9 * Global.getScale());
                    String text = HandWritingUtils.getHwRecModeName();
                    // Worked example at scale 2: both margins are 20, and text 60 wide gives right
                    // 80. A font height of 20 and touchMargin 10 give bottom 2+20+20+20 = 62. The
                    // rect is then offset by the key's left and top.
                    int tipMargin = (int) (10 * Global.getScale());
                    int bottomMargin = (int) (10 * Global.getScale());
                    int right = tipMargin + (int) paint.measureText(text);
                    Paint.FontMetrics fm = paint.getFontMetrics();
                    int bottom = 2 + bottomMargin
                            + (int) Math.ceil(fm.descent - fm.top)
                            + (Global.touchMargin << 1);
                    textRect.set(bounds.left + tipMargin, bounds.top
                            + bottomMargin, bounds.left + right, bounds.top
                            + bottom);

                    if ("en".equals(Global.currentLanguage)) {
                        paint.setTextAlign(Paint.Align.LEFT);
                        canvas.drawText("  " + text,
                                textRect.centerX() + paint.getTextSize(),
                                textRect.centerY(), paint);
                    } else {
                        paint.setTextAlign(Paint.Align.CENTER);
                        canvas.drawText(text, textRect.centerX(),
                                textRect.centerY(), paint);
                    }

                    paint.setColor(labelColor);
                    paint.setTextSize(labelSize);
                    paint.setTextAlign(alignBk);
                }
            }
        }
    }

    /**
     * Candidates go onto the keys while the candidate bar is hidden.
     */
    protected boolean isCandidateKeyMode() {
        return !keymapMac.candidateVisible;
    }

    /**
     * A key is redrawn with the candidate highlight code only when it is a candidate key in the
     * current mode and the handler has a non-zero code.
     */
    private void drawCandidateKey(Canvas canvas, Paint paint, KeyParam key) {
        boolean isCandidateKey = Global.imeService.softKeyboardView.isCandidateKey(key,
                isCandidateKeyMode());
        if (isCandidateKey && candHandler != null
                && candHandler.highlightCode != 0) {
            key.drawWithMode(canvas, paint, candHandler.highlightCode, true, keymapType);
        }
    }

    /**
     * A null argument restores the saved names and values and resets to list mode 0; other titles
     * are applied for the current input state.
     */
    public final void setSubListItems(String[] itemTitles) {
        if (subList != null) {
            if (itemTitles == null) {
                // Emoji list mode needs requestedKeymapType other than 14 and valid values.
                boolean emojiListMode = requestedKeymapType != 14;
                emojiListMode = emojiListMode
                        && SubList.isValidItems(subListValues);

                subList.setItemList(subListNames, emojiListMode);
                subList.setAltItemList(subListValues, emojiListMode);
                subList.listMode = 0;
                subList.reset();
            } else {
                subList.setItemsForMode(inputStat, itemTitles);
            }
        }
    }

    /**
     * The base class returns false, so touchInCandArea stays false and hover target 3 is never
     * chosen unless a subclass overrides this.
     */
    public boolean isSecondaryTouch(int x, int y) {
        return false;
    }

    /**
     * Clears the touch state; voice keymaps clear their own pressed key too.
     */
    public void reset() {
        resetTouchState();
    }

    /**
     * Whether the symbol key can open a symbol keymap from here: every keymap but the symbol
     * keymaps (30 and 31) themselves.
     */
    public boolean hasSymbolLayout() {
        return requestedKeymapType != 30 && requestedKeymapType != 31;
    }

    /**
     * Whether the keyboard draws the candidate bar over this keymap; a keymap that shows its own
     * candidates answers false.
     */
    public boolean hasCandidateBar() {
        return true;
    }

    /**
     * Unlike releasePressedKeys alone, this also clears both actions and zeroes all touch
     * coordinates.
     */
    public final void resetTouchState() {
        releasePressedKeys();
        downX = downY = lastDownX = lastDownY = 0;
        currentAction.reset();
        outputAction.reset();
    }

    /**
     * Gives the renderer the loader for the resolved type, from which it gets keys, subKeys and
     * panel.
     */
    public void bindKeymapLoader(byte type) {
        super.initialize(KeymapLoaderWrapper.getKeymapLoader(type));
    }

    /**
     * Tells the input core which key index types the given letter.
     */
    protected final void mapKeyToInput(int code, byte index) {
        Global.imeCore.PlSetKeyMap(code, (char) index);
    }

    /**
     * True only while a key is pressed and that key has a label.
     */
    public final boolean isPressedKeyActive() {
        return (pressedKeyIndex > 0) ? keys[pressedKeyIndex].hasLabel : false;
    }

    protected void resetSubList() {
        setSubListItems(null);
    }

    protected void drawPopup(Canvas canvas, int offset) {

    }

    public int drawOverlayCount(Canvas canvas, Paint paint, Rect dirtyRect, boolean offsetOrCount) {
        return 0;
    }

    protected void onUppercaseKey(int x, int y) {

    }

    public void onSubListSelect(int listIndex) {
    }

    public Rect getSubListRect() {
        return null;
    }

    /**
     * Both slots are returned to state 0, and a key held in both slots is updated only once.
     */
    public final void releasePressedKeys() {
        updateKeyParam(primaryKeyIndex, (byte) 0);
        if (secondaryKeyIndex != primaryKeyIndex) {
            updateKeyParam(secondaryKeyIndex, (byte) 0);
        }
        pressedKeyIndex = primaryKeyIndex = secondaryKeyIndex = 0;
        primaryTouchPoint.set(0, 0);
        secondaryTouchPoint.set(0, 0);
    }

    /**
     * Hit-tests the current point and assigns the result to a pointer slot, updating the key's
     * visual state. With release true, lifting on the primary key promotes the secondary one. For
     * example, primary 5 and secondary 9 with a lift on 5: keys 5 and 9 both get state 2 and
     * primary becomes 9.
     */
    private final void updatePressedKey(boolean release) {
        int keyIdx = findTouchedKey(downX, downY);
        pressedKeyIndex = (short) keyIdx;
        short oldIdx = 0;
        if (multiTouchActive) {
            oldIdx = (pointerMode == 1) ?
                    secondaryKeyIndex : primaryKeyIndex;
        }

        if (release) {
            if (pressedKeyIndex == primaryKeyIndex) {
                updateKeyParam(primaryKeyIndex, (byte) 2);
                primaryKeyIndex = secondaryKeyIndex;
                primaryTouchPoint.set(secondaryTouchPoint.x,
                        secondaryTouchPoint.y);
            }
            updateKeyParam(secondaryKeyIndex, (byte) 2);
            secondaryKeyIndex = 0;
            secondaryTouchPoint.set(0, 0);
        } else {
            short lastKeyIdx;
            if (multiTouchActive) {
                if (pointerMode == 1) {
                    lastKeyIdx = primaryKeyIndex;
                    primaryKeyIndex = pressedKeyIndex;
                    primaryTouchPoint.set(downX, downY);
                } else {
                    lastKeyIdx = secondaryKeyIndex;
                    secondaryKeyIndex = pressedKeyIndex;
                    secondaryTouchPoint.set(downX, downY);
                }
            } else {
                lastKeyIdx = primaryKeyIndex;
                primaryKeyIndex = pressedKeyIndex;
                primaryTouchPoint.set(downX, downY);
            }
            // When the finger moves onto a new key, that key gets state 1 and the previous key, if
            // any, gets state 3.
            if (lastKeyIdx != pressedKeyIndex) {
                updateKeyParam(pressedKeyIndex, (byte) 1);
                if (lastKeyIdx != 0) {
                    updateKeyParam(lastKeyIdx, (byte) 3);
                }
            }
        }

        // The status rectangle is a copy of the pressed key's bounds, marked as not yet handled.
        if (keyIdx > 0 && keyIdx <= lastKeyIndex) {
            Global.statusRect = new Rect(keys[pressedKeyIndex].keyBounds);
            Global.statusRectHandled = false;
        }

        // Cleared so updateKeyState recomputes the region for the new key.
        extraKeyIndex = 0;
        updateKeyState();
        currentAction.touchX = downX;
        currentAction.touchY = downY;

        // Runs after updateKeyState, which overwrites meta, so bit 2 added here is kept. It marks
        // a slot whose previous key was 983050 or 983051.
        if (multiTouchActive) {
            if (oldIdx > 0
                    && keys[oldIdx] != null
                    && (keys[oldIdx].textValueId == 983050 || keys[oldIdx].textValueId == 983051)) {
                currentAction.meta |= 2;
            }
        }
    }

    /**
     * Picks the key whose hit box overlaps the touch square the most, skipping id 983093 and
     * disabled keys. Ties go to the higher index, because the scan runs downward with a strict
     * comparison. With slop 10 the square is 20x20, and overlaps of 240 and 160 pick the first.
     * Returns 0 when nothing overlaps.
     */
    protected int findTouchedKey(int x, int y) {
        int result = 0;
        int area = 0;
        setTouchRegion(x, y);
        for (int i = lastKeyIndex; i > 0; i--) {
            if (keys[i] != null && keys[i].textValueId != 983093 && keys[i].isEnabled()) {
                tempRect.set(keys[i].hitBounds);
                // While shifted, letter keys are grown or shrunk by touchMargin, or by
                // touchMargin+1, according to hotLetterMap.
                if (isShifted() && hotLetterMap != null) {
                    int keyIndex = keys[i].textValueId - 'a';
                    if (keyIndex >= 0 && keyIndex < 26) {
                        switch (hotLetterMap[keyIndex]) {
                            case 0:
                                tempRect.left += Global.touchMargin;
                                tempRect.right -= Global.touchMargin;
                                tempRect.top += Global.touchMargin;
                                tempRect.bottom -= Global.touchMargin;
                                break;
                            case 2:
                                tempRect.left -= Global.touchMargin;
                                tempRect.right += Global.touchMargin;
                                tempRect.top -= Global.touchMargin;
                                tempRect.bottom += Global.touchMargin;
                                break;
                            case 3:
                                tempRect.left -= (Global.touchMargin + 1);
                                tempRect.right += (Global.touchMargin + 1);
                                tempRect.top -= (Global.touchMargin + 1);
                                tempRect.bottom += (Global.touchMargin + 1);
                                break;
                        }
                    }
                }
                // intersect shrinks tempRect to the overlap, so the area below is the shared part
                // only.
                if (tempRect.intersect(touchRegion)) {
                    final int hitArea = tempRect.width() * tempRect.height();
                    if (hitArea > area) {
                        area = hitArea;
                        result = i;
                    }
                }
            }
        }
        return result;
    }

    protected void setTouchRegion(int x, int y) {
        // The square is 2 * touchSlop wide. touchSlop is copied from SoftKeyboardView.touchSlop in init, so
        // a change there applies only after the next init.
        touchRegion.left = x - touchSlop;
        touchRegion.top = y - touchSlop;
        touchRegion.right = x + touchSlop;
        touchRegion.bottom = y + touchSlop;
    }

    /**
     * Sets the region sub-key, which is ignored when the index is beyond subKeyCount. In compose
     * mode 1, code 983067 cancels the press. Meta becomes 1 when feature flag 1 or 2 is on, or
     * primary mode 32 with flag 14; otherwise 0. The key is then pressed with no slide.
     */
    protected void updateKeyState() {
        if (pressedKeyIndex > 0) {
            if (panel.subKeyCount > 0
                    && keys[pressedKeyIndex].hasPrimaryRegion) {
                extraKeyIndex = keys[pressedKeyIndex].getCodeOrFallback();
                if (extraKeyIndex > panel.subKeyCount) {
                    extraKeyIndex = 0;
                }
            }

            if (inputStat.composeMode == 1) {
                int codeCandidate;
                if (extraKeyIndex > 0 && subKeys[extraKeyIndex].textValueId != 0) {
                    codeCandidate = subKeys[extraKeyIndex].textValueId;
                } else {
                    codeCandidate = keys[pressedKeyIndex].textValueId;
                }
                if (codeCandidate == 983067) {
                    pressedKeyIndex = 0;
                }
            }
        }

        if (Global.featureFlags[1]
                || Global.featureFlags[2]) {
            currentAction.meta = 1;
        } else if (inputStat.primaryMode == 32
                && Global.featureFlags[14]) {
            currentAction.meta = 1;
        } else {
            currentAction.meta = 0;
        }

        currentAction.touchDir = 2;
        if (pressedKeyIndex > 0) {
            pressKey(pressedKeyIndex,
                    (byte) 2);
        }
    }

    // Returns 0 for up, 1 for left, 2 for no slide, 3 for right and 4 for down.
    protected byte computeSwipeDirection() {
        // 208/256 is about 0.81, the fixed slope limit for layout mode 2; other layouts use the
        // key's own height-to-width slope.
        final int SWIPE_RATIO = 208;
        byte type = 2;
        Rect hitBounds = new Rect(keys[pressedKeyIndex].hitBounds);
        boolean inKeyBuond = !hitBounds.contains(downX, downY);
        if (!inKeyBuond) {
            // Near the panel's bottom edge the key's test box is shortened by a quarter, so a
            // slide down off a bottom-row key is still detected.
            if (hitBounds.bottom + 8 > panel.bounds.height()) {
                hitBounds.bottom -= hitBounds.height() >> 2;
                inKeyBuond = !hitBounds.contains(downX, downY);
            }
        }
        if (inKeyBuond) {
            int ratio;
            // The slope is dy*256/dx; a finger exactly above or below the centre uses dy*256,
            // which avoids division by zero.
            if (downX == hitBounds.centerX()) {
                ratio = Math.abs((downY - hitBounds.centerY()) << 8);
            } else {
                ratio = Math.abs(((downY - hitBounds
                        .centerY()) << 8) / (downX - hitBounds.centerX()));
            }
            if (inputStat.layoutMode == 2) {
                if (downX < hitBounds.centerX()) {
                    if (ratio < SWIPE_RATIO) {
                        if (downX + (hitBounds.width() >> 1) < lastDownX) {
                            type = 1;
                        }
                    } else if (downY > (hitBounds.height() >> 1) + lastDownY) {
                        type = 4;
                    } else if (downY + (hitBounds.height() >> 1) < lastDownY) {
                        type = 0;
                    }
                } else {
                    if (ratio < SWIPE_RATIO) {
                        if (lastDownX + (hitBounds.width() >> 1) < downX) {
                            type = 3;
                        }
                    } else if (downY > (hitBounds.height() >> 1) + lastDownY) {
                        type = 4;
                    } else if (downY + (hitBounds.height() >> 1) < lastDownY) {
                        type = 0;
                    }
                }
            } else {
                // Worked example: a 100x150 key centred at (50,75), touch started at the centre
                // and finger now at (130,90). The ratio is |15*256/80| = 48 and the threshold is
                // 150*256/100 = 384, so the slide is horizontal. 50+50 < 130 gives 3, a right
                // slide.
                int threshold = (hitBounds.height() << 8) / hitBounds.width();
                if (downX < hitBounds.centerX()) {
                    if (ratio <= threshold) {
                        if (downX + (hitBounds.width() >> 1) < lastDownX) {
                            type = 1;
                        }
                    } else if (downY > (hitBounds.height() >> 1) + lastDownY) {
                        type = 4;
                    } else if (downY + (hitBounds.height() >> 1) < lastDownY) {
                        type = 0;
                    }
                } else {
                    if (ratio <= threshold) {
                        if (lastDownX + (hitBounds.width() >> 1) < downX) {
                            type = 3;
                        }
                    } else if (downY > (hitBounds.height() >> 1) + lastDownY) {
                        type = 4;
                    } else if (downY + (hitBounds.height() >> 1) < lastDownY) {
                        type = 0;
                    }
                }
            }
        }
        return type;
    }

    /**
     * Only in-keymap list layouts (types 0 and 1) take touches.
     */
    public boolean isInSubList(int x, int y) {
        boolean listMode = subList != null
                && list.layoutType < 2;
        return listMode ? subList.containsPoint(x, y) : false;
    }

    /**
     * Fills currentAction for one key and direction from the key, or from its region sub-key. It
     * chooses between the key weight, a shuangpin digit, direction text, or the plain code.
     */
    private final void pressKey(short index, byte touchDir) {
        KeyMap.currentAction.keyIndex = index;
        KeyMap.currentAction.touchDir = touchDir;
        KeyMap.currentAction.rawCode = 0;
        char[] charSet;
        if (extraKeyIndex > 0) {
            // A missing sub key stops here, after only keyIndex, touchDir and rawCode have been
            // set.
            if (subKeys == null || subKeys[extraKeyIndex] == null) {
                return;
            }
            charSet = subKeys[extraKeyIndex].collectKeyChars(true);
        } else {
            charSet = keys[index].collectKeyChars(true);
        }
        // The non-short-circuit & binds tighter than |, so this reads charSet[17] > 0, or
        // charSet[16] > 0 together with charSet[18] <= 0. It also needs phonetic mode and no
        // slide, and below, a positive key weight.
        KeyMap.currentAction.useAltCode = phoneticModeEnabled
                & touchDir == 2
                & (charSet[17] > 0 | charSet[16] > 0 & charSet[18] <= 0);
        KeyMap.currentAction.useAltCode = KeyMap.currentAction.useAltCode
                & keys[index].keyWeight > 0;

        if (KeyMap.currentAction.useAltCode) {
            if (extraKeyIndex > 0) {
                KeyMap.currentAction.code = subKeys[extraKeyIndex].keyWeight;
            } else {
                KeyMap.currentAction.code = keys[index].keyWeight;
            }
        } else {
            boolean hotLetterOn = ImePref.shuangpinEnabled
                    && hotLetterMode
                    && (inputStat.layoutMode == 1)
                    && phoneticModeEnabled
                    && (touchDir == 2);
            // init builds shengMapped and yunMapped under shuangpinEnabled, hotLetterMode and
            // layoutMode 1. The same conditions are tested here before the tables are read.
            if (hotLetterOn && charSet[0] >= '0' && charSet[0] <= '9') {
                // Feature flag 4 accepts a digit found in either table; otherwise only the sheng
                // table counts. A match makes the digit character itself the code.
                int spIdx = charSet[0] - '0';
                if (Global.featureFlags[4]) {
                    if (shengMapped[spIdx] || yunMapped[spIdx]) {
                        KeyMap.currentAction.useAltCode = true;
                    }
                } else {
                    if (shengMapped[spIdx]) {
                        KeyMap.currentAction.useAltCode = true;
                    }
                }
                if (KeyMap.currentAction.useAltCode) {
                    KeyMap.currentAction.code = charSet[0];
                    return;
                }
            }

            KeyParam keyParam = null;
            if (extraKeyIndex > 0) {
                keyParam = subKeys[extraKeyIndex];
            } else {
                keyParam = keys[index];
            }
            KeyMap.currentAction.code = getKeyActionCode(keyParam, touchDir);

            // Codes with 0x10000 or 0x20000 in that byte carry text for the direction. Otherwise
            // an uppercase letter reached by sliding gets bit 0x80000; for example 'B' (0x42)
            // becomes 0x80042.
            int codeMeta = KeyMap.currentAction.code
                    & 0xff0000;
            if (codeMeta == 65536
                    || codeMeta == 131072) {
                KeyMap.currentAction.text = keyParam.getText(touchDir);
            } else {
                if (uppercaseEnabled
                        && KeyMap.currentAction.touchDir != 2
                        && KeyMap.currentAction.code >= 'A'
                        && KeyMap.currentAction.code <= 'Z') {
                    KeyMap.currentAction.code |= 0x80000;
                }
            }

            // Input type 34 keeps a copy of the final code in rawCode.
            if (inputStat.inputType == 34) {
                KeyMap.currentAction.rawCode = KeyMap.currentAction.code;
            }
        }
    }

    /**
     * True while either pointer slot holds a key or the touch is in the sub list.
     */
    public final boolean hasActiveTouch() {
        return secondaryKeyIndex != 0| primaryKeyIndex != 0
                | touchInSubList;
    }

    /**
     * Holds the input core's lock for the whole sequence. deli is first mapped to itself, then to
     * every alphanumeric character found in the key's text, label, tip, hint and icon fields, in
     * that order.
     */
    protected final void sampleHotLetterSet(int deli, int index) {
        synchronized (Global.imeCore) {
            Global.imeCore.PlSetKeyMap(deli, (char) deli);
            if (isAlphanumeric((char) keys[index].textValueId)) {
                Global.imeCore.PlSetKeyMap(deli,
                        (char) keys[index].textValueId);
                if (inputStat.primaryMode == 32
                        && inputStat.layoutMode == 1
                        && (char) keys[index].textValueId == '\'') {
                    Global.imeCore.PlSetKeyMap(keys[index].textValueId,
                            (char) deli);
                }
            }
            if (isAlphanumeric((char) keys[index].labelMode)) {
                Global.imeCore.PlSetKeyMap(deli,
                        (char) keys[index].labelMode);
            }
            if (isAlphanumeric((char) keys[index].tipMode)) {
                Global.imeCore.PlSetKeyMap(deli,
                        (char) keys[index].tipMode);
            }
            if (isAlphanumeric((char) keys[index].hintMode)) {
                Global.imeCore.PlSetKeyMap(deli,
                        (char) keys[index].hintMode);
            }
            if (isAlphanumeric((char) keys[index].iconMode)) {
                Global.imeCore.PlSetKeyMap(deli,
                        (char) keys[index].iconMode);
            }
        }
    }

    /**
     * ASCII letters and digits only.
     */
    protected boolean isAlphanumeric(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                || (c >= '0' && c <= '9');
    }

    protected void onSwipe(int x0, int y0, int x1, int y1) {

    }

    /**
     * Returns the region sub-key when the pressed key has a primary region and a valid sub index,
     * otherwise the key itself; null when nothing is pressed.
     */
    public final KeyParam getPressedKeyParam() {
        KeyParam key = null;
        if (pressedKeyIndex > 0) {
            if (keys[pressedKeyIndex].hasPrimaryRegion) {
                short extraIdx = keys[pressedKeyIndex].getCodeOrFallback();
                if (extraIdx > 0 && extraIdx <= panel.subKeyCount) {
                    return subKeys[extraIdx];
                }
            }
            key = keys[pressedKeyIndex];
        }
        return key;
    }

    protected int getPressedKeyIndex() {
        return pressedKeyIndex;
    }

    public KeymapLoader getNowKeymapLoader() {
        return KeymapLoaderWrapper.getKeymapLoader(keymapType);
    }

    // state: 0 released, 1 pressed, 2 lifted, 3 left while pressed
    private void updateKeyParam(short idx, byte state) {
        // Index 0, indices out of range, null keys and id 983095 are ignored. Every accepted
        // update also tells the idle timer an action fired.
        if (idx > 0 && keys != null && idx < keys.length) {
            KeyParam mainKey = keys[idx];
            if ((mainKey != null) && mainKey.textValueId != 983095) {
                ServiceLocator3.getIdleTimer().onActionFired(panel);
                // State 1 (pressed) is applied only when key65Enabled is on; the other states are
                // always passed to the key and its sub key.
                boolean highState = (state == 1 && !ImePref.key65Enabled) ? false
                        : true;
                if (highState) {
                    mainKey.onTouchAction(state);
                    if (mainKey.hasRegions()) {
                        short extraIdx = mainKey.getCodeOrFallback();
                        if (extraIdx > 0 && extraIdx <= panel.subKeyCount) {
                            if (subKeys != null && extraIdx < subKeys.length) {
                                KeyParam subKey = subKeys[extraIdx];
                                if (subKey != null) {
                                    subKey.onTouchAction(state);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns a panel animation target only for theme types below 1 with a panel; otherwise null.
     */
    public final IAnimTarget createAnimTarget(EventConfig config) {
        if (KeymapLoader.themeType < 1 && panel != null)
            return panel.getAnimTarget(config);
        return null;
    }

	public boolean onInterceptTouchEvent(MotionEvent event) {
		return false;
	}
	
    /**
     * Scans upward from index 0 and returns a copy of the hit bounds of the first key whose
     * no-slide code is 983076. Null entries yield code 0 and are passed over.
     */
    public Rect getEnterKeyRect() {
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                KeyParam key = keys[i];
                int metaValue = getKeyActionCode(key, (byte) 2);
                if (key != null && metaValue == 983076) {
                    return new Rect(key.hitBounds);
                }
            }
        }
        return null;
    }

    /**
     * Enter schedules a long-hover check and dispatches to the target under the pointer. Move goes
     * through updateHoverTarget. Exit cancels the check and reports handled if a long hover fired;
     * otherwise it dispatches the exit and resets hoverState.
     */
    public boolean handleHover(View view, AccessibilityHelper helper,
            MotionEvent event) {
        boolean handled = false;
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
        case MotionEvent.ACTION_HOVER_ENTER:
            longHoverFired = false;
            if (longHoverChecker == null) {
                longHoverChecker = new CheckForLongHover();
            }
            longHoverChecker.setHoverPoint(x, y);
            longHoverHandler.postDelayed(longHoverChecker,
                    ViewConfiguration.getLongPressTimeout());

            byte hoverTarget = getHoverTarget(x, y);
            dispatchHoverTarget(helper, event, hoverTarget);
            break;
        case MotionEvent.ACTION_HOVER_MOVE:
            hoverTarget = getHoverTarget(x, y);
            updateHoverTarget(helper, event, hoverTarget);
            break;
        case MotionEvent.ACTION_HOVER_EXIT:
            longHoverHandler.removeCallbacks(longHoverChecker);
            if (longHoverFired) {
                handled = true;
            } else {
                hoverTarget = getHoverTarget(x, y);
                dispatchHoverTarget(helper, event, hoverTarget);
                hoverState = 0;
            }
            break;
        default:
            break;
        }

        return handled;
    }

    // 1: sub list, 2: keys, 3: word area
    protected byte getHoverTarget(int x, int y) {
        byte target;
        if (isInSubList(x, y)) {
            target = 1;
        } else if (isSecondaryTouch(x, y)) {
            target = 3;
        } else {
            target = 2;
        }

        return target;
    }

    /**
     * The helper is cast to the interface for the target, so it must implement it or the cast
     * throws. Target 0 dispatches nothing.
     */
    protected void dispatchHoverTarget(AccessibilityHelper helper,
            MotionEvent event, byte hoverTarget) {
        switch (hoverTarget) {
        case 2:
            dispatchKeyHover((AccessibilityHelper.IKeyEventDispatcher) helper, event);
            break;
        case 1:
            dispatchSubListHover((AccessibilityHelper.ISubListEventDispatcher) helper, event);
            break;
        case 3:
            dispatchWordHover((AccessibilityHelper.IWordEventDispatcher) helper, event);
            break;
        }
    }

    @TargetApi(14)
    protected void updateHoverTarget(AccessibilityHelper helper,
            MotionEvent event, byte hoverTarget) {
        // On a target change, a copy of the event is dispatched as an exit to the
        // old target and then as an enter to the new one, and is then recycled. hoverState 0
        // dispatches nothing.
        if (hoverState != hoverTarget) {
            MotionEvent exitEvent = AccessibilityUtil
                    .copyEvent(event);
            exitEvent.setAction(MotionEvent.ACTION_HOVER_EXIT);
            dispatchHoverTarget(helper, exitEvent, hoverState);

            exitEvent.setAction(MotionEvent.ACTION_HOVER_ENTER);
            dispatchHoverTarget(helper, exitEvent, hoverTarget);
            exitEvent.recycle();

            hoverState = hoverTarget;
        }
        dispatchHoverTarget(helper, event, hoverTarget);
    }

    /**
     * Needs subList to be non-null, since the hover target is only 1 when isInSubList found one.
     */
    protected void dispatchSubListHover(AccessibilityHelper.ISubListEventDispatcher dispatcher,
            MotionEvent event) {
        subList.dispatchHoverEvent(dispatcher, event);
    }

    /**
     * Every key whose box contains the point receives the event, scanned from the highest index
     * down. Moving onto a new key sends exit to the old hoverKey, then enter and move to the new
     * one. Entering key 983078 still records it as hoverKey but sends nothing.
     */
    @TargetApi(14)
    protected void dispatchKeyHover(AccessibilityHelper.IKeyEventDispatcher dispatcher,
            MotionEvent event) {
        int action = event.getAction();
        int x = (int) event.getX();
        int y = (int) event.getY();
        for (int i = lastKeyIndex; i > 0; i--) {
            KeyParam key = keys[i];
            if (key != null && key.textValueId != 983093
                    && key.hitBounds.contains(x, y)) {
                switch (action) {
                case MotionEvent.ACTION_HOVER_MOVE:
                    if (key == hoverKey) {
                        dispatcher.dispatchKeyEvent(this, key, action);
                    } else {
                        dispatcher.dispatchKeyEvent(this, hoverKey,
                                MotionEvent.ACTION_HOVER_EXIT);
                        hoverKey = key;
                        dispatcher.dispatchKeyEvent(this, key,
                                MotionEvent.ACTION_HOVER_ENTER);
                        dispatcher.dispatchKeyEvent(this, key,
                                MotionEvent.ACTION_HOVER_MOVE);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_ENTER:
                    hoverKey = key;
                    if (key.textValueId != 983078) {
                        dispatcher.dispatchKeyEvent(this, key, action);
                    }
                    break;
                case MotionEvent.ACTION_HOVER_EXIT:
                    hoverKey = null;
                    dispatcher.dispatchKeyEvent(this, key, action);
                    break;
                default:
                    break;
                }
            }
        }
    }

    protected void dispatchWordHover(AccessibilityHelper.IWordEventDispatcher dispatcher,
            MotionEvent event) {
    }

    public void setLongHoverListener(OnLongHoverListener listener) {
        this.longHoverListener = listener;
    }

    public void setLongPressListener(OnLongPressListener listener) {
        this.longPressListener = listener;
    }

    public void onHide() {

    }

    /**
     * Returns 0 when no panel or bounds are loaded.
     */
    public short getKeymapHeight() {
        if (panel != null && panel.bounds != null) {
            return (short) panel.bounds.height();
        }
        return 0;
    }
    
    public void reloadKeymapStyle() {
        KeymapLoader.rootCss.loadImages();
    }

    /**
     * Sizes are pushed after the switch manager shows the view.
     */
    public void showPanel() {
        ServiceLocator2.get(IPanel.class).getViewSwitchManager().show();
        updateSizeInfo();
    }

    public void hidePanel() {
        ServiceLocator2.get(IPanel.class).getViewSwitchManager().hide();
    }

    /**
     * Sends the global panel size and this keymap's horizontal bounds to the view manager.
     */
    public void updateSizeInfo() {
        ServiceLocator2.get(IPanel.class).getKeymapViewManager().updateSize(new SizeInfor(Global.panelWidth, Global.panelHeight, getKeymapBounds()));
    }

    /**
     * Spans the global keyboard edges horizontally, and from 0 to the panel height.
     */
    public final Rect getKeymapBounds() {
        return new Rect(Global.keyboardLeft, 0, Global.keyboardRight, panel.bounds.height());
    }

    /**
     * Field 2 is the only one handled; it returns the keyLayoutCode of the key, or of its region
     * sub-key. Any other field, or an index outside the array, gives -1.
     */
    public int getKeyFieldValue(int x, byte field) {
        if (keys != null && keys.length > 0 && x < keys.length) {
            KeyParam mainKey = keys[x];
            if (mainKey != null) {
                KeyParam resultKey = mainKey;
                if (resultKey.hasRegions()) {
                    short extraIdx = resultKey.getCodeOrFallback();
                    if (extraIdx > 0 && extraIdx <= panel.subKeyCount) {
                        resultKey = subKeys[extraIdx];
                    }
                }

                switch (field) {
                    case 2:
                        return resultKey.keyLayoutCode;
                }
            }
        }
        return -1;
    }

    /**
     * Key 983078 slid left or right gives 983134 or 983135 while at least one language is
     * installed; all other cases use the key's code for that direction. A null key gives 0.
     */
    public static int getKeyActionCode(KeyParam key, byte touchDir) {
        if (key == null) {
            return 0;
        }

        if (key.textValueId == 983078
                && LanguageManager.getInstance().getLanguageCount() > 0) {
            if (touchDir == 1) {
                return 983134;
            }
            if (touchDir == 3) {
                return 983135;
            }
        }

        return key.getCodeForType(touchDir);
    }

    /**
     * While expanded, only the keymap in the more-candidates view is active; otherwise only the
     * soft keyboard's keymap.
     */
    @Override
    public boolean isActive() {
        if (Global.imeService.inputStat.isExpanded()) {
            return this == Global.imeService.moreCandidateView.currentKeyMap;
        } else {
            return this == Global.imeService.softKeyboardView.keymap;
        }
    }

    public boolean canSwipe() {
        return false;
    }

	public void onDetach() {
		
	}

    public interface OnLongPressListener {
        boolean onLongPress(int x, int y);
    }

    public interface OnLongHoverListener {
        boolean onLongHover(int x, int y);
    }

    /**
     * A point with x or y equal to 0 counts as unset, so it does nothing. A listener returning
     * true marks the hover as fired, and the exit then reports it handled.
     */
    final class CheckForLongHover implements Runnable {
        private int x, y;

        private CheckForLongHover() {
        }

        public void setHoverPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            if (x == 0 || y == 0 || longHoverListener == null) {
                return;
            }

            if (longHoverListener.onLongHover(x, y)) {
                longHoverFired = true;
            }
        }
    }

    /**
     * Runs on the long-press handler after the timeout unless a move or release removed it. A
     * point on either zero axis is skipped. A listener returning true makes onTouchUp return
     * early.
     */
    final class CheckForLongPress implements Runnable {
        private int x, y;

        private CheckForLongPress() {
        }

        public void setPressPoint(int x, int y) {
            this.x = x;
            this.y = y;
        }

        @Override
        public void run() {
            if (x == 0 || y == 0 || longPressListener == null) {
                return;
            }

            if (longPressListener.onLongPress(x, y)) {
                longPressFired = true;
            }
        }
    }
}
