/*
 * Holds the style values that every tab item shares, and builds the item views. The constructor
 * loads defaults first and then overwrites them from the styled attributes, so a null TypedArray
 * leaves only the defaults. createView builds a TextWithBottomLineItem, has it inflate and bind
 * its label, and tags the resulting view with the item object. AnimTabHost reads that tag to find
 * the item behind a clicked view. Items read the colour fields each time their selection changes,
 * so changes made later show up on the next change.
 */
package com.baidu.input.emotion.widget.aranimtabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import com.baidu.input.emotion.R;

/**
 * 功能描述：可以生成Item项目对应的视图，目前只支持文字+底部指示线的视图项目，
 * 支持配置对应的属性，其中背景的属性是通用的<p/>
 * <strong>文字+底部指示线的item视图配置项</strong>
 * <ol>
 * <tt>normalTextColor</tt>未选中时的文字颜色
 * <tt>focusTextColor</tt>选中时的文字颜色
 * <tt>labelTextSize</tt>文字大小
 * <tt>normalBottomLineColor</tt>未选中时的底部指示线条颜色
 * <tt>focusBottomLineColor</tt>选中时的底部指示线条颜色
 * <tt>bottomLineHeight</tt>底部指示线高度（实际读取该选项则 * 3）
 * </ol>
 *
 */
public class AnimItemCreater {

    /**
     * 文字未选中时文字的颜色,默认为黑色
     */
    public int normalTextColor;
    /**
     * 文字选中时文字的颜色，未配置时与未选中颜色相同
     */
    public int focusTextColor;
    /**
     * 文字的字体大小，默认为16
     */
    public int textSize;
    /**
     * 未选中时的底部指示线条颜色,默认为灰色
     */
    public int normalBottomLineColor;
    /**
     * 选中时的底部指示线条颜色
     */
    public int focusBottomLineColor;
    /**
     * 底部指示线的高度，默认为2
     */
    public int bottomLineHeight;

    /**
     * 皮肤类型
     */
    public int skinType;
    /**
     * 正常状态下的背景颜色
     */
    public int normalBackgroundColor;
    /**
     * 正常状态下的背景资源
     */
    public int normalBackgroundRes;
    /**
     * 获取焦点时（选中状态）的背景颜色
     */
    public int focusBackgroundColor;
    /**
     * 获取焦点时（选中状态）的背景资源
     */
    public int focusBackgroundRes;


    /**
     * 构造函数
     *
     * @param ar 属性值
     */
    public AnimItemCreater(TypedArray ar) {
        // This order lets any attribute present in the array override the matching default.
        setDefaults();
        parseAttributes(ar);
    }

    /**
     * 从属性中准备容器相关创建参数
     *
     * @param ar 属性集合
     */
    private final void parseAttributes(TypedArray ar) {
        if (ar != null) {
            // The focus text colour starts as a copy of the normal one, and is replaced only when
            // its own attribute is present.
            normalTextColor = ar.getColor(R.styleable.animationtabhost_normalTextColor, Color.BLACK);
            focusTextColor = normalTextColor;
            if (ar.hasValue(R.styleable.animationtabhost_focusTextColor)) {
                focusTextColor = ar.getColor(R.styleable.animationtabhost_focusTextColor, Color.BLACK);
            }
            // getDimension converts the attribute to pixels, while the fallback 16 is returned as
            // raw pixels. For example, 16sp at a scale of 2 reads 32.0 and is stored as 32.
            textSize = (int) ar.getDimension(R.styleable.animationtabhost_labelTextSize, 16);
            // With a non-null array and no attribute, this yields black and replaces the grey
            // default.
            normalBottomLineColor = ar.getColor(R.styleable.animationtabhost_normalBottomLineColor, Color.BLACK);
            focusBottomLineColor = normalBottomLineColor;
            if (ar.hasValue(R.styleable.animationtabhost_focusBottomLineColor)) {
                focusBottomLineColor = ar.getColor(R.styleable.animationtabhost_focusBottomLineColor, Color.BLACK);
            }
            // This is in pixels. TextWithBottomLineItem makes its indicator three times this
            // height, so 2 gives 6.
            bottomLineHeight = (int) ar.getDimension(R.styleable.animationtabhost_bottomLineHeight, 2);
            skinType = ar.getInt(R.styleable.animationtabhost_skinType, 0);
            // peekValue is null when the attribute is absent, which leaves the defaults in place.
            // Each branch also copies the normal value into the focus slot, so a missing focus
            // attribute reuses it.
            TypedValue tv = ar.peekValue(R.styleable.animationtabhost_normalTabitemBg);
            if (tv != null) {
                // Only literal colours take the colour branch. Any other value type
                // is read as a resource id.
                if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    normalBackgroundColor = ar.getColor(R.styleable.animationtabhost_normalTabitemBg, 0x00FFFFFF);
                    focusBackgroundColor = normalBackgroundColor;
                } else {
                    normalBackgroundRes = ar.getResourceId(R.styleable.animationtabhost_normalTabitemBg, 0);
                    focusBackgroundRes = normalBackgroundRes;
                }
            }
            // A focus value overwrites only the slot of its own kind, colour or resource.
            tv = ar.peekValue(R.styleable.animationtabhost_focusTabitemBg);
            if (tv != null) {
                if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                    focusBackgroundColor = ar.getColor(R.styleable.animationtabhost_focusTabitemBg, 0x00FFFFFF);
                } else {
                    focusBackgroundRes = ar.getResourceId(R.styleable.animationtabhost_focusTabitemBg, 0);
                }
            }
        }
    }

    /**
     * 设置默认参数
     */
    private final void setDefaults() {
        // Focus colours copy the normal colours. Focus backgrounds are not set here, so with a
        // null TypedArray they remain 0.
        normalTextColor = Color.BLACK;
        focusTextColor = normalTextColor;
        textSize = 16;
        normalBottomLineColor = Color.GRAY;
        focusBottomLineColor = normalBottomLineColor;
        bottomLineHeight = 2;
        skinType = 0;
        // A zero alpha makes the default normal background fully transparent.
        normalBackgroundColor = 0x00FFFFFF;
        normalBackgroundRes = 0;
    }

    /**
     * 创建视图
     *
     * @param context 上下文
     * @param data    数据
     * @param index   索引
     * @return 所创建的视图，失败时为null
     */
    public View createView(Context context, String data, int index) {
        View view = null;
        AbsAnimItem absAnimItem = null;
        // A null context or empty data creates no item, and the method returns null.
        if (context != null && !TextUtils.isEmpty(data)) {
            //只有一种 TextWithBottomLineItem
            absAnimItem = new TextWithBottomLineItem(context, this, index);
        }
        if (absAnimItem != null) {
            view = absAnimItem.createView(data);
            if (view != null) {
                // The tag links the view back to its item, which carries the index and the
                // selection state used by AnimTabHost.
                view.setTag(absAnimItem);
            }
        }
        return view;
    }
}
