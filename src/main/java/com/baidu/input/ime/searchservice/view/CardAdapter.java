/*
 * Drives the search-card RecyclerView. Positions below headerCount show one shared header list
 * view, and each later position shows one CardBean. A card comes from the fragment's view cache,
 * or the fragment loads it while a placeholder shows. Card widths follow the fragment's card state
 * and search type. CardViewHolder routes clicks to an image share, a large preview or a video
 * share, and the selected holder is tracked in selectedHolder and cleared together with the share
 * panel.
 */
package com.baidu.input.ime.searchservice.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;

import com.baidu.Arguments;
import com.baidu.Callback2;
import com.baidu.AutoSendController;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.acs.AcsHandler;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.ImageBean;
import com.baidu.input.ime.searchservice.card.module.Sharer;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.parser.ShareParamParser;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.switchguide.AcsSendImageGuideDialog;
import com.baidu.mint.render.view.MintVideoView;
import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 负责对每个card的数据、事件进行管理
 */
public class CardAdapter extends RecyclerView.Adapter {
    /**
     * A ListFragment is added here when the header view is first inflated.
     */
    private List<ListFragment> fragments = new ArrayList<>();

    private View headerView;
    /**
     * Number of leading positions reserved for the header; a card's data index is its adapter
     * position minus this value.
     */
    private int headerCount = 1;

    private final Context mContext;
    /**
     * May be null, in which case only the header rows are counted.
     */
    private CardBean[] beans;

    /**
     * Holder whose card is currently marked selected, or null.
     */
    private CardViewHolder selectedHolder;
    private CardFragment fragment;

    public CardAdapter(Context context, CardFragment fragment, CardBean[] cardBeans) {
        this.mContext = context;
        this.fragment = fragment;
        this.setBeans(cardBeans);
    }

    public void setBeans(CardBean[] beans) {
        this.beans = beans;
    }

    public int getBeanCount() {
        return beans != null ? beans.length : 0;
    }

    /**
     * 设置头部数量
     */
    public void setHeaderCount(int headerCount) {
        this.headerCount = headerCount;
    }

    /**
     * Header positions give null; others index beans, so with headerCount 1 position 3 returns
     * beans[2]. The position must be below getItemCount.
     */
    public CardBean getBean(int position) {
        int type = getItemViewType(position);
        if (type == 0) {
            return null;
        }
        int index = position - headerCount;
        return beans[index];
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 a card.
        return position < headerCount ? 0 : 1;
    }

