/*
 * Static helpers that read and write the picture-in-picture keyboard layout. The left, right and
 * bottom edges are kept as dip ints in the default preferences, while the height scale, the side
 * and a cached max height are kept in Global.option under numeric keys. Getters convert the stored
 * dip back to pixels and fall back to defaults derived from the screen size and
 * Global.miniMapMode. initDefaultLayout seeds both edges from option 68 when neither is stored,
 * and setLayout clamps values before writing them.
 */
package com.baidu.input.ime.params.enumtype;

import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.ime.params.CandParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.PanelParam;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

/**
 * 画中画缩放管理类
 * 
 */
public class MiniMapManager {

    private MiniMapManager() {
    }

    public static String getRectString() {
        int left = 0;
        int top = 0;
        int right = 0;
        int bottom = 0;
        // Joins four values with "|": left and right as percentages of screen width (right
        // measured from the right border), bottom as a percentage of screen height, and top as the
        // height scale times max height over screen height; left 216 on width 1080 gives 20.
        left = (int) (getLeft() * 100 / Global.screenWidth + 0.5);
        top = (int) (getHeight() * getMaxHeight() / Global.screenHeight + 0.5);
        right = (int) (100 - getRight() * 100 / Global.screenWidth + 0.5);
        bottom = (int) (getBottom() * 100 / Global.screenHeight + 0.5);
        return left + "|" + top + "|" + right + "|" + bottom;
    }

    public static short getScreenSize() {
        // Width in portrait and height otherwise; this is the base for the default edges and for
        // the right clamp in setLayout.
        return (short) (Global.isPortrait ? Global.screenWidth : Global.screenHeight);
    }

    public static int getMaxHeight() {
        int maxHeight = 0;
        // A stored positive dip value wins; otherwise the panel and candidate heights are added,
        // each scaled by 1.25 times baseScale over the panel scale, and the sum is cached in
        // option 2510. For example, at ratio 1.25 a 600 px panel and a 120 px candidate bar give
        // 900.
        maxHeight = DensityUtils.dipToPx((int) PreferenceManager.defaultPreference.getFloat("mini_maxheight", 0));
        if (maxHeight <= 0) {
            CandParam cand = KeymapLoader.activeInstance.candidate;
            PanelParam panel = KeymapLoader.activeInstance.panel;
            float bgScale = SysInfo.getScale(panel.bounds.width(), Global.isPortrait);
            float ratio = bgScale == Global.baseScale ? 1 : (Global.baseScale / bgScale);
            ratio *= 1.25f;
            // Without a candidate bar, the non-positive value is returned unchanged.
            if (cand != null) {
                maxHeight = Math.round(panel.bounds.height() * ratio) + Math.round(ratio * cand.bounds.height());
                Global.option.setShort(2510, maxHeight);
            }
        }
        return maxHeight;
    }

    public static float getHeight() {
        float result = Global.option.getShort(2504);
        // The option holds the scale times 100; values outside 101..9999 are reset to 7100 and
        // read as 71, while 6800 reads as 68.
        if (result <= 100 || result >= 10000) {
            result = 71;
            Global.option.setShort(2504, 7100);
        } else {
            result /= 100.0f;
        }
        return result;
    }

    public static void setHeight(float scale) {
        // The value is truncated to an int, so 68.5 is stored as 6850.
        Global.option.setShort(2504, (int) (scale * 100));
    }

