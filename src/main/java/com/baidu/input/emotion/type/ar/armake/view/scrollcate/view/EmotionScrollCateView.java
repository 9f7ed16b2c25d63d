/*
 * Horizontal strip of emotion category tabs that connects a CatePresenter to an EmotionCateAdapter
 * inside a RecyclerView. Construction and refresh() run the presenter first, and its start() calls
 * back into bindTabs to create the adapter; only then does initViews inflate the layout and attach
 * that adapter. A tab click scrolls the tab into view, records currentIndex and forwards the click
 * to the presenter. setOnTabSwitchListener and refresh replay the current or default tab so the
 * listener learns the selection, and scrolling the strip posts on the RxBus "fab_state_change"
 * topic.
 */
package com.baidu.input.emotion.type.ar.armake.view.scrollcate.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.hwangjr.rxbus.RxBus;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialManager;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.presenter.CatePresenter;
import com.baidu.input.emotion.type.ar.armake.view.scrollcate.presenter.ICatePresenter;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;

import java.util.List;

public class EmotionScrollCateView extends RelativeLayout implements ICateView{

    private Context context;
    private RecyclerView tabRecyclerView;
    /**
     * Stays -1 until a tab is clicked or synced; syncSelection then falls back to defaultIndex.
     */
    private int currentIndex = -1;
    private int defaultIndex;
    private View tabLayout;
    private List<?> items;
    private ICatePresenter presenter;
    private EmotionCateAdapter adapter;

    public EmotionScrollCateView(Context context, ARMaterialManager manager) {
        super(context);
        this.context = context;
        // The presenter must exist before start(), and start() must run before initViews because
        // the adapter is created in bindTabs.
        setPresenter(new CatePresenter(this, manager));
        startPresenter();
        initViews();
    }

    private void startPresenter() {
        presenter.start();
    }

    private void initViews() {

        // Clears the previous inflation so refresh() does not stack layouts.
        removeAllViews();
        tabLayout =  LayoutInflater.from(context).inflate(R.layout.layout_emotion_tab, this, true);
        tabRecyclerView = (RecyclerView)findViewById(R.id.ar_emotion_tab);
        RelativeLayout.LayoutParams layoutParams =
                (RelativeLayout.LayoutParams)tabRecyclerView.getLayoutParams();
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        tabRecyclerView.setLayoutManager(new LinearLayoutManager(context,
                LinearLayoutManager.HORIZONTAL,false));

        tabRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Posts on each change into a non-idle scroll state, not on the return to idle.
                if (newState != RecyclerView.SCROLL_STATE_IDLE) {
                    RxBus.get().post("fab_state_change",
                            new FabStateChangeMsg(false, true));
                }
            }
        });

        // Registered on the adapter just created by bindTabs. Each refresh builds a new adapter,
        // so this wiring is repeated every time.
        adapter.setOnItemClickListener(new EmotionCateAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int postion) {
                scrollTabIntoView(tabRecyclerView,postion);
                currentIndex= postion;
                presenter.onTabClick(postion);
            }
        });

        tabRecyclerView.setAdapter(adapter);
        // Before the first layout, both fully visible positions are -1 (NO_POSITION), so a
        // non-negative index falls through to smoothScrollToPosition.
        scrollTabIntoView(tabRecyclerView,defaultIndex);
    }

    public void setOnTabSwitchListener(TabSwitchListener listener){
        presenter.setOnTabSwitchListener(listener);
        syncSelection();
    }

    /**
     * Replays a click so the presenter, and through it the listener, hears the selection even when
     * the user has not tapped.
     */
    private void syncSelection() {
        if (currentIndex < 0) {
            presenter.onTabClick(defaultIndex);
            currentIndex = defaultIndex;
        } else {
            presenter.onTabClick(currentIndex);
        }
    }

    /**
     * Tabs outside the fully visible range are reached with smoothScrollToPosition. For a visible
     * tab, visualNub is the span from the first to the last fully visible position. Tabs near
     * either end of the list are aligned to an edge, and other tabs are shifted to the place of
     * the child at visualNub/2. Example: first 0 and last 6 give visualNub 6, so index 4 in 20
     * items moves by child 4's left minus child 3's left.
     */
    private void scrollTabIntoView(RecyclerView rv,int index) {
        LinearLayoutManager llManager = (LinearLayoutManager)rv.getLayoutManager();
        int firstPosition = llManager.findFirstCompletelyVisibleItemPosition();
        int lastPosition = llManager.findLastCompletelyVisibleItemPosition();

        int visualNub = lastPosition - firstPosition;
        if (index < firstPosition) {
            rv.smoothScrollToPosition(index);
        } else if(index <= lastPosition) {
            if(index < visualNub/2) {
                //left
                int offset = -(rv.getRight()-rv.getChildAt(index-firstPosition).getRight());
                rv.smoothScrollBy(offset, 0);
            } else if(index >= rv.getAdapter().getItemCount()-visualNub/2){
                //right
                int offset = rv.getChildAt(index-firstPosition).getLeft();
                rv.smoothScrollBy(offset, 0);
            }else {
                int left = index - firstPosition;
                // Skips the scroll when the child index falls outside the attached children.
                if(left >= 0 && left < rv.getChildCount()) {
                    int offset = left >= visualNub / 2 ? rv.getChildAt(left).getLeft() - rv.getChildAt(visualNub / 2).getLeft()
:
                            rv.getChildAt(left).getRight() - rv.getChildAt(visualNub/2).getRight();
                    rv.smoothScrollBy(offset,0);
                }
            }
        } else {
            rv.smoothScrollToPosition(index);
        }
    }

    /**
     * Matches by category id, marks that category's position as chosen and redraws, without
     * scrolling. Category indexes equal tab positions because the names come first in the tab
     * list. An unknown id, or a presenter that is not a CatePresenter, leaves the selection
     * unchanged.
     */
    public void scrollToCategory(ARMaterialCategroyList.ARMaterialCategroy root) {
        if (presenter instanceof CatePresenter) {
            List<ARMaterialCategroyList.ARMaterialCategroy> categroies =
                    ((CatePresenter) presenter).getCategories();
            for (ARMaterialCategroyList.ARMaterialCategroy categroy : categroies) {
                if (categroy.getId() == root.getId()) {
                    int index = categroies.indexOf(categroy);
                    if (index >= 0) {
                        adapter.setChosenIndex(index);
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }
            }
        }
    }

    /**
     * Replaces the adapter on every call with one holding the presenter's current items and
     * preselects initialIndex. The same index becomes defaultIndex for syncSelection.
     */
    @Override
    public void bindTabs(int spanCount, int itemCount, int initialIndex) {
        items = presenter.getTabItems();
        adapter = new EmotionCateAdapter(getContext());
        adapter.setItems(items);
        adapter.setChosenIndex(initialIndex);
        defaultIndex = initialIndex;
    }

    @Override
    public void setPresenter(ICatePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * Re-reads presenter state, rebuilds the views around the new adapter, then replays the
     * selection so the listener hears the current tab again.
     */
    public void refresh() {
        startPresenter();
        initViews();
        syncSelection();
    }
}
