/*
 * Collects a RecyclerView and an optional model, adapter, layout manager, scroll listener and item
 * decoration through chained setters, and build wires them onto the RecyclerView. build fills in
 * defaults for whatever was not set: an ArEmptyModel, a DefaultLoadMoreAdapter over an empty list,
 * a CommonGridLayoutManager built with 3 and the adapter, and a scroll listener that adds no
 * behavior. setRecyclerView must be called before build, since build uses the RecyclerView without
 * a null check.
 */
package com.baidu.input.emotion.type.ar.base.basepresenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import com.baidu.input.emotion.type.ar.base.basemodel.ArBaseModel;
import com.baidu.input.emotion.type.ar.base.basemodel.ArEmptyModel;
import com.baidu.input.emotion.type.ar.base.baseview.CommonGridLayoutManager;
import com.baidu.input.emotion.type.ar.presenter.DefaultLoadMoreAdapter;

import java.util.Collections;

/**
 * @ClassName: ArCommonBuilder
 * @Description: ar的控件注入建造者
 */
public class ArCommonBuilder {
    private Context context;
    private RecyclerView recyclerView;
    private ArBaseModel model;
    private ArCommonAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private RecyclerView.OnScrollListener scrollListener;
    private RecyclerView.ItemDecoration itemDecoration;

    public ArCommonBuilder(Context context) {
        this.context = context;
    }

    public ArCommonBuilder setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        return this;
    }

    public ArCommonBuilder setModel(ArBaseModel model) {
        this.model = model;
        return this;
    }

    public ArCommonBuilder setAdapter(ArCommonAdapter adapter) {
        this.adapter = adapter;
        return this;
    }

    public ArCommonBuilder setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        return this;
    }

    public ArCommonBuilder setScrollListener(RecyclerView.OnScrollListener scrollListener) {
        this.scrollListener = scrollListener;
        return this;
    }

    public ArCommonBuilder setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
        this.itemDecoration = itemDecoration;
        return this;
    }

    public ArCommonBuilder build() {
        if (model == null) {
            model = new ArEmptyModel();
        }

        if (adapter == null) {
            adapter = new DefaultLoadMoreAdapter(context, Collections.emptyList());
        }

        if (layoutManager == null) {
            // The adapter default is filled in first, so the default layout manager receives the
            // adapter actually set on the list.
            layoutManager = new CommonGridLayoutManager(context, 3, adapter);
        }

        if (scrollListener == null) {
            scrollListener = new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                }
            };
        }
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(layoutManager);
        // addOnScrollListener adds to a list, so calling build more than once registers the
        // listener again, and item decorations accumulate the same way.
        recyclerView.addOnScrollListener(scrollListener);

        if (itemDecoration != null) {
            recyclerView.addItemDecoration(itemDecoration);
        }
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // re-measuring itself when items change.
        recyclerView.setHasFixedSize(true);

        return this;
    }
}
