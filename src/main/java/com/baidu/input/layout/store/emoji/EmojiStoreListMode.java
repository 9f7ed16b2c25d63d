/*
 * Drives a paged emoji or symbol store list, chosen by type 0 or 1, with an optional banner pager,
 * a detail dialog, downloads and sharing. onBottomLoad sends list and banner requests. Their
 * callbacks pass raw response strings to toUI, which parses them and posts numbered messages to
 * mHandler, and handleMessage then updates the adapter, grid and loading view. Paging state in
 * pageIndex, offset, lastRequestedPage and reachedEnd is shared by the request, parse and handler
 * steps; resetList resets it and an error rolls it back. A pending detail id in loadType is
 * resolved after each page arrives, and the released flag makes late callbacks and messages do
 * nothing between release and resume.
 */
package com.baidu.input.layout.store.emoji;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import okhttp3.ResponseBody;
import com.baidu.input.ImeAbsActivity;
import com.baidu.input.ImeOpcateEmojiActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.EmojiInfo;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.SymBanner;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.SymBannerListInfo;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory.SymInfo;
import com.baidu.input.layout.store.emoji.share.EmojiShareUtils;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.layout.widget.PagerAdapter;
import com.baidu.input.layout.widget.recycling.RecyclingImageView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class EmojiStoreListMode extends AbsEmojiMode implements
        DialogInterface.OnDismissListener, View.OnClickListener,
        AbsStoreShareUtils.OnShareListener,
        EmojiDetailDialog.IEmojiDetailController,
        INetListener {
    /**
     * Number of list pages already merged into the adapter. It is incremented only in the
     * handler's list case, and pageIndex * 10 is both sent as the dsf request value and used as
     * the parse start index.
     */
    private int pageIndex;
    private EmojiStoreAdapter adapter;
    private EmojiDownloader downloader;
    private EmojiShareUtils shareUtils;

    /**
     * onBottomLoad skips a request when this equals pageIndex, so repeated scroll events don't
     * fetch the same page twice; error handling and release set it to pageIndex - 1 so the page
     * can be retried.
     */
    private int lastRequestedPage = 0;  // 上一次的请求页
    /**
     * Atomic because it is read inside network callbacks as well as on the handler; while it is
     * true, handleMessage, toUI and onBottomLoad return at once.
     */
    private AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Taken from the parser's withinLimit flag; while true no further page is requested, until
     * resetList or a list failure clears it.
     */
    private boolean reachedEnd;
    public static byte defaultFlag = 126;
    private RequestSuccessListener successListener;

    private IReactiveCall<ResponseBody> listCall;
    private ISubscription listSubscription;

    private IReactiveCall<ResponseBody> bannerCall;
    private ISubscription bannerSubscription;
    /**
     * Set in both the banner-result and no-banner cases and only ever set to true here, so once a
     * banner reply is handled this instance does not request banners again.
     */
    private boolean bannersLoaded = false;
    private EmojiDetailDialog detailDialog;
    private ProgressDialog progressDialog;

    /**
     * Running total of items parsed so far, sent as the sf request value; after pages of 10 and 7
     * items the next request carries sf=17.
     */
    private int offset = 0;

    /**
     * Built without a looper argument, so messages run on the looper of the thread that constructs
     * this object. Codes: 0 list page ready, 1 list failure, 3 banners ready, 4 no banners, 5
     * detail ready, 6 share finished.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (released.get()) {
                return;
            }
            switch (msg.what) {
                case 0: //链表
                    rootLayout.setVisibility(View.VISIBLE);
                    bottomLoadGridView.setVisibility(View.VISIBLE);
                    EmojiStoreParser parser = (EmojiStoreParser) msg.obj;
                    if (successListener != null) {
                        successListener.onResult(parser.title, true);
                    }
                    // The second argument is false only for the first page, when pageIndex is
                    // still 0, and true for every later page that extends the list.
                    adapter.addEmojis(parser.emojiInfos,
                            pageIndex != 0);
                    reachedEnd = !parser.withinLimit;
                    if (type == 1) {
                        Global.option.setFlag(2622, false);
                        Global.option.setFlag(2784, false);
                    } else if (type == 0) {
                        Global.option.setFlag(2623, false);
                        Global.option.setFlag(2785, false);
                    }

                    // Advanced only after the items are added, so the next onBottomLoad asks for
                    // the following page; going from 0 to 1 makes the next request carry dsf=10.
                    pageIndex++;
                    adapter.notifyDataSetChanged();
                    // now enable bottom load
                    bottomLoadGridView.setHasMore(!reachedEnd);
                    bottomLoadGridView.setHasError(false);
                    bottomLoadGridView.loadComplete();

                    if (loadingView != null) {
                        loadingView.setVisibility(View.GONE);
                        loadingView.setState((byte) 1);
                    }
                    // load for detail_id;
                    showDetailOrRequest(null);
                    // Clearing listCall lets onBottomLoad start the next request, since a non-null
                    // call blocks it.
                    listCall = null;
                    break;
                case 1: //网络异常
                    if (successListener != null) {
                        successListener.onResult(null, false);
                    }
                    // When the adapter already holds items the failure shows only as a footer
                    // error; an empty list gets the full error view with this object as retry
                    // listener.
                    boolean hasData = true;
                    if (adapter != null && adapter.getCount() <= 0) {
                        if (loadingView == null) {
                            initNetErrorView();
                        }
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.setState((byte) 2);
                        loadingView.setRetryListener(EmojiStoreListMode.this);
                        if (floatHeader != null) {
                            floatHeader.setVisibility(View.VISIBLE);
                        }

                        hasData = false;
                    }
                    // reset flags
                    lastRequestedPage = pageIndex - 1;
                    reachedEnd = false;

                    if (hasData) {
                        rootLayout.setVisibility(View.VISIBLE);
                    }
                    bottomLoadGridView.setHasError(true);
                    bottomLoadGridView.loadComplete();
                    listCall = null;
                    break;
                case 2:
                    if (msg.obj == null) {
                        break;
                    }
                    if (!(msg.obj instanceof String))
                        break;
                    break;
                case 3://banner data
                    // Marked loaded before any check, so a null or empty banner list also stops
                    // further banner requests.
                    bannersLoaded = true;
                    if (msg.obj == null) {
                        hideBanners();
                        break;
                    }
                    List<SymBanner> banners = (List<SymBanner>) msg.obj;

                    if (banners != null) {
                        if (banners.size() == 0) {
                            hideBanners();
                            break;
                        } else {
                            BannerImageAdapter bannerImageAdapter = new BannerImageAdapter(banners);
                            banner.setAdapter(bannerImageAdapter, true);
                            bannerImageAdapter.notifyDataSetChanged();
                        }
                    }
                    bannerCall = null;
                    break;
                case 4:// nodata
                    bannersLoaded = true;
                    hideBanners();
                    bannerCall = null;
                    break;
                case 5: //新的排详情
                    // The pending detail id is consumed even when paused, so a detail that arrives
                    // in the background is dropped rather than shown later.
                    loadType = -1;
                    if (paused) {
                        return;
                    }
                    if (msg.obj != null) {
                        showDetail((EmojiInfo) msg.obj);
                    }
                    break;
                case 6:
                    dismissProgress();
                    if (paused) {
                        return;
                    }
                    // Share result from onShareComplete: an empty result shows one toast, a first
                    // element other than "success" shows another, and only success increments the
                    // share counter.
                    String[] args = (String[]) msg.obj;
                    if (args == null || args.length == 0) {
                        ToastUtil.showText(mContext,
                                StrGroup.infoNames[40], Toast.LENGTH_SHORT);
                        break;
                    }
                    if (!args[0].equals("success")) {
                        ToastUtil.showText(mContext, StrGroup.infoNames[73], Toast.LENGTH_SHORT);
                        break;
                    }
                    if (Global.option != null) {
                        Global.option.addCount((short) 672);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shared by every banner page: the same drawable serves as placeholder and error image,
     * stretched to fill the view.
     */
    private ImageOption loadingImageOption = new ImageOption.Builder()
            .placeholder(R.drawable.loading_bg_big)
            .error(R.drawable.loading_bg_big)
            .scaleType(ImageView.ScaleType.FIT_XY)
            .build();

    /**
     * Its body runs once, while adapter is null. lastRequestedPage must become -1 because the
     * field starts at 0, equal to the initial pageIndex, which would make the first onBottomLoad
     * skip its request.
     */
    protected void init() {
        if (adapter == null) {
            initView();
            shareUtils = new EmojiShareUtils();
            lastRequestedPage = -1;
            adapter = new EmojiStoreAdapter(mContext, this);
            bottomLoadGridView.setAdapter(adapter);
            setupList();
        }
    }

    public void setShareUtils(EmojiShareUtils shareUtils) {
        this.shareUtils = shareUtils;
    }

    public EmojiShareUtils getShareUtils() {
        return shareUtils;
    }

    public EmojiStoreAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(EmojiStoreAdapter adapter) {
        this.adapter = adapter;
    }

    public EmojiStoreListMode(Context context, int type) {
        super(context, type);
    }

    /**
     * The same column count goes to the grid and the adapter so both lay out rows alike.
     */
    private void setupList() {
        int numColumn = getColumnNum();
        bottomLoadGridView.setNumColumns(numColumn);
        adapter.setColumnCount(numColumn);
        adapter.cancelDownloads();
        initNetErrorView();
    }

    /**
     * Only starts a load while no page has arrived yet; later pages come from onBottomLoad as the
     * grid scrolls. After resetList sets pageIndex back to 0, this begins a fresh load.
     */
    public void loadData() {
        if (pageIndex == 0) {
            init();
            showLoading();
            onBottomLoad();
        }
    }

    /**
     * Same as loadData, but stores lastKey first, which switches onBottomLoad to key-based list
     * requests and stops banner requests.
     */
    public void loadForSession(String lastKey) {
        if (pageIndex == 0) {
            this.lastKey = lastKey;
            init();
            showLoading();
            onBottomLoad();
        }
    }

    /**
     * An ad impression is recorded only when the loading view is reported visible and carries an
     * ad.
     */
    public void showLoading() {
        if (loadingView != null) {
            loadingView.setState((byte) 0);
            loadingView.setVisibility(View.VISIBLE);
            if (isLoadingVisible()) {
                AdInfo adInfo = getLoadingAdInfo();
                if (adInfo != null) {
                    LabelRecorder.getInstance().record(1, adInfo.getAdZone(),
                            adInfo.getPosId(), adInfo.getAdId(), null);
                }
            }
        }
    }

    private void requestBanners() {
        // 113 and 114 both fit in a byte, so the casts below pass toUI the same values, and toUI
        // treats the two keys alike.
        int key = type == 1 ? 113 : 114;
        bannerCall = APIWrapper.fetchByTag(type == 0 ? "emoji_ads" : "emoticon_ads")
                .observeOn(RxUtils.uiScheduler());
        // Copied into a local that is never reassigned so the anonymous callback can capture it.
        int resultKey = key;
        bannerSubscription = bannerCall.subscribe(new com.baidu.input.common.rx.Callback<ResponseBody>() {

            @Override
            public void onFail(int errCode, String s) {
                // A failure also goes to toUI and its strings run through the banner parser; if no
                // non-empty list comes out, message 4 hides the banner area.
                toUI((byte) resultKey, new String[]{"failue", "" + errCode});

            }

            @Override
            public void onSuc(ResponseBody data) {
                try {
                    toUI((byte) resultKey, new String[]{data.string()});
                } catch (IOException e) {
                    toUI((byte) resultKey, null);
                }
            }
        });
    }

    @Override
    public void onBottomLoad() { // 滑动加载，继续到更多记录
        if (released.get()) {
            return;
        }
        // Global.networkType is refreshed first; 0 counts as offline and is reported as message 1
        // without sending any request.
        NetworkStateUtils.updateNetworkStateQuick(mContext);
        if (Global.networkType == 0) {
            if (mHandler != null) {
                mHandler.sendEmptyMessage(1);
            }
        } else {
            // Banners are requested only when none is in flight, none has been handled yet, and
            // this is not a session load with a lastKey.
            if (bannerCall == null && !bannersLoaded
                    && lastKey == null) {
                requestBanners();
            }
            // Three guards: the end was not reached, no list call is in flight, and this page was
            // not already requested.
            if (!reachedEnd && listCall == null && lastRequestedPage != pageIndex) {
                // Example: density 2.0 gives 300, density 1.0 gives 150, density 0.75 gives 100;
                // exactly 1.25 fails the first test and gives 150.
                int size = 150;
                //根据屏幕密度确定大图片大小
                if (Global.screenDensity > 1.25) {
                    size = 300;
                } else if (Global.screenDensity >= 0.85) {
                    size = 150;
                } else {
                    size = 100;
                }
                if (lastKey != null) {
                    // lastKey is the prefix and sf= is appended to it directly with no separator
                    // added; for offset 20 and pageIndex 2 the tail reads
                    // sf=20&num=10&dsf=20&size=300 on a density above 1.25.
                    listCall = APIWrapper.fetchByKey(new StringBuilder(lastKey).append("sf=").
                            append(offset).append("&num=").append(10).
                            append("&dsf=").append(pageIndex * 10).
                            append("&size=").append(size).toString()).observeOn(RxUtils.uiScheduler());
                } else {
                    if (type == 0) {
                        // In both branches sort type 1 picks the first query name and any other
                        // sort value picks the second.
                        listCall =
                                APIWrapper.fetchWithParams(getSortType() == 1 ? "hot_new" : "last",
                                        offset, 10, pageIndex * 10, size);
                    } else {
                        listCall =
                                APIWrapper.queryWithParams(getSortType() == 1 ? "hottest" : "newest",
                                        offset, 10, pageIndex * 10, size);
                    }
                }

                // Set before subscribing so another onBottomLoad during this request is already
                // blocked by the page check.
                lastRequestedPage = pageIndex;
                // Both outcomes go to toUI under code 105, which parses the first string and then
                // posts either message 0 or message 1.
                listSubscription = listCall.subscribe(new com.baidu.input.common.rx.Callback<ResponseBody>() {

                    @Override
                    public void onFail(int errCode, String s) {
                        toUI(105, new String[]{"failue", "" + errCode});
                    }

                    @Override
                    public void onSuc(ResponseBody data) {
                        try {
                            toUI(105, new String[]{data.string()});
                        } catch (IOException e) {
                            toUI(105, null);
                        }
                    }
                });
            }
        }
    }

    /**
     * Fetches one item by id when a pending detail is not in the loaded list; loadType is cleared
     * first so the list handler does not request it again.
     */
    public void requestDetailById(final int id) {
        loadType = -1;
        int key;
        IReactiveCall<ResponseBody> reqCall;
        if (type == 1) {
            key = 111;
            // Observed on the IO scheduler, so toUI runs off the UI thread here and passes its
            // result to mHandler as message 5.
            reqCall = APIWrapper.fetchByLevel(id).observeOn(RxUtils.ioScheduler());
        } else {
            key = 94;
            reqCall = APIWrapper.fetchByOrder(id).observeOn(RxUtils.ioScheduler());
        }
        int resultKey = key;
        reqCall.subscribe(new com.baidu.input.common.rx.Callback<ResponseBody>() {

            @Override
            public void onFail(int errCode, String s) {
                // A failure passes null, toUI then posts nothing, and no detail is shown.
                toUI((byte) resultKey, null);
            }

            @Override
            public void onSuc(ResponseBody data) {
                try {
                    toUI((byte) resultKey, new String[]{data.string()});
                } catch (IOException e) {
                    toUI((byte) resultKey, null);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.emoji_store_sort_new:
            case R.id.emoji_store_sort_hot:
                // The tag is the Integer 0 or 1 stored on the sort buttons in createFooterView.
                Integer flag = (Integer) v.getTag();
                onSortSelected(v, flag);
                break;
            case R.id.emoji_store_mg_bt:
                onManageClick(v);
                break;
            case R.id.btn:
                showLoading();
                onBottomLoad();
                break;
            case R.id.skin_down:
                EmojiInfo emojiInfo = (EmojiInfo) v.getTag();
                //广告打点
                if (emojiInfo.adPosX == 1) {
                    LabelRecorder.getInstance().record(2, emojiInfo.adWidth,
                            emojiInfo.adHeight, emojiInfo.adPosY, emojiInfo.uid);
                }
                // The clicked button is remembered on the item so the download code can reach the
                // view that started it.
                if (v != emojiInfo.extra) {
                    emojiInfo.extra = v;
                }
                // State 0 starts a download; any other state goes to onEmojiSelected, which
                // cancels that item's download.
                if (((DownloadButton) v).getState() == 0) {
                    onEmojiDownload(emojiInfo, null);
                } else {
                    onEmojiSelected(emojiInfo);
                }
                break;
            default:
                // For grid cells the view id holds the adapter position, which is also recorded as
                // a statistic before the detail opens.
                int position = v.getId();
                EmojiInfo info = adapter.getEmojiAt(position);
                //广告打点
                if (info != null && info.adPosX == 1) {
                    LabelRecorder.getInstance().record(2, info.adWidth,
                            info.adHeight, info.adPosY, info.uid);
                }
                StatisticsManager2.getInstance().recordInt(50001, position);
                showDetail(info);
                break;

        }
    }

    /**
     * Does nothing when the pressed button is already selected. Otherwise the selection is
     * mirrored in both the floating header and the list header, then the list is cleared and page
     * 0 is requested with the new sort.
     */
    public void onSortSelected(View v, int flag) {
        if (!v.isSelected()) {
            setSortType(flag);
            if (flag == 0) {
                floatHeader.findViewById(R.id.emoji_store_sort_hot).setSelected(false);
                storeHeaderView.findViewById(R.id.emoji_store_sort_hot).setSelected(false);
                floatHeader.findViewById(R.id.emoji_store_sort_new).setSelected(true);
                storeHeaderView.findViewById(R.id.emoji_store_sort_new).setSelected(true);
            } else {
                floatHeader.findViewById(R.id.emoji_store_sort_hot).setSelected(true);
                storeHeaderView.findViewById(R.id.emoji_store_sort_hot).setSelected(true);
                floatHeader.findViewById(R.id.emoji_store_sort_new).setSelected(false);
                storeHeaderView.findViewById(R.id.emoji_store_sort_new).setSelected(false);
            }
            resetList();
            loadData();
        }
    }

    /**
     * Cancels the running list request and returns all paging state to its starting values;
     * lastRequestedPage goes to -1 so the next request for page 0 is not blocked. Banner state is
     * left unchanged.
     */
    public void resetList() {
        if (listSubscription != null) {
            listSubscription.unsubscribe();
            listSubscription = null;
        }
        listCall = null;
        if (loadingView != null) {
            loadingView.setState((byte) 1);
        }
        // The old loading view is reset to state 1 and dropped, and initNetErrorView is run again.
        loadingView = null;
        initNetErrorView();
        pageIndex = 0;
        lastRequestedPage = -1;
        offset = 0;
        reachedEnd = false;
        adapter.clearList();
        bottomLoadGridView.setVisibility(View.GONE);
        if (floatHeader != null) {
            floatHeader.setVisibility(View.GONE);
        }
    }

    /**
     * Only parses; all view work is posted to mHandler. Codes handled: 105 list page, 113 or 114
     * banners, 94 detail for type 0, 111 detail for type 1.
     */
    @Override
    public void toUI(int postID, String[] response) {
        if (released.get()) {
            return;
        }
        if (postID == 105) {
            boolean networkIssue = true;
            if (response != null && response.length != 0) {
                EmojiStoreParser parser = new EmojiStoreParser();
                int count = -1;
                if (type == 1) {
                    // The start index pageIndex * 10 matches the dsf value sent with the request,
                    // so page 2 is parsed from index 20.
                    count = parser.parseSymList(mContext, response[0], 10, pageIndex * 10);
                } else {
                    count = parser.parseEmojiList(mContext, response[0], 10, pageIndex * 10);
                }
                // A negative count means failure; zero or more is added to offset, so an empty
                // page still counts as success and produces message 0.
                if (count < 0) {
                    networkIssue = true;
                } else {
                    offset += count;
                    networkIssue = false;
                    if (mHandler != null) {
                        Message msg = mHandler.obtainMessage(0);
                        msg.obj = parser;
                        mHandler.sendMessage(msg);
                    }
                }
            } else {
                networkIssue = true;
            }
            if (networkIssue && mHandler != null) {
                mHandler.sendEmptyMessage(1);
            }
        } else if (postID == 113 || postID == 114) { // sym banner
            boolean networkIssue = true;
            if (response != null && response.length != 0) {
                try {
                    ArrayList<SymBanner> banners = EmojiStoreParser.parseSymBanners(response[0], type);
                    // Only a non-null, non-empty list yields message 3; null, empty or a parse
                    // exception ends in message 4.
                    if (mHandler != null && banners != null && banners.size() != 0) {
                        networkIssue = false;
                        Message msg = mHandler.obtainMessage(3);
                        msg.obj = banners;
                        mHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (networkIssue && mHandler != null) {
                mHandler.sendEmptyMessage(4);
            }
        }

        // Type 0 parses an EmojiInfo and type 1 a SymInfo; either is posted as message 5 and shown
        // by showDetail unless the mode is paused.
        if (postID == 94) {
            if (response != null && response.length > 0) {
                EmojiInfo info = EmojiStoreParser.parseEmojiInfo(response[0]);
                if (info != null && mHandler != null) {
                    Message message = mHandler.obtainMessage(5);
                    message.obj = info;
                    mHandler.sendMessage(message);
                }

            }
        } else if (postID == 111) {
            if (response != null && response.length > 0) {
                SymInfo symInfo = new EmojiStoreParser().parseSymDetail(response[0], null);
                if (symInfo != null && mHandler != null) {
                    Message message = mHandler.obtainMessage(5);
                    message.obj = symInfo;
                    mHandler.sendMessage(message);
                }

            }
        }
    }

    /**
     * Used when there are no banners: removes the banner and list headers from the grid, lays the
     * grid out below the floating header and makes that header visible.
     */
    private void hideBanners() {
        visibleThreshold = 0;
        bottomLoadGridView.removeHeaderView(banner);
        if (floatHeader != null) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                    pullRefreshGridView.getLayoutParams();
            params.addRule(RelativeLayout.BELOW, floatHeader.getId());
            pullRefreshGridView.setLayoutParams(params);
            floatHeader.setVisibility(View.VISIBLE);

            rootLayout.invalidate();
        }
        bottomLoadGridView.removeHeaderView(storeHeaderView);
    }

    /**
     * Pager adapter over the fetched banners; each page is a new image view that keeps its
     * position in its tag for the click handler.
     */
    public class BannerImageAdapter extends PagerAdapter {
        private int lastPosition = -1;
        private List<SymBanner> banners;

        public BannerImageAdapter(List<SymBanner> banners) {
            this.banners = banners;
        }

        @Override
        public int getCount() {
            return getBannerCount();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The drawable is cleared after the view leaves the container so the image view no
            // longer holds a reference to it.
            RecyclingImageView imageView = (RecyclingImageView) object;
            container.removeView(imageView);
            imageView.setImageDrawable(null);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            SymBanner banner = banners.get(position);
            RecyclingImageView imageView = new RecyclingImageView(mContext);
            imageView.setClearDrawableAfterDetached(false);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    onBannerClick(position);
                }
            });

            // lastPosition prevents a repeat impression when the same position is built twice in a
            // row. Impressions are recorded for kind 3 ads, and for kind 1 items or kind 2 lists
            // whose adPosX is 1.
            if (lastPosition != position) {
                if (banner.mType == 3 && banner.target instanceof AdInfo) {
                    AdInfo adInfo = (AdInfo) banner.target;
                    if (adInfo != null) {
                        LabelRecorder.getInstance().record(1, adInfo.getZoneId(),
                                adInfo.getPosId(),
                                adInfo.getAdId(), null);
                    }
                } else if (banner.mType == 1 && banner.target instanceof EmojiInfo) {
                    EmojiInfo info = (EmojiInfo) banner.target;
                    if (info != null && info.adPosX == 1) {
                        LabelRecorder.getInstance().record(1, info.adWidth,
                                info.adHeight, info.adPosY, info.uid);
                    }
                } else if (banner.mType == 2) { // banner list
                    // A kind 2 target that fails the SymBannerListInfo cast throws, and the
                    // exception is ignored so the page is still built.
                    try {
                        SymBannerListInfo bannerInfo = (SymBannerListInfo) banner.target;
                        if (bannerInfo != null && bannerInfo.adPosX == 1) {
                            LabelRecorder.getInstance().record(1, bannerInfo.adWidth,
                                    bannerInfo.adHeight, bannerInfo.adPosY, bannerInfo.bannerTitle);
                        }
                    } catch (Exception e) {

                    }
                }
            }

            lastPosition = position;

            container.addView(imageView);
            // The picture is loaded from actionUrl, while imageUrl becomes the content description
            // when it is not empty.
            ImageLoader.with(mContext)
                    .load(banner.actionUrl)
                    .options(loadingImageOption)
                    .into(imageView);
            String desc = banner.imageUrl;
            if (!TextUtils.isEmpty(desc)) {
                imageView.setContentDescription(desc);
            }
            return imageView;
        }

        @Override
        public int getItemPosition(Object object) {
            return -2;
        }

        public int getBannerCount() {
            return banners == null ? 0 : banners.size();
        }

        /**
         * Kind 2 opens ImeOpcateEmojiActivity with the more URL, kind 1 shows the item through
         * showDetailOrRequest, and kind 3 lets the ad handle its own click; a null target does
         * nothing.
         */
        public void onBannerClick(int position) {
            SymBanner banner = banners.get(position);
            if (banner.target != null) {
                if (banner.mType == 2) {
                    if (banner.target != null) {
                        SymBannerListInfo info = (SymBannerListInfo) banner.target;
                        if (info != null && info.adPosX == 1) {
                            LabelRecorder.getInstance().record(2, info.adWidth,
                                    info.adHeight, info.adPosY, info.bannerTitle);
                        }
                        String url = getMoreUrl();
                        // Every "**" in the more URL is replaced by the banner title, so a URL
                        // ending in tag=** with title cats ends in tag=cats.
                        url = url.replace("**", info.bannerTitle);
                        Intent intent = new Intent();
                        intent.putExtra("url", url);
                        intent.putExtra("name", "");
                        intent.putExtra("type", type);
                        intent.putExtra("key", 48424);
                        intent.setClass(mContext,
                                ImeOpcateEmojiActivity.class);
                        mContext.startActivity(intent);
                    }
                } else if (banner.mType == 1) {
                    EmojiInfo info = (EmojiInfo) banner.target;
                    if (info != null && info.adPosX == 1) {
                        LabelRecorder.getInstance().record(2, info.adWidth, info.adHeight,
                                info.adPosY, info.uid);
                    }
                    showDetailOrRequest(info);
                } else if (banner.mType == 3) {
                    AdInfo adInfo = (AdInfo) banner.target;
                    adInfo.performClick();
                }
            }
        }
    }

    /**
     * Ignores null. Opening the item already on screen does nothing; any other open detail is
     * dismissed first, and nothing is shown once the hosting activity is finishing. Each call
     * builds a new EmojiDetailDialog inside a full-screen EmojiDetailContainer.
     */
    public void showDetail(EmojiInfo emoji) {
        if (emoji == null) {
            return;
        }
        if (detailDialog != null) {
            EmojiInfo current = detailDialog.getDisplayEmojiInfo();

            if (current != null) {
                if (emoji.id == current.id && detailDialog.isShowing()) {
                    return;// show the same detail
                }
                detailDialog.dismiss();
            }
        }

        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;// Activity如果已经走到了finish，就不要再显示了
        }
        detailDialog = new EmojiDetailDialog(mContext);
        EmojiDetailContainer parentDialog =
                new EmojiDetailContainer(mContext, R.style.Transparent);
        parentDialog.setContentView(detailDialog);
        detailDialog.show(parentDialog, emoji, this, type);
    }

    /**
     * Dialog that hosts the detail view, which calls back into it to show, query and dismiss
     * itself.
     */
    class EmojiDetailContainer extends Dialog implements EmojiDetailDialog.IEmojiDetailContainer {
        private EmojiDetailContainer(Context context, int theme) {
            super(context, theme);
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Runs after the base onCreate so the transparent dialog window spans the whole
            // screen.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }

        @Override
        public void onDetailShow() {
            show();
        }

        @Override
        public boolean isDetailShowing() {
            return super.isShowing();
        }

        @Override
        public void onDetailDismiss() {
            dismiss();
            // The grid is refreshed after the detail closes so item states changed from the detail
            // appear in the list.
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 下载表情
     *
     * @param emoji    表情信息
     */
    @Override
    public void onEmojiDownload(EmojiInfo emoji, AbsReqTask.TaskListener listener) {

        // Storage is checked first; without an available card or storage permission a toast
        // appears and nothing downloads.
        SysInfo.checkSdcard(mContext);
        if (!Global.sdcardAvailable || !PermissionUtils.checkStoragePermission()) {
            ToastUtil.showTextRes(mContext, R.string.sdcard_removed, Toast.LENGTH_SHORT);
            return;
        }

        NetworkStateUtils.updateNetworkStateQuick(mContext);// 先刷新一下当前网络状态
        // A negative network type fails at once; 0 gets a fuller refresh and a second check before
        // the download is refused.
        if (Global.networkType < 0) {
            ToastUtil.showText(mContext, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
            return;
        }
        if (Global.networkType == 0) {
            NetworkStateUtils.refreshNetworkState(mContext);
        }

        if (Global.networkType == 0) {
            ToastUtil.showText(mContext, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
            return;
        }

        // The downloader comes from EmojiDownloader.getInstance(), and the root layout is passed
        // to it only when it is obtained here for the first time.
        if (downloader == null) {
            downloader = EmojiDownloader.getInstance();
            downloader.onViewRecycled(getRootLayout());
        }
        // Type 1 also sends a download statistic keyed by the item's uid before the download
        // starts.
        if (type == 1) {
            sendDownloadStat(emoji.uid);
        }
        downloader.startDownload(emoji, listener);
    }

    /**
     * Statistic request observed on the IO scheduler; its reply goes to toUI under code 1.
     */
    private void sendDownloadStat(final String uid) {
        APIWrapper.fetchByCode(uid).observeOn(RxUtils.ioScheduler()).subscribe(
                new com.baidu.input.common.rx.Callback<ResponseBody>() {

                    @Override
                    public void onFail(int errCode, String s) {
                        toUI(1, new String[]{"false", "" + errCode});

                    }

                    @Override
                    public void onSuc(ResponseBody data) {
                        try {
                            toUI(1, new String[]{data.string()});
                        } catch (IOException e) {
                            //不用处理
                        }
                    }
                });
    }

    /**
     * Reached when the item's download button is not in state 0; cancels that item's download.
     */
    @Override
    public void onEmojiSelected(EmojiInfo emoji) {
        if (downloader == null) {
            downloader = EmojiDownloader.getInstance();
        }
        if (downloader != null) {
            downloader.cancelDownload(emoji);
        }
    }

    /**
     * Order matters: released is set first so callbacks still in flight drop their results, then
     * both requests are cancelled. lastRequestedPage is rolled back so the current page can be
     * requested again after resume. The downloader is obtained even if unused so its cache is
     * cleared in every case.
     */
    @Override
    public void release() {
        released.set(true);
        if (listSubscription != null) {
            listSubscription.unsubscribe();
            listSubscription = null;
        }
        listCall = null;
        lastRequestedPage = pageIndex - 1;
        if (bannerSubscription != null) {
            bannerSubscription.unsubscribe();
            bannerSubscription = null;
        }
        bannerCall = null;
        if (adapter != null) {
            adapter.release();
        }
        if (downloader == null) {
            downloader = EmojiDownloader.getInstance();
        }

        dismissDetail();

        downloader.clearCache();
        downloader = null;
        super.release();
    }

    /**
     * Clears released so results are handled again, and cancels the adapter's downloads before
     * refreshing it.
     */
    @Override
    public void resume() {
        released.set(false);
        if (adapter != null) {
            adapter.cancelDownloads();
            adapter.notifyDataSetChanged();
        }
        super.resume();
    }

    @Override
    public void stop() {
        super.stop();
    }

    /**
     * Type 1 never shows the manager; type 0 shows it unless option flag 2608 is set.
     */
    @Override
    public boolean shouldShowManager() {
        if (type == 1) {
            return false;
        } else {
            return !Global.option.getFlag(2608);
        }
    }

    /**
     * loadType holds a pending detail id; -1 or any value at or below 0 means none, and nothing
     * runs while paused or before the adapter exists. A matching loaded item or the passed item is
     * shown at once with loadType reset to -1; otherwise requestDetailById fetches it and resets
     * loadType itself.
     */
    private final void showDetailOrRequest(EmojiInfo embeddedInfo) {
        if (embeddedInfo != null) {
            loadType = embeddedInfo.id;
        }
        if (adapter == null || loadType == -1 || paused || loadType <= 0) {
            return;
        }

        EmojiInfo loadedInfo = null;
        List<EmojiInfo> internalList = adapter.getEmojiList();
        int count = internalList == null ? 0 : internalList.size();

        for (int i = 0; i < count; i++) {
            loadedInfo = internalList.get(i);
            if (loadedInfo != null && loadedInfo.id == loadType) {
                break;
            }
            loadedInfo = null;
        }

        if (loadedInfo != null) {
            loadType = -1;
            showDetail(loadedInfo);
        } else if (embeddedInfo != null) { // explicitly set detail id
            loadType = -1;
            showDetail(embeddedInfo);
        } else {
            requestDetailById(loadType);
        }
        //传入-1, 保证此参数用过一次便被销毁.
    }

    /**
     * Tags 0 and 1 on the sort buttons are the sort values read back in onClick; the initial
     * selection follows getSortType.
     */
    @Override
    public View createFooterView(LayoutInflater inflater, int padding) {
        View tv = inflater.inflate(R.layout.emoji_store_manager_bar, null);
        View manageView = tv.findViewById(R.id.relative_manage);
        manageView.setPadding(0, 0, padding, 0);
        manageView.findViewById(R.id.emoji_store_mg_bt).setOnClickListener(this);
        int flag = getSortType();
        View newStateView = manageView.findViewById(R.id.emoji_store_sort_new);
        newStateView.setOnClickListener(this);
        newStateView.setTag(0);
        newStateView.setSelected(flag == 0);

        View hotStateView = manageView.findViewById(R.id.emoji_store_sort_hot);
        hotStateView.setTag(1);
        hotStateView.setOnClickListener(this);
        hotStateView.setSelected(flag == 1);

        return tv;
    }

    /**
     * Opens the manage target for the current type and records which type was used.
     */
    public void onManageClick(View v) {
        if (type == 0) {
            IntentManager.startTarget(mContext, (byte) 72, null);
        } else if (type == 1) {
            IntentManager.startTarget(mContext, (byte) 73, null);
        }
        StatisticsManager2.getInstance().recordInt(50046, type);
    }

    /**
     * Sort is stored per store type, in option 2611 for type 0 and 2612 otherwise; the value 1
     * matches the hot button's tag and picks the first query name in onBottomLoad.
     */
    public int getSortType() {
        int result = -1;
        if (type == 0) {
            result = Global.option.getValue(2611);
        } else {
            result = Global.option.getValue(2612);
        }
        return result;
    }

    /**
     * Writes to the same per-type slot that getSortType reads and records a statistic such as 0_1
     * for type 0 with sort 1.
     */
    public void setSortType(int sort) {
        if (type == 0) {
            Global.option.setByte(2611, sort);
        } else {
            Global.option.setByte(2612, sort);
        }

        StatisticsManager2.getInstance().recordString(50044, type + "_" + sort);
    }

    public String getMoreUrl() {
        return type == 0 ? StrGroup.uriList[15]
                : StrGroup.uriList[16];
    }

    /**
     * Back is consumed only when it closed an open detail dialog.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && dismissDetail();
    }

    /**
     * Always clears detailDialog; returns true only when a showing dialog was dismissed.
     */
    public boolean dismissDetail() {
        boolean result = false;
        if (detailDialog != null && detailDialog.isShowing()) {
            detailDialog.dismiss();
            detailDialog = null;
            result = true;
        } else {
            detailDialog = null;
            result = false;
        }
        return result;
    }

    /**
     * Without network a toast appears and nothing else happens; otherwise the share starts, a line
     * is appended to the share record file and a statistic is logged.
     */
    @Override
    public void onEmojiMenuAction(EmojiInfo info, byte action) {
        if (checkNetwork(mContext)) {
            shareUtils.startShare(mContext, this, info.id, action, type);
            recordShare(info);
            StatisticsManager2.getInstance().recordInt(50045, type);
        }
    }

    @Override
    public void onShareStart() {
        // Shown only while the activity is not finishing; this object is the dialog's dismiss
        // listener.
        if (!((Activity) mContext).isFinishing()) {
            showProgress((byte) 72, true, this);
        }
    }

    @Override
    public void onShareComplete(String[] result) {
        // The result is posted as message 6 so the progress dialog and toasts are handled on the
        // handler's thread.
        mHandler.obtainMessage(6, 0, 0, result).sendToTarget();
    }

    /**
     * Skips when a progress dialog is already showing or the context is not a showing
     * ImeAbsActivity with an active window; any exception while building or showing is swallowed.
     */
    public final void showProgress(byte flag, boolean cancelable,
                                    DialogInterface.OnDismissListener listener) {
        try {
            if (progressDialog != null && progressDialog.isShowing()
                    || mContext == null || !(mContext instanceof ImeAbsActivity)) {
                return;
            }
            ImeAbsActivity activity = (ImeAbsActivity) mContext;
            if (activity == null || !activity.isShowing()) {
                progressDialog = null;
                return;
            }
            Window window = activity.getWindow();
            if (window == null || !window.isActive()) {
                progressDialog = null;
                return;
            }

            progressDialog = new ProgressDialog(mContext);
            progressDialog.setTitle(StrGroup.infoNames[42]);
            progressDialog.setMessage(StrGroup.getInfoWithWaiting(flag));
            progressDialog.setCancelable(cancelable);
            progressDialog.setOnDismissListener(listener);

            AcgfontUtils.showDialog(progressDialog);
        } catch (Exception e) {
        }
    }

    /**
     * Dismissal fires the listener given to showProgress, so after a share result this also
     * reaches onDismiss and cancelShare.
     */
    public void dismissProgress() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Cancels the share whenever the progress dialog closes, whether the user cancelled it or
     * dismissProgress closed it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        shareUtils.cancelShare();
    }

    /**
     * Refreshes network state; a type of 0 or below counts as offline and shows a toast.
     */
    private boolean checkNetwork(Context context) {
        boolean result = false;
        NetworkStateUtils.updateNetworkStateQuick(context);// 先刷新一下当前网络状态
        if (Global.networkType <= 0) {
            ToastUtil.showText(context, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * 表情分享打点
     */
    private void recordShare(EmojiInfo info) {
        // Appends one line per share, the item id and System.currentTimeMillis separated by a
        // comma, to a per-type file on the sd card, creating the file first when absent; IO errors
        // are ignored.
        String path = type == 1 ?
                FilesManager.getInstance().getSdcardPath("share_emojiicon_data")
                : FilesManager.getInstance().getSdcardPath("share_emoji_data");
        File file = new File(path);
        FileWriter writer = null;
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            writer = new FileWriter(file.getAbsoluteFile(), true);
            StringBuilder uid = new StringBuilder();
            uid.append(info.id);
            uid.append(",");
            uid.append(System.currentTimeMillis());
            uid.append("\n");
            writer.write(uid.toString());
            if (writer != null) {
                writer.close();
            }
        } catch (IOException e) {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ioException2) {
                }
            }
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException ex) {
                }
                writer = null;
            }
        }
    }

    /**
     * Receives every list outcome: the page title and true on success, null and false on failure.
     */
    public void setSuccessListener(RequestSuccessListener listener) {
        successListener = listener;
    }

    /**
     * Returns the loading view's ad only while that view is reported visible, otherwise null.
     */
    @Override
    public AdInfo getLoadingAdInfo() {
        return isLoadingVisible() ? loadingView.getAdInfo() : null;
    }

    /**
     * The second argument is true for a parsed page and false for a failed request.
     */
    public interface RequestSuccessListener {
        void onResult(String title, boolean network);
    }
}