    public static int getLeft() {
        // With nothing stored, the pixel default is converted to dip and back, so it can shift by
        // rounding.
        return DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(MINI_LEFT_NEW,
                DensityUtils.pxToDip(getDefaultLeft())));
    }

    private static int getDefaultLeft() {
        // Mode 1 starts at 0, and other modes start at 20% of getScreenSize, which is 216 for
        // 1080.
        return (int) (Global.miniMapMode == 1 ? 0 : (0.2f * getScreenSize()));
    }

    private static int getDefaultRight() {
        return (int) ((Global.miniMapMode == 1) ? (0.8f * getScreenSize()) : Global.screenWidth);
    }

    public static void setLeft(int px) {
        int value = DensityUtils.pxToDip(px);
        PreferenceManager.defaultPreference.putInt(MINI_LEFT_NEW, value).apply();
    }

    public static int getRight() {
        return DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(MINI_RIGHT_NEW,
                DensityUtils.pxToDip(getDefaultRight())));
    }

    public static void setRight(int px) {
        int value = DensityUtils.pxToDip(px);
        PreferenceManager.defaultPreference.putInt(MINI_RIGHT_NEW, value).apply();
    }

    public static int getBottom() {
        return DensityUtils.dipToPx(PreferenceManager.defaultPreference.getInt(MINI_BOTTOM_NEW, 0));
    }

    public static void setBottom(int px) {
        int value = DensityUtils.pxToDip(px);
        PreferenceManager.defaultPreference.putInt(MINI_BOTTOM_NEW, value).apply();
    }

    public static byte getSide() {
        // Side 2 flips to 1 when the left edge is within 9% of the screen width of the left border
        // (97.2 px at 1080), and side 1 flips to 2 when the right edge is that close to the right
        // border; each flip is saved.
        byte side = Global.option.getByte(2496);
        if (side == 2 && getLeft() < Global.screenWidth * 0.09f) {
            side = 1;
            setSide(side);
        } else {
            if (side == 1 && Global.screenWidth - getRight() < Global.screenWidth * 0.09f) {
                side = 2;
                setSide(side);
            }
        }
        return side;
    }

    public static void setSide(int side) {
        Global.option.setShort(2496, side);
    }

    /**
     * Clamped before saving: a negative left or bottom becomes 0, right is capped at
     * getScreenSize(), and heightSize above 79 becomes 79.
     */
    public static void setLayout(int left, float heightSize, int right, int bottom) {
        if (bottom < 0) {
            bottom = 0;
        }
        if (left < 0) {
            left = 0;
        }
        if (right > getScreenSize()) {
            right = getScreenSize();
        }
        if (heightSize > 79) {
            heightSize = 79;
        }
        setLeft(left);
        setRight(right);
        setBottom(bottom);
        setHeight(heightSize);
    }

    public static final void initDefaultLayout() {
        // Runs only in a mini map mode and only while both stored edges read 0, whether absent or
        // zero.
        if (Global.miniMapMode > 0 && PreferenceManager.defaultPreference.getInt(MINI_LEFT_NEW, 0) == 0
                && PreferenceManager.defaultPreference.getInt(MINI_RIGHT_NEW, 0) == 0) {
            // The sign of option 68 picks the mode, negative for mode 1 and otherwise mode 2, and
            // its magnitude is the width ratio; 0 is first replaced by 71.
            byte shiftV = Global.option.getByte(68);
            if (shiftV == 0) {
                shiftV = 71;
                Global.option.setByte(68, 71);
            }
            if (shiftV < 0) {
                Global.setMiniMapMode((byte) 1);
                Global.miniMapRatio = 0 - shiftV;
            } else {
                Global.setMiniMapMode((byte) 2);
                Global.miniMapRatio = shiftV;
            }
            // The ratio is clamped to 63..79, so option value -50 gives mode 1 with ratio 63.
            if (Global.miniMapRatio < 63) {
                Global.miniMapRatio = 63;
            } else if (Global.miniMapRatio > 79) {
                Global.miniMapRatio = 79;
            }
            switch (Global.miniMapMode) {
                case 1:
                    Global.miniMapLeft = Global.miniMapPadding;
                    // Width is the ratio as a percent of screen width, e.g. 1080*71/100 = 766 px.
                    // Mode 1 anchors the left edge and mode 2 anchors the right edge, each
                    // miniMapPadding from the panel edge.
                    Global.miniMapRight = (short) (Global.miniMapLeft + Global.screenWidth * Global.miniMapRatio / 100);
                    Global.option.setShort(2496, 1);
                    break;
                case 2:
                    Global.miniMapRight = (short) (Global.panelWidth - Global.miniMapPadding);
                    Global.miniMapLeft = (short) (Global.miniMapRight - Global.screenWidth * Global.miniMapRatio / 100);
                    Global.option.setShort(2496, 2);
                    break;
                default:
                    Global.miniMapLeft = 0;
                    Global.miniMapRight = (short) Global.panelWidth;
                    break;
            }
            // Once saved, these edges make getLeft and getRight return them instead of the
            // defaults.
            setLeft(Global.miniMapLeft);
            setRight(Global.miniMapRight);
        }
    }

    private static final String MINI_LEFT_NEW = "mini_left_new";
    private static final String MINI_RIGHT_NEW = "mini_right_new";
    private static final String MINI_BOTTOM_NEW = "mini_bottom_new";
}
