/*
 * Decides when operation hints and popups are shown, driven by key and candidate events routed
 * through dispatchEvent. isHintAllowed gates each category on the keyboard type, the
 * operation-hint setting, the keymap id and a per-category shown bit in option 2100, which
 * markHintShown sets. Fields such as hintStepCount, pendingKey, pendingHint and actionCount carry
 * progress between events, and canShowHint checks keymap and candidate state before a hint fires.
 * showPopupHint maps the keymap's actionType to a popup type for Global.keymapPopupView, and
 * resolveHintType records a matching editor hint text in Global fields.
 */
package com.baidu.input.ime;

import android.view.inputmethod.EditorInfo;

import com.baidu.aiboard.ImeService;
import com.baidu.ServiceLocator3;
import com.baidu.input.R;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;

public final class OperationHintDetector {
    private boolean hintShown;
    private KeymapMac keymap;
    private byte actionCount;
    private boolean pendingHint;
    private ImeService imeService;
    private int hintStepCount;
    private String contractHintText;
    private int pendingKey;

    public OperationHintDetector(ImeService imeService) {
        this.resetHintState();
        this.pendingKey = -1;
        // Passing false shows nothing and skips canShowHint, which matters because keymap and
        // imeService are only assigned on the next lines.
        this.checkPendingHint(false);
        this.imeService = imeService;
        this.keymap = imeService.keymapState;
    }

    /**
     * Each qualifying event adds one step; the fifth step sets hintShown, and dispatchEvent shows
     * the hint on the next event that is not a step.
     */
    public final void countHintStep() {
        // canShowHint(0) always returns true, so only feature 4 being off resets here.
        if (!Global.featureFlags[4]
                || !this.canShowHint((byte) 0)) {
            this.resetHintState();
        } else {
            this.hintStepCount += 1;
            if (this.hintStepCount >= 5) {
                this.hintShown = true;
            }
        }
    }

    public final void resetHintState() {
        this.hintShown = false;
        this.hintStepCount = 0;
    }

    /**
     * Arms on key 6 when canShowHint(1) finds the needed key, fires on a following key 4, keeps
     * waiting across keys 36, 38 and 39, and disarms on any other key; the sequence runs only with
     * feature 4 off.
     */
    public final void onKeyCode(int keyCode) {
        if (!Global.featureFlags[4]) {
            // A repeated key 6 first disarms here and is then re-armed just below.
            if (this.pendingKey == keyCode) {
                this.pendingKey = -1;
            }
            if (this.pendingKey == -1 && keyCode == 6
                    && this.canShowHint((byte) 1)) {
                this.pendingKey = keyCode;
                return;
            }
            if (this.pendingKey != -1) {
                switch (keyCode) {
                    case 4:
                        this.pendingKey = -1;
                        this.showHint((byte) 1);
                        return;
                    case 36:
                    case 38:
                    case 39:
                        return;
                    default:
                        break;
                }
            }
        }
        this.pendingKey = -1;
    }

    public final void checkPendingHint(boolean delayed) {
        if (delayed && this.canShowHint((byte) 2)) {
            this.showHint((byte) 2);
        }
    }

    /**
     * Type 0 is always allowed; type 1 needs key 55 (symbol keymaps) or 51 to be found in the soft
     * keyboard's keymap; types 2 and 3 need candidates outside keymap types 12, 13 and 18 with
     * CandHandler.menuOffset 0; type 6 needs candidates; any other type is refused.
     */
    public final boolean canShowHint(byte type) {
        switch (type) {
            case 0:
                return true;
            case 1:
                int keyCode;
                if (KeymapMac.isSymbolType(
                        this.keymap.keymapType)) {
                    keyCode = 55;
                } else {
                    keyCode = 51;
                }
                if (this.imeService.softKeyboardView.keymap
                        .findKeyIndex(
                                (byte) 0, keyCode) != -1) {
                    return true;
                }
                break;
            case 2:
            case 3:
                if (this.keymap.keymapType != 13 &&
                        this.keymap.keymapType != 12
                        && this.keymap.keymapType != 18) {
                    if (this.imeService.candidateView != null
                            && this.imeService.candidateView.candHandler != null &&
                            (
                                    this.imeService.inputEventHandler.getCandState()
                                            .hasCandidates()) &&
                            CandHandler.menuOffset == 0) {
                        // Type 2 also needs pendingHint, armed by an earlier category-2 event.
                        if (type == 2) {
                            return this.pendingHint;
                        }
                        return true;
                    }
                    break;
                }
                break;
            case 6:
                if (this.imeService.candidateView != null &&
                        this.imeService.candidateView.candHandler
                                != null &&
                        this.imeService.inputEventHandler.getCandState()
                                .hasCandidates()) {
                    return true;
                }
                break;
        }
        return false;
    }

