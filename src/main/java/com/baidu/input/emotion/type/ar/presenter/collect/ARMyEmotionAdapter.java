/*
 * Adapter for the user's own AR emotion grid, backed by a SortedList of MyAREmotionBean supplied
 * through setBeans instead of the list given to the superclass. After the beans come one manager
 * cell (4098), whose clicks go to the presenter, and one bottom loading cell (1282); with no beans
 * the grid shows nothing. In edit mode each item shows a checkbox, and every check change rescans
 * all beans and emits the whole selection to the selection callback. addBean and removeBean change
 * the list and also switch the presenter view's empty-publish state.
 */
package com.baidu.input.emotion.type.ar.presenter.collect;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import io.reactivex.Observable;
import android.support.v7.util.SortedList;
import com.baidu.ResultCallback;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.arview.ardetailitem.ARMyEmotionItemViewHolder;
import com.baidu.input.emotion.type.ar.arview.collect.ARMyEmotionView;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;
import com.baidu.input.emotion.type.ar.presenter.LoadMoreAdapter;

import java.util.ArrayList;
import java.util.List;

public class ARMyEmotionAdapter extends LoadMoreAdapter {
    /**
     * Set through setBeans; it must be non-null before getItemViewType, appendData or the add,
     * remove and clear methods run, while getItemCount tolerates null.
     */
    private SortedList<MyAREmotionBean> beans;
    private boolean editable = false;
    /**
     * Last value from setScrolling; video items bound while it is true are paused.
     */
    private boolean scrolling;

    /**
     * Reused list that is rebuilt on every checkbox change; the callback receives this same
     * instance each time.
     */
    private List<MyAREmotionBean> selectedBeans = new ArrayList<>();
    private ResultCallback<List<MyAREmotionBean>> selectionCallback;
    private ARMyEmotionPresenter presenter;

    private RecyclerView attachedRecyclerView;

    public ARMyEmotionAdapter(Context context, ARMyEmotionPresenter presenter) {
        // The base list is null because every position is resolved through beans instead.
        super(context, null);
        this.presenter = presenter;
    }

