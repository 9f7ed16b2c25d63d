/*
 * Builds one parameter record per key of a keyboard layout by cloning template records from a
 * keymap loader and filling them from the layout's keys. loadKeymap gets the loader and keeps its
 * scale and its original key array as the template table. It then replaces loader.keys with a new
 * array: the sorted keys first, then the shift keys, numbered from 1. For each key a template is
 * chosen by key code, label and keyboard id. The clone then gets bounds, code modes, labels shrunk
 * to fit, and more-keys data. scale and keyParams are held by the singleton and shared across
 * calls, so getKeyParam and getSpaceParam need a prior loadKeymap.
 */
package com.baidu.input.ime.params;

import android.graphics.Paint;
import android.text.TextUtils;

import com.baidu.facemoji.input.common.Constants;
import com.baidu.facemoji.keyboard.external.KeyExt;
import com.baidu.facemoji.keyboard.external.KeyboardExt;
import com.baidu.facemoji.subtype.SubtypeManager;
import com.baidu.input.ime.international.keymap.KeymapSwitcherFactory;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;
import com.baidu.mint.dom.Template;

import java.util.List;

public class TemplateManager {
    /**
     * Set through double-checked locking in getInstance; volatile lets another thread see a fully
     * constructed instance once the reference is non-null.
     */
    private static volatile TemplateManager instance;
    /**
     * Taken from the loader in loadKeymap; computeOffsetWidth divides half the space key width by
     * it, so it must be set and nonzero before keys are built.
     */
    private float scale = 1f;
    /**
     * Template table: the loader's key array as it was before buildKeyParams replaced loader.keys,
     * read by fixed index through getKeyParam and getSpaceParam.
     */
    private KeyParam[] keyParams;

    private TemplateManager() {
    }

    public static TemplateManager getInstance() {
        if (instance == null) {
            synchronized (Template.class) {
                if (instance == null) {
                    instance = new TemplateManager();
                }
            }
        }
        return instance;
    }

    /**
     * Order matters: loadKeymapLoader captures the templates, and scale is set before building
     * because createKeyParam and computeOffsetWidth read both. The same loader is returned,
     * holding the built key array when a layout could be applied.
     */
    public KeymapLoader loadKeymap(KeyboardExt keyboard) {
        KeymapLoader loader = loadKeymapLoader();
        scale = loader.getScale();
        applyKeyboardLayout(keyboard, loader);
        return loader;
    }

    /**
     * Sets hasLabel on entries in both keys and subKeys whose textValueId is 0xF0026 and whose
     * icon and tip modes are both 0; a null loader, null arrays and null entries are skipped.
     */
    public static void markDefaultKeys(KeymapLoader loader) {
        if (loader != null) {
            if (loader.keys != null) {
                for (KeyParam keyParam : loader.keys) {
                    if (keyParam != null && keyParam.textValueId == 0xF0026 && keyParam.iconMode == 0 && keyParam.tipMode == 0) {
                        keyParam.hasLabel = true;
                    }
                }
            }

            if (loader.subKeys != null) {
                for (KeyParam keyParam : loader.subKeys) {
                    if (keyParam != null && keyParam.textValueId == 0xF0026 && keyParam.iconMode == 0 && keyParam.tipMode == 0) {
                        keyParam.hasLabel = true;
                    }
                }
            }
        }
    }

    /**
     * When no loader is active, one is loaded with argument 0 first; the loader created with
     * argument 21 then supplies the template table.
     */
    private KeymapLoader loadKeymapLoader() {
        if (KeymapLoader.activeInstance == null) {
            KeymapLoaderWrapper.loadKeymap((byte) 0);
        }
        KeymapLoader loader = KeymapLoaderWrapper.createKeymapLoader((byte) 21);
        keyParams = loader.keys;
        return loader;
    }

    /**
     * When either screen dimension is not yet positive or the keyboard is null, nothing is built
     * and loader.keys stays the template array.
     */
    private void applyKeyboardLayout(KeyboardExt keyboard, KeymapLoader loader) {
        if (Global.screenHeight > 0 && Global.screenWidth > 0 && keyboard != null) {
            buildKeyParams(keyboard, loader);
        }
    }

    private void buildKeyParams(KeyboardExt keyboard, KeymapLoader loader) {
        if (keyboard != null && loader != null) {
            List<KeyExt> keys = keyboard.mSortedKeys;
            List<KeyExt> shiftKeys = keyboard.mShiftKeys;
            loader.panel.keyCount = (short) (keys.size() + shiftKeys.size());

            // 下标0不使用，按键从1开始编号
            KeyParam[] keyParams = new KeyParam[loader.panel.keyCount + 1];

            // Example: 30 sorted keys and 4 shift keys give keyCount 34 and an array of length 35;
            // i 1..30 take sorted keys 0..29, i 31 takes shift key 31-30-1 = 0, and i 34 takes
            // shift key 3.
            for (int i = 1; i <= keys.size() + shiftKeys.size(); ++i) {
                KeyExt key;

                if (i <= keys.size()) {
                    key = keys.get(i - 1);
                } else {
                    key = shiftKeys.get(i - keys.size() - 1);
                }

                keyParams[i] = createKeyParam(keyboard.mId, key);
            }

            loader.keys = keyParams;
        }
    }

