/*
 * 26-key key map that, on each sub list reset, prepares the hot letter color when shifted and
 * applies a one-time skin touch area correction. It then maps letter keys into the input engine,
 * pushes key rectangles to the engine and reports the layout once to stats. pushKeyMapToEngine
 * fills keyIndexByCode, which findTouchedKey uses to turn engine hit codes back into key indexes.
 * The dynamic rectangles it may enable are disabled again in onHide. Engine calls hold the
 * Global.imeCore lock.
 */
package com.baidu.input.ime.keymap;

import android.util.SparseIntArray;

import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.hwtheme.HwTheme;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;
import com.baidu.util.GraphicsLibrary;
import com.baidu.StatsReporter;

import java.util.ArrayList;
import java.util.List;

public class KeyMapPy26 extends KeyMap {
    /**
     * Maps an engine key code (1 to 35 from mapKeyIndex) to a key index; rebuilt by each
     * pushKeyMapToEngine call and read by findTouchedKey.
     */
    private SparseIntArray keyIndexByCode = new SparseIntArray();

    public KeyMapPy26(byte type) {
        super(type);
    }

    @Override
    protected final void resetSubList() {
        super.resetSubList();
        if (isShifted()) {
            // The global pending flag is consumed once: hot letters are reset and shift is set
            // again before the map check below.
            if (Global.hotLetterResetPending) {
                Global.hotLetterResetPending = false;
                resetHotLetters();
                setShifted(true);
            }
            // The map and color are built only when no map exists yet.
            if (this.hotLetterMap == null) {
                this.hotLetterEnabled = true;
                this.hotLetterMap = new byte[27];
                this.sampledColor = 0;
                sampleKeyColor((byte) 3);
                // If sampling leaves the color at 0, the default is used.
                if (this.sampledColor == 0) {
                    this.sampledColor = -1712246;
                } else {
                    // Example: r, g and b of 200 give (400 + 1000 + 200) >> 3 = 200, which is
                    // bright enough to keep going.
                    int red = (this.sampledColor >> 16) & 255;
                    int green = (this.sampledColor >> 8) & 255;
                    // Weighted brightness of the sampled color; too dark falls back to the default.
                    if (((red << 1) + green * 5 + (this.sampledColor & 255)) >> 3 < 170) {
                        this.sampledColor = -1712246;
                    } else if (HwTheme.isHwThemeActive() && ServiceLocator3.getState().isReady() && KeymapLoader.themeType == (byte) 0) {
                        this.sampledColor = ThemeColors.getFgColor();
                    } else {
                        this.sampledColor = -12817489;
                    }
                }
                if (ImePref.nightMode) {
                    this.sampledColor = GraphicsLibrary.changeToNightMode(this.sampledColor);
                }
            }
            if (this.hotLetterEnabled) {
                disposeHotLetters();
            }
        }
        // Touch areas are corrected before key rects are pushed to the engine and reported, so
        // both use the corrected areas.
        correctTouchArea();
        autoFixKeyMap();
        pushKeyMapToEngine();
        reportKeyLayout();
    }

    private final void correctTouchArea() {
        // Correction is tried only while it is available and not yet enabled, and it is marked
        // enabled only when applying it succeeds.
        if (SkinTouchAreaCorrector.getInstance().isCorrectionAvailable()
                && !SkinTouchAreaCorrector.getInstance().isCorrectEnabled()
                && SkinTouchAreaCorrector.getInstance().applyTouchAreaCorrection(this.keys, this.lastKeyIndex)) {
            SkinTouchAreaCorrector.getInstance().setCorrectEnabled(true);
        }
    }

