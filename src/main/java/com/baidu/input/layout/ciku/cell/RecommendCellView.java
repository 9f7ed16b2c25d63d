/*
 * Shows a white page with a two-tab category selector laid over a StoreCellView. Choosing a tab
 * makes the store view show the matching entry of storeInfos and adds a usage count through
 * Global.option. update() returns the selector to the first tab. The remaining methods forward
 * refresh, cleanup and loading-state queries to the store view.
 */
package com.baidu.input.layout.ciku.cell;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.baidu.input.ImeCellManActivity;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.layout.widget.CateSelector;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.pub.Global;

import java.util.HashMap;

/**
 * 
 * 推荐词库界面视图
 *
 */
public class RecommendCellView extends RelativeLayout implements CateSelector.OnSelectionChangedListener {
    /**
     * 分类标签数据源
     */
    private static final StoreCellView.CellStoreInfo[] storeInfos = {ImeCellManActivity.hotCellStoreInfo, ImeCellManActivity.lastCellStoreInfo};

    /**
     * 选择器
     */
    private CateSelector cateSelector;
    /**
     * 获取列表
     */
    private StoreCellView storeView;

    /**
     * 分类标签布局参数
     */
    private static final LinearLayout.LayoutParams selectorParams = new LinearLayout.LayoutParams(
            LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 0);

    /**
     * 构造方法
     */
    public RecommendCellView(Context activity, HashMap<String, StoreCellListHolderData> cellDataMap) {
        super(activity);

        setBackgroundColor(Color.parseColor("#FFFFFF"));

        LinearLayout mainLayout = new LinearLayout(activity);
        // Both children sit at the top of this RelativeLayout. The 30-density-pixel top padding
        // keeps the list below the selector, which is added later and so is drawn above it.
        mainLayout.setPadding(0, (int)(30.0f * Global.density), 0, 0);
        LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        addView(mainLayout, params);

        cateSelector = CateSelector.create(activity, new LinearLayout(activity));
        cateSelector.setNames(new int[] {R.string.zh_cate_hot, R.string.zh_cate_last});
        addView(cateSelector.getContainer(), selectorParams);
        cateSelector.setOnSelectionChangedListener(this);

        storeView = new StoreCellView(activity);
        mainLayout.addView(storeView, params);
    }

    /**
     * 更新界面
     */
    public void update() {
        cateSelector.setSelection(0);
    }

    /**
     * 刷新视图数据
     */
    public void refreshStore() {
        storeView.refresh();
    }

    /**
     * 清理工作
     */
    public void clean() {
        if (storeView != null) {
            storeView.clean();
        }
    }

    @Override
    public void onSelectionChanged(CateSelector selector, int selectedId) {
        // Ids outside 0 and 1 are ignored.
        if (selectedId >= 0 && selectedId < storeInfos.length) {
            storeView.showHolder(storeInfos[selectedId], false, false);
            if (Global.option != null) {
                // Tab 0 adds to counter 614 and tab 1 adds to counter 618. Nothing is counted
                // while Global.option is null.
                if (selectedId == 0) {
                    Global.option.addCount((short) 614);
                } else {
                    Global.option.addCount((short) 618);
                }
            }
        }
    }

    /**
     * 判断当前Tab显示内容是否是缺省本地页（即联网失败）
     *
     * @return true 为本地页，否则为网络获取得到的内容列表页
     */
    public boolean hasContent() {
        // Returns whether the store view is currently showing its network error view.
        return storeView.isNetErrorShowing();
    }

    public AdInfo getLoadingAdInfo() {
        return storeView.getLoadingAdInfo();
    }

    /**
     * @return 返回缺省／加载／错误状态下的当前展示的对象，不存在返回null
     */
    public LoadingView getLoadingView() {
        return storeView.getNetErrorView();
    }
}
