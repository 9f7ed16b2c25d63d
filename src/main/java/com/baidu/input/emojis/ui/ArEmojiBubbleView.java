/*
 * Pops up a bubble holding a horizontal row of AR emoji previews followed by one extra tile for
 * making a new emoji. showEmojis and dismissIfAllowed post messages to BubbleHandler, which stores
 * the emoji array and shows the bubble, or cancels it. The adapter, the item decoration and
 * getViewWidth share one layout rule: n tiles with spacing before, between and after them, shown
 * up to three tiles wide. Tapping a preview downloads its image and, when the foreground app is
 * one of two hard-coded package names, shares it through the Sharer once the network reports
 * connected; it then records the use and closes the bubble. Tapping the extra tile asks for camera
 * permission or switches the keyboard to another keymap.
 */
package com.baidu.input.emojis.ui;

import android.Manifest;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.DensityUtils2;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageDownloadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.imageloader.ImageType;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.SearchShareDelegate;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.ime.searchservice.card.ICardSharer;
import com.baidu.input.ime.searchservice.card.module.Sharer;
import com.baidu.input.ime.searchservice.parser.ShareParamParser;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.mpermissions.PermissionManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.util.NetworkStateListener;
import com.baidu.input.network.util.NetworkStateReceiver;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * ar表情气泡.
 *
 */

public class ArEmojiBubbleView extends BaseBubbleView {
    private RelativeLayout contentLayout;
    private RecyclerView recyclerView;
    private ShadowView shadowView;
    private ICardSharer sharer;

    /**
     * Already converted to pixels, unlike the dp values below, which are converted where they are
     * used.
     */
    private int itemSpacing = (int) DensityUtils2.dp2px(6);//表情之间的间隔。
    private float horizontalPadding = 6;//水平方向内边距，单位是dp.
    private float verticalPadding = 3.3f;//垂直方向内边距，单位是dp.
    private float imageHeightDp = 76;//表情预览图的高度，单位是dp.
    private float viewHeightDp = 88;//气泡的高度，单位是dp.
    private AREmojiInfo[] emojiInfos;//表情预览图数据.
    private Handler bubbleHandler;

    /**
     * The loading background is shown both while a preview loads and when it fails.
     */
    private ImageOption imageOption = new ImageOption.Builder()
            .placeholderScaleType(ImageView.ScaleType.FIT_XY)
            .placeholder(R.drawable.loading_bg_big)
            .errorScaleType(ImageView.ScaleType.CENTER_CROP)
            .error(R.drawable.loading_bg_big)
            .scaleType(ImageView.ScaleType.CENTER_CROP)
            .crossFade()
            .build();
    public ArEmojiBubbleView(Context context) {
        super(context);
        // Only the right and bottom edges are padded; getViewWidth and getViewHeight add these
        // same amounts.
        setPadding(0, 0, (int) DensityUtils2.dp2px(horizontalPadding), (int) DensityUtils2.dp2px
                (verticalPadding));

        bubbleHandler = new BubbleHandler(this);
        sharer = createSharer(getContext());
    }

    private ICardSharer createSharer(Context context) {
        Sharer sharer = new Sharer(context);
        // 点击时退出分享界面
        sharer.setOnPointReleaseListener(new SearchShareDelegate.OnPointReleaseListener() {
            @Override
            public void onClick() {
                closeShareView();
            }
        });

        return sharer;
    }

    private void closeShareView() {
        sharer.closeShareView();
    }

    public void showEmojis(AREmojiInfo[] infos) {
        // A pending dismiss is dropped so that a show issued after a dismiss request is not undone
        // by it.
        getBubuleHandler().removeMessages(BubbleHandler.DISMISS_BUBBLE);
        getBubuleHandler().sendMessage(getBubuleHandler().obtainMessage
                (BubbleHandler.SHOW_BUBBLE, infos));
    }

    public void dismissIfAllowed() {
        // Acts only while the popup is showing, and drops any pending show so a queued show cannot
        // reopen it.
        if (isPopupShowing()) {
            getBubuleHandler().removeMessages(BubbleHandler.SHOW_BUBBLE);
            getBubuleHandler().sendMessage(getBubuleHandler().obtainMessage(BubbleHandler.DISMISS_BUBBLE));
        }
    }

    private void setArEmojiInfos(AREmojiInfo[] infos) {
        emojiInfos = infos;
    }

    @Override
    public View createContentView() {
        // The layout is inflated once and reused; later calls refresh the adapter because the
        // emoji array may have been replaced since the last show.
        if (contentLayout == null) {
            LayoutInflater mInflater = (LayoutInflater) getContext().getSystemService
                    (Context.LAYOUT_INFLATER_SERVICE);
            contentLayout = (RelativeLayout) mInflater.inflate(R.layout
                    .ar_bubble, null);
            recyclerView = contentLayout.findViewById(R.id.recycler_view);
            recyclerView.setClipToPadding(false);
            // 布局子项时忽略索引越界异常，避免崩溃
            RecyclerView.LayoutManager layoutManager = new
                    LinearLayoutManager(getContext(), LinearLayoutManager
                    .HORIZONTAL, false) {
                @Override
                public void onLayoutChildren(RecyclerView.Recycler recycler,
                                     RecyclerView.State state) {
                    try {
                        super.onLayoutChildren(recycler, state);
                    } catch (IndexOutOfBoundsException e) {
                        // do nothing.
                    }
                }
            };
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(itemSpacing));
            recyclerView.setAdapter(new EmojiAdapter());
        } else {
            recyclerView.getAdapter().notifyDataSetChanged();
            // 这样每次显示ArEmoji气泡时滚动到listview起始位置。
            recyclerView.scrollToPosition(0);
        }

