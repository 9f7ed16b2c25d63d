/*
 * Abstract grid of menu icons shared by grid views. The manager constructor takes the icon list
 * and column orientation from DraggableManager. It then calls initParams, then initViews, and
 * registers as a switch listener. Later, update rebuilds the cells by running initViews again.
 * Subclasses supply the column count, the cell build and the index-to-rectangle mapping.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.baidu.input.ime.editor.popupdelegate.logomenu.IMenuIcon;
import com.baidu.input.pub.Global;

import java.util.List;

public abstract class IParentView extends ViewGroup implements ISwitchListener {
    protected DraggableManager draggableManager;
    /**
     * Number of icon cells, paired with cellRects, which holds one rectangle per cell.
     */
    protected int cellCount;// 记录图标数量的值
    protected Rect[] cellRects;// 每个格子的位置大小
    protected List<IMenuIcon> menuIcons;// 所有Logo图标

    protected int padding;
    protected int rowIndex;
    protected int lastRow;
    protected int columnIndex;
    protected int lastColumn;
    /**
     * Default cell width is 48 dp; rowHeight is 38 dp and cellGap is 15 dp, all scaled by density
     * when the instance is created.
     */
    protected int mCellWidth = (int) (48 * Global.getDensity());// 格子的宽度
    protected int mCellHeight;// 单个宫格的高度
    protected int rowHeight = (int) (38 * Global.getDensity());// 行高
    protected int cellGap = (int) (15 * Global.getDensity());// 间隙
    protected int orientation;

    /**
     * Shared by every grid instance, since it is static.
     */
    protected static int animDuration = 250;

    public IParentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // In this constructor draggableManager and menuIcons are still null when initViews runs.
        initParams(context);
        initViews(context);
    }

    public IParentView(Context context, DraggableManager draggableManager) {
        super(context);
        this.draggableManager = draggableManager;
        menuIcons = draggableManager.getMenuIcons();
        // Taken before initParams and initViews, so subclasses can size their grid from it.
        orientation = checkOrientation();
        initParams(context);
        initViews(context);
        // Registered last, so a switch callback cannot reach a grid whose views are not built yet.
        draggableManager.addSwitchListener(this);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

    }

    /**
     * Empty hook that runs before initViews in both constructors.
     */
    protected void initParams(Context context) {
    }

    /**
     * 检查切换排列方式的横竖屏不同状态下的列数
     */
    protected abstract int checkOrientation();

    /**
     * 图块的初始化过程
     *
     * @param context
     */
    public abstract void initViews(Context context);

    /**
     * 计算每个图标的显示位置(直角坐标表示)
     *
     * @param i 图标序号
     */
    protected abstract Rect getCoorFromIndex(int i);


    @Override
    public void update(Context context) {
        // A switch notification rebuilds the cells against the current context.
        initViews(context);
    }
}
