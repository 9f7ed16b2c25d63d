/*
 * Builds a horizontal tab strip whose tabs are the root AR material categories followed by one
 * manager-entry icon, and reports taps to a TabSwitchListener. The constructor runs initData,
 * which fills the item list from the manager and hands it to the adapter, then initViews, which
 * builds the RecyclerView and wires clicks. A tap first scrolls the tapped tab toward the middle,
 * then selectTab maps its position: the last index goes to onManageClick, any other to
 * onTabSelected. Category indexes equal tab indexes because the categories come first, and a
 * listener must be set before any tap or refresh.
 */
package com.baidu.input.emotion.type.ar.armake.view.material.full.tab;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.base.IEmotionView;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.EmotionCateAdapter;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.view.TabSwitchListener;
import com.baidu.input.emotion.util.Global;

import java.util.ArrayList;
import java.util.List;

public class ArEmotionTab implements IEmotionView {

    private Context mContext;
    private RecyclerView recyclerView;
    private FullEmotionCateAdapter cateAdapter;
    private ARMaterialManager materialManager;
    /**
     * Mixed list: category names as Strings at indexes 0 to n-1, then one BitmapDrawable for the
     * manager tab at index n.
     */
    private List<Object> itemList;
    private List<ARMaterialCategroyList.ARMaterialCategroy> categories;
    private TabSwitchListener tabSwitchListener;

    public ArEmotionTab(Context context, ARMaterialManager manager) {
        mContext = context;
        this.materialManager = manager;
        initData();
        initViews();
    }

    /**
     * Reuses the adapter and clears rather than replaces the list, so refresh can call this again
     * on the same adapter; with 3 root categories the list ends with 4 items and the manager tab
     * at index 3.
     */
    private void initData() {
        if (cateAdapter == null) {
            cateAdapter = new FullEmotionCateAdapter(mContext);
        }
        categories = materialManager.getRootCategories();
        if (itemList == null) {
            itemList = new ArrayList<>();
        } else {
            itemList.clear();
        }
        for (ARMaterialCategroyList.ARMaterialCategroy category : categories) {
            itemList.add(category.getName());
        }
        // The last tab is the material manager entry
        Resources r = Global.getContext().getResources();
        BitmapDrawable manageTab = new BitmapDrawable(r, BitmapFactory.decodeResource(r, R.drawable.icon_material_manager_normal_full));
        // Appended after the loop so it is always the last item, which selectTab relies on to
        // recognise the manager tab.
        itemList.add(manageTab);
        cateAdapter.setItems(itemList);
    }

    private void initViews() {
        recyclerView = new RecyclerView(mContext);
        recyclerView.setBackgroundColor(0x26000000);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));

        cateAdapter.setOnItemClickListener(new EmotionCateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                centerTabItem(recyclerView, position);
                selectTab(position);
            }
        });
        recyclerView.setAdapter(cateAdapter);
        // Highlights the first tab at startup without calling the listener.
        cateAdapter.setChosenIndex(0);
    }

    /**
     * Matches by id rather than by reference, then takes the index from categories; that index is
     * valid in the tab list too because categories precede the manager tab. Only the highlight
     * changes: nothing scrolls and the listener is not called, and an unknown id leaves everything
     * as it was.
     */
    public void scrollToCategory(ARMaterialCategroyList.ARMaterialCategroy categroy) {
        for (ARMaterialCategroyList.ARMaterialCategroy category : categories) {
            if (category.getId() == categroy.getId()) {
                int index = categories.indexOf(category);
                if (index >= 0) {
                    cateAdapter.setChosenIndex(index);
                    cateAdapter.notifyDataSetChanged();
                }
                break;
            }
        }
    }

    /**
     * With 3 categories the list has 4 items, so position 3 calls onManageClick and positions 0 to
     * 2 call onTabSelected with the same index.
     */
    public void selectTab(int position) {
        if (position == itemList.size() - 1) {
            tabSwitchListener.onManageClick();
        } else {
            tabSwitchListener.onTabSelected(position);
        }
    }

    public void setOnTabSwitchListener(TabSwitchListener listener) {
        this.tabSwitchListener = listener;
    }

    /**
     * Works from the completely visible range first..last and maps a position to a child view by
     * pos - first. Positions outside that range use smoothScrollToPosition; near the start the
     * strip scrolls back by the gap after the tab's right edge, near the end forward by the tab's
     * left edge, and otherwise the tab is moved to where the middle child sits.
     */
    private void centerTabItem(RecyclerView recyclerViewTab, int pos) {
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerViewTab.getLayoutManager();
        int first = layoutManager.findFirstCompletelyVisibleItemPosition();
        int last = layoutManager.findLastCompletelyVisibleItemPosition();
        int visibleCount = last - first;
        if (pos < first) {
            recyclerViewTab.smoothScrollToPosition(pos);
        } else if (pos <= last) {
            if (pos < visibleCount / 2) {
                View currentChild = recyclerViewTab.getChildAt(pos - first);
                int xDistance = recyclerViewTab.getRight() - currentChild.getRight();
                recyclerViewTab.smoothScrollBy(-xDistance, 0);

            } else if (pos >= recyclerViewTab.getAdapter().getItemCount() - visibleCount / 2) {
                View currentChild = recyclerViewTab.getChildAt(pos - first);
                int xDistance = currentChild.getLeft();
                recyclerViewTab.smoothScrollBy(xDistance, 0);
            } else {
                int currentIndex = pos - first;
                // Leaves without scrolling when the computed child index is not an attached child.
                if (currentIndex < 0 || currentIndex >= recyclerViewTab.getChildCount()) {
                    return;
                }
                int xDistance;
                // Example: first 2, last 8 gives visibleCount 6 and base 3; tapping position 7
                // gives currentIndex 5, so dx is child 5's left minus child 3's left, sliding the
                // tab into child 3's place.
                if (currentIndex >= visibleCount / 2) {
                    int basePosition = visibleCount / 2;
                    xDistance = recyclerViewTab.getChildAt(currentIndex).getLeft() - recyclerViewTab.getChildAt(basePosition).getLeft();
                } else {
                    int basePosition = visibleCount / 2;
                    xDistance = recyclerViewTab.getChildAt(currentIndex).getRight() - recyclerViewTab.getChildAt(basePosition).getRight();
                }
                recyclerViewTab.smoothScrollBy(xDistance, 0);
            }
        } else {
            recyclerViewTab.smoothScrollToPosition(pos);
        }
    }

    @Override
    public View getView() {
        return recyclerView;
    }

    /**
     * Rebuilds the tabs from the manager, resets to the first tab and reports it; with no
     * categories the list holds only the manager tab, so position 0 equals size - 1 and
     * onManageClick fires.
     */
    public void refresh() {
        initData();
        cateAdapter.setChosenIndex(0);
        cateAdapter.notifyDataSetChanged();
        selectTab(0);
    }
}
