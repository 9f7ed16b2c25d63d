package com.baidu.input.ime;

/**
 * One key event on its way from the keymap to the input handler and the core thread: the code
 * that was hit, where and how it was touched, and what the handler made of it.
 */
public class KeyAction implements Cloneable {

    public int code;

    public int rawCode;

    public int mappedCode;

    public int action;

    public int meta;

    public int modifiers;

    public int flags;

    public int rowId;

    public byte caseState;

    public byte actionType;

    public byte touchType;

    public byte button;

    public byte keySource;

    public byte touchDir;

    public byte slideDirection;

    public short keyIndex;

    public short keyId;

    public int touchX;

    public int touchY;

    public float pressure;

    public float touchSize;

    public float touchArea;

    public boolean useAltCode;

    public boolean oneShot;

    public boolean isDirect;

    public boolean literal;

    public boolean isSynthetic;

    public boolean directDigit;

    public boolean useWeight;

    public boolean isRepeat;

    public boolean consumed;

    public String text;

    public String label;

    public String keyCodes;

    public byte extraFlag;

    public int inputFlag;

    public int keyFlags;

    public boolean pending;

    public boolean holding;

    public boolean longPress;

    public boolean isMoving;

    public boolean fromKey;

    public boolean autoCommit;

    public void reset() {
        copyFrom(new KeyAction());
    }

    public void copyFrom(KeyAction other) {
        code = other.code;
        rawCode = other.rawCode;
        mappedCode = other.mappedCode;
        action = other.action;
        meta = other.meta;
        modifiers = other.modifiers;
        flags = other.flags;
        rowId = other.rowId;
        caseState = other.caseState;
        actionType = other.actionType;
        touchType = other.touchType;
        button = other.button;
        keySource = other.keySource;
        touchDir = other.touchDir;
        slideDirection = other.slideDirection;
        keyIndex = other.keyIndex;
        keyId = other.keyId;
        touchX = other.touchX;
        touchY = other.touchY;
        pressure = other.pressure;
        touchSize = other.touchSize;
        touchArea = other.touchArea;
        useAltCode = other.useAltCode;
        oneShot = other.oneShot;
        isDirect = other.isDirect;
        literal = other.literal;
        isSynthetic = other.isSynthetic;
        directDigit = other.directDigit;
        useWeight = other.useWeight;
        isRepeat = other.isRepeat;
        consumed = other.consumed;
        text = other.text;
        label = other.label;
        keyCodes = other.keyCodes;
        extraFlag = other.extraFlag;
        inputFlag = other.inputFlag;
        keyFlags = other.keyFlags;
        pending = other.pending;
        holding = other.holding;
        longPress = other.longPress;
        isMoving = other.isMoving;
        fromKey = other.fromKey;
        autoCommit = other.autoCommit;
    }

    /**
     * Makes the action a function key with the given code.
     */
    public void setAction(int code) {
        this.code = code;
        this.rawCode = 0;
        this.isDirect = false;
        this.text = null;
    }

    /**
     * Makes the action a typed character, as from a hardware key.
     */
    public void inputChar(int code) {
        reset();
        this.code = code;
        this.rawCode = code;
        this.isDirect = true;
    }

    /**
     * True for an action that was reset or never filled: no key code is held.
     */
    public boolean isNone() {
        return code == 0;
    }

    public boolean isShiftPressed() {
        return (modifiers & 1) != 0;
    }

    @Override
    public KeyAction clone() throws CloneNotSupportedException {
        KeyAction copy = new KeyAction();
        copy.copyFrom(this);
        return copy;
    }
}
