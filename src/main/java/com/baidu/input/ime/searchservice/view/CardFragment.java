/*
 * Shows a horizontally scrolling row of rendered cards inside a supplied container. bindCards
 * stores the search type and keyword, makes the container visible and passes the beans to the
 * adapter. The adapter then calls loadCard for each item; loadCard asks the card manager to render
 * the card and, on the main thread, sizes the item, caches the view by position, wires up video
 * and shows either the card or an error. A card state fixed at construction (AI or search) sets
 * sizes, spacing and tap handling, and decides which scroll and video paths run. A static instance
 * count lets the last released instance clear the image loader cache.
 */
package com.baidu.input.ime.searchservice.view;

import android.graphics.Rect;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.ai.view.OnCardTouchListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.ImageBean;
import com.baidu.input.ime.searchservice.card.CardManager;
import com.baidu.input.ime.searchservice.card.ICardManager;
import com.baidu.input.ime.searchservice.card.ICardSharer;
import com.baidu.input.ime.searchservice.card.module.Sharer;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.parser.ImageParser;
import com.baidu.input.ime.searchservice.presenter.VideoPresenter;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.mint.render.view.MintLayout;
import com.baidu.mint.render.view.MintVideoView;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

public class CardFragment {
    /**
     * Counts live instances across the process: each constructor adds one and onRelease subtracts
     * one, and reaching zero triggers ImageLoader.clearCache.
     */
    private static final AtomicInteger instanceCount = new AtomicInteger(0);
    private final ViewGroup container;
    /**
     * Five dp converted to pixels once at construction; the item decoration uses it as the right
     * offset of the first item in the search layout.
     */
    private final int edgeSpace;
    private RecyclerView recyclerView;
    private ImageView returnImage;
    private CardAdapter adapter;
    /**
     * While true, onScrolled leaves the adapter selection in place. It is reset on idle, on
     * settling, on a return-button tap and on every refresh.
     */
    private boolean scrollPending;
    private ICardManager cardManager;
    private LargeImagePreview largeImagePreview;
    private ImageParser imageParser;
    private ICardSharer sharer;
    /**
     * Each entry is released and the list is emptied in onRelease.
     */
    private List<ListFragment> childFragments = new ArrayList<>();
    private OnCardClickListener clickListener = null;
    private ICardState cardState;
    private VideoPresenter videoPresenter = new VideoPresenter();
    private RecyclerView.OnScrollListener scrollListener = null;
    private CardBuildParams buildParams;
    /**
     * Rendered card views keyed by adapter position. It is cleared on each refresh and on release,
     * so a position never maps to a view rendered for an earlier set of beans.
     */
    private SparseArray<View> viewCache;
    private View guideView;
    private int searchType;
    private String keyword;
    private int cardMode;
    /**
     * Adapter position of the last item found under a touch. If a touch lands between items, the
     * previous value is what gets passed to the touch listener.
     */
    private int position = 0;

    /**
     * Sets only the right offset of each item; its inner space comes from
     * cardState.getCornerRadius() in initViews.
     */
    class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {
        private final int edgeSpace;
        private final int innerSpace;

        public HorizontalSpaceItemDecoration(int edgeSpace, int innerSpace) {
            this.edgeSpace = edgeSpace;
            this.innerSpace = innerSpace;
        }

        @Override
        public void getItemOffsets(Rect rect, View view, RecyclerView parent, RecyclerView.State state) {
            // In the AI layout every item except the last gets innerSpace and the last gets 0, so
            // the row ends flush. If the adapter is null, every item gets innerSpace.
            if (cardState instanceof AiCardState) {
                if (adapter == null || parent.getChildAdapterPosition(view) != adapter.getItemCount() - 1) {
                    rect.right = innerSpace;
                } else {
                    rect.right = 0;
                }
                return;
            }
            // In the search layout the first item gets edgeSpace. Later items get innerSpace only
            // in search mode; for example, with searchType 5 the item at position 3 gets a right
            // offset of 0.
            if (parent.getChildAdapterPosition(view) == 0) {
                rect.right = edgeSpace;
            } else {
                if (!isSearchMode()) {
                    rect.right = 0;
                    return;
                }
                rect.right = innerSpace;
            }
        }
    }