    private final void autoFixKeyMap() {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                // Type 16 uses the fixed default table instead of the keys on screen.
                if (this.requestedKeymapType == (byte) 16) {
                    setDefaultKeyMap();
                } else {
                    for (byte i = (byte) 1; i <= this.panel.keyCount; i = (byte) (i + 1)) {
                        if (this.keys[i] != null && this.keys[i].isEnabled()) {
                            int ch = this.keys[i].textValueId;
                            // Only letter keys are mapped; uppercase is folded to lowercase, e.g.
                            // 'Q' (81) becomes 'q' (113).
                            if ((ch >= 97 && ch <= 122) || (ch >= 65 && ch <= 90)) {
                                if (ch >= 65 && ch <= 90) {
                                    ch += 32;
                                }
                                mapKeyToInput(ch, i);
                            }
                        }
                    }
                    // Feature flag 53 also calls PlSetKeyMapAutofix after the letters are mapped.
                    if (Global.featureFlags[53]) {
                        Global.imeCore.PlSetKeyMapAutofix();
                    }
                }
            }
        }
    }

    private final void pushKeyMapToEngine() {
        int i;
        // Cleared for every input type, so for types other than 33 findTouchedKey finds no mapping
        // and falls back to the base lookup.
        this.keyIndexByCode.clear();
        if (this.inputStat.inputType == (byte) 33) {
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    int[] rect = new int[4];
                    int[] drawRect = new int[4];
                    int maxBottom = 0;
                    // Each key with an engine index sends its hit bounds and draw rect, and
                    // maxBottom tracks the lowest draw bottom.
                    for (i = 0; i <= this.lastKeyIndex; i++) {
                        if (!(this.keys == null || this.lastKeyIndex <= 0 || i >= this.keys.length || this.keys[i] == null)) {
                            byte keyIdx = mapKeyIndex(this.keys[i].textValueId);
                            if (keyIdx >= (byte) 0) {
                                if (maxBottom < this.keys[i].drawRect.bottom) {
                                    maxBottom = this.keys[i].drawRect.bottom;
                                }
                                rect[0] = this.keys[i].hitBounds.left;
                                rect[1] = this.keys[i].hitBounds.top;
                                rect[2] = this.keys[i].hitBounds.right;
                                rect[3] = this.keys[i].hitBounds.bottom;
                                drawRect[0] = this.keys[i].drawRect.left;
                                drawRect[1] = this.keys[i].drawRect.top;
                                drawRect[2] = this.keys[i].drawRect.right;
                                drawRect[3] = this.keys[i].drawRect.bottom;
                                Global.imeCore.PlKpAddKey(keyIdx, rect, drawRect);
                                this.keyIndexByCode.put(keyIdx, i);
                            }
                        }
                    }
                    // The keyboard rect spans keyboardLeft to keyboardRight, and 0 to the lowest
                    // key bottom.
                    rect[0] = Global.keyboardLeft;
                    rect[1] = 0;
                    rect[2] = Global.keyboardRight;
                    rect[3] = maxBottom;
                    Global.imeCore.PlKpSetRect(rect);
                }
            }
            // Dynamic rects are enabled only with layoutFlag set, outside mini map and float
            // modes.
            if (Global.layoutFlag && !Global.isMiniMapMode() && !FloatModeManager.isFloatActive()) {
                SkinTouchAreaCorrector.getInstance().enableDynamicRects();
            }
        }
    }

    /**
     * Letters map to 1 to 26 regardless of case, e.g. 'c' and 'C' both give 3. A few other codes
     * map into 27 to 35, and anything else gives -1, which pushKeyMapToEngine skips.
     */
    private byte mapKeyIndex(int keyCode) {
        if (keyCode >= 97 && keyCode <= 122) {
            return (byte) ((keyCode - 97) + 1);
        }
        if (keyCode >= 65 && keyCode <= 90) {
            return (byte) ((keyCode - 65) + 1);
        }
        if (keyCode == 12290) {
            return (byte) 33;
        }
        if (keyCode == 65292) {
            return (byte) 31;
        }
        if (keyCode == 983041) {
            return (byte) 34;
        }
        if (keyCode == 983046) {
            return (byte) 29;
        }
        if (keyCode == 983051) {
            return (byte) 27;
        }
        if (keyCode == 983056) {
            return (byte) 30;
        }
        if (keyCode == 983076) {
            return (byte) 28;
        }
        if (keyCode == 983078) {
            return (byte) 32;
        }
        if (keyCode == 983079) {
            return (byte) 35;
        }
        return (byte) -1;
    }

    /**
     * Fixed table from characters to engine codes, set column by column in the order digit, top,
     * middle and bottom row; it does nothing without an engine.
     */
    public static final void setDefaultKeyMap() {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlSetKeyMap('1', (char) 1);
                Global.imeCore.PlSetKeyMap('q', (char) 2);
                Global.imeCore.PlSetKeyMap('a', (char) 3);
                Global.imeCore.PlSetKeyMap('z', (char) 4);
                Global.imeCore.PlSetKeyMap('2', (char) 5);
                Global.imeCore.PlSetKeyMap('w', (char) 6);
                Global.imeCore.PlSetKeyMap('s', (char) 7);
                Global.imeCore.PlSetKeyMap('x', (char) 8);
                Global.imeCore.PlSetKeyMap('3', (char) 39);
                Global.imeCore.PlSetKeyMap('e', (char) 9);
                Global.imeCore.PlSetKeyMap('d', (char) 10);
                Global.imeCore.PlSetKeyMap('c', (char) 11);
                Global.imeCore.PlSetKeyMap('4', (char) 40);
                Global.imeCore.PlSetKeyMap('r', (char) 12);
                Global.imeCore.PlSetKeyMap('f', (char) 13);
                Global.imeCore.PlSetKeyMap('v', (char) 14);
                Global.imeCore.PlSetKeyMap('5', (char) 15);
                Global.imeCore.PlSetKeyMap('t', (char) 16);
                Global.imeCore.PlSetKeyMap('g', (char) 17);
                Global.imeCore.PlSetKeyMap('b', (char) 18);
                Global.imeCore.PlSetKeyMap('6', (char) 38);
                Global.imeCore.PlSetKeyMap('y', (char) 19);
                Global.imeCore.PlSetKeyMap('h', (char) 20);
                Global.imeCore.PlSetKeyMap('n', (char) 21);
                Global.imeCore.PlSetKeyMap('7', (char) 41);
                Global.imeCore.PlSetKeyMap('u', (char) 35);
                Global.imeCore.PlSetKeyMap('j', (char) 36);
                Global.imeCore.PlSetKeyMap('m', (char) 37);
                Global.imeCore.PlSetKeyMap('8', (char) 22);
                Global.imeCore.PlSetKeyMap('i', (char) 23);
                Global.imeCore.PlSetKeyMap('k', (char) 24);
                Global.imeCore.PlSetKeyMap(',', (char) 25);
                Global.imeCore.PlSetKeyMap('9', (char) 26);
                Global.imeCore.PlSetKeyMap('o', (char) 27);
                Global.imeCore.PlSetKeyMap('l', (char) 28);
                Global.imeCore.PlSetKeyMap('.', (char) 29);
                Global.imeCore.PlSetKeyMap('0', (char) 30);
                Global.imeCore.PlSetKeyMap('p', (char) 31);
                Global.imeCore.PlSetKeyMap(';', (char) 32);
                Global.imeCore.PlSetKeyMap('/', (char) 33);
                Global.imeCore.PlSetKeyMap('-', (char) 34);
            }
        }
    }

    private final void reportKeyLayout() {
        // The pending flag is cleared before the state check, so each request is tried once even
        // when nothing is sent.
        if (Global.keyLayoutReportPending) {
            Global.keyLayoutReportPending = false;
            if (ServiceLocator3.getState().isReady() || ImePref.keyLayoutReportEnabled) {
                List<Short> keyInfo = new ArrayList();
                int maxBottom = 0;
                int minTop = 0;
                // Five shorts per key: the character code, then the draw left, top, right and
                // bottom.
                for (int i = 0; i <= this.lastKeyIndex; i++) {
                    if (!(this.keys == null || this.lastKeyIndex <= 0 || i >= this.keys.length || this.keys[i] == null)) {
                        int charCode;
                        // A minTop of 0 counts as unset, so the current key's top is taken.
                        if (minTop == 0 || minTop > this.keys[i].drawRect.top) {
                            minTop = this.keys[i].drawRect.top;
                        }
                        if (maxBottom < this.keys[i].drawRect.bottom) {
                            maxBottom = this.keys[i].drawRect.bottom;
                        }
                        // When bits 16 to 23 equal 0x0F, the low 16 bits are offset by 128; e.g.
                        // 983041 gives 1 + 128 = 129.
                        int keyCode = this.keys[i].textValueId & 0xff0000;
                        charCode = this.keys[i].textValueId & 0xffff;
                        if (keyCode == 983040) {
                            charCode += 128;
                        }
                        keyInfo.add(Short.valueOf((short) charCode));
                        keyInfo.add(Short.valueOf((short) this.keys[i].drawRect.left));
                        keyInfo.add(Short.valueOf((short) this.keys[i].drawRect.top));
                        keyInfo.add(Short.valueOf((short) this.keys[i].drawRect.right));
                        keyInfo.add(Short.valueOf((short) this.keys[i].drawRect.bottom));
                    }
                }
                // Four header shorts precede the key data; e.g. 30 keys give 150 + 4 = 154
                // entries.
                short[] params = new short[(keyInfo.size() + 4)];
                params[0] = (short) Global.keyboardLeft;
                params[1] = (short) 0;
                params[2] = (short) Global.keyboardRight;
                // The header height is the lowest bottom plus the highest top.
                params[3] = (short) (maxBottom + minTop);
                for (int index = 0; index < keyInfo.size(); index++) {
                    params[index + 4] = keyInfo.get(index).shortValue();
                }
                keyInfo.clear();
                Stats.of(StatsReporter.class).recordShorts((byte) 34, (byte) 15, params);
            }
        }
    }

    @Override
    protected final boolean isAlphanumeric(char c) {
        // An apostrophe also counts here.
        return super.isAlphanumeric(c) || c == '\'';
    }

    @Override
    public void onHide() {
        super.onHide();
        // Turns off the dynamic rects that pushKeyMapToEngine may have enabled.
        SkinTouchAreaCorrector.getInstance().disableDynamicRects();
    }

    @Override
    protected int findTouchedKey(int goodX, int goodY) {
        int code;
        // With dynamic rects, the engine resolves the touch under the corrector's lock; otherwise
        // code 0 sends it to the base lookup.
        if (SkinTouchAreaCorrector.getInstance().isDynamicRectsEnabled()) {
            synchronized (SkinTouchAreaCorrector.getInstance().getLock()) {
                code = Global.imeCore.PlGetTouchedKey(goodX, goodY);
            }
        } else {
            code = 0;
        }
        if (code == 0) {
            return super.findTouchedKey(goodX, goodY);
        }
        // An engine code with no entry in keyIndexByCode also falls back to the base lookup.
        int index = this.keyIndexByCode.get(code, 0);
        if (index == 0) {
            return super.findTouchedKey(goodX, goodY);
        }
        return index;
    }

    @Override
    public boolean canSwipe() {
        return true;
    }
}