    /**
     * A null key yields a fresh empty KeyParam. Otherwise a control key uses its matching
     * template, a key with a hint label uses template 2, and any other key uses template 1. The
     * record is always built from a clone, not the template entry itself.
     */
    private KeyParam createKeyParam(int keyboardId, KeyExt key) {
        KeyParam keyParam = new KeyParam();

        KeyParam normalKeyParam = getKeyParam((byte) 1);
        KeyParam hintKeyParam = getKeyParam((byte) 2);

        if (key != null) {
            KeyParam controlKeyParam = selectKeyParam(keyboardId, key);
            // selectKeyParam returns null for control keys without a mapping (for example an
            // unlabeled code 9), which then fall through to the hint or normal template.
            if (controlKeyParam != null && isControlKey(key)) {
                keyParam = ((KeyParam) controlKeyParam.clone());
            } else if (!TextUtils.isEmpty(key.mHintLabel) && !key.mHintLabel.equals("")) {
                keyParam = ((KeyParam) hintKeyParam.clone());
            } else {
                keyParam = ((KeyParam) normalKeyParam.clone());
            }

            // The space key ignores the choice above and always starts from template 8.
            if (key.mCode == 32) {
                keyParam = (KeyParam) (getInstance().getSpaceParam().clone());
            }

            fillKeyParam(keyParam, key);
        }
        return keyParam;
    }

    public KeyParam getKeyParam(byte index) {
        // Returns null for an index outside the table; throws if keyParams was never loaded.
        return index < keyParams.length && index >= 0 ? keyParams[index] : null;
    }

    public KeyParam getSpaceParam() {
        // Index 8 is read without a range check, so the template table must have at least 9
        // entries.
        return keyParams[8];
    }

    private void fillKeyParam(KeyParam keyParam, KeyExt key) {
        if (keyParam != null && key != null) {
            // Bounds must come before the labels, because the space label width is computed from
            // keyParam.keyBounds. More keys come last so that their hint code and special flag
            // override what setKeyCode set.
            setKeyBounds(keyParam, key);
            setKeyCode(keyParam, key);
            setKeyLabels(keyParam, key);
            setMoreKeys(keyParam, key);
        }
    }

    private void setKeyCode(KeyParam keyParam, KeyExt key) {
        if (Constants.isLetterCode(key.mCode)) {
            keyParam.textValueId = (char) key.mCode;

            // The space key gets the commit style plus a fixed text value, with hint and label
            // modes cleared.
            if (key.mCode == 32) {
                applyCommitStyle(keyParam);
                keyParam.textValueId = 0xF0026;
                keyParam.labelMode = 0;
                keyParam.hintMode = 0;
            } else {
                keyParam.hintMode = 0;
                keyParam.iconMode = 0;
                keyParam.tipMode = 0;
                keyParam.labelMode = 0;
            }
        } else if (key.mCode == -5) {
            keyParam.iconMode = 0xF0028;
            keyParam.hintMode = 0;
            keyParam.tipMode = 0;
            keyParam.labelMode = 0;
            keyParam.hasLabel = true;
        } else {
            // All other non-letter codes clear the text value and all modes; setMoreKeys may still
            // set hintMode afterwards.
            keyParam.textValueId = 0;
            keyParam.hintMode = 0;
            keyParam.iconMode = 0;
            keyParam.tipMode = 0;
            keyParam.labelMode = 0;
        }
    }

    private static void applyCommitStyle(KeyParam keyParam) {
        keyParam.iconMode = 0xF005E;
        keyParam.tipMode = 0xF005F;
        keyParam.hasLabel = true;
    }

    private void setKeyLabels(KeyParam keyParam, KeyExt key) {
        // normalStyles[0] holds the main label and normalStyles[1] the hint label; a non-null
        // array is assumed to have at least two entries.
        StyleParam label = keyParam.normalStyles == null ? null : keyParam.normalStyles[0].getStyleParam();
        StyleParam hintLabel = keyParam.normalStyles == null ? null : keyParam.normalStyles[1].getStyleParam();

        if (label != null) {
            if (key.mCode == 32) {
                // 空格键显示当前语言名称
                label.text = SubtypeManager.getDisplayName(SubtypeManager.getCurrentSubtype());
                // The language name is fitted to the width from computeOffsetWidth, which also
                // moves the pressed styles' offsets as a side effect.
                shrinkText(label, computeOffsetWidth(keyParam, key), 1.2f);
            } else if (!TextUtils.isEmpty(key.mLabel)) {
                label.text = key.mLabel;
                shrinkText(label, key.mWidth, 1.2f);
            }
        }

        if (hintLabel != null) {
            if (!TextUtils.isEmpty(key.mHintLabel)) {
                hintLabel.text = key.mHintLabel;
            }
        }
    }