    @Override
    public RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == 4098) {
            View view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.ar_mycollect_manager_item, parent, false);
            holder = new ManagerViewHolder(view);
            view.getLayoutParams().height = itemHeight;
            view.getLayoutParams().width = itemWidth;
        } else {
            holder = super.createContentViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void bindContentViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 4098) {
            final FrameLayout finalContainer = ((ManagerViewHolder) holder).checkContainer;
            if (finalContainer == null)
                return;
            // Each bind replaces the click listener; the presenter receives the container view
            // itself.
            finalContainer.setOnClickListener(view -> {
                if (presenter != null) {
                    presenter.onEditClick(finalContainer);
                }
            });
        } else {
            if (getItemViewType(position) == 257) {
                ImageView imageView = ((ARMyEmotionItemViewHolder) holder).getImageView();

                // Still items load the bean's image URL with a placeholder, stretched to fill the
                // view.
                ImageOption option = new ImageOption.Builder()
                        .placeholder(R.drawable.ar_my_emotion_placeholder)
                        .scaleType(ImageView.ScaleType.FIT_XY)
                        .build();
                ImageLoader.with(context)
                        .load(beans.get(position)
                                .getImageUrl())
                        .option(option)
                        .into(imageView);
                bindCheckBox(holder, position, 257);
                bindItem((ARMyEmotionItemViewHolder) holder, position);
            } else {
                ((ARMyEmotionItemViewHolder) holder).getVideoPlayer()
                        .setUp(beans.get(position), null);
                bindCheckBox(holder, position, 258);
                bindItem((ARMyEmotionItemViewHolder) holder, position);
            }
        }
        // getContentViewType gives -1 for the manager and loading positions, so only video cells
        // reach the pause call, which follows the current scrolling flag.
        int type = getContentViewType(position);
        if (type == 258) {
            ((ViewHolderContract) holder).getVideoPlayer().setPause(scrolling);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position, List payloads) {
        // A bind with payloads only refreshes edit mode and the checkbox and leaves the image or
        // video alone; with no payloads the full bind runs.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
        } else {
            int type = getItemViewType(position);
            if (isSelectableType(type)) {
                ((ARMyEmotionItemViewHolder) holder).setEditable(editable);
                bindCheckBox(holder, position, type);
            }
        }
    }

    private boolean isSelectableType(int type) {
        // Only bean cells have a checkbox; the manager (4098) and loading (1282) cells are
        // rejected.
        return type == 258 || type == 257 || type == 259;
    }

    @Override
    public int getContentViewType(int position) {
        // Positions at or past the bean count belong to the trailing cells and get -1.
        if (position >= beans.size()) {
            return -1;
        }
        MyAREmotionBean item = beans.get(position);
        int mType = item.getEmojiType();

        switch (mType) {
            case 258:
                return 258;
            default:
                return 257;
        }
    }

    @Override
    public int getNormalLayoutId() {
        return R.layout.ar_myshow_item;
    }

    @Override
    public int getVideoLayoutId() {
        return R.layout.ar_myshow_video;
    }

    @Override
    public RecyclerView.ViewHolder createNormalViewHolder(View view) {
        return new ARMyEmotionItemViewHolder(context, view, 257, presenter);
    }

    @Override
    public RecyclerView.ViewHolder createVideoViewHolder(View view) {
        return new ARMyEmotionItemViewHolder(context, view, 258, presenter);
    }

    private void bindItem(ARMyEmotionItemViewHolder holder, int position) {
        holder.setEditable(editable);
        holder.setBaseBean(beans.get(position), position);
    }

    private void bindCheckBox(RecyclerView.ViewHolder holder, int position, int type) {
        if (!isSelectableType(type)) {
            return;
        }
        ARMyEmotionItemViewHolder itemViewHolder = (ARMyEmotionItemViewHolder) holder;
        CheckBox checkBox = itemViewHolder.getCheckIcon();
        if (editable) {
            // The checked state is read from the bean, not the view, so a recycled checkbox shows
            // the state of the item it is now bound to.
            boolean checked = beans.get(position).isChecked();
            if (checkBox.getVisibility() == View.GONE) {
                checkBox.setVisibility(View.VISIBLE);
            }
            // drop the listener of a previous binding so it does not touch another item
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setButtonDrawable(checked ? R.drawable.ar_icon_select : R.drawable
                    .ar_icon_normal);
            checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                // The lambda keeps the position from the time of binding; the check stops it from
                // indexing past the end if beans has shrunk since.
                if (position < beans.size()) {
                    beans.get(position).setChecked(isChecked);
                    checkBox.setButtonDrawable(isChecked ? R.drawable.ar_icon_select : R.drawable
                            .ar_icon_normal);
                    if (selectionCallback != null) {
                        // The selection is rebuilt by a full scan in SortedList order; for
                        // example, checking items 0 and 2 of 5 gives the two-element list [bean 0,
                        // bean 2].
                        selectedBeans.clear();
                        for (int i = 0, size = beans.size(); i < size; ++i) {
                            if (beans.get(i).isChecked()) {
                                selectedBeans.add(beans.get(i));
                            }
                        }
                        // With no scheduler set, Observable.just passes the list to
                        // selectionCallback once, on the current thread, before this line returns.
                        Observable.just(selectedBeans).subscribe(selectionCallback);
                    }
                }
            });
        } else {
            checkBox.setVisibility(View.GONE);
        }
    }

    public void setSelectionCallback(ResultCallback<List<MyAREmotionBean>> selectionCallback) {
        this.selectionCallback = selectionCallback;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.attachedRecyclerView = recyclerView;
    }

    @Override
    public int getItemViewType(int position) {
        // one manager item (4098) and one bottom loading item (1282) follow the beans
        if (position == beans.size()) {
            return 4098;
        } else if (position == beans.size() + 1) {
            return 1282;
        } else {
            MyAREmotionBean item = beans.get(position);
            int mType = item.getEmojiType();

            switch (mType) {
                case 258:
                    return 258;
                default:
                    return 257;
            }
        }
    }

    @Override
    public void appendData(List list, boolean hasMoreData) {
        beans.beginBatchedUpdates();
        // Batched updates make the SortedList send its insertion notices as one merged change
        // instead of one per item.
        beans.addAll(list);
        beans.endBatchedUpdates();
    }

    class ManagerViewHolder extends RecyclerView.ViewHolder {
        private FrameLayout checkContainer;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            checkContainer = (FrameLayout) itemView.findViewById(R.id.manager_container);
        }
    }

    @Override
    public int getItemCount() {
        // With no beans the manager and loading cells disappear as well.
        if (beans == null || beans.size() == 0) {
            return 0;
        }
        // With 3 beans, positions 0 to 2 are beans, 3 is the manager cell and 4 the loading cell,
        // so the count is 5.
        return beans.size() + 2;
    }

    public void setEditable(boolean editable) {
        // Only stores the flag; visible checkboxes change only after a rebind or a payload notify.
        this.editable = editable;
    }

    @Override
    public void setScrolling(boolean scrolling) {
        this.scrolling = scrolling;
    }

    @Override
    public void destroy() {
    }

    public void setBeans(SortedList<MyAREmotionBean> list) {
        beans = list;
    }

    public void removeBean(MyAREmotionBean bean) {
        // Once the last bean is removed, the presenter's view shows the empty-publish state and
        // getItemCount reports 0.
        beans.remove(bean);
        if (beans.size() == 0) {
            ((ARMyEmotionView) presenter.getView()).showEmptyPublishView();
        }
    }

    public void addBean(MyAREmotionBean bean) {
        // The SortedList places the bean by its sort order, not at the end.
        beans.add(bean);
        ((ARMyEmotionView) presenter.getView()).hideEmptyPublishView();
    }

    @Override
    public void setLoading(boolean loading) {
        this.loading = loading;
        // Stopping sets state 21 and hides the bottom holder; starting sets state 18 and redraws
        // the loading cell at beans.size() + 1.
        if (!this.loading) {
            state = 21;
            hideBottomView(bottomHolder);
        }
        if (loading) {
            state = 18;
            notifyItemChanged(beans.size() + 1);
        }
    }

    @Override
    public void showNoMoreData() {
        // Ends loading with state 19 and redraws the loading cell, the last position.
        loading = false;
        state = 19;
        notifyItemChanged(beans.size() + 1);
    }

    @Override
    public void clear() {
        if (beans.size() != 0) {
            beans.clear();
        }
    }
}
