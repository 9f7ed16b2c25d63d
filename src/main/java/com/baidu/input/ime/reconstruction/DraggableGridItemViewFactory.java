package com.baidu.input.ime.reconstruction;

import android.content.Context;

import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;

/**
 * Each call builds a new item, so the item constructor's need for Global.imeService with a
 * candContainer applies here too.
 */
public class DraggableGridItemViewFactory {
    /**
     * GridItemView静态工厂方法，用于生产视图
     * @param context 上下文，用于创建View时候使用
     *
     * @param menuIcon 菜单图标
     *
     * @param mainParams 参数
     */
    public static DraggableGridItemView create(Context context, IMenuIcon menuIcon,
        MainParams mainParams) {
        return new DraggableGridItemView(context, menuIcon, mainParams);
    }
}
