/*
 * A vertical container that pairs a row of tab item views with a ViewPager and keeps the selected
 * tab and the visible page in step. A tab click goes through onClick to selectTab, which updates
 * the item states, moves the pager and notifies the listener. A pager swipe comes back through
 * onPageSelected and calls selectTab without moving the pager again. tabItemsHashMap, tabCount and
 * currentIndex are shared by these paths: the list is ordered by item index, and tabCount matches
 * its size. Tabs are added with addTabs and pages are supplied separately through updateAdapter.
 * Nothing here checks that their counts agree, so callers keep them in step.
 */
package com.baidu.input.emotion.widget.aranimtabhost;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.baidu.input.emotion.R;

import java.util.ArrayList;

/**
 * 功能描述：由tab容器和ViewPager组成的tabhost控件
 *
 * <p/>
 * <strong>父Tab容器配置项</strong>
 * <ol>
 * <tt>widgetPos</tt>代表容器位置，0 顶部，1 底部，默认顶部
 * <tt>tabWidgetPaddingX</tt>、<tt>tabWidgetPaddingY</tt>容器内边距
 * <tt>tabWidgetBg</tt>容器的背景（颜色或资源）
 * </ol>
 *
 * <strong>Item配置项</strong>见{@link AnimItemCreater}
 * <p/>
 */
