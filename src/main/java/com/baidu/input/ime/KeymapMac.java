/*
 * Holds per-keyboard keymap state: mostly public flags that other classes read and write directly,
 * plus private state flags set through setStateFlag and summed up by isPlaying. Two one-shot flags
 * are read and reset by their consume methods. applyHint decides whether a HintParam is published
 * to Global.hintParam. The state queries read input modes through ServiceLocator3, and the static
 * helpers classify keymap type codes.
 */
package com.baidu.input.ime;

import com.baidu.ServiceLocator3;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.params.HintLoader;
import com.baidu.input.ime.params.HintParam;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.pub.Global;

public final class KeymapMac {
    public boolean useFactory;
    public boolean symbolMode;
    public boolean hasHintText;
    public boolean keymapLocked;
    public byte keymapType;
    public byte skinOption;
    public boolean floatMode;
    public int pageIndex = 0;
    public boolean pointerDown;
    public boolean candidateVisible;
    public boolean panelOpen;
    public boolean hintActive;
    public boolean keymapReady;
    public boolean hintFirst;
    public boolean lastKeyOk;
    /**
     * Starts true and is re-armed to true on each consumeReadyFlag call.
     */
    private boolean readyFlag = true;
    public String hintText;
    public boolean compositionOn;
    public byte stateCount = 0;
    public byte actionType = (byte) 0;
    public boolean voiceViewRequested;
    public boolean hintShowing;
    public boolean dirty;
    /** The keymap file the more-candidates view loads (as keymap 33); a "Z+" key names another. */
    public String indexName = "bdskt_33";
    public int countG;
    public int stateFlags;
    public int gestureState;
    public int modeId;
    public boolean sugDisabled;
    public boolean enabled;
    public boolean drawSuspended;
    public boolean redrawLocked;
    public boolean searchAllowed;
    public boolean slideMode;
    public boolean voiceLongPressed;
    public boolean voiceStarted;
    public boolean keymapSwitched;
    public boolean popupEnabled;
    public boolean menuRestore;
    public boolean hardModeActive;
    public boolean active;
    public boolean subListShown;
    public boolean inputDirty;
    public boolean refreshPending;
    public KeyMap keyMap;
    private boolean stateFlagFour;
    private boolean stateSeven;
    private boolean stateSix;
    private boolean stateNumber;
    /**
     * Set by setPendingFlag or, when useFactory is on, by refreshPendingFlag; consumePendingFlag
     * reads it once and clears it.
     */
    private boolean pendingFlag = false;
    private boolean stateSymbol;
    private boolean stateCandidate;

    public void setSkinPaths(boolean portrait, String[] paths) {
        SkinPathUtil.setSkinList(portrait, paths);
    }

    public boolean isSpecialKey() {
        return keymapType == 30 || keymapType == 31;
    }

    public void setPendingFlag() {
        pendingFlag = true;
    }

    public boolean consumeReadyFlag() {
        boolean val = readyFlag;
        readyFlag = true;
        return val;
    }

    /**
     * Codes not listed, such as 5, 8 or 9, change nothing.
     */
    public final void setStateFlag(byte type, boolean value) {
        switch (type) {
            case 1: stateCandidate = value; break;
            case 2: stateSymbol = value; break;
            case 3: stateNumber = value; break;
            case 4: stateFlagFour = value; break;
            case 6: stateSix = value; break;
            case 7: stateSeven = value; break;
            // Code 10 sets five flags together but leaves stateSeven as it was, so
            // setStateFlag(10, false) can still leave isPlaying true.
            case 10:
                stateCandidate = value;
                stateSymbol = value;
                stateNumber = value;
                stateFlagFour = value;
                stateSix = value;
        }
    }

    /**
     * Needs keymapReady plus mode 2 in the primary or secondary mode; unlike isHandwritingEnabled,
     * the modes' enabled flags are not consulted.
     */
    public boolean isBopomofoActive() {
        return keymapReady &&
                (ServiceLocator3.getState().getPrimaryMode() == 2
                        || ServiceLocator3.getState().getSecondaryMode() == 2);
    }

    public final boolean isPlaying() {
        return stateCandidate || stateSymbol || stateNumber
                || stateFlagFour || stateSix || stateSeven;
    }

    public final boolean isFlagFourSet() {
        return stateFlagFour;
    }

    /**
     * On keyboard type 2 a hint is possible only while a pointer is down.
     */
    public boolean canShowHint() {
        return keymapReady
                && isHandwritingEnabled()
                && (Global.keyboardType != 2
                || pointerDown);
    }

    public boolean consumePendingFlag() {
        boolean val = pendingFlag;
        pendingFlag = false;
        return val;
    }

    public void refreshPendingFlag() {
        // Without useFactory the flag keeps its current value.
        if (useFactory) {
            pendingFlag = KeymapSwitcherFactory.getInstance()
                    .shouldSwitch();
        }
    }

    /**
     * Publishes hp to Global.hintParam when it has hint entries (and ImePref allows hints) or text
     * at its current index; otherwise the global is cleared.
     */
    public final void applyHint(HintParam hp) {
        if (hp == null || hp.icons == null) {
            hintActive = false;
            hasHintText = false;
        } else {
            HintLoader loader = hp.icons;
            hintActive = (loader.hintCount > 0
                    || loader.hintData != null);
            // The preference can only turn hintActive off, never on.
            hintActive &= ImePref.isHintEnabled();
            hasHintText = (loader.getHintText(loader.currentIndex) != null);
        }
        // With neither hints nor text the global is cleared and hintFirst keeps its previous
        // value.
        if (!hintActive && !hasHintText) {
            Global.hintParam = null;
        } else {
            hintFirst = (hp.mode == 0);
            Global.hintParam = hp;
        }
    }

    /**
     * The active keymap's candidate mode decides whether a voice entry is offered.
     */
    public boolean isVoiceEntryAllowed() {
        return ServiceLocator3.getState().isVoiceEnabled();
    }

    /**
     * Handwriting counts as enabled when either mode is 2 and that same mode's enabled flag is
     * set.
     */
    public boolean isHandwritingEnabled() {
        return (ServiceLocator3.getState().getPrimaryMode() == 2
                && ServiceLocator3.getState().isPrimaryEnabled())
                || (ServiceLocator3.getState().getSecondaryMode() == 2
                && ServiceLocator3.getState().isSecondaryEnabled());
    }

    public static final boolean isSymbolType(byte type) {
        switch (type) {
            case 3:
            case 6:
            case 7:
            case 11:
            case 13:
            case 15:
                return true;
        }
        return false;
    }

    /**
     * Every code toKeymapCode returns for language indexes 0 and 2 to 7 is in this set, while its
     * fallback codes 4 and 6 are not; codes 3, 11, 13 and 15 also count as symbol types.
     */
    public static boolean isNumericType(byte code) {
        switch (code) {
            case 1:
            case 2:
            case 3:
            case 10:
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
            case 17:
            case 21:
            case 22:
                return true;
        }
        return false;
    }
}
