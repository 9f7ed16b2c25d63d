/*
 * Base for a single tab item. It holds the context, the shared AnimItemCreater style holder, a
 * layout id and the view inflated from it. createView inflates the layout, lets the subclass fill
 * it through bindData, and starts the item in the deselected state. update applies the focus or
 * normal background and then calls onSelected or onDeselected. Subclasses must set layoutId before
 * createView runs, because inflation reads it.
 */
package com.baidu.input.emotion.widget.aranimtabhost;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Item视图基类
 *
 */
public abstract class AbsAnimItem {
    /**
     * 动画创建工厂
     */
    protected AnimItemCreater creater;
    /**
     * 上下文
     */
    protected Context mContext;
    /**
     * 布局文件Id
     */
    protected int layoutId;
    /**
     * 布局视图
     */
    protected View mView;
    /**
     * 当前项对应的索引
     */
    private int mIndex;

    /**
     * 构造函数，视图需要上层调用createView创建
     *
     * @param context 上下文
     * @param creater AnimItem构造工厂
     * @param index   对应的索引，区别于不同控件
     */
    protected AbsAnimItem(Context context, AnimItemCreater creater, int index) {
        // The fields are assigned before the check, but a null context still ends construction
        // with a RuntimeException. creater is not checked here.
        this.mContext = context;
        this.creater = creater;
        this.mIndex = index;
        if (mContext == null) {
            throw new RuntimeException("params with wrong values!");
        }
    }

    /**
     * 返回当前项对应的索引
     *
     * @return 索引
     */
    public final int getIndex() {
        return mIndex;
    }

    /**
     * 创建视图
     *
     * @param data 显示在界面上的数据
     * @return 所创建的视图
     */
    protected View createView(String data) {
        // Null or empty data returns null without inflating. If bindData returns false, the result
        // is also null, even though mView has already been inflated.
        if (!TextUtils.isEmpty(data)) {
            inflateView();
            if (bindData(data)) {
                // Every new item starts unselected, so no tab looks focused until the host selects
                // one.
                update(false);
                return mView;
            }
        }
        return null;
    }

    /**
     * 更新视图
     * 1.如果已选中，则更改当前项的背景
     * 2.以及当前项的关联功能（例如显示隐藏与当前项相关的数据等）
     *
     * @param toSet 是否已选
     */
    public void update(boolean toSet) {
        updateBackground(toSet);
        if (toSet) {
            onSelected();
        } else {
            onDeselected();
        }
    }

    /**
     * 根据是否选中更新背景
     *
     * @param toSet 是否已选
     */
    public final void updateBackground(boolean toSet) {
        // Before createView has built mView, this does nothing. update still calls onSelected or
        // onDeselected in that case.
        if (mView != null) {
            if (toSet) {
                setFocusBackground();
            } else {
                setNormalBackground();
            }
        }
    }

    /**
     * 设置背景
     */
    private final void setNormalBackground() {
        if (mView != null) {
            // A positive resource id takes priority. With the default 0, the colour is used
            // instead, for example the transparent 0x00FFFFFF.
            if (creater.normalBackgroundRes > 0) {
                mView.setBackgroundResource(creater.normalBackgroundRes);
            } else {
                mView.setBackgroundColor(creater.normalBackgroundColor);
            }
        }
    }

    /**
     * 设置选中时候的背景
     */
    private final void setFocusBackground() {
        if (mView != null) {
            if (creater.focusBackgroundRes > 0) {
                mView.setBackgroundResource(creater.focusBackgroundRes);
            } else {
                mView.setBackgroundColor(creater.focusBackgroundColor);
            }
        }
    }

    /**
     * 根据布局文件ID填充出视图，当且仅当创建工厂不为空的时候执行填充
     */
    private final void inflateView() {
        if (creater != null) {
            // Inflating with a null root means the layout's own root layout params are not
            // applied. AnimTabWidget.addTabView supplies params when the view is added.
            mView = LayoutInflater.from(mContext).inflate(layoutId, null);
        }
    }

    /**
     * 当前项被选中时的操作(由于背景已经设置过，所以这里一般只是调用其他对象的显示更改)
     */
    protected abstract void onSelected();

    /**
     * 当前项未选中时的操作，与onSelected相反
     */
    protected abstract void onDeselected();

    /**
     * 数据绑定，在inflateView执行完成之后
     */
    protected abstract boolean bindData(String data);
}
