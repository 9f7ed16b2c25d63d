/*
 * Adapter base that shows a list of ArBaseBean items followed by a single footer row. The footer's
 * look follows a state value: a loading animation, no-more-data text, error text with
 * tap-to-retry, or hidden. Subclasses supply content view types, holders and binding, and this
 * class places the footer at position list.size(). loadMore, setLoading, showNoMoreData and
 * appendData change the loading flag and the state and then rebind the footer. prependItem queues
 * an item that insertPendingItem moves to the front, dropping the first item whose id equals its
 * emoji id. The RecyclerView reference is held from attach until destroy runs on detach.
 */
package com.baidu.input.emotion.type.ar.base.basepresenter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.BottomViewHolder;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.model.ArItemDetailBean;
import com.baidu.input.emotion.util.HandlerUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName ArBaseLoadAdapter
 * @Description 提供加载更多，自带bottomView等功能的adapter基类
 */
public abstract class ArBaseLoadAdapter<T extends ArBaseBean> extends ArCommonAdapter {
    protected static final String TAG = ArBaseLoadAdapter.class.getSimpleName() + "_log";

    protected List<T> list;
    protected RecyclerView recyclerView;
    protected RecyclerView.ViewHolder bottomHolder;

    /**
     * Starts true, so the scroll listener won't call loadMore until setLoading(false) or
     * showNoMoreData clears it, as appendData does after each batch.
     */
    protected boolean loading = true;
    /**
     * Holds one of the four footer constants below; ArLoadMoreScrollListener checks the literal
     * 19, so WARN_NO_DATA must keep that value.
     */
    protected int state = LOAD_LOADING;

    /**
     * 功能状态数据
     */
    protected static final int TYPE_BOTTOM = 1282;

    private static final int LOAD_LOADING = 18;

    private static final int WARN_NO_DATA = 19;

    private static final int LOAD_ERROR = 20;

    private static final int GONE = 21;

    /**
     * Waits here until a non-empty list and an emoji id let insertPendingItem place it; until then
     * it stays set and is retried on the next appendData.
     */
    private T pendingItem;

