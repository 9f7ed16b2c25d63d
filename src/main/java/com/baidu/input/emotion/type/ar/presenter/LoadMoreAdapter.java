/*
 * RecyclerView adapter base for AR item grids that picks one of two item kinds from each bean's
 * type: 258 is a video item and every other value is shown as a normal item, 257. Subclasses
 * supply the layout ids and holder factories, while this class inflates the view, forces it to the
 * inherited itemWidth and itemHeight, and binds the bean through ViewHolderContract. When loadMore
 * is triggered, the base handling runs first and then the optional LoadMoreListener is told, so a
 * presenter can request the next page.
 */
package com.baidu.input.emotion.type.ar.presenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArBaseLoadAdapter;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;

import java.util.List;

public abstract class LoadMoreAdapter extends ArBaseLoadAdapter<ArBaseBean> {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadMoreListener;

    public LoadMoreAdapter(Context context, List<ArBaseBean> list) {
        super(context, list);
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        View view;
        // 257: normal item, otherwise video item
        if (viewType == 257) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    getNormalLayoutId(), parent, false);
            holder = createNormalViewHolder(view);
            view.getLayoutParams().height = itemHeight;
            view.getLayoutParams().width = itemWidth;
        } else {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    getVideoLayoutId(), parent, false);
            holder = createVideoViewHolder(view);
            view.getLayoutParams().height = itemHeight;
            view.getLayoutParams().width = itemWidth;
            // Only video views get their holder stored as the view tag here; normal views are not
            // tagged by this method.
            view.setTag(holder);
        }
        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Both branches bind the same way, so every holder a subclass creates must implement
        // ViewHolderContract or the cast throws.
        ArBaseBean item = list.get(position);
        int type = getContentViewType(position);
        if (type == 257) {
            ((ViewHolderContract) holder).setBaseBean(item, position);
        } else {
            ((ViewHolderContract) holder).setBaseBean(item, position);
        }
    }

    @Override
    public int getContentViewType(int position) {
        ArBaseBean item = list.get(position);
        int mType = item.getType();

        // 258: video item, everything else is shown as a normal item (257)
        switch (mType) {
            case 258:
                return 258;
            default:
                return 257;
        }
    }

    @Override
    public void loadMore() {
        super.loadMore();
        if (loadMoreListener != null)
            loadMoreListener.onLoadMore();
    }

    /**
     * A null listener is allowed; loadMore then only runs the base class handling.
     */
    public void setLoadMoreListener(LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
    }

    public abstract int getNormalLayoutId();

    public abstract int getVideoLayoutId();

    public abstract RecyclerView.ViewHolder createNormalViewHolder(View view);

    public abstract RecyclerView.ViewHolder createVideoViewHolder(View view);
}