public class AnimTabHost extends LinearLayout implements
        ViewPager.OnPageChangeListener, View.OnClickListener {
    /**
     * tab容器（负责显示Item项）
     */
    private AnimTabWidget tabWidget;
    /**
     * 容器位置（0 顶部，1 底部）
     */
    private int widgetPos;
    /**
     * Item创建工厂
     */
    private AnimItemCreater itemCreater;
    /**
     * 内容分页视图
     */
    private ViewPager viewPager;

    /**
     * Tab切换事件监听者
     *
     */
    public interface IAnimTabChangedListener {
        /**
         * 当前被选中的索引回调
         *
         * @param index Item索引
         */
        void onAnimTabChanged(int index);
    }


    /**
     * With no attributes, init gets a null array, so the creater and the widget run on their
     * defaults alone.
     */
    public AnimTabHost(Context context) {
        super(context);
        initDefaults();
        init(context, null);
    }

    public AnimTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDefaults();
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.animationtabhost);

        // widgetPos is read before init because layoutChildren uses it to order the children. The
        // array is recycled only after AnimTabWidget and AnimItemCreater have read from it in
        // their constructors.
        readAttributes(a);
        init(context, a);
        a.recycle();
    }

    /**
     * 设置默认的参数配置
     */
    private final void initDefaults() {
        widgetPos = 0;
    }

    /**
     * 从属性集合中获取参数
     *
     * @param array 属性集合
     */
    private final void readAttributes(TypedArray array) {
        if (array != null) {
            widgetPos = array.getInt(R.styleable.animationtabhost_widgetPos, 0);
        }
    }

    /**
     * 函数初始化，上层调用最后都到达该函数中
     *
     * @param context 上下文
     * @param a       属性集合，如果允许传空则内部采用默认参数
     */
    @SuppressWarnings("deprecation")
    private final void init(Context context, TypedArray a) {
        // -1 means no tab is selected. selectTab then skips the deselect step.
        currentIndex = -1;
        itemCreater = new AnimItemCreater(a);

        setOrientation(LinearLayout.VERTICAL);

        if (tabWidget == null) {
            tabWidget = new AnimTabWidget(context, a);
        }
        if (viewPager == null) {
            tabItemsHashMap = new ArrayList<>();
            viewPager = new ViewPager(context);
            // The pager gets a clock-derived id made non-negative by Math.abs. A view needs an id
            // for its saved state to be restored.
            viewPager.setId(Math.abs((int) System.currentTimeMillis()));
            // Up to 4 pages on each side of the current one stay alive, so moving between nearby
            // tabs does not rebuild their pages.
            viewPager.setOffscreenPageLimit(4);
            viewPager.setOnPageChangeListener(this);
        }
        layoutChildren();
    }

    /**
     * 布局孩子视图
     */
    private final void layoutChildren() {
        if (tabWidget != null && viewPager != null) {
            // 0 puts the tab row on top and gives the pager weight 1 for the remaining height. 1
            // puts the pager first with the row below. Any other value adds neither child.
            switch (widgetPos) {
                case 0: // 顶部
                    LinearLayout.LayoutParams topParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    addView(tabWidget, topParams);
                    LinearLayout.LayoutParams scvParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    scvParams.weight = 1;
                    addView(viewPager, scvParams);
                    break;
                case 1: // 底部
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.weight = 1;
                    addView(viewPager, params);
                    LinearLayout.LayoutParams bottomParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    bottomParams.weight = 0;
                    addView(tabWidget, bottomParams);
                    break;
            }
        }
    }

    /**
     * Tab切换事件
     */
    private IAnimTabChangedListener animTabChangedListener;

    /**
     * 设置动画Tab切换事件
     */
    public void setAnimTabChangedListener(IAnimTabChangedListener listener) {
        animTabChangedListener = listener;
    }


    /**
     * item项目的个数
     */
    private int tabCount;

    /**
     * 获取Item个数
     *
     * @return Item个数
     */
    public int getTabCount() {
        return tabCount;
    }

    /**
     * The item index passed is tabCount before the increment, so each item's index equals its
     * position in tabItemsHashMap. For example, the third tab gets index 2.
     */
    private boolean addTab(String text) {
        boolean result = false;
        if (!TextUtils.isEmpty(text) && itemCreater != null) {
            View child = itemCreater.createView(getContext(), text, tabCount);
            if (child != null && tabWidget != null) {
                child.setClickable(true);
                child.setOnClickListener(this);
                tabCount += 1;
                tabItemsHashMap.add((AbsAnimItem) child.getTag());
                result = tabWidget.addTabView(child);
            }
        }
        return result;
    }


    /**
     * 批量创建Item视图项
     *
     * @param labels 标签字符串数组
     * @return 全部添加成功时为true
     */
    public final boolean addTabs(String[] labels) {
        // Stops at the first label that fails, such as an empty string, and returns false. Tabs
        // added before that label remain. A null array returns false, and an empty array returns
        // true.
        boolean result = false;
        if (labels != null) {
            for (int i = 0; i < labels.length; i++) {
                if (!addTab(labels[i])) {
                    return result;
                }
            }
            result = true;
        }
        return result;
    }

    /**
     * 更新适配器
     *
     * @param adapter 滑动适配器，该适配器所调用的集合元素是view视图
     */
    public final void updateAdapter(PagerAdapter adapter) {
        // A null adapter is ignored, and the pager keeps its current adapter.
        if (adapter != null) {
            viewPager.removeAllViews();
            viewPager.setAdapter(adapter);
        }
    }

    /**
     * 清空所有item视图（并重置当前索引）
     */
    public final void clearTabs() {
        // currentIndex is reset to -1, so no tab counts as selected until newly added tabs are
        // selected.
        if (tabCount > 0) {
            tabCount = 0;
            currentIndex = -1;
            tabItemsHashMap.clear();
            // Only the tab row and the item list are cleared. The pager and its adapter are left
            // as they are.
            tabWidget.clearItems();
        }
    }

    /**
     * 当前索引
     */
    private int currentIndex;
    /**
     * 索引位置的View集合
     */
    private ArrayList<AbsAnimItem> tabItemsHashMap;

    /**
     * 修改当前选中索引
     *
     * @param index     索引位置，需要不小于0且小于Item数量
     * @param onlyIndex 是否只更改当前索引而不切换ViewPager页面（内置ViewPager监听回调使用）
     */
    private final void selectTab(int index, boolean onlyIndex) {
        // An out-of-range index is ignored. Otherwise the old item is deselected before the new
        // one is selected. For example, moving from 2 to 0 calls update(false) on item 2 and then
        // update(true) on item 0. setCurrentTab with the current index reapplies the selection and
        // notifies again.
        if ((index >= 0 && index < tabCount)) {
            if (currentIndex >= 0 && currentIndex < tabCount) {
                tabItemsHashMap.get(currentIndex).update(false);
            }
            tabItemsHashMap.get(index).update(true);
            // This is set before the pager moves, so if the pager reports the page through
            // onPageSelected, the equality check there skips a second selection.
            currentIndex = index;
            // onlyIndex is true when called from onPageSelected, where the pager already shows
            // that page.
            if (viewPager != null && !onlyIndex) {
                viewPager.setCurrentItem(currentIndex);
            }
            notifyTabChanged();
        }
    }

    /**
     * 修改当前项为index位置，需要不小于0且小于Item数量
     *
     * @param index 索引位置
     */
    public final void setCurrentTab(int index) {
        selectTab(index, false);
    }

    /**
     * 当前Item切换
     */
    private void notifyTabChanged() {
        if (tabCount > 0) {
            if (animTabChangedListener != null) {
                animTabChangedListener.onAnimTabChanged(currentIndex);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v != null) {
            // The tag is the item that AnimItemCreater.createView stored on the view. Clicking the
            // tab that is already selected does nothing.
            AbsAnimItem absTabView = (AbsAnimItem) v.getTag();
            if (absTabView.getIndex() != currentIndex) {
                setCurrentTab(absTabView.getIndex());
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageSelected(int position) {
        // This happens after a swipe, or after setCurrentTab has already updated currentIndex. The
        // check keeps the second case from selecting twice.
        if (position != currentIndex) {
            selectTab(position, true);
        }
    }
}