    public ArBaseLoadAdapter(Context context, List<T> list) {
        super(context);
        this.list = list;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_BOTTOM) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.ar_bottom_layout, parent, false);
            holder = new BottomViewHolder(view);
        } else {
            holder = createContentViewHolder(parent, viewType);
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == TYPE_BOTTOM && holder instanceof BottomViewHolder) {
            final LottieAnimationView loadingView = ((BottomViewHolder) holder).loadingView;
            final TextView titleView = ((BottomViewHolder) holder).titleView;

            // Remembers the footer holder so that setLoading and the delayed hide act on the
            // footer's current view rather than the one from an earlier bind.
            if (holder.itemView != null) {
                bottomHolder = holder;
                switch (state) {
                    case LOAD_LOADING:
                        showBottomView(holder);
                        showLoadingAnimation(loadingView);
                        if (titleView.getVisibility() != View.GONE) {
                            titleView.setVisibility(View.GONE);
                        }
                        holder.itemView.setOnClickListener(null);
                        break;
                    case WARN_NO_DATA:
                        showBottomView(holder);
                        hideLoadingAnimation(loadingView);
                        titleView.setText(R.string.ar_load_nomore_tip);
                        if (titleView.getVisibility() != View.VISIBLE) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                        holder.itemView.setOnClickListener(null);
                        // After 2000 ms the footer is hidden through bottomHolder as it is at that
                        // time, and state keeps its value.
                        HandlerUtils.getExecutor().postDelayed(() -> {
                            // Restoring matters because ArLoadMoreScrollListener only stops
                            // calling loadMore while the state is 19; hideBottomView on its own
                            // would leave it at GONE.
                            int current = state;
                            hideBottomView(bottomHolder);
                            state = current;
                        }, 2000L);
                        break;
                    case LOAD_ERROR:
                        showBottomView(holder);
                        hideLoadingAnimation(loadingView);
                        titleView.setText(R.string.ar_load_err_tip);
                        if (titleView.getVisibility() != View.VISIBLE) {
                            titleView.setVisibility(View.VISIBLE);
                        }
                        // Tapping the error footer shows the animation at once and retries; in
                        // this class loadMore only marks loading and rebinds the footer to the
                        // loading state.
                        holder.itemView.setOnClickListener(v -> {
                            if (loadingView.getVisibility() != View.VISIBLE) {
                                loadingView.setVisibility(View.VISIBLE);
                                loadingView.playAnimation();
                            }
                            loadMore();
                        });
                        break;
                    case GONE:
                        hideBottomView(holder);
                        break;
                    default:
                        break;
                }
            }
        } else {
            bindContentViewHolder(holder, position);
        }
    }

    public abstract int getContentViewType(int position);

    public abstract RecyclerView.ViewHolder createContentViewHolder(ViewGroup parent, int viewType);

    public abstract void bindContentViewHolder(RecyclerView.ViewHolder holder, int position);

    private void showBottomView(RecyclerView.ViewHolder holder) {
        if (holder.itemView.getVisibility() == View.GONE) {
            holder.itemView.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoadingAnimation(LottieAnimationView loadingView) {
        if (loadingView.getVisibility() != View.GONE) {
            loadingView.setVisibility(View.GONE);
            loadingView.cancelAnimation();
        }
    }

    private void showLoadingAnimation(LottieAnimationView loadingView) {
        if (loadingView.getVisibility() != View.VISIBLE) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.playAnimation();
        }
    }

    /**
     * Sets state to GONE even when there is no holder, so any caller that wants a different state
     * must restore it afterward, as the delayed task does. The visibility change is posted to the
     * item view's queue rather than applied during the current bind.
     */
    protected void hideBottomView(final RecyclerView.ViewHolder holder) {
        state = GONE;
        if (null == holder) {
            return;
        }
        if (holder.itemView != null) {
            if (holder.itemView.getVisibility() == View.GONE) {
                return;
            }
            final View containerView = holder.itemView;
            containerView.post(() -> holder.itemView.setVisibility(View.GONE));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The footer sits at position list.size(): with 5 items, positions 0 to 4 are content and
        // 5 is the footer. The list must be non-null here.
        return position == list.size() ? TYPE_BOTTOM : getContentViewType(position);
    }

    @Override
    public int getItemCount() {
        // Adds one for the footer, so a null or empty list gives 0 and no footer row.
        return list == null || list.isEmpty() ? 0 : list.size() + 1;
    }

    /**
     * Enters the loading state only when not already loading, so repeated calls neither reset the
     * state nor rebind the footer.
     */
    public void loadMore() {
        if (!isLoading()) {
            setLoading(true);
        }
    }

    public boolean isLoading() {
        return loading;
    }

    /**
     * Turning loading off while the footer shows loading hides it (state becomes GONE), and
     * turning it on sets the loading state. Either way the footer position is notified with TAG as
     * the payload, which rebinds it.
     */
    public void setLoading(boolean loading) {
        this.loading = loading;
        if (!this.loading && state == LOAD_LOADING) {
            hideBottomView(bottomHolder);
        }
        if (loading) {
            state = LOAD_LOADING;
        }
        notifyItemChanged(list.size(), TAG);
    }

    /**
     * Ends loading and switches the footer to the no-more-data text; binding it then schedules the
     * 2000 ms hide.
     */
    public void showNoMoreData() {
        loading = false;
        state = WARN_NO_DATA;
        notifyItemChanged(list.size(), TAG);
    }

    @Override
    public void clear() {
        if (!CollectionUtil.isEmpty(list)) {
            list.clear();
        }
    }

    @Override
    public void appendData(List list, boolean needNofify) {
        if (this.list != null) {
            this.list.addAll(list);
            insertPendingItem();
            setLoading(false);
            if (needNofify && null != recyclerView) {
                recyclerView.post(this::notifyDataSetChanged);
            }
        } else {
            this.list = list;
        }
    }

    /**
     * With an existing list, insertion happens now through insertPendingItem. With no list, a new
     * list holding just the item is created and pendingItem stays set. In both cases a full
     * refresh is posted once the adapter is attached.
     */
    public void prependItem(T item) {
        pendingItem = item;

        if (null != list) {
            insertPendingItem();
        } else {
            list = new ArrayList<>();
            list.add(0, item);
        }

        if (null != recyclerView) {
            recyclerView.post(this::notifyDataSetChanged);
        }
    }

    private void insertPendingItem() {
        if (null == pendingItem) {
            return;
        }
        // -1 means no id: an item that is not an ArItemDetailBean is never inserted and stays
        // pending.
        long emojiId = -1;
        if (pendingItem instanceof ArItemDetailBean) {
            emojiId = ((ArItemDetailBean) pendingItem).getEmojiId();
        }

        if (list.size() == 0 || emojiId == -1) {
            return;
        }

        // Only the first match is removed: a list [id 7, id 3] with emoji id 3 becomes [pending,
        // id 7].
        ArBaseBean toBeRemove = null;
        for (ArBaseBean ele : list) {
            if (ele.getId() == emojiId) {
                toBeRemove = ele;
                break;
            }
        }

        if (null != toBeRemove) {
            list.remove(toBeRemove);
        }

        list.add(0, pendingItem);
        pendingItem = null;
    }

    public T getItem(int position) {
        // Returns null for a null or empty list; otherwise the position must be below list.size(),
        // so the footer position is out of range here.
        return CollectionUtil.isEmpty(list) ? null : list.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        this.recyclerView = recyclerView;
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        // Detaching destroys the adapter: it clears the list, drops the context and removes the
        // RecyclerView from its parent, leaving no data or context behind.
        super.onDetachedFromRecyclerView(recyclerView);
        destroy();
    }

    /**
     * 销毁adapter对于context，recyclerView，控件的引用和数据引用，全部置空
     */
    public void destroy() {
        clear();
        if (context != null) {
            context = null;
        }
        if (recyclerView != null) {
            recyclerView.removeAllViews();
            ((ViewGroup) recyclerView.getParent()).removeView(recyclerView);
            recyclerView = null;
        }
    }

    /**
     * ArLoadMoreScrollListener reads this to skip loading while in the no-more-data state.
     */
    public int getState() {
        return state;
    }
}
