package com.baidu.input.ime;

import android.content.Context;

import com.baidu.input.pub.Global;

/**
 * The input state of the keyboard: the input type (setType, 16 and up: the high nibble is the
 * language group, e.g. 16 English, 32 Chinese, 48 symbols), the keyboard state (setState), the
 * keymap, shift, the composing text and the candidates, with counts of the actions taken while
 * typing.
 */
public final class InputStatMac {

    public byte inputType;
    public byte lastType;
    public byte defaultType;
    public byte currentState;
    public byte keymapId;
    public byte keymapType;
    public byte subKeymapType;
    public byte languageType;
    public byte layoutType;
    public byte layoutMode;
    public byte layoutCode;
    public byte subType;
    public byte inputState;
    public byte mode;
    public byte primaryMode;
    public byte subMode;
    public byte subState;
    public byte panelMode;
    public byte panelType;
    public byte compState;
    public byte composeMode;
    public byte convertRule;
    public byte interpretMode;
    public byte encaseType;
    public byte alphaMode;
    public byte caseMode;
    public byte shiftState;
    public byte keyMode;
    public byte spaceMode;
    public byte transMode;
    public byte associateMode;
    public byte associationType;
    public byte candMode;
    public byte candViewMode;
    public byte candDisplayMode;
    public byte candFlag;
    public byte commitMode;
    public byte featureState;
    public byte hardKeyType;
    public byte realtimeFlag;
    public byte smartReplyState;
    public byte pendingStep;
    public byte dualCandType;
    public byte functionState;
    public int candidateSize;
    public int pendingCount;
    public boolean active;
    public boolean cycleActive;
    public boolean hasComposition;
    public boolean hasSelection;
    public boolean hideRequested;
    public boolean isHolding;
    public boolean multiTap;
    public boolean openListEditor;
    public boolean swipeDisabled;

    private boolean voiceInput;
    private boolean padMode;
    private boolean searchMode;
    private boolean[] languagesEnabled = new boolean[256];
    private final int[] actionCounts = new int[256];
    private int keyCount;
    private InputEventHandler handler;

    /**
     * Changes the input type, keeping the one it replaces in lastType.
     */
    public void setType(byte newType) {
        if (newType != inputType) {
            lastType = inputType;
            inputType = newType;
        }
    }

    /**
     * The type the user chose, which setType(defaultType) brings back after a temporary keymap.
     */
    public void switchType(byte newType) {
        defaultType = newType;
    }

    /**
     * Sets the input type without remembering the one before.
     */
    public void resetType(byte newType) {
        inputType = newType;
        lastType = newType;
    }

    /**
     * Brings the keymap in line with the input type set last.
     */
    public void applyChanges() {
        keymapId = inputType;
    }

    /**
     * The language group of a type: its high nibble.
     */
    public byte toLanguage(byte anyType) {
        return (byte) (anyType & 0xf0);
    }

    /**
     * The type as the input core numbers it, the index of LanguageCompat.getInputTypeCode (0
     * pinyin, 1 English, 2 handwriting, 3 wubi, 4 stroke, 5 voice, 6 zhuyin, 7 cangjie), paired
     * as switchLayoutForInputType pairs them: 33 with 0, 17 with 1, 35 with 3, the handwriting
     * types 36 and 37 with 2. A stored index (with bit 7 in full screen) keeps its low bits.
     */
    public byte toCoreInputType(byte anyType) {
        switch (anyType) {
            case 33:
                return 0;
            case 34:
                return 4;
            case 36:
            case 37:
                return 2;
            case 40:
                return 5;
            default:
                return (byte) (anyType & 0x0f);
        }
    }

    public byte getCurrentType() {
        return inputType;
    }

    /**
     * The type shift brings: the English keymap of the same layout (the language group 32).
     */
    public byte getShiftType() {
        return (byte) ((inputType & 0x0f) | 32);
    }

    public byte getDefaultSubType() {
        return (byte) (inputType & 0x0f);
    }

    public void setState(byte newState) {
        currentState = newState;
    }

    public byte getState() {
        return currentState;
    }

    /** The candidates are expanded: a panel of the more-candidates view is open (panelMode). */
    public boolean isExpanded() {
        return isPanelOpen();
    }

    public void setKeymapId(byte id) {
        keymapId = id;
    }

    public void switchKeymap(byte id) {
        keymapType = keymapId;
        keymapId = id;
    }

    public byte getKeymapType() {
        return keymapId;
    }

    public byte getKeyboardMode() {
        return mode;
    }

    public byte getInputMode() {
        return mode;
    }

    public byte getLanguageType() {
        return languageType;
    }

    public void selectLanguage(byte language) {
        languageType = language;
    }

    public void setLanguageEnabled(byte language, boolean enabled) {
        languagesEnabled[language & 0xff] = enabled;
    }

    public boolean isAltLayout(byte language) {
        return languagesEnabled[language & 0xff];
    }

    public void setChineseType(byte chineseType) {
        subType = chineseType;
    }

