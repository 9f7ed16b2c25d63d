package com.baidu.input.ime.floatmode;

import android.graphics.Rect;

import com.baidu.input.gamekeyboard.model.FloatKeyBoardModel;
import com.baidu.input.gamekeyboard.model.FloatTinyVoiceModel;
import com.baidu.input.gamekeyboard.model.GameKeyBoardModel;
import com.baidu.input.gamekeyboard.model.IFloatKeyBoardModel;
import com.baidu.input.gamekeyboard.state.GameFloatCandState;
import com.baidu.input.gamekeyboard.state.TinyVoiceFloatCandState;
import com.baidu.input.ime.searchservice.frame.ICandState;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;

/**
 * Geometry and switches of the floating keyboard. The position values are read from and written
 * to the model of the current float cand state: the plain, the game or the tiny voice model.
 */
public final class FloatModeManager {

    public static boolean isMultiWindow = false;

    private static final Rect PADDING = new Rect();

    private static final Rect SAFE_AREA = new Rect();

    private static final Rect BOUNDS = new Rect();

    private static final Rect SCREEN_RECT = new Rect();

    private static final Rect OFFSET_RECT = new Rect();

    private static IFloatKeyBoardModel model = new FloatKeyBoardModel();

    private static ICandState candState;

    private static String currentPackage;

    private FloatModeManager() {
    }

    /**
     * Picks the model that belongs to the given cand state.
     */
    public static void setCandState(ICandState state) {
        candState = state;
        if (state instanceof GameFloatCandState) {
            if (!(model instanceof GameKeyBoardModel)) {
                model = new GameKeyBoardModel();
            }
        } else if (state instanceof TinyVoiceFloatCandState) {
            if (!(model instanceof FloatTinyVoiceModel)) {
                model = new FloatTinyVoiceModel();
            }
        } else if (!(model instanceof FloatKeyBoardModel)) {
            model = new FloatKeyBoardModel();
        }
    }

    public static IFloatKeyBoardModel getModel() {
        return model;
    }

    public static void onPackageChanged(String packageName) {
        currentPackage = packageName;
    }

    /**
     * The float mode switch, key 200 (the one ImeService writes when it leaves float mode). The
     * models' isFloatEnabled/setFloatEnabled keep the opacity's auto switch (201, 306, 307), which
     * the float mode page sets.
     */
    public static boolean isFloatEnabled() {
        return PreferenceManager.defaultPreference.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE), false);
    }

    public static void setFloatEnabled(boolean enabled) {
        PreferenceManager.defaultPreference.putBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_FLOAT_MODE), enabled).apply();
        model.setFloatModeFlag(enabled);
    }

    public static boolean isFloatShown() {
        return model.supportsCustomLayout();
    }

    public static boolean isFloatMode() {
        return Global.isFloatMode();
    }

    /**
     * Float mode is on and its state is the one the service shows.
     */
    public static boolean isFloatActive() {
        return Global.isFloatMode() && candState != null && Global.imeService != null
                && Global.imeService.getCurentState() == candState;
    }

    /**
     * The opacity set on the float mode page; opaque while the page's auto opacity is chosen.
     */
    public static int getFloatAlpha() {
        return model.isFloatEnabled() ? 0xff : model.getOpacity();
    }

    public static int getAlpha() {
        return Global.isFloatMode() ? getFloatAlpha() : 0xff;
    }

    /**
     * The alpha the soft views are drawn with; full screen search keeps them opaque.
     */
    public static int fullScreenSearch() {
        return getAlpha();
    }

    public static int getLeft() {
        return model.getLeft();
    }

    public static void setLeft(int left) {
        model.setLeft(left);
    }

    public static int getRight() {
        return model.getRight();
    }

    public static void setRight(int right) {
        model.setRight(right);
    }

    public static int getTop() {
        return model.getTop();
    }

    public static void setTopY(int top) {
        model.setTop(top);
    }

    public static void updateTop(float top) {
        model.setTop(top);
    }

    public static float getHeight() {
        return model.getHeight();
    }

    public static void setHeight(float height) {
        model.setHeight(height);
    }

    public static String getFloatModeText() {
        return model.getOrientationDir(Global.isPortrait);
    }

    public static Rect getPadding() {
        return PADDING;
    }

    public static Rect getFloatPadding() {
        return PADDING;
    }

    public static Rect getSafeArea() {
        return SAFE_AREA;
    }

    public static int getBottomInset() {
        return SAFE_AREA.bottom;
    }

    public static int getBottomOffset() {
        return PADDING.bottom;
    }

    public static int getOffset() {
        return PADDING.top;
    }

    /**
     * The keyboard area inside the float frame, relative to the frame.
     */
    public static Rect getBounds() {
        BOUNDS.set(PADDING.left, PADDING.top, getRight() - getLeft() - PADDING.right,
                Global.keymapHeight + PADDING.top);
        return BOUNDS;
    }

    public static Rect getKeyboardRect() {
        return getBounds();
    }

    public static Rect getScreenRect() {
        SCREEN_RECT.set(SAFE_AREA.left, SAFE_AREA.top, Global.screenWidth - SAFE_AREA.right,
                Global.screenHeight - SAFE_AREA.bottom);
        return SCREEN_RECT;
    }

    public static Rect getOffsetRect() {
        OFFSET_RECT.set(SAFE_AREA.left, 0, SAFE_AREA.right, 0);
        return OFFSET_RECT;
    }

    public static int getMaxHeight() {
        return getScreenRect().height() * 89 / 100;
    }
}