    private final void showHint(byte arg) {
    }

    /**
     * Sets bit type in option 2100, so type 3 ORs in 8; isHintAllowed then refuses that category.
     */
    public final void markHintShown(byte type) {
        Global.option.setByte(2100,
                (1 << type) | Global.option.getValue(2100));
    }

    public final boolean isHintAllowed(byte category) {
        boolean allow = false;
        if (Global.keyboardType != 2) {
            if (ServiceLocator3.getState().isOperationHintOn()) {
                byte type = this.imeService.inputEventHandler.inputStat.keymapId;
                // Keymap ids 0x26 and 0x27 never get hints.
                if (type == 0x26 || type == 0x27) {
                    allow = false;
                } else {
                    allow = (Global.option.getValue(2100) & (1 << category)) == 0;
                }
            }
        }
        return allow;
    }

    public final void dispatchEvent(byte category, int meta, int code) {
        if (!this.isHintAllowed(category)) return;
        switch (category) {
            case 0:
                // Category 0 is ignored while composing.
                if (!this.imeService.inputEventHandler.getInputBarState().isComposing()) {
                    if (Global.featureFlags[4]) {
                        // A step event breaks out before the reset below, so steps accumulate.
                        if (meta == 983040 && code == 36) {
                            this.countHintStep();
                            break;
                        }
                        if (this.hintShown) {
                            this.showHint((byte) 0);
                        }
                    }
                    this.resetHintState();
                }
                break;
            case 1:
                if (meta == 983040) {
                    this.onKeyCode(code);
                }
                break;
            case 2:
                this.keymap.setStateFlag((byte) 6, false);
                if (code > 0) {
                    this.pendingHint = true;
                } else if (this.pendingHint) {
                    this.checkPendingHint(true);
                    this.pendingHint = false;
                }
                break;
            case 3:
                this.keymap.setStateFlag((byte) 6, false);
                if (code > 0) {
                    this.showHint((byte) 3);
                }
                break;
            case 5:
                // Four matching events in a row show hint 5 and restart the count; a non-matching
                // event restarts it.
                if (this.isHintKey(meta, code)) {
                    this.incrementActionCount();
                    if (this.actionCount == 4) {
                        this.showHint((byte) 5);
                        this.resetActionCount();
                    }
                } else if (this.actionCount != 0) {
                    this.resetActionCount();
                }
                break;
        }
    }

    public final byte getHintMode() {
        return 0;
    }

    public final String buildHintText() {
        // Only hint level 2 builds text; otherwise the result is empty.
        if (Global.hintLevel != 2) return "";
        StringBuilder sb = new StringBuilder();
        // Each branch joins two scene names with a newline when its option flag is set; modes
        // other than 0x10 and 0x20 give an empty string.
        switch (this.imeService.inputStat.primaryMode) {
            case 0x10:
                if (Global.option.getFlag(1891)) {
                    sb.append(StrGroup.sceneNames[0]);
                    sb.append('\n');
                    sb.append(StrGroup.sceneNames[2]);
                }
                break;
            case 0x20:
                if (this.imeService.inputStat.keymapId
                        == 0x22) {
                    if (Global.option.getFlag(1886)) {
                        sb.append(StrGroup.sceneNames[3]);
                        sb.append('\n');
                        sb.append(StrGroup.sceneNames[4]);
                    }
                } else if (Global.option.getFlag(1885)) {
                    sb.append(StrGroup.sceneNames[0]);
                    sb.append('\n');
                    sb.append(StrGroup.sceneNames[1]);
                }
                break;
        }
        return sb.toString();
    }

