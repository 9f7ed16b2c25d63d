/*
 * Loads one rank, chosen by the id given to RankModel, into a RankAdapter shown with a grid layout
 * manager, and closes the rank view when its close event arrives. bindViews supplies the anchor
 * and rank view that handleClose needs; without it, handleClose does nothing. onEvent reacts only
 * to events tagged with this presenter's own tag: the rank close event closes the view and
 * unregisters the presenter from LifeManager, and DESTROY releases the adapter and the view.
 */
package com.baidu.input.emotion.type.ar.presenter.rank;

import android.content.Context;
import android.view.View;

import com.baidu.input.emotion.type.ar.arview.square.ArSquareItemDecoration;
import com.baidu.input.emotion.type.ar.base.ArLoadMoreScrollListener;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArBasePresenter;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonAdapter;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonBuilder;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.base.baseview.NormalGridLayoutManager;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.square.RankModel;
import com.baidu.input.emotion.type.ar.view.RankView;

import java.util.List;

/**
 * 排行榜主页
 */

public class RankPresenter extends ArCommonPresenter implements ArLoadMoreScrollListener.PositionChangeListener {
    ArCommonAdapter adapter;
    private View anchorView;
    private RankView rankView;

    public RankPresenter(Context context, long rankId) {
        super(context);
        model = new RankModel(rankId);
    }

    /**
     * 绑定视图
     */
    public void bindViews(View anchorView, RankView rankView) {
        this.anchorView = anchorView;
        this.rankView = rankView;

        // The rank view's close listener is turned off as soon as the views are bound.
        this.rankView.setCanPerformCloseListener(false);
    }

    /**
     * 执行排行榜关闭
     */
    public void handleClose() {
        if (rankView != null) {
            rankView.onRankPaitongkuanClose(anchorView);
        }
    }

    @Override
    public void initData() {
        model.setLoadDataListener(new ArBasePresenter.DefaultLoadDataListener() {
            @Override
            public void onDataLoaded(List list) {
                super.onDataLoaded(list);
                // The list reaches the adapter on the main thread; the adapter stays null until
                // createBuilder runs.
                postOnMainThread(() -> {
                    if (adapter != null) {
                        adapter.appendData(list, true);
                    }
                });
            }
        });
        model.loadData();
    }

    @Override
    public ArCommonBuilder createBuilder(Context context) {
        // The adapter wraps the model's bean list; no load-more callback is set here, so only the
        // single initData load fills it.
        adapter = new RankAdapter(context, ((RankModel) model).getBeans());

        ArLoadMoreScrollListener arLoadMoreScrollListener = new ArLoadMoreScrollListener(4);
        arLoadMoreScrollListener.setPositionChangeListener(this);

        return new ArCommonBuilder(context)
                .setModel(model)
                .setAdapter(adapter)
                .setScrollListener(arLoadMoreScrollListener)
                .setLayoutManager(new NormalGridLayoutManager(context, 2, adapter))
                .setItemDecoration(new ArSquareItemDecoration());
    }

    @Override
    public void onEvent(EventInterface eventInterface, String tag, Object obj) {
        super.onEvent(eventInterface, tag, obj);
        // tag must not be null; events carrying other tags are ignored.
        if (tag.equals(getArTag())) {
            if (eventInterface == LifeEvent.AREvent.AR_RANK_PAITONGKUAN) {
                handleClose();
                // After closing, the presenter stops observing so it gets no more events.
                LifeManager.getInstance().unregisterObserver(this);
            } else if (eventInterface == LifeEvent.Event.DESTROY) {
                if (adapter instanceof RankAdapter) {
                    ((RankAdapter) adapter).destroy();
                }

                if (isViewAttached()) {
                    view = null;
                }
            }
        }
    }

    /**
     * Registered with the scroll listener, but it ignores position changes.
     */
    @Override
    public void onPositionChanged(int previous, int current) {

    }
}