    /**
     * Always uses the search card state and CardManager.getInstance, with cardMode 0. The state
     * and scroll listener must exist before initViews, because initViews reads the state for
     * spacing and layout animation and registers the listener.
     */
    public CardFragment(ViewGroup container, int type) {
        this.setCardState(new SearchCardState(this));
        instanceCount.addAndGet(1);
        this.container = container;
        this.edgeSpace = (int) DensityUtils2.dpToPx(5.0f);
        this.scrollListener = createScrollListener();
        this.initViews();
        this.cardManager = this.createCardManager(container);
        this.imageParser = new ImageParser();
        this.sharer = this.createSharer(container);
        this.largeImagePreview = new LargeImagePreview(container.getContext());
        this.cardMode = 0;
    }

    /**
     * Picks the AI state when params enable animation, otherwise the search state, and sets it
     * before initViews for the same reason as the other constructor. With null params the
     * behaviour matches the other constructor, and cardMode stays at its default of 0.
     */
    public CardFragment(ViewGroup container, CardBuildParams params) {
        this.buildParams = params;
        instanceCount.addAndGet(1);
        this.container = container;
        if (params != null && params.enableAnimation) {
            this.setCardState(new AiCardState(this));
        } else {
            this.setCardState(new SearchCardState(this));
        }
        this.edgeSpace = (int) DensityUtils2.dpToPx(5.0f);
        this.scrollListener = createScrollListener();
        this.initViews();
        this.imageParser = new ImageParser();
        this.sharer = this.createSharer(container);
        this.largeImagePreview = new LargeImagePreview(container.getContext());
        if (params != null && params.cardManager != null) {
            this.cardManager = params.cardManager;
        } else {
            this.cardManager = this.createCardManager(container);
        }
        if (params != null) {
            if (params.cardClickListener != null) {
                this.clickListener = params.cardClickListener;
            }
            if (params.touchListener != null) {
                this.setTouchListener(params.touchListener);
            }
            // Only valid after initViews, since that is where the adapter is created.
            this.adapter.setHeaderCount(params.headerCount);
            this.cardMode = params.cardType;
        }
    }