    public final byte resolveHintType(EditorInfo info) {
        // Cleared on each call, so a match from an earlier editor does not carry over.
        Global.contractHintMatched = false;
        if (Global.contractHintPending && Global.wechatSdkReady
                && Global.option.getValue(1703) == 0
                && info.hintText != null) {
            // The resource string is looked up once and then cached.
            if (this.contractHintText == null) {
                this.contractHintText = this.imeService.getString(
                        R.string.wechatsdk_contract_hint_txt);
            }
            if (info.hintText.equals(this.contractHintText)) {
                Global.contractHintMatched = true;
                // Pending is cleared on a match, so the contract hint is detected once until it is
                // set pending again.
                Global.contractHintPending = false;
                return 6;
            }
        }
        return 0;
    }

    public final void showPopupHint() {
        int actionType = this.keymap.actionType;
        byte hintType = 0;
        // Action types 1 and 3 go through dispatchEvent instead of a popup; type 14 and unlisted
        // types show nothing.
        switch (actionType) {
            case 1:
                this.dispatchEvent((byte) 2, -1, -1);
                break;
            case 2:
                // A zero count returns at once, a count above 1 resets option 1801 and opens
                // target 35, and a count of exactly 1 does nothing.
                byte count = (byte) Global.option.getValue(
                        1801);
                if (count != 0) {
                    if (count > 1) {
                        Global.option.setByte(1801, 0);
                        IntentManager.startTarget(
                                this.imeService, (byte) 35, null);
                        break;
                    }
                } else {
                    return;
                }
                break;
            case 3:
                this.dispatchEvent((byte) 3, -1, 1);
                break;
            case 4:
                hintType = 12;
                break;
            case 6:
                // Consumes the match resolveHintType recorded, so the popup shows once per match.
                if (Global.contractHintMatched && Global.wechatSdkReady) {
                    Global.contractHintMatched = false;
                    Global.contractHintPending = false;
                    hintType = 11;
                }
                break;
            case 8:
                hintType = 20;
                break;
            case 9:
                hintType = 21;
                break;
            case 10:
                if (LogoAnimManager.getInstance()
                        .isSmartReplyShown()) {
                    hintType = 43;
                }
                break;
            case 11:
                hintType = 29;
                break;
            case 12:
                hintType = 25;
                break;
            case 13:
                hintType = 18;
                break;
            case 14:
                break;
            case 15:
                hintType = 41;
                break;
            case 16:
                hintType = 43;
                break;
            case 17:
                hintType = 44;
                break;
            case 18:
                hintType = 49;
                break;
        }
        if (hintType > 0) {
            Global.keymapPopupView.setPopupHandler(hintType);
            // Only popup type 12 (action type 4) passes true as the second argument.
            Global.keymapPopupView.showPopup(
                    this.imeService.getKeymapViewManager()
                            .getKeymapView(), hintType == 12);
        }
    }

    public final void resetActionCount() {
        this.actionCount = 0;
    }

    /**
     * Matches only in keymap 0x11 with feature 3 off, alternating by actionCount parity: even
     * counts expect meta 983040 with code 10, odd counts expect meta 0 with an uppercase letter,
     * so four matches run key 10, letter, key 10, letter.
     */
    public final boolean isHintKey(int meta, int code) {
        boolean even = false;
        if (Global.imeService.inputStat.keymapId ==
                0x11 && !Global.featureFlags[3]) {
            even = this.actionCount % 2 == 0;
            if ((even && meta == 983040 && code == 10) ||
                    (!even && meta == 0 && code >= 'A' && code <= 'Z')) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final void incrementActionCount() {
        this.actionCount += 1;
        // Capped at 4, the value dispatchEvent tests for, so the byte cannot overflow.
        if (this.actionCount > 4) {
            this.actionCount = 4;
        }
    }
}
