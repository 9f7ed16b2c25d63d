package com.baidu.input.emotion.util;

import android.app.AlertDialog;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.type.IEmotionType;
import com.baidu.input.pub.ImeBaseGlobal;

/**
 * 表情模块的全局状态。屏幕与键盘尺寸等输入法的公共状态继承自 {@link ImeBaseGlobal}，
 * 这里只放表情面板自己的布局值。
 */
public class Global extends ImeBaseGlobal {

    /**
     * Height of the emotion soft area; the panels size their items as fractions of it.
     */
    public static short scrollOffsetUnit;
    /**
     * Left and top edge of the visible candidate area.
     */
    public static short offsetX;
    public static short offsetY;
    /**
     * Offset of the input method window on the screen.
     */
    public static int imeOffsetX;
    public static int imeOffsetY;
    public static boolean useTallLayout;
    public static String cenSuffix = "";
    /**
     * The dialog the panel shows over the keyboard, dismissed when another one opens.
     */
    public static AlertDialog alertDialog;
    /**
     * Height of the emotion candidate area and width of the emotion soft area.
     */
    public static int candHeight;
    public static short displayWidth;

    /**
     * True while the keyboard is shown as a mini map, whose bottom margin the AR panel keeps free.
     */
    public static boolean isArEnabled() {
        return com.baidu.input.pub.Global.miniMapMode > 0;
    }

    /**
     * True while the emotion panel shows the AR type.
     */
    public static boolean isArModeActive() {
        IEmotionType type = Emotion.getInstance() == null ? null : Emotion.getManager().getCurrentType();
        return type != null && type.getType() == 3;
    }
}