    /**
     * Only shrinks, never enlarges. Example: width 120 with limit 1.2 leaves 100; text measuring
     * 150 at size 30 becomes (short)(100/150*30) = 20. Empty or null text and a non-positive width
     * are left unchanged.
     */
    private void shrinkText(StyleParam styleParam, int width, float mCornerRateLimit) {
        if (styleParam.text != null && !styleParam.text.isEmpty()) {
            if (width > 0) {
                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setTextSize(styleParam.textSize);
                float curWidth = paint.measureText(styleParam.text);
                // The compound assignment truncates back to int, so 121 / 1.2 gives 100.
                width /= mCornerRateLimit;
                if (curWidth > width) {
                    styleParam.textSize = (short) (int) (width / curWidth * styleParam.textSize);
                }
            }
        }
    }

    /**
     * Example: width 200, density 2 gives border 16; with scale 1 the offset is 100-16 = 84,
     * pressed styles 1 and 2 move by -84 and +84, and the width is 168. With scale 0.5 the offset
     * is 184 and 368 is capped to 200-32 = 168; the offsets themselves are not capped.
     */
    private int computeOffsetWidth(KeyParam keyParam, KeyExt key) {
        int originalWidth = keyParam.keyBounds.width();
        int border = (int) (8 * Global.getDensity());
        int offset = (int) (originalWidth * 0.5 / scale) - border;

        ((AbsoluteOffsetParam) (keyParam.pressedStyles[1].getOffsetParam())).setOffset(-offset, 0);
        ((AbsoluteOffsetParam) (keyParam.pressedStyles[2].getOffsetParam())).setOffset(offset, 0);
        int offsetWidth = offset * 2;

        if (offsetWidth > originalWidth - border * 2) {
            offsetWidth = originalWidth - border * 2;
        }

        return offsetWidth;
    }

    private void setMoreKeys(KeyParam keyParam, KeyExt key) {
        Paint paint = new Paint();
        keyParam.userData = Global.latinManager.getMoreKeyboard(key,
                Global.mKeyboardExt, KeymapSwitcherFactory.getInstance().getKeyboardWidth(),
                KeymapSwitcherFactory.getInstance().getKeyboardHeight(), paint);

        // Any non-null hint label, even an empty one, marks the key as labelled and overrides the
        // hintMode set in setKeyCode; getBytes() uses the platform default charset.
        if (key.mHintLabel != null) {
            keyParam.hasLabel = true;
            keyParam.setText(0, key.mHintLabel);
            byte[] iniText = key.mHintLabel.getBytes();
            keyParam.hintMode = IniParam.parseCharCode(iniText, iniText.length);
        }
    }

    private void setKeyBounds(KeyParam keyParam, KeyExt key) {
        // Example: x 10, y 20, width 50, height 60 give bounds (10, 20, 60, 80).
        keyParam.keyBounds.set(key.mX, key.mY,
                key.mX + key.mWidth, key.mY + key.mHeight);
        keyParam.hitBounds.set(key.mHitBox);

        // 小地图模式下按键整体右移
        if (Global.miniMapMode > 0) {
            keyParam.offsetBy(MiniMapManager.getLeft(), 0);
        }
    }

    /**
     * Negative codes, 10 and 9 count as control keys; all other codes use the hint or normal
     * template.
     */
    private boolean isControlKey(KeyExt key) {
        if (key.mCode < 0 || key.mCode == 10 || key.mCode == 9) {
            return true;
        }
        return false;
    }

    private KeyParam selectKeyParam(int keyboardId, KeyExt key) {
        KeyParam keyParam = null;
        if (key != null && isControlKey(key)) {
            // 按键码对应模板中的下标
            switch (key.mCode) {
                case -1:
                    if (key.mLabel != null) {
                        keyParam = getKeyParam((byte) 3);
                    } else {
                        if (keyboardId == 2
                                || keyboardId == 1) {
                            keyParam = getKeyParam((byte) 10);
                        } else if (keyboardId == 4
                                || keyboardId == 3) {
                            keyParam = getKeyParam((byte) 11);
                        } else {
                            keyParam = getKeyParam((byte) 4);
                        }
                    }
                    break;
                case -5:
                    keyParam = getKeyParam((byte) 5);
                    break;
                case -33:
                    keyParam = getKeyParam((byte) 6);
                    break;
                case -14:
                    keyParam = getKeyParam((byte) 6);
                    break;
                case -12:
                    keyParam = getKeyParam((byte) 7);
                    break;
                case 10:
                    if (key.mLabel == null) {
                        keyParam = getKeyParam((byte) 7);
                    } else {
                        keyParam = getKeyParam((byte) 9);
                    }
                    break;
                default:
                    if (key.mLabel != null) {
                        keyParam = getKeyParam((byte) 3);
                    }
                    break;
            }

        }
        return keyParam;
    }

}