        // Re-evaluated on every show so a change of night mode applies to the reused layout.
        setShadowVisible(ImePref.nightMode);
        return contentLayout;
    }

    private void setShadowVisible(boolean visible) {
        if (visible) {
            // Created lazily at full size and later hidden rather than
            // removed.
            if (shadowView == null) {
                shadowView = new ShadowView(getContext());
                // Added after the recycler, so it draws above the previews.
                contentLayout.addView(shadowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            shadowView.setVisibility(View.VISIBLE);
        } else {
            if (shadowView != null) {
                shadowView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void cancel() {
        super.cancel();
        closeShareView();// 如果dismiss bubble，也关闭分享界面。
    }

    /**
     * Holds one tile per emoji plus a trailing tile of type 1; with two emojis there are three
     * items, and position 2 is the extra tile.
     */
    class EmojiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private EmojiAdapter() {}

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                        int viewType) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
            if (layoutParams == null) {
                if (viewType == 0) {
                    // Both view types get the same size: getImageWidth by getImageHeight.
                    layoutParams = new ViewGroup.LayoutParams(getImageWidth(),
                            getImageHeight());
                } else {
                    layoutParams = new ViewGroup.LayoutParams(getImageWidth(),
                            getImageHeight());
                }
            }
            imageView.setLayoutParams(layoutParams);

            return viewType == 0 ? new EmojiViewHolder(imageView) : new
                    ArMakerViewHolder(imageView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // Only previews are bound; the extra tile sets its image once in its holder's
            // constructor.
            if (getItemViewType(position) == 0) {
                EmojiViewHolder emojiViewHolder = (EmojiViewHolder) holder;
                emojiViewHolder.bindInfo(getEmojiInfo(position));
            }
        }

        private AREmojiInfo getEmojiInfo(int position) {
            // Returns null for the extra tile, whose position equals the emoji count.
            return getItemViewType(position) == 0 ? emojiInfos[position] : null;
        }

        @Override
        public int getItemViewType(int position) {
            return position == getCount() ? 1 : 0;
        }

        @Override
        public int getItemCount() {
            return getCount() + 1;
        }
    }

    class EmojiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Null until bindInfo runs, in which case a click does nothing.
         */
        AREmojiInfo currentInfo;

        public EmojiViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
        }

        private void bindInfo(AREmojiInfo info) {
            if (itemView instanceof ImageView) {
                currentInfo = info;
                ImageView imageView = (ImageView) itemView;
                // Loads the preview from its URL with the shared placeholder and error options.
                ImageLoader.with(getContext()).load(info.url).setOption(imageOption).into(imageView);
            }
        }

        @Override
        public void onClick(View v) {
            if (currentInfo != null) {
                shareEmoji(currentInfo);
                // Use time and the event are recorded even when the current app gets no share.
                AREmojiManager.getInstance(getContext()).updateEmojiUsedTime(currentInfo.name);
                StatisticsManager2.getInstance().logEvent(50189, "emoji");
                ArEmojiBubbleView.this.cancel();
            }
        }
    }

    class ArMakerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ArMakerViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            if (itemView instanceof ImageView) {
                ImageView imageView = (ImageView) itemView;
                imageView.setImageResource(R.drawable.ar_emotion_create);
            }
        }

        @Override
        public void onClick(View v) {
            // 判断是否拥有拍照权限
            if (!PermissionUtils.checkSelfPermission(Manifest.permission.CAMERA)) {
                // Without the permission the request is made and the bubble stays open.
                PermissionManager.getInstance().requestPermission(Manifest.permission.CAMERA, 16, null, true);
            } else {
                Global.option.setByte(2592, 3);
                Global.imeService.softKeyboardView.switchToKeymap(7);
                Global.imeService.softKeyboardView.update();

                // 上报数据
                StatisticsManager2.getInstance().logEvent(50189, "entrance");
                ArEmojiBubbleView.this.cancel();
            }
        }
    }

    private void shareEmoji(AREmojiInfo info) {
        // Any other foreground app gets no share.
        if (Global.getCurrentPackageName().equals("com.tencent.mm") || Global.getCurrentPackageName().equals
                ("com.tencent.mobileqq")) {
            loadImage(info.url, new ImageDownloadListener() {
                @Override
                public void onDownloaded(File file, ImageType imageType) {
                    // The share waits for a network state callback; when disconnected a
                    // loading-timeout toast is shown instead.
                    NetworkStateReceiver.requestNetworkState(new NetworkStateListener() {
                        @Override
                        public void onNetworkConnected() {
                            ShareInfo shareInfo = buildShareInfo(file.getAbsolutePath(),
                                    imageType);
                            if (shareInfo != null) {
                                // The share method is chosen by which of the two packages is in
                                // the foreground.
                                if (Global.getCurrentPackageName().equals("com.tencent.mobileqq")) {
                                    ((Sharer) sharer).shareToQQ(shareInfo);
                                } else {
                                    ((Sharer) sharer).shareToWX(shareInfo);
                                }
                            }
                        }

                        @Override
                        public void onNetworkDisconnected() {
                            ToastUtil.showTextRes(getContext(), R.string.sapi_common_loading_timeout,
                                    Toast.LENGTH_SHORT);
                        }
                    });
                }

                @Override
                public void onFailed() {

                }
            });
        }
    }

    private ShareInfo buildShareInfo(String path, ImageType type) {
        ShareInfo shareInfo = null;
        // Returns null for a null or empty path or when building the JSON fails.
        if (path != null && !path.isEmpty()) {
            JSONObject jsonObject = new JSONObject();
            try {
                // Static images go under "image"; every other image type goes under "gif".
                if (type == ImageType.IMAGE) {
                    jsonObject.put("image", path);
                } else {
                    jsonObject.put("gif", path);
                }
                shareInfo = new ShareParamParser().parse(jsonObject.toString());
            } catch (JSONException e) {
                //do nothing
            }
        }

        return shareInfo;
    }

    private void loadImage(String url, ImageDownloadListener listener) {
        // Does nothing when the URL is empty or there is no listener.
        if (listener != null && !TextUtils.isEmpty(url)) {
            ImageLoader.with(getContext()).load(url).download(listener);
        }
    }

    private int getCount() {
        return CollectionUtil.isEmpty(emojiInfos) ? 0 : emojiInfos.length;
    }

    private int getImageWidth() {
        // Width is three quarters of the height; at a density of 2, 76 dp gives 152 px high and
        // 114 px wide.
        return (int) (getImageHeight() * 0.75);
    }

    private int getImageHeight() {
        return (int) DensityUtils2.dp2px(imageHeightDp);
    }

    @Override
    public int getViewWidth() {
        Rect mVirtualPadding = new Rect();
        // The bubble background is read only for its padding, which is added to both sides.
        getContentBackground().getPadding(mVirtualPadding);
        int viewWidth;
        // Counts the extra tile; the decoration puts spacing before, between and after tiles,
        // hence the (contentSize + 1) gaps.
        int contentSize = getCount() + 1;
        if ((contentSize) <= 3) {
            int emojiSumWidth = getImageWidth() * contentSize;
            // At density 2 with one emoji: 3 × 12 spacing + 2 × 114 tiles + 12 padding = 276 px
            // before the background padding.
            viewWidth = (int) ((contentSize + 1) * itemSpacing + emojiSumWidth
                    + DensityUtils2.dp2px(horizontalPadding)) + mVirtualPadding.left + mVirtualPadding.right;
        } else {
            // Four or more tiles get a fixed width of three tiles and five spacings; the rest
            // scroll.
            int emojiSumWidth = getImageWidth() * 3;
            viewWidth = (int) (emojiSumWidth + 5 * itemSpacing
                    + DensityUtils2.dp2px(horizontalPadding)) + mVirtualPadding.left + mVirtualPadding.right;
        }

        return viewWidth;
    }

    @Override
    public int getViewHeight() {
        // Adds the bottom padding to the content height: 88 + 3.3 = 91.3 dp.
        return (int) DensityUtils2.dp2px(viewHeightDp + verticalPadding);
    }

    @Override
    public long getDelayOfDismissTime() {
        return 6000L;// 自动隐藏时间为6s
    }

    private Drawable getContentBackground() {
        return getResources().getDrawable(R.drawable.ar_emotion_bg);
    }

    @Override
    public Handler getBubuleHandler() {
        return bubbleHandler;
    }

    class HorizontalSpaceItemDecoration extends RecyclerView.ItemDecoration {

        private final int spacing;

        public HorizontalSpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                                   RecyclerView.State state) {
            // Only the first item gets left spacing; every item gets right spacing, so n items
            // have n + 1 gaps.
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = spacing;
            }
            outRect.right = spacing;
        }
    }

    static class BubbleHandler extends WeakReferenceHandler<ArEmojiBubbleView> {

        // 展示bubble消息
        static final int SHOW_BUBBLE = 1;
        // 取消bubble消息
        static final int DISMISS_BUBBLE = 2;

        public BubbleHandler(ArEmojiBubbleView android) {
            super(android);
        }

        @Override
        protected void handleMessage(Message msg, ArEmojiBubbleView android) {
            super.handleMessage(msg, android);
            switch (msg.what) {
                case SHOW_BUBBLE:
                    // The array is stored before show() so the content and width are computed from
                    // the new count.
                    android.setArEmojiInfos((AREmojiInfo[]) msg.obj);
                    android.show();
                    ActionLogger.getInstance().logAction(786);
                    break;
                case DISMISS_BUBBLE:
                    android.cancel();
                    break;
                default:
                    break;
            }
        }
    }
}