    /**
     * 设置列表宽度
     *
     * @param itemView
     */
    private void applyCardWidth(View itemView) {
        // AI cards use the configured width when it is positive, else the state's default width.
        // Search types 2 and 3 wrap their content. Type 5 uses the compact width only for a
        // SearchCardState, and otherwise leaves the width as it is. All other types take the
        // default width.
        if (fragment.getCardState() instanceof AiCardState) {
            int cardWidth = (fragment.getBuildParams() != null
                    && fragment.getBuildParams().mWidth > 0)
                    ? (int) fragment.getBuildParams().mWidth
                    : fragment.getCardState().getDefaultWidth();

            setViewWidth(itemView, cardWidth);
        } else if (2 == fragment.getSearchType()) {
            setViewWidth(itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (3 == fragment.getSearchType()) {
            setViewWidth(itemView, ViewGroup.LayoutParams.WRAP_CONTENT);
        } else if (5 == fragment.getSearchType()) {
            if (fragment.getCardState() instanceof SearchCardState) {
                setViewWidth(itemView, ((SearchCardState) fragment.getCardState()).getCompactAvailableWidth());
            }
        } else {
            setViewWidth(itemView, fragment.getCardState().getDefaultWidth());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        // Header requests reuse the single header view. Card rows inflate a fresh item layout, and
        // its width and background are set from the card state.
        if (ensureHeaderView(parent, viewType)) {
            return new BaseViewHolder(headerView);
        } else {
            View cardView = LayoutInflater.from(parent.getContext()).inflate(R.layout.search_service_card_item,
                    parent, false);
            // 设置列表宽度
            applyCardWidth(cardView);

            // 设置背景颜色
            fragment.getCardState().applyBackground(cardView);
            return new CardViewHolder(cardView);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardAdapter.BaseViewHolder baseHolder = (BaseViewHolder) holder;
        bindCard(baseHolder, position);
    }

    /**
     * Header positions bind nothing. For a card, the width is applied again on each bind because
     * holders are recycled across positions.
     */
    public void bindCard(BaseViewHolder holder, int position) {//如果为卡片的话，设置卡片数据
        if (1 == getItemViewType(position)) {
            CardViewHolder cardHolder = (CardViewHolder) holder;

            // 设置列表宽度
            applyCardWidth(cardHolder.itemView);

            int index = position - headerCount;
            // A recycled holder that is still the selected one, but is now bound to a different
            // index than its tag, loses the selection.
            if (cardHolder == selectedHolder && !Integer.valueOf(index).equals(cardHolder.itemView.getTag())) {
                clearSelection();
            }
            if (beans[index] != null) {
                // A cached rendered view is shown at once with its width set to wrap content.
                // Otherwise a loading placeholder shows and the fragment renders this index into
                // this holder.
                View cardView = fragment.getViewCache().get(index);
                if (null != cardView) {
                    // 重新设置card宽度
                    setViewWidth(cardHolder.itemView, ViewGroup.LayoutParams.WRAP_CONTENT);

                    cardHolder.showCard(cardView, beans[index].isLocal(), beans[index].getTemplateId());
                    // 处理视频模板点击事件
                    if (fragment.getCardState().isSpecialTemplate(beans[index].getTemplateId())) {
                        setupVideoClick(cardHolder, index, cardView);
                    }
                } else {
                    cardHolder.showLoading();
                    fragment.loadCard(cardHolder, beans[index].getTemplateId(),
                            beans[index].getJsonObject(), index, beans[index].isLocal());
                }

                setupClickListener(cardHolder, index);
            }
        }
    }

    /**
     * 为卡片设置点击事件
     *
     * @param holder
     * @param index
     */
    private void setupClickListener(CardViewHolder holder, int index) {
        // Search type 1 turns off selection and clicks. Other types store the data index in the
        // tag, which onClick and openCardAction read back. Special templates get no item click
        // because their content view handles it.
        if (1 == fragment.getSearchType()) {
            holder.clearSelected();
            // 设置click、longClick为null
            holder.itemView.setOnClickListener(null);
            holder.itemView.setOnLongClickListener(null);
        } else {
            // 处理图片事件
            holder.itemView.setTag(index);
            holder.itemView.setOnClickListener(
                    fragment.getCardState().isSpecialTemplate(beans[index].getTemplateId()) ? null : holder);
        }
    }

    public class CardViewHolder extends BaseViewHolder implements View.OnClickListener {
        final ViewGroup displayContainer;
        final ImageView selectedImage;
        final ImageView localImage;

        /**
         * Shows the loading and not-found states while the card content is hidden.
         */
        private ErrorFragment previewFragment;

        /**
         * Lets markSelected and clearSelected act only when the state changes.
         */
        private boolean isSelected = false;

        public CardViewHolder(View itemView) {
            super(itemView);
            displayContainer = (ViewGroup) itemView.findViewById(R.id.display);
            selectedImage = (ImageView) itemView.findViewById(R.id.selectedImg);
            localImage = (ImageView) itemView.findViewById(R.id.localImg);
            previewFragment = new ErrorFragment(itemView.findViewById(R.id.preview));

            // A card state may return null, as AiCardState does, which leaves the container's
            // padding unchanged.
            Rect rect = fragment.getCardState().getPadding();
            if (rect != null) {
                displayContainer.setPadding(rect.left, rect.top, rect.right, rect.bottom);
            }
        }

        public void showLoading() {
            displayContainer.setVisibility(View.GONE);
            localImage.setVisibility(View.GONE);

            previewFragment.showLoading();
        }

        public void showError() {
            displayContainer.setVisibility(View.GONE);
            localImage.setVisibility(View.GONE);

            // The not-found text is the card state's error message, which may be null.
            previewFragment.showNotFound(fragment.getCardState().getErrorMessage());
        }

        public void showCard(View contentView, boolean isLocalCard, String templateId) {
            // 渲染成功后，要隐藏之前的加载界面
            previewFragment.hide();
            displayContainer.setVisibility(View.VISIBLE);
            localImage.setVisibility(isLocalCard ? View.VISIBLE : View.GONE);
            // Cached views are reused across binds, so the view is detached first; Android will
            // not add a view that already has a parent.
            removeViewFromParent(contentView);

            displayContainer.removeAllViews();
            displayContainer.addView(contentView);
        }

        public void markSelected() {
            if (!isSelected()) {
                selectedImage.setVisibility(View.VISIBLE);
                displayContainer.setBackgroundResource(R.drawable.search_cover);
                isSelected = true;
            }
        }

        private void removeViewFromParent(View view) {
            ViewParent parent = view.getParent();
            ViewGroup viewGroup = (ViewGroup) parent;
            if (parent != null) {
                viewGroup.removeView(view);
            }
        }

        public void clearSelected() {
            if (isSelected()) {
                selectedImage.setVisibility(View.GONE);
                displayContainer.setBackgroundColor(0);
                isSelected = false;
            }
        }

        public boolean isSelected() {
            return isSelected;
        }

        @Override
        public void onClick(View v) {
            // The adapter position selects the bean, while the tag gives the data index that is
            // reported to the listener and used for sharing.
            int actualPosition = getAdapterPosition();
            CardBean cardBean = getBean(actualPosition);
            boolean isLocalCard = CardUtils.isCardTemplate(cardBean);
            //记录处理
            if (fragment.getClickListener() != null) {
                fragment.getClickListener().onCardClick(cardBean, (int) v.getTag());
            }
            if (isLocalCard) {
                return;
            }
            // For long-press enabled cards a tap starts the image-share flow. Otherwise
            // tap-enabled cards open the large preview, and cards with neither do nothing more.
            if (fragment.getCardState().isLongPressEnabled()) {
                handleImageClick(cardBean, actualPosition, (int) v.getTag());
            } else if (fragment.getCardState().isTapEnabled()) {
                openCardAction(v);
            }
        }

        private void handleImageClick(final CardBean cardBean, final int actualPosition, final int index) {
            final String hostPackage = Global.getEditorPackageName();
            // For the two listed host packages the image is downloaded and shared straight into
            // the host unless the guide dialog shows. tryShowShareGuide returns false when ACS is
            // enabled, so the direct share also runs after auto-send starts.
            if (hostPackage.equals("com.tencent.mm") || hostPackage.equals("com.tencent.mobileqq")) {
                loadImage(cardBean.getJsonObject(), new ImageDownloadListener() {
                    @Override
                    public void onDownloaded(File imageFile, ImageType imageType) {
                        ShareInfo shareInfo = buildShareInfo(imageFile.getAbsolutePath(), imageType);

                        boolean result = tryShowShareGuide(imageFile.getAbsolutePath(), shareInfo);
                        // shareToQQ is used for the mobileqq host, and shareToWX for the other.
                        if (!result && shareInfo != null) {
                            if (Global.getEditorPackageName().equals("com.tencent.mobileqq")) {
                                ((Sharer) fragment.getSharer()).shareToQQ(shareInfo);
                            } else {
                                ((Sharer) fragment.getSharer()).shareToWX(shareInfo);
                            }
                        }
                    }

                    @Override
                    public void onFailed() {
                    }
                });
            } else {
                // Other hosts toggle the selection. Another selected holder is cleared first, and
                // tapping the selected card clears it. Otherwise the list scrolls to the card, and
                // once the image downloads this holder becomes selected and the path is shared as
                // an image or gif.
                if (selectedHolder != this) {
                    clearSelection();
                }
                if (isSelected()) {
                    clearSelection();
                } else {
                    fragment.setScrollPending(true);
                    fragment.getRecyclerView().scrollToPosition(actualPosition);
                    loadImage(cardBean.getJsonObject(), new ImageDownloadListener() {
                        @Override
                        public void onDownloaded(File imageFile, ImageType imageType) {
                            // A null file leaves the card unselected.
                            if (imageFile != null) {
                                selectedHolder = CardViewHolder.this;
                                markSelected();
                                if (imageType == ImageType.IMAGE) {
                                    shareImageUrl(imageFile.getAbsolutePath(), false);
                                } else {
                                    shareImageUrl(imageFile.getAbsolutePath(), true);
                                }
                            }
                        }

                        @Override
                        public void onFailed() {
                        }
                    });
                }
            }

            // Statistics are recorded only in card mode 0, with a key joining the type name, a
            // fixed id, -1, the data index and the keyword.
            if (fragment.getCardMode() == 0) {
                StatisticsManager2.getInstance().record(50121, Global.getEditorPackageName());
                StatisticsManager2.getInstance().record(50125,
                        SearchTypeChangeEvent.TYPE_NAMES[3] + "_1016_" + -1 + "_"
                                + index + "_" + fragment.getKeyword());
            }
        }

        /**
         * 是否显示ACS分享引导
         *
         * @param imgPath 图片路径
         * @param info    第三方搜图分享的内容
         */
        private boolean tryShowShareGuide(String imgPath, ShareInfo info) {
            // Returns true only when the guide dialog was shown. When ACS is available and
            // enabled, it starts auto-send, records the event and returns false.
            AcsHandler handler = AcsHandler.getInstance(Global.imeService);
            boolean isAcsServiceEnabled = handler.isAcsAvailable() && handler.isAcsServiceEnabled();

            if (isAcsServiceEnabled) {
                AutoSendController.startAutoSend();
                StatisticsManager2.getInstance().record(50134, Global.getEditorPackageName());
            } else {//如果没有开通Acs、则显示引导
                // If the user shares from the dialog, the info goes to the host through
                // shareToApp.
                AcsSendImageGuideDialog.OnShareListener listener = () -> shareToApp(info);

                AcsSendImageGuideDialog dialog = new AcsSendImageGuideDialog(imgPath, listener,
                        Global.imeService.getKeymapViewManager().getKeymapView());
                return dialog.show(false);
            }
            return false;
        }

        /**
         * 打开卡片行为
         *
         * @param v
         */
        private void openCardAction(View v) {
            // Reads the data index stored by setupClickListener and opens the large preview at
            // that index.
            int index = (int) v.getTag();

            fragment.getLargeImagePreview().setPosition(index);
            fragment.getLargeImagePreview().show(v);

            if (fragment.getCardMode() == 0) {
                ActionLogger.getInstance().record(490);
                StatisticsManager2.getInstance().record(50125,
                        SearchTypeChangeEvent.TYPE_NAMES[2] + "_1015_" + -1 + "_"
                                + index + "_" + fragment.getKeyword());
            }
        }

        /**
         * 选中某张卡片（视频）
         *
         * @param index
         * @return
         */
        public boolean shareVideoAt(int index) {
            // Turns a data index into an adapter position by adding headerCount. It always returns
            // false.
            int actualPosition = headerCount + index;
            shareVideoCard(getBean(actualPosition), actualPosition);
            return false;
        }

        /**
         * 选择视频卡片
         *
         * @param cardBean
         * @param actualPosition
         */
        private void shareVideoCard(CardBean cardBean, int actualPosition) {
            ActionLogger.getInstance().record(680);
            if (selectedHolder != this) {
                clearSelection();
            }
            // Same toggle as the image flow: a selected card is cleared, and any other card is
            // scrolled to, marked and shared with its share_info string. If share_info is missing
            // the card stays unselected after the scroll.
            if (isSelected) {
                clearSelection();
            } else {
                fragment.setScrollPending(true);
                fragment.getRecyclerView().scrollToPosition(actualPosition);
                try {
                    String info = cardBean.getJsonObject().getString("share_info");
                    selectedHolder = this;
                    markSelected();
                    fragment.getSharer().shareVideo(info);
                } catch (JSONException e) {
                }
            }
        }

        private void loadImage(JSONObject item, ImageDownloadListener listener) {
            // When no listener is given, or the parsed image has no URL, nothing happens and the
            // listener is never called.
            if (listener != null) {
                ImageBean bean = fragment.getImageParser().parse(item);
                if (bean != null && !TextUtils.isEmpty(bean.getUrl())) {
                    ImageLoader.with(mContext).load(bean.getUrl()).download(listener);
                }
            }
        }

        private void shareImageUrl(String path, boolean isGIF) {
            try {
                JSONObject shareJson = new JSONObject();
                // The key tells the sharer whether the path is a gif or a still image.
                if (isGIF) {
                    shareJson.put("gif", path);
                } else {
                    shareJson.put("image", path);
                }
                fragment.getSharer().shareInImage(new Callback2<>(Arguments.of(shareJson.toString())));
            } catch (JSONException e) {
            }
        }

        private ShareInfo buildShareInfo(String path, ImageType imageType) {
            // Returns null for an empty path or a JSON failure, and the caller then skips the
            // direct share.
            if (path == null || path.isEmpty()) {
                return null;
            }

            JSONObject shareJson = new JSONObject();

            try {
                if (imageType == ImageType.IMAGE) {
                    shareJson.put("image", path);
                } else {
                    shareJson.put("gif", path);
                }
                return new ShareParamParser().parse(shareJson.toString());
            } catch (JSONException e) {
            }
            return null;
        }
    }

    private void shareToApp(ShareInfo shareInfo) {
        String hostPackage = Global.getEditorPackageName();
        // The mobileqq host gets shareToQQ, and any other host gets shareToWX.
        if (hostPackage.equals("com.tencent.mobileqq")) {
            ((Sharer) fragment.getSharer()).shareToQQ(shareInfo);
        } else {
            ((Sharer) fragment.getSharer()).shareToWX(shareInfo);
        }
    }

    @Override
    public int getItemCount() {
        // Header rows are always counted, so a null or empty bean array still gives headerCount
        // items.
        if (CollectionUtil.isEmpty(beans)) {
            return headerCount;
        } else {
            return beans.length + headerCount;
        }
    }

    private void setupVideoClick(final CardViewHolder holder, final int position, final View itemView) {
        // Attached to the cached content view; it acts only when that view's first child is a
        // MintVideoView.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                View childAt = ((ViewGroup) itemView).getChildAt(0);
                if (childAt != null && childAt instanceof MintVideoView) {
                    MintVideoView videoView = (MintVideoView) childAt;
                    // A tap also toggles the share selection. Then the video restarts when it is
                    // stopped or playing silently; otherwise all videos are stopped.
                    holder.shareVideoAt(position);
                    if (!videoView.isPlaying() || videoView.isSilentPlaying()) {//停止上一个视频，播放当前视频
                        fragment.getVideoPresenter().stopAll();
                        fragment.getVideoPresenter().play(videoView, position);
                    } else {
                        fragment.getVideoPresenter().stopAll();
                    }
                }
            }
        });
    }

    /**
     * 设置视图宽度
     *
     * @param view
     * @param width
     */
    public void setViewWidth(View view, int width) {
        // Layout is requested only when the width changes. The view must already have layout
        // params.
        if (view.getLayoutParams().width != width) {
            view.getLayoutParams().width = width;
            view.requestLayout();
        }
    }

    private boolean ensureHeaderView(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            // The header is inflated once and returned for each later header request. Its
            // ListFragment and list background are set up only on that first inflation.
            if (headerView == null) {
                headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.search_service_card_list, parent, false);
                fragments.add(new ListFragment(headerView));

                DrawableUtils.setViewBackground(headerView, CardUtils.getListBackground(mContext.getResources()));
            }

            return true;
        }
        return false;
    }

    public View getHeaderView() {
        return headerView;
    }

    public class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    private void closeShareView() {
        //关闭分享面板
        if (fragment.getSharer() != null) {
            fragment.getSharer().closeShareView();
        }
    }

    /**
     * 清除选中的卡片
     */
    public void clearSelection() {
        // With nothing selected this does nothing. Otherwise it clears the overlay, closes the
        // share panel and forgets the holder.
        if (selectedHolder != null) {
            selectedHolder.clearSelected();
            closeShareView();
            selectedHolder = null;
        }
    }
}
