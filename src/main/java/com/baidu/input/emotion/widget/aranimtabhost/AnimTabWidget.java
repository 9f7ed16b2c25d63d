/*
 * A horizontal row that holds the tab item views, styled from the same attribute array as the
 * host. The constructor runs in a set order: defaults, then attributes, then initView, which
 * applies the background and padding once. Values changed after that are not applied again. The
 * host adds items with equal weight, and clearItems removes them all at once.
 */
package com.baidu.input.emotion.widget.aranimtabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.emotion.R;

/**
 * 功能描述：用于支持tab切换相关的包容控件（父容器），水平排列Item视图<p/>
 *
 * <strong>父Tab容器配置项</strong>
 * <ol>
 * <tt>tabWidgetPaddingX</tt>左右内边距
 * <tt>tabWidgetPaddingY</tt>上下内边距
 * <tt>tabWidgetBg</tt>容器的背景（颜色或资源）
 * </ol>
 *
 */
public class AnimTabWidget extends LinearLayout {

    protected AnimTabWidget(Context context, TypedArray array) {
        super(context);
        setDefaults();
        readAttributes(array);
        initView();
    }

    /**
     * 容器的背景资源
     */
    private int backgroundRes;
    /**
     * 容器的背景颜色
     */
    private int backgroundColor;

    /**
     * 从属性中读取配置项<br/>
     *
     * @param array 属性集合
     */
    private final void readAttributes(TypedArray array) {
        if (array != null) {
            paddingX = array.getDimensionPixelSize(R.styleable.animationtabhost_tabWidgetPaddingX, 0);
            paddingY = array.getDimensionPixelSize(R.styleable.animationtabhost_tabWidgetPaddingY, 0);
            // A colour literal sets backgroundColor. Any other value type is read as a resource
            // id, which initView prefers when it is positive.
            TypedValue tv = array.peekValue(R.styleable.animationtabhost_tabWidgetBg);
            if (tv != null) {
                if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    backgroundColor = array.getColor(R.styleable.animationtabhost_tabWidgetBg, Color.WHITE);
                } else {
                    backgroundRes = array.getResourceId(R.styleable.animationtabhost_tabWidgetBg, 0);
                }
            }
        }
    }

    /**
     * 设置默认参数<br/>
     */
    private final void setDefaults() {
        backgroundColor = Color.WHITE;
        paddingX = 0;
        paddingY = 0;
    }

    /**
     * 初始化容器参数
     */
    private final void initView() {
        setOrientation(LinearLayout.HORIZONTAL);//按照水平排列
        // backgroundRes stays 0 unless the attributes supply one. In that case the colour path
        // applies, which is white by default.
        if (backgroundRes > 0) {
            setTabWidgetBackgound(backgroundRes);
        } else {
            setTabWidgetBackgroudColor(backgroundColor);
        }
        setPadding(paddingX, paddingY, paddingX, paddingY);
    }

    /**
     * 添加一个Item视图，在该容器中占一个整体位置<br/>
     * <strong>不开放给外部使用，由AnimTabHost调用</strong>
     *
     * @param view Item项视图
     * @return 添加成功时为true
     */
    protected final boolean addTabView(View view) {
        boolean result = false;
        if (view != null) {
            // WRAP_CONTENT width with weight 1 shares the row's spare width equally after each
            // item's own width. For example, three 60px items in a 300px content width each get 60
            // + 40 = 100px.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.weight = 1;
            addView(view, params);
            result = true;
        }
        return result;
    }

    /**
     * 设置容器的背景资源
     *
     * @param resourceId 背景资源
     */
    protected final void setTabWidgetBackgound(int resourceId) {
        // A resource id of 0 or less leaves the current background unchanged.
        if (resourceId > 0) {
            setBackgroundResource(resourceId);
        }
    }

    /**
     * 设置容器背景色
     *
     * @param color 背景色
     */
    protected final void setTabWidgetBackgroudColor(int color) {
        setBackgroundColor(color);
    }

    /**
     * 清空所有的Item视图
     */
    public final void clearItems() {
        // Only the views are removed. The host resets its own count and list separately.
        removeAllViews();
    }

    /**
     * 上下左右的padding
     */
    private int paddingX;
    private int paddingY;
}
