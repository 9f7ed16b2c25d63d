package com.baidu.input.emotion.type.ar.base.basepresenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * @ClassName: ArCommonAdapter
 * @Description: ar的adapter基类
 */
public abstract class ArCommonAdapter extends RecyclerView.Adapter {

    protected Context context;

    /**
     * Both stay 0 until setItemSize is called.
     */
    protected int itemWidth;
    protected int itemHeight;

    /**
     * Only stored by setScrolling; nothing in this class reads it.
     */
    protected boolean scrolling = false;

    /**
     * clear and appendData are no-ops here; ArBaseLoadAdapter overrides both.
     */
    public ArCommonAdapter(Context context) {
        this.context = context;
    }

    /**
     * 设置item尺寸
     * @param width 宽
     * @param height 高
     */
    public void setItemSize(int width, int height) {
        itemWidth = width;
        itemHeight = height;
    }

    /**
     * 清空数据
     */
    public void clear() {

    }

    /**
     * 在原数据尾部追加数据
     * @param list data
     * @param needNofify 是否要更新ui
     */
    public void appendData(List list, boolean needNofify) {

    }

    /**
     * 设置列表是否正在滑动
     * @param isScrolling
     */
    public void setScrolling(boolean isScrolling) {
        this.scrolling = isScrolling;
    }
}