    public boolean isPinyinMode() {
        return inputType == 33;
    }

    public void setShiftState(byte shift) {
        shiftState = shift;
    }

    /**
     * Shift state 2 is caps lock.
     */
    public void toggleCapsLock() {
        shiftState = (byte) (shiftState == 2 ? 0 : 2);
    }

    public void setPending(byte step) {
        pendingStep = step;
    }

    public void setPadMode(boolean pad) {
        padMode = pad;
    }

    public void setSearchMode(boolean search) {
        searchMode = search;
    }

    public void startVoiceInput() {
        voiceInput = true;
    }

    public boolean isVoiceInput() {
        return voiceInput;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isComposing() {
        return Global.featureFlags[4];
    }

    public boolean hasInput() {
        return handler != null && handler.getInputBarState().hasInputText();
    }

    public int getCandCount() {
        return handler != null ? handler.getCandState().getCount() : 0;
    }

    public void addActionCount(byte action) {
        actionCounts[action & 0xff]++;
    }

    public void onKeyHandled() {
        keyCount++;
    }

    public void onTouchFinished() {
        isHolding = false;
    }

    /**
     * Applies the input type to the modes the key handling reads: the language group, and the
     * key-handling mode it gives; the types whose keys the core composes (those that
     * handleKeyWithFlag counts: 33 pinyin, 34 stroke, 35 wubi, 38 zhuyin, 39 cangjie) and the
     * handwriting panels 36/37 (handwriting state 1, whose F53 keys are the writing areas) take
     * mode 1, the other types of the language groups 32 and 16 (40 voice, English) type letters
     * straight (mode 2).
     */
    public void bind(InputEventHandler handler) {
        this.handler = handler;
        byte language = toLanguage(inputType);
        switch (inputType) {
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
                mode = 1;
                break;
            default:
                mode = (byte) (language == 32 || language == 16 ? 2 : 0);
        }
        primaryMode = language;
        // Writing over the keys of the other types follows the keyboard handwriting setting (2
        // none, MenuFunction's NO_KEYWRITE).
        Global.handWritingOff = ImePref.resolvedMode == 2 && inputType != 36 && inputType != 37;
    }

    /**
     * Hands the state on to the listener, if one is set.
     */
    public void notifyChanged(OnChangeListener listener, Context context) {
        if (listener != null) {
            listener.onInputStatChanged(this, context);
        }
    }

    public interface OnChangeListener {
        void onInputStatChanged(InputStatMac stat, Context context);
    }

    /**
     * Forgets the text being typed and the state it set, as when the input field changes.
     */
    public void clearState() {
        hasComposition = false;
        candidateSize = 0;
        voiceInput = false;
        isHolding = false;
        pendingCount = 0;
        pendingStep = 0;
    }

    public void resetState() {
        clearState();
        currentState = 0;
        shiftState = 0;
    }

    /**
     * The value the statistics record for an input type: the type, with bit 7 set in full
     * screen.
     */
    public static byte toStatValue(byte inputTypeCode, boolean fullScreen) {
        return (byte) (fullScreen ? inputTypeCode | 0x80 : inputTypeCode);
    }

    public static byte toInputType(int statValue) {
        return (byte) (statValue & 0x7f);
    }

    public boolean isPanelOpen() {
        return panelMode != 0;
    }

    public boolean isInputLocked() {
        return hideRequested;
    }

    public boolean isSwitching() {
        return pendingStep != 0;
    }

    public boolean isEditorActive() {
        return active;
    }

    public boolean isFlingAllowed() {
        return !swipeDisabled;
    }

    /**
     * The symbol keymaps (language group 48) have no other layout to switch to.
     */
    public boolean canSwitchLayout() {
        return (inputType & 0xf0) != 48;
    }

    public boolean isSpecialKeymap() {
        return keymapId >= 49;
    }

    public boolean isCustomLayout() {
        return layoutMode != 0;
    }

    /**
     * A one-shot shift (state 1) is released after a key.
     */
    public boolean needsKeyReset() {
        return shiftState == 1;
    }

    /**
     * The meeting voice panel brings its keymap (40) back when another one is up.
     */
    public boolean needsPanelReset() {
        return keymapId != 40;
    }

    public boolean isAlternateMode() {
        return alphaMode != 0;
    }

    public boolean isAltItemsSuppressed() {
        return multiTap;
    }

    /**
     * The handwriting kind of the handwriting type (36): its sub mode; 0 for the other types.
     */
    public byte getHandwritingType() {
        return inputType == 36 ? subMode : 0;
    }

    /**
     * Forgets which languages are enabled, before the input types are read again.
     */
    public void refresh() {
        languagesEnabled = new boolean[256];
    }

    /**
     * The keymap of a language index; its alternate layout sets bit 6.
     */
    public static byte toKeymap(byte languageIndex, boolean altLayout) {
        return (byte) (altLayout ? languageIndex | 0x40 : languageIndex);
    }
}
