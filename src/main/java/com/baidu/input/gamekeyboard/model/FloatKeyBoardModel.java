/*
 * Keeps the floating keyboard's left, top, right and height for the current orientation and
 * converts them between stored and pixel form. Left, top and right live in preference keys as dip,
 * with top stored at ten times scale. Global.option holds shorts under the codes from keyCodeFor,
 * and height lives only there. Each of the four position getters first seeds defaults through
 * initDefaultPositions, then reads the stored value and either falls back to applyDefaultPosition
 * or clamps against the default keyboard size. The class also reads and writes opacity and the
 * float mode flags, and getOrientationDir turns option values into four percentages.
 */
package com.baidu.input.gamekeyboard.model;

import android.annotation.SuppressLint;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.floatmode.FloatModeManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.Option;
import com.baidu.input.pub.PreferenceKeys;

public class FloatKeyBoardModel implements IFloatKeyBoardModel {
    @Override
    @SuppressLint("CommitPrefEdits")
    public int getLeft() {
        initDefaultPositions();
        // Reads dip and converts it to px; a missing key reads as 0 and is kept.
        int margin = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 0),
                0));
        // Only a negative stored value falls back to the computed default, which is also written
        // back to preferences and Global.option.
        if (margin < 0) {
            margin = applyDefaultPosition(currentKeyCode((byte) 0), Global.option, false);
        }
        return margin;
    }

    public static boolean enabled = false;

    @SuppressWarnings({"NumericCastThatLosesPrecision", "MagicNumber"})
    public float getFloatWidth() {
        return Global.isPortrait ? 79.0F : 60.0F;
    }

    @SuppressWarnings({"NumericCastThatLosesPrecision", "MagicNumber"})
    public float getFloatHeight() {
        return Global.isPortrait ? 79.0F : 75.0F;
    }

    /**
     * Seeds only when the left, right, top and height options of the current orientation are all
     * zero, so any nonzero value stops it. The false argument makes applyDefaultPosition compute
     * real defaults rather than zeros.
     */
    private void initDefaultPositions() {
        if (Global.option != null
                && Global.option.getShort(currentKeyCode((byte) 0)) == 0
                && Global.option.getShort(currentKeyCode((byte) 2)) == 0
                && Global.option.getShort(currentKeyCode((byte) 1)) == 0
                && Global.option.getShort(currentKeyCode((byte) 3)) == 0) {
            resetPositions(Global.isPortrait, Global.option, false);
        }
    }

    /**
     * These key strings must match the literals in applyDefaultPosition, or defaults and reads use
     * different entries. Position 3 and any other value return null.
     */
    public static String getPrefKey(byte position) {
        switch (position) {
            case 0:
                return Global.isPortrait ? "hw_float_left_portait" : "hw_float_left_land";
            case 1:
                return Global.isPortrait ? "hw_float_top_portait" : "hw_float_top_land";
            case 2:
                return Global.isPortrait ? "hw_float_right_portait" : "hw_float_right_land";
            default:
                return null;
        }
    }

    /**
     * Same mapping as keyCodeFor, for the orientation currently shown.
     */
    private static short currentKeyCode(byte position) {
        return keyCodeFor(position, Global.isPortrait);
    }

    // Option keys of the float keyboard's left, top, right and height values
    public static short keyCodeFor(byte position, boolean isPortrait) {
        // Any position other than 0, 1 or 2 falls through to the height code, so 3 selects height.
        switch (position) {
            case 0:
                return (short) (isPortrait ? 2518 : 2542);
            case 1:
                return (short) (isPortrait ? 2520 : 2544);
            case 2:
                return (short) (isPortrait ? 2522 : 2546);
            default:
                break;
        }
        return (short) (isPortrait ? 2524 : 2548);
    }

    @Override
    public void setLeft(int left) {
        // Clamps to 0..keyboardWidthDefault px before converting to dip.
        if (left < 0) {
            left = 0;
        } else if (left > Global.keyboardWidthDefault) {
            left = Global.keyboardWidthDefault;
        }
        PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 0),
                DensityUtils.pxToDip(left)).apply();
    }

    @SuppressWarnings({"NumericCastThatLosesPrecision", "PointlessArithmeticExpression", "MagicNumber"})
    public int applyDefaultPosition(short preference, Option config, boolean isDefault) {
        boolean doIt = true;
        int value = 0;
        int dip;
        switch (preference) {
            case 2548:
            case 2524:
                value = isDefault ? 0 : (int) this.getFloatHeight();
                break;
            case 2542:
                dip = DensityUtils.pxToDip(value = (int) (isDefault ? 0 : Global.keyboardWidthDefault * (100.0F - this.getFloatWidth()) / 200.0F));
                PreferenceManager.defaultPreference.putInt("hw_float_left_land", dip).apply();
                break;
            case 2518:
                dip = DensityUtils.pxToDip(value = (int) (isDefault ? 0 : Global.keyboardWidthDefault * (100.0F - this.getFloatWidth()) / 200.0F));
                PreferenceManager.defaultPreference.putInt("hw_float_left_portait", dip).apply();
                break;
            case 2546:
                dip = DensityUtils.pxToDip(value = (int) (isDefault ? 0 : Global.keyboardWidthDefault * (100.0F + this.getFloatWidth()) / 200.0F));
                PreferenceManager.defaultPreference.putInt("hw_float_right_land", dip).apply();
                break;
            case 2522:
                dip = DensityUtils.pxToDip(value = (int) (isDefault ? 0 : Global.keyboardWidthDefault * (100.0F + this.getFloatWidth()) / 200.0F));
                PreferenceManager.defaultPreference.putInt("hw_float_right_portait", dip).apply();
                break;
            case 2544:
                // Top is stored tenfold. With keyboardHeightDefault 800, landscape gives
                // 800*10*0.532 = 4256, and getTop divides the dip value by 10 before converting
                // back, landing at about 425 px.
                dip = DensityUtils.pxToDip(value = isDefault ? 0 : (int) (Global.keyboardHeightDefault * 10 * 0.532F));
                PreferenceManager.defaultPreference.putInt("hw_float_top_land", dip).apply();
                break;
            case 2520:
                // Portrait places top at about 0.65 of the height, on the same tenfold scale.
                dip = DensityUtils.pxToDip(value = isDefault ? 0 : (int) (Global.keyboardHeightDefault * 10 * 0.65F));
                PreferenceManager.defaultPreference.putInt("hw_float_top_portait", dip).apply();
                break;
            default:
                doIt = false;
        }
        // config receives the px value, tenfold for top, which getOrientationDir later divides by
        // 10.
        if (doIt && config != null) {
            config.setShort(preference, value);
        }
        return value;
    }

    @Override
    @SuppressWarnings({"NumericCastThatLosesPrecision"})
    @SuppressLint({"CommitPrefEdits", "NumericCastTest"})
    public int getTop() {
        initDefaultPositions();
        // Integer division by 10 undoes the tenfold storage before the dip value is turned into
        // px.
        int margin = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 1),
                0) / 10);
        // A missing or nonpositive top starts at half the keyboard height, so 0 becomes 400 at
        // height 800. The clamps below still apply, and each correction is saved through setTop.
        if (margin <= 0) {
            margin = Global.keyboardHeightDefault / 2;
            setTop(margin);
        }
        if (margin >= Global.keyboardHeightDefault) {
            margin = Global.keyboardHeightDefault;
            setTop(margin);
        } else if (margin <= Global.topOffset + Global.statusBarHeight) {
            margin = Global.topOffset + Global.statusBarHeight;
            setTop(margin);
        }

        return margin;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void setTop(float top) {
        // Caps only at keyboardHeightDefault; getTop applies the lower bound when it reads.
        if (top > Global.keyboardHeightDefault) {
            top = Global.keyboardHeightDefault;
        }
        PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 1),
                DensityUtils.pxToDip(10F * top)).apply();
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public int getRight() {
        initDefaultPositions();
        // Unlike getLeft, a missing key (0) triggers the default here. A value wider than the
        // keyboard is capped for this call but not saved.
        int margin = DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(getPrefKey((byte) 2),
                0));
        if (margin > Global.keyboardWidthDefault) {
            margin = Global.keyboardWidthDefault;
        } else if (margin <= 0) {
            margin = applyDefaultPosition(currentKeyCode((byte) 2), Global.option, false);
        }
        return margin;
    }

    @Override
    @SuppressLint("CommitPrefEdits")
    public void setRight(int right) {
        int rightInt;
        // Caps at keyboardWidthDefault; negative values are stored as given.
        if (right > Global.keyboardWidthDefault) {
            rightInt = Global.keyboardWidthDefault;
        } else {
            rightInt = right;
        }
        PreferenceManager.defaultPreference.putInt(getPrefKey((byte) 2),
                DensityUtils.pxToDip(rightInt)).apply();
    }

    @Override
    public float getHeight() {
        initDefaultPositions();
        // Height lives only in Global.option; a nonpositive value is replaced by the default,
        // which is written back.
        int value = Global.option.getShort(currentKeyCode((byte) 3));
        if (value <= 0) {
            value = applyDefaultPosition(currentKeyCode((byte) 3), Global.option, false);
        }
        return value;
    }

    @Override
    public void setHeight(float height) {
        // Truncates to int before storing.
        Global.option.setShort(currentKeyCode((byte) 3), (int) height);
    }

    @Override
    public void resetPositions(boolean applyDefault, Option config, boolean applyToMemory) {
        // The boolean picks the orientation's codes, since keyCodeFor takes it as isPortrait.
        // applyToMemory is passed as isDefault, so true zeroes all four values.
        applyDefaultPosition(keyCodeFor((byte) 0, applyDefault), config, applyToMemory);
        applyDefaultPosition(keyCodeFor((byte) 1, applyDefault), config, applyToMemory);
        applyDefaultPosition(keyCodeFor((byte) 2, applyDefault), config, applyToMemory);
        applyDefaultPosition(keyCodeFor((byte) 3, applyDefault), config, applyToMemory);
    }

    @Override
    public String getResourceDir() {
        return "game/";
    }

    @Override
    public boolean isFloatEnabled() {
        // Reads the same key that setFloatEnabled writes, and defaults to false.
        return PreferenceManager.defaultPreference.getBoolean(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_IS_ALPHA_AUTO), false);
    }

    @Override
    public boolean supportsCustomLayout() {
        return PreferenceManager.defaultPreference.getBoolean(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE), false);
    }

    @Override
    public void setFloatEnabled(boolean enabled) {
        PreferenceManager.defaultPreference.putBoolean(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_IS_ALPHA_AUTO), enabled).apply();
    }

    @Override
    public int getOpacity() {
        // Returns 255 when the key was never set.
        return PreferenceManager.defaultPreference.getInt(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_ALPHA_VALUE), 255);
    }

    @Override
    public void setOpacity(int opacity) {
        PreferenceManager.defaultPreference.putInt(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE_ALPHA_VALUE), opacity).apply();
    }

    @Override
    public String getOrientationDir(boolean isPortrait) {
        int width;
        int height;
        StringBuilder sb;
        // Width and height are the default keyboard dimensions for the requested orientation,
        // swapped when it differs from the current one.
        if (isPortrait) {
            width = Global.isPortrait ? Global.keyboardWidthDefault : Global.keyboardHeightDefault;
            height = Global.isPortrait ? Global.keyboardHeightDefault : Global.keyboardWidthDefault;
        } else {
            width = Global.isPortrait ? Global.keyboardHeightDefault : Global.keyboardWidthDefault;
            height = Global.isPortrait ? Global.keyboardWidthDefault : Global.keyboardHeightDefault;
        }

        sb = new StringBuilder();
        // All arithmetic is integer, so each term is a truncated quotient. With width 1080, height
        // 800, left 113, top 5200 and right 966, the terms are 100*113/1080 = 10,
        // 100*(800-520)/800 = 35, and 100-89 = 11.
        sb.append((int) ((100 * Global.option.getShort(keyCodeFor((byte) 0, isPortrait))) / width + 0.5))
                .append("|").append((int) ((100 * (height - Global.option.getShort(keyCodeFor((byte) 1, isPortrait)) / 10)) / height + 0.5)).append("|")
                .append((int) ((100 - (100 * Global.option.getShort(keyCodeFor((byte) 2, isPortrait))) / width) + 0.5)).append("|");
        // The fourth term subtracts option 2604 in portrait, or 2605 in landscape, from the top
        // value before scaling it to a percentage of height.
        int imgTopFactor;
        int imgBottomFactor = Global.option.getShort(2605);
        if (isPortrait) {
            imgTopFactor = Global.option.getShort(2604);
        } else {
            imgTopFactor = imgBottomFactor;
        }
        sb.append((int) ((100 * ((Global.option.getShort(keyCodeFor((byte) 1, isPortrait)) / 10) - imgTopFactor)) / height + 0.5));

        return sb.toString();
    }

    /**
     * Records the state under one of two keys, chosen by whether multi-window mode is active.
     */
    public static void saveFloatStat(boolean enabled) {
        if (FloatModeManager.isMultiWindow) {
            PreferenceManager.defaultPreference.putBoolean("hw_float_multiwin_stat", enabled).apply();
        } else {
            PreferenceManager.defaultPreference.putBoolean("hw_float_normal_stat", enabled).apply();
        }
    }

    @Override
    public void setFloatModeFlag(boolean enabled) {
        // Sets the flag Global.isFloatMode reads, as the game keyboard models do, and writes key
        // 200, the one that supportsCustomLayout reads, not key 201 used by setFloatEnabled.
        ImePref.floatModeFlag = enabled;
        PreferenceManager.defaultPreference.putBoolean(PreferenceKeys
                .getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE), enabled).apply();
        // Also records the state in the multi-window or normal stat key.
        saveFloatStat(enabled);
    }
}