    /**
     * Registers an item touch listener that only intercepts. Whatever onCardTouch returns decides
     * whether the RecyclerView takes the gesture away from its children.
     */
    private void setTouchListener(OnCardTouchListener listener) {
        this.recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {

                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(child);
                    if (holder != null) {
                        // getAdapterPosition can return RecyclerView.NO_POSITION (-1) for a holder
                        // waiting on layout, and that -1 is stored and forwarded as is.
                        position = holder.getAdapterPosition();
                    }
                }
                if (listener != null) {
                    return listener.onCardTouch(rv, e, position);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {
            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
            }
        });
    }

    public CardBuildParams getBuildParams() {
        return this.buildParams;
    }

    /**
     * Null is ignored, so once a constructor has run cardState is never null.
     */
    public void setCardState(ICardState state) {
        if (state != null) {
            this.cardState = state;
        }
    }

    public void setScrollPending(boolean pending) {
        this.scrollPending = pending;
    }

    private RecyclerView.OnScrollListener createScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
                // In the AI state the video presenter sees every scroll delta, not just the idle
                // state.
                if (cardState instanceof AiCardState) {
                    videoPresenter.onAiScrolled(rv);
                }
                // Each scroll callback clears the selection unless a pending flag holds it.
                if (!scrollPending) {
                    onPointRelease();
                }
            }

            @Override
            public void onScrollStateChanged(RecyclerView rv, int newState) {
                super.onScrollStateChanged(rv, newState);
                // Idle and settling both clear the pending flag, so it covers at most one drag.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (cardState instanceof AiCardState) {
                        videoPresenter.onAiScrollIdle(rv);
                    } else {
                        // findFirstVisibleItemPosition returns -1 for an empty list, so neither
                        // branch runs and the button keeps its visibility. With first visible item
                        // 2 the button appears; with 0 it hides.
                        int position = ((LinearLayoutManager) recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
                        if (position >= 1) {
                            showReturnButton();
                        } else if (position == 0) {
                            hideReturnButton();
                        }
                        videoPresenter.onScrollIdle(rv);
                    }
                    scrollPending = false;
                } else if (RecyclerView.SCROLL_STATE_SETTLING == newState) {
                    scrollPending = false;
                }
            }
        };
    }

    private ICardSharer createSharer(ViewGroup container) {
        Sharer shareView = new Sharer(container.getContext());
        // Releasing a press on the share view clears the card selection in the same way a scroll
        // does.
        shareView.setOnPointReleaseListener(() -> onPointRelease());
        return shareView;
    }

    private ICardManager createCardManager(ViewGroup container) {
        // The manager comes from CardManager.getInstance using the container's context.
        return CardManager.getInstance(container.getContext());
    }

    private void initViews() {
        this.viewCache = new SparseArray<>(15);
        this.recyclerView = (RecyclerView) this.container.findViewById(R.id.recycler_view);
        this.recyclerView.setClipToPadding(false);
        // Horizontal, not reversed. onLayoutChildren catches IndexOutOfBoundsException and logs
        // it, so a layout pass that fails this way does not crash the container.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this.container.getContext(), LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);

                } catch (IndexOutOfBoundsException e) {
                    BDLog.i(e);
                }
            }
        };
        recyclerView.setLayoutManager(layoutManager);
        // The inner spacing between cards reuses the corner radius value supplied by the card
        // state.
        this.recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(this.edgeSpace, this.cardState.getCornerRadius()));
        this.recyclerView.addOnScrollListener(this.scrollListener);
        // Starts with an empty bean array; refreshCards later replaces the beans on this same
        // adapter.
        this.adapter = new CardAdapter(this.container.getContext(), this, new CardBean[0]);
        this.recyclerView.setAdapter(this.adapter);
        // The slide-right layout animation is attached only when the state's getMarginTop()
        // returns exactly 1.
        if (cardState.getMarginTop() == 1) {
            LayoutAnimationController animationController = AnimationUtils.loadLayoutAnimation(container.getContext(), R.anim.layout_animation_slide_right);
            recyclerView.setLayoutAnimation(animationController);
        }
        this.returnImage = (ImageView) this.container.findViewById(R.id.image_return);
        // Clears the pending flag so the smooth scroll back to position 0 clears the selection as
        // it moves. The statistics event is sent only in cardMode 0, with searchType used as the
        // index into TYPE_NAMES.
        this.returnImage.setOnClickListener(view -> {
            scrollPending = false;
            recyclerView.smoothScrollToPosition(0);
            if (cardMode == 0) {
                StatisticsManager2.getInstance().onEvent(50102, SearchTypeChangeEvent.TYPE_NAMES[searchType]);
            }
        });

        // Makes the container visible as soon as construction finishes.
        this.show();
    }

    /**
     * The preference defaults to true and is set to false inside the inflate listener, so the
     * guide is inflated at most once. Once inflated, a ViewStub leaves the view hierarchy, so
     * later lookups return null and skip this block.
     */
    private void showGuide() {
        boolean enableGuide = PreferenceManager.mmkvPreference.getBoolean("search_service_guide", true);
        if (enableGuide) {
            ViewStub stub = (ViewStub) container.findViewById(R.id.view_stub);
            if (stub != null) {
                stub.setOnInflateListener((viewStub, guideLayout) -> {
                    TextView guideTextView = (TextView) guideLayout.findViewById(R.id.text);
                    if (guideTextView != null) {
                        guideTextView.getPaint().setFakeBoldText(true);
                    }
                    // Tapping the guide only hides it; guideView keeps the reference so hideGuide
                    // can also hide it.
                    guideLayout.setOnClickListener(view -> {
                        guideLayout.setVisibility(View.GONE);
                    });
                    guideView = guideLayout;

                    PreferenceManager.mmkvPreference.putBoolean("search_service_guide", false).apply();
                });
                stub.inflate();
            }
        }

    }

    private void hideGuide() {
        if (guideView != null) {
            guideView.setVisibility(View.GONE);
        }
    }

    private void showReturnButton() {
        if (this.returnImage.getVisibility() != View.VISIBLE) {
            this.returnImage.setVisibility(View.VISIBLE);
        }
    }

    private void hideReturnButton() {
        if (this.returnImage.getVisibility() == View.VISIBLE) {
            this.returnImage.setVisibility(View.GONE);
        }
    }

    private void show() {
        this.container.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the keyword and type before refreshing, because the adapter and return button read
     * them through the getters. The guide appears only in the search state, in cardMode 0, and
     * with at least two beans.
     */
    public void bindCards(int searchType, CardBean[] beans, String keyword) {
        this.keyword = keyword;
        this.searchType = searchType;
        this.show();
        this.refreshCards(beans);
        if (cardState instanceof SearchCardState && cardMode == 0) {
            if (!CollectionUtil.isArrayEmpty(beans)) {
                if (beans.length >= 2) {
                    showGuide();
                }
            }
        }
    }


    /**
     * Stops video and hides the guide. INVISIBLE keeps the container's layout space, while
     * isShowing then reports false.
     */
    public void hide() {
        this.videoPresenter.release();
        hideGuide();
        this.container.setVisibility(View.INVISIBLE);
    }

    public boolean isShowing() {
        return this.container.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns the preview's own dismiss result, or false if there is no preview.
     */
    public boolean closeLargeImageWindow() {
        if (this.largeImagePreview != null) {
            return this.largeImagePreview.dismiss();
        }
        return false;
    }

    public final void release() {
        onRelease();
    }

    /**
     * Stops video, drops cached views and detaches the scroll listener before releasing child
     * fragments, the card manager and the preview. The image cache is cleared only when this was
     * the last live instance.
     */
    private void onRelease() {
        this.videoPresenter.release();
        this.viewCache.clear();
        this.recyclerView.removeOnScrollListener(this.scrollListener);
        if (!CollectionUtil.isEmpty(this.childFragments)) {
            for (ListFragment fragment : this.childFragments) {
                fragment.release();
            }
            this.childFragments.clear();
        }
        if (cardManager != null) {
            cardManager.release();
        }
        if (largeImagePreview != null) {
            largeImagePreview.release();
        }
        if (instanceCount.decrementAndGet() == 0) {
            ImageLoader.clearCache(container.getContext());
        }

    }

    /**
     * Hides the return button, stops video and empties the view cache before swapping in the new
     * beans, so no old video or view is tied to a reused position. The list then returns to
     * position 0 with the pending flag cleared. Large-image data is rebuilt only when the state
     * allows taps.
     */
    private void refreshCards(CardBean[] beans) {
        this.hideReturnButton();
        this.videoPresenter.release();
        this.viewCache.clear();
        if (this.adapter == null) {
            this.adapter = new CardAdapter(this.container.getContext(), this, beans);
            this.recyclerView.setAdapter(this.adapter);
        } else {
            this.adapter.setBeans(beans);
            this.adapter.notifyDataSetChanged();
        }
        this.scrollPending = false;
        this.recyclerView.scrollToPosition(0);
        if (cardState.isTapEnabled()) {
            buildLargeImages(beans);
        }
    }

    /**
     * The render width comes from the state, using the card's JSON and the bean count; the height
     * is fixed by the state. Callbacks may arrive on any thread, so each result is handled through
     * runOnMainThread.
     */
    public void loadCard(final CardAdapter.CardViewHolder holder, final String cardId, final JSONObject json, int position, boolean animate) {
        ICardManager.ICardManagerCallback callback = new ICardManager.ICardManagerCallback() {
            @Override
            public void onCardRendered(final View view, String id) {
                //渲染成功
                runOnMainThread(container, () -> {
                    if (view != null) {
                        //设置该item宽度
                        adapter.setViewWidth(holder.itemView, view.getWidth());
                        //缓存该卡片
                        viewCache.put(position, view);
                        // Video is registered before showCard, so by the time the card appears the
                        // presenter can already autoplay or toggle it.
                        attachVideo(position, view, holder);
                        updateClickable(view, cardId);
                        holder.showCard(view, animate, cardId);
                    } else {
                        // A null view still gets the state's computed width, so the error
                        // placeholder takes up a full card slot.
                        setViewWidth(holder.itemView, cardState.getCardWidth(json, adapter.getBeanCount()));
                        holder.showError();
                    }
                });
            }

            @Override
            public void onError(String error) {
                //渲染失败
                runOnMainThread(container, () -> {
                    holder.showError();
                });
            }
        };
        cardManager.renderCard(cardId, position, json, cardState.getCardWidth(json, adapter.getBeanCount()), cardState.getCardHeight(), callback);
    }

    /**
     * Only the first child of a rendered ViewGroup is checked. A MintVideoView there is registered
     * under the card's position and tapping the card toggles playback.
     */
    private void attachVideo(int position, View view, CardAdapter.CardViewHolder holder) {
        if (view != null) {
            View itemView = null;
            if (view instanceof ViewGroup) {
                itemView = ((ViewGroup) view).getChildAt(0);
            }
            if (itemView != null) {
                if (itemView instanceof MintVideoView) {
                    final MintVideoView videoView = (MintVideoView) itemView;
                    videoPresenter.addVideo(position, videoView);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            holder.shareVideoAt(position);
                            // If the video is stopped or playing silently, every video is stopped
                            // and this one plays. If it is already playing normally, a tap just
                            // stops every video.
                            if (!videoView.isPlaying() || videoView.isSilentPlaying()) {
                                videoPresenter.stopAll();
                                videoPresenter.play(videoView, position);
                            } else {
                                videoPresenter.stopAll();
                            }
                        }
                    });
                    //第一个入屏有视频
                    if (position == 0) {
                        // Only the card at position 0 starts playing automatically.
                        videoPresenter.autoPlay(position);
                    }
                }
            }
        }
    }

    /**
     * In cardMode 1, a card built from a local template that renders as a MintLayout is made
     * non-clickable.
     */
    private void updateClickable(View view, String cardId) {
        if (cardMode == 1 && CardUtils.isLocalTemplateId(cardId)) {
            if (view != null && view instanceof MintLayout) {
                view.setClickable(false);
            }
        }
    }

    public RecyclerView getRecyclerView() {
        return this.recyclerView;
    }

    public LargeImagePreview getLargeImagePreview() {
        return this.largeImagePreview;
    }

    public ImageParser getImageParser() {
        return this.imageParser;
    }

    public ICardSharer getSharer() {
        return this.sharer;
    }

    public VideoPresenter getVideoPresenter() {
        return this.videoPresenter;
    }

    public ICardState getCardState() {
        return this.cardState;
    }

    public View getAdapterItemView() {
        return this.adapter.getHeaderView();
    }

    public int getEdgeSpace() {
        return this.edgeSpace;
    }

    private void runOnMainThread(View view, Runnable runnable) {
        // Compares loopers. Off the main thread, the work is posted to the view's queue and runs
        // later; on it, the work runs at once.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            view.post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    /**
     * Clears any pressed card selection in the adapter; scrolling and the share view both call
     * this.
     */
    public void onPointRelease() {
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    private boolean isSearchMode() {
        // A searchType of 5 counts as non-search mode, which removes spacing after the first card
        // in the search layout.
        return searchType != 5;
    }

    private void setViewWidth(View view, int width) {
        // Returns early when the width already matches, so requestLayout is not called for
        // nothing.
        if (view.getLayoutParams().width == width) return;
        view.getLayoutParams().width = width;
        view.requestLayout();
    }

    /**
     * Builds two lists in the same order as the beans, with one entry per bean and null wherever
     * parsing finds no image. Preview index i therefore always matches bean i.
     */
    private void buildLargeImages(CardBean[] beans) {
        ArrayList<String> largeUrls = new ArrayList<>();
        ArrayList<String> urls = new ArrayList<>();
        for (int i = 0; i < beans.length; i++) {
            CardBean bean = beans[i];
            largeUrls.add(getLargeImageUrl(bean.getJsonObject()));
            urls.add(getImageUrl(bean.getJsonObject()));
        }
        this.largeImagePreview.setImages(largeUrls, urls);

    }

    /**
     * The bean's JSON is parsed again here, separately from getImageUrl, and null is returned when
     * the parser yields no ImageBean.
     */
    private String getLargeImageUrl(JSONObject json) {
        ImageBean bean = imageParser.parse(json);
        return bean != null ? bean.getLargeImageUrl() : null;
    }

    public SparseArray<View> getViewCache() {
        return viewCache;
    }

    public int getSearchType() {
        return this.searchType;
    }

    public String getKeyword() {
        return this.keyword;
    }

    public int getCardMode() {
        return this.cardMode;
    }

    public OnCardClickListener getClickListener() {
        return this.clickListener;
    }

    private String getImageUrl(JSONObject json) {
        ImageBean bean = imageParser.parse(json);
        return bean != null ? bean.getUrl() : null;
    }

    /**
     * Supplied through CardBuildParams and exposed through getClickListener, receiving the clicked
     * bean and its position.
     */
    public interface OnCardClickListener {
        void onCardClick(CardBean bean, int position);
    }

}
