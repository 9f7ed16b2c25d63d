/*
 * Contract for one logo menu entry: its label, its MenuFunction, an icon as a drawable or bitmap,
 * what a click does, and whether the entry shows.
 */
package com.baidu.input.ime.editor.popupdelegate.logomenu;

import android.graphics.Bitmap;

public interface IMenuIcon {

    /**
     * Tells whether an icon's image comes from resources bundled in the app or from files on the
     * sdcard.
     */
    enum IconScaleType {
        /**
         * 使用程序内部的资源
         */
        SCALE_TYPE_RES,
        /**
         * 使用sdcard中的资源
         */
        SCALE_TYPE_SDCARD;
    }

    /**
     * 获取该功能的名称
     */
    String getDisplayName();

    /**
     * 获取对应的功能
     */
    MenuFunction getMenuFunction();

    /**
     * 是否可以进行二态点击
     */
    boolean isToggleable();

    /**
     * 获取icon对应的drawable
     */
    Object getIconDrawable();

    /**
     * 获取对应的bitmap,可以为空
     */
    Bitmap getIconBitmap();

    /**
     * 是否点击后立即关闭
     */
    boolean isCloseOnClick();

    /**
     * icon 点击事件的处理
     */
    void performClick();

    /**
     * 获取code
     */
    short getCode();

    /**
     * 是否显示在logo menu上
     */
    boolean isVisible();
}
