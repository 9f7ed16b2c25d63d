/*
 * Shows a searchable, pull-to-refresh list of trending words and ad banners, loaded page by page
 * from the network or, when offline, from a cached JSON file. Pages are fetched by the inner
 * FreshWordStoreReq, whose results reach toUI and are then handled on the list's message queue.
 * toUI feeds each page to the shared FreshWordParser2, which holds the entry list read by the
 * adapter, the click handler and showResult. showResult writes the first page to disk, updates the
 * loading view and the list footer, and ends the refresh animation. After page 0 loads, a word
 * upgrade request is sent; its type 4 result can install a downloaded file and then starts a
 * hotword list download.
 */
package com.baidu.input.layout.ciku;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.LabelRecorder;
import okhttp3.ResponseBody;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.RoundImageView;
import com.baidu.input.layout.widget.SearchBar;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadListView;
import com.baidu.input.layout.widget.pulltorefresh.PullToRefreshBase;
import com.baidu.input.layout.widget.pulltorefresh.PullToRefreshListView;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.AbsLinkHandler;
import com.baidu.input.network.DownloadHotwordsListReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.UpgradeWordReq;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.SearchParam;
import com.baidu.input.search.SearchUtils;
import com.baidu.input.tab.TabIndex;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class FreshWordNativeLayout extends RelativeLayout implements
        SearchBar.OnActionListener, INetListener {
    private OnBottomLoadListView listView;
    private PullToRefreshListView refreshLayout;
    private UpgradeWordReq upgradeReq;
    private BaseAdapter adapter;
    private LoadingView loadingView;
    /**
     * Set by load() so that the first refreshData happens only once per instance.
     */
    private boolean loaded = false;
    /**
     * Cleared when a page returns fewer than 9 entries and set again when page 0 is reloaded; the
     * bottom-load listener asks for another page only while it is true.
     */
    private boolean hasMore = true;
    private String contentPath;
    private String versionPath;
    /**
     * Index of the last page that came back with a full 9 entries, or -1 until anything is shown.
     * The next bottom load requests pageIndex + 1.
     */
    private int pageIndex = -1;
    /**
     * Created by the constructor; each instance reads only its own parser.
     */
    private FreshWordParser2 parser;
    private static String cachedHotwords = null;

    private AbsLinkHandler linkHandler;

    /**
     * True once the page 2 response carried a non-empty topBaiduUrl. While it is set, the
     * bottom-load footer is removed and the adapter appends one extra "more" row that opens that
     * URL.
     */
    private boolean showingMoreFooter = false;

    private Context ctx;
    private SearchBar searchBar;
    private LayoutInflater mLayoutInflater;

    private ImageOption wordImageOption;
    private ImageOption adImageOption;

    /**
     * Written by the pull-down listener and read by finishRefresh to keep the indicator visible
     * for a minimum time.
     */
    private volatile long lastRefreshTime;

    @SuppressWarnings("deprecation")
    public FreshWordNativeLayout(Context context) {
        super(context);
        ctx = context;

        searchBar = new SearchBar(ctx);
        searchBar.setSearchActionListener(this);
        searchBar.setVisibility(View.VISIBLE);
        searchBar.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_textSize));
        searchBar.setSearchIcon(R.drawable.search_bar_logo);

        // The bar needs an id so that refreshLayout can be placed BELOW it at the end of the
        // constructor.
        searchBar.setId(searchBar.hashCode());
        RelativeLayout.LayoutParams barParams =
                new RelativeLayout.LayoutParams(
                        FrameLayout.LayoutParams.FILL_PARENT,
                        getResources().getDimensionPixelSize(R.dimen.searchbar_default_height));
        barParams.setMargins(
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginLeft),
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginTop),
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginRight),
                getResources().getDimensionPixelSize(R.dimen.searchbar_default_marginBottom));

        addView(searchBar, barParams);
        parser = new FreshWordParser2();

        // The refreshable view is built as an OnBottomLoadListView with the platform list id; the
        // cast when listView is assigned below relies on this.
        refreshLayout = new PullToRefreshListView(context, 1) {
            @Override
            protected ListView createRefreshableView(Context context,
                                                     AttributeSet attrs) {
                OnBottomLoadListView listView = new OnBottomLoadListView(
                        context, attrs);
                listView.setId(android.R.id.list);
                return listView;
            }
        };

        PullToRefreshBase.OnRefreshListener refreshListener = new PullToRefreshBase.OnRefreshListener() {

            @Override
            public void onPullDownToRefresh() {
                // Recorded before the request so that finishRefresh can measure how long the
                // indicator has been up.
                lastRefreshTime = System.currentTimeMillis();
                // A pull-down always restarts from page 0, and toUI resets paging when page 0
                // comes back.
                requestPage(0);
            }

            @Override
            public void onPullUpToRefresh() {

            }
        };

        IOnBottomLoadListener footerLoadListener = new IOnBottomLoadListener() {

            @Override
            public void onBottomLoad() {
                // While the "more" row replaces the footer, no further pages are requested.
                if (showingMoreFooter) {
                    return;
                }
                if (hasMore) {
                    requestPage(pageIndex + 1);
                }
            }
        };
        initImageOptions();
        // content.json holds the last page-0 JSON and version_native.txt holds its parser version;
        // showResult writes both and refreshData reads content.json offline.
        contentPath = FilesManager.getInstance().getDirPath(".freshword/") + "content.json";
        versionPath = FilesManager.getInstance().getDirPath(".freshword/") + "version_native.txt";

        setBackgroundColor(0xFFFFFFFF);
        refreshLayout.setOnRefreshListener(refreshListener);
        listView = (OnBottomLoadListView) refreshLayout.getRefreshableView();
        listView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        footerView = new StoreLoadFooterView(ctx);
        // This footer instance is both the load indicator and the trigger for footerLoadListener;
        // toUI later removes and re-adds this same instance.
        listView.init(footerView, footerLoadListener);
        mLayoutInflater = LayoutInflater.from(getContext());

        adapter = new FreshWordAdapter();
        listView.setAdapter(adapter);

        listView.setVerticalScrollBarEnabled(false);
        listView.setDividerHeight(0);
        listView.setCacheColorHint(0);
        listView.setSelector(new ColorDrawable(0));

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // The "more" row is always the last position and opens topBaiduUrl as a search.
                if (showingMoreFooter && index == adapter.getCount() - 1) {
                    try {
                        BrowseParam.Builder builder = new BrowseParam.Builder(0)
                                .setUrl(toSearchUrl(parser.topBaiduUrl))
                                .setKeyword(parser.searchWord);
                        IntentManager.startBrowse(ctx, builder.build());
                    } catch (Exception ignored) {
                    }
                } else if (index < parser.words.size()) {
                    Object obj = parser.words.get(index);
                    if (obj instanceof FreshWordParser2.FreshWord) {
                        FreshWordParser2.FreshWord item = (FreshWordParser2.FreshWord) obj;
                        try {
                            String url = item.getLink();
                            final String searchUrl = toSearchUrl(url);
                            // "tab" entries open an app tab instead of a page. The tab address is
                            // split into main and sub indexes, which are passed to startTarget
                            // with code 88 as JSON of the form {"index": main, "focus": sub}.
                            if ("tab".equals(item.getActionType())) {
                                final TabIndex tabIndex = AppTabList.parseTabIndex(item.getTabAddress());
                                final int tindex = tabIndex.main, furl = tabIndex.sub;
                                final JSONObject param = new JSONObject();
                                try {
                                    param.put("index", tindex);
                                    param.put("focus", furl);
                                } catch (final JSONException e) {
                                }
                                IntentManager.startTarget(Global.getAppContext(),
                                        (byte) 88,
                                        param.toString());
                            } else {
                                BrowseParam.Builder builder = new BrowseParam.Builder(0)
                                        .setUrl(searchUrl)
                                        .setKeyword(item.getWord());
                                IntentManager.startBrowse(ctx, builder.build());
                            }

                            // Counter 50018 receives the word id and 50019 the clicked position.
                            // Both sit in the same try block, so they run only when opening the
                            // entry did not throw.
                            StatisticsManager2.getInstance().addCount(50018, item.getId());
                            StatisticsManager2.getInstance().addCount(50019, index);
                        } catch (Exception e) {
                        }
                    } else if (obj instanceof FreshWordParser2.FreshWordAd) {
                        FreshWordParser2.FreshWordAd item = (FreshWordParser2.FreshWordAd) obj;
                        try {
                            // The ad performs its own click action; any exception it throws is
                            // swallowed.
                            item.getAdInfo().performClick();
                        } catch (Exception e) {

                        }
                    }
                }
            }
        });

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // 12 dp side margins, which is 24 px at density 2.0.
        params.leftMargin = dip2px(ctx, 12);
        params.rightMargin = dip2px(ctx, 12);
        // Stays invisible until showResult reports a success.
        refreshLayout.setVisibility(View.INVISIBLE);
        params.addRule(RelativeLayout.BELOW, searchBar.getId());
        addView(refreshLayout, params);
    }

    /**
     * Passes url through SearchUtils.formatSearchUrl, tagged with the hotword-setting source and
     * the AUTO input type. Both word links and the "more" row go through this method.
     */
    private String toSearchUrl(String url) {
        CSrc searchSrc = new CSrc(CSrc.SubdivisionSource.SETTING_HOTWORD, CSrc.InputType.AUTO);
        return SearchUtils.formatSearchUrl(url, searchSrc);
    }

    /**
     * Rounds to the nearest pixel: 12 dp at density 1.5 gives 12 * 1.5 + 0.5 = 18.5, truncated to
     * 18.
     */
    private static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Both options show the same placeholder while loading and on error, and crop the loaded
     * image. The ad option also sends a Referer header with each request.
     */
    private void initImageOptions() {
        wordImageOption = new ImageOption.Builder()
                .setLoadingImage(R.drawable.loading_bg_big)
                .setLoadingScaleType(ImageView.ScaleType.FIT_CENTER)
                .setErrorImage(R.drawable.loading_bg_big)
                .setErrorScaleType(ImageView.ScaleType.FIT_CENTER)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .build();

        adImageOption = new ImageOption.Builder()
                .setLoadingImage(R.drawable.loading_bg_big)
                .setLoadingScaleType(ImageView.ScaleType.FIT_CENTER)
                .setErrorImage(R.drawable.loading_bg_big)
                .setErrorScaleType(ImageView.ScaleType.FIT_CENTER)
                .setScaleType(ImageView.ScaleType.CENTER_CROP)
                .addHeader("Referer", "http://trends.example")
                .build();
    }

    /**
     * Ends the refresh animation and toasts message when it is non-empty. With delay set, the end
     * is postponed so that the indicator stays up for 1.5 s from the last pull. For example, a
     * pull at 10,000 ms and a call at 10,800 ms give 1500 - 10800 + 10000 = 700 ms of wait. A wait
     * of 100 ms or less runs at once.
     */
    private void finishRefresh(boolean delay, final String message) {
        if (delay) {
            // keep the refresh indicator up for at least 1.5 s after the pull started
            int delayMillis = (int) (1500L - System.currentTimeMillis() + lastRefreshTime);
            if (delayMillis > 100) {
                refreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        refreshLayout.onRefreshComplete();
                        if (!TextUtils.isEmpty(message)) {
                            ToastUtil.showText(ctx, message, Toast.LENGTH_SHORT);
                        }
                    }
                }, delayMillis);
                return;
            }
        }
        refreshLayout.onRefreshComplete();
        if (!TextUtils.isEmpty(message)) {
            ToastUtil.showText(ctx, message, Toast.LENGTH_SHORT);
        }
    }

    /**
     * Creates the centered loading view and adds it to the layout on first use only.
     */
    private void ensureLoadingView() {
        if (loadingView == null) {
            loadingView = new LoadingView(ctx, (byte) 1);
            RelativeLayout.LayoutParams params;
            params = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            addView(loadingView, params);
        }
    }

    /**
     * Only the first call starts loading; later calls do nothing, and reloads go through the
     * pull-down.
     */
    public void load() {
        if (!loaded) {
            loaded = true;
            refreshData();
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * True once the adapter has at least one row, counting the "more" row.
     */
    public boolean hasContent() {
        return adapter != null && adapter.getCount() > 0;
    }

    /**
     * Offline (network type 0 or below), fills the parser from the cached content file and shows
     * it if parsing yields any entry, or reports failure otherwise. Online, requests page 0. Both
     * paths first put the loading view in state 0.
     */
    private void refreshData() {
        ensureLoadingView();
        NetworkStateUtils.updateNetworkStateQuick(ctx);
        if (Global.networkType <= 0) {
            loadingView.setState((byte) 0);
            if (new File(contentPath).exists()
                    && parser.parseFile(new File(contentPath)) > 0) {
                showResult(true, null);
                // This is set after showResult, so while pageIndex is still -1 showResult does not
                // write back the file that was just read.
                pageIndex = 0;
            } else {
                showResult(false, null);
            }
        } else {
            loadingView.setState((byte) 0);
            requestPage(0);
        }
    }

    private FreshWordStoreReq storeReq;

    /**
     * Does nothing while upgradeReq is non-null, that is, until showResult clears it. dsf is 0 for
     * page 0 and otherwise the number of entries already held. For example, page 2 with 18 entries
     * held sends offset 18, count 9 and dsf 18 to fetchTriple. The page index travels with the
     * request and comes back to toUI as results[1].
     */
    private void requestPage(int pageIndex) {
        if (upgradeReq != null) {
            return;
        }
        String uri = StrGroup.uriList[13];
        int dsf = 0, page = pageIndex * 9;
        int num = 9;
        if (pageIndex != 0) {
            dsf = parser.words.size();
        }
        uri = uri + "?sf=" + page + "&num=" + num + "&dsf=" + dsf;
        // 102 fits in a byte, so toUI receives the same TRIGGER_TYPE_STORE_REQ value.
        storeReq = new FreshWordStoreReq(this, (byte) TRIGGER_TYPE_STORE_REQ, pageIndex, dsf);
        storeReq.send();
    }

    /**
     * The request is kept in upgradeReq, which blocks requestPage until showResult sets it back to
     * null.
     */
    private void requestUpgradeWord() {
        upgradeReq = new UpgradeWordReq(this);
        upgradeReq.request();
    }

    /**
     * On success, caches the raw JSON and parser version for page 0, reveals the list, bumps
     * counter 206 and action log 10, redraws the adapter and ends the refresh. On failure, the
     * refresh end is delayed only for the infoNames[45] message. In both cases the loading view
     * then follows the entry count, and a retry listener is attached when the list is empty.
     */
    private void showResult(boolean success, final String message) {
        if (success) { // 成功
            // Only page 0 is cached, so the offline copy that refreshData reads holds the first
            // page alone.
            if (parser.lastJson != null && pageIndex == 0) {
                FileSys.writeFile(contentPath, parser.lastJson
                        .getBytes());
                FileSys.writeFile(versionPath, String.valueOf(
                        parser.getVersion()).getBytes());
            }
            refreshLayout.setVisibility(View.VISIBLE);

            Global.option.addCount((short) 206);

            ActionLogger.getInstance().log(10);

            adapter.notifyDataSetChanged();

            finishRefresh(true, message);
            if (linkHandler != null) {
                linkHandler.setCancelled(true);
                linkHandler = null;
            }

        } else {
            finishRefresh(message != null && message.equals(StrGroup.infoNames[45]), message);
            loadingView.setState((byte) 2);
        }
        // The loading view state follows the entry count, not success: a failed next-page load
        // with entries already shown still gets state 1.
        int count = parser.words.size();
        ensureLoadingView();
        loadingView
                .setState(count > 0 ? (byte) 1
                        : (byte) 2);
        if (count == 0) {
            loadingView.setState((byte) 2);
            // A retry switches to state 0 at once and posts refreshData to run later on the view's
            // queue.
            loadingView.setRetryListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadingView.setState((byte) 0);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }
            });
        }
        // The error footer is shown only for failures other than the infoNames[45] message. That
        // message is also what error code 304 and a parser result of -2 produce.
        listView.setHasError(!StrGroup.infoNames[45].equals(message) && !success);
        listView.loadComplete();
        // Clearing upgradeReq here reopens requestPage after every result, whether successful or
        // not.
        upgradeReq = null;
    }

    private static final int TRIGGER_TYPE_STORE_REQ = 102;

    /**
     * Results are handled on the refresh layout's message queue. For type 4, "3" is a silent
     * failure, "true" installs the fsw file into the input core and bumps counter 432, and any
     * other non-empty result still starts the hotword list download. Type 102 carries a page
     * result as [json, pageIndex].
     */
    @Override
    public void toUI(final int type, final String[] results) {
        refreshLayout.post(new Runnable() {
            public void run() {
                switch (type) {
                    case 4:
                        if (results == null || results.length == 0) {
                            showResult(false, StrGroup.infoNames[40]);
                        } else if (String.valueOf(3).equals(results[0])) {
                            showResult(false, null);
                        } else {
                            if ("true".equals(results[0])) {
                                String hotwords_fpath = FilesManager.getInstance().getFilePath("fsw");
                                Global.imeCore.installCell(hotwords_fpath);
                                if (Global.option != null) {
                                    Global.option.addCount((short) 432);
                                }
                            }
                            (new DownloadHotwordsListReq()).request();
                        }
                        break;
                    case TRIGGER_TYPE_STORE_REQ:
                        // A page result that arrives before any store request was made is dropped.
                        if (storeReq == null) {
                            break;
                        } else if (results == null || results.length == 0) {
                            showResult(false, StrGroup.infoNames[40]);
                        } else {
                            Global.option.setFlag(2163, false);
                            int dsn = -1;
                            try {
                                // results[1] is the page index echoed by FreshWordStoreReq. If it
                                // does not parse, dsn stays -1 and the result is handled as an
                                // error below.
                                dsn = Integer.parseInt(results[1]);
                            } catch (Exception e) {
                            }
                            // The parser gets the page index and a page size of 9. Here -1 is
                            // handled as an error, -2 like the infoNames[45] case, and any other
                            // value is compared with 9 as an entry count.
                            int ret = parser.parseJson(results[0], dsn, 9);
                            if (dsn == 0) {
                                // Only page 0 sets the search hint; onSearchAction searches the
                                // hint when the box is empty.
                                searchBar.setHint(parser.searchWord);
                            }
                            if (ret == -1 || dsn == -1) {
                                showResult(false, StrGroup.infoNames[40]);
                            } else {
                                if (ret == -2) {
                                    showResult(false, StrGroup.infoNames[45]);
                                } else {
                                    // A short page ends paging. A full page records dsn as the
                                    // last loaded page, so after page 1 returns 9 entries the next
                                    // bottom load asks for page 2.
                                    if (ret < 9) {
                                        hasMore = false;
                                        listView.setHasMore(hasMore);
                                    } else {
                                        pageIndex = dsn;
                                    }
                                    if (pageIndex == -1) {
                                        pageIndex = 0;
                                    }
                                    // This check runs after the short-page check, so a page 0
                                    // reload turns hasMore back on even when page 0 had fewer than
                                    // 9 entries. It also restores the footer if the "more" row had
                                    // replaced it.
                                    if (dsn == 0) { // reset
                                        hasMore = true;
                                        listView.setHasMore(
                                                hasMore);
                                        listView.loadComplete();
                                        if (showingMoreFooter) {
                                            showingMoreFooter = false;
                                            listView.addFooterView(footerView);
                                        }
                                        requestUpgradeWord();
                                    } else if (dsn == 2) {
                                        if (!TextUtils.isEmpty(parser.topBaiduUrl)) {
                                            showingMoreFooter = true;
                                            listView.removeFooterView(footerView);
                                        }
                                    }
                                    showResult(true, null);
                                }
                            }
                            break;
                        }
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Cached per row through setTag. "More" rows get an empty holder, and ad rows fill only
     * iconView.
     */
    static class ViewHolder {

        RoundImageView iconView;
        TextView wordView;
        View newBadgeView;
        TextView descView;

    }

    /**
     * Values returned by getItemViewType; getViewTypeCount returns 3 to cover them.
     */
    private static final int ITEMVIEW_TYPE_ITEM = 0;

    private static final int ITEMVIEW_TYPE_AD = 1;
    private static final int ITEMVIEW_TYPE_MORE = 2;
    private StoreLoadFooterView footerView;

    /**
     * Reads parser.words directly. When showingMoreFooter is set, the last position is the "more"
     * row.
     */
    class FreshWordAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return showingMoreFooter ? parser.words.size() + 1 : parser.words.size();
        }

        @Override
        public Object getItem(int position) {
            // Always null; the click handler reads parser.words itself.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (showingMoreFooter && position == getCount() - 1) {
                return ITEMVIEW_TYPE_MORE;
            }
            Object object = parser.words.get(position);
            if (object instanceof FreshWordParser2.FreshWord) {
                return ITEMVIEW_TYPE_ITEM;
            } else if (object instanceof FreshWordParser2.FreshWordAd) {
                return ITEMVIEW_TYPE_AD;
            } else {
                return -1;
            }
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int viewType = getItemViewType(position);
            ViewHolder holder = null;
            View wrapper;
            // New rows are inflated by type and store a fresh holder. Recycled rows reuse the
            // holder from their tag, and ListView hands back only views of the same type.
            if (convertView == null) {
                holder = new ViewHolder();
                switch (viewType) {
                    case ITEMVIEW_TYPE_ITEM:
                        convertView = mLayoutInflater.inflate(R.layout.fresh_word_row, null);
                        wrapper = convertView.findViewById(R.id.word_item);
                        holder.iconView = (RoundImageView) (wrapper.findViewById(R.id.icon));
                        holder.iconView.setRoundCorner(dip2px(ctx, 2), dip2px(ctx, 2), 0, 0);
                        holder.newBadgeView = wrapper.findViewById(R.id.icon_new);
                        holder.wordView = (TextView) (wrapper.findViewById(R.id.word));
                        holder.descView = (TextView) (wrapper.findViewById(R.id.word_desc));
                        break;
                    case ITEMVIEW_TYPE_MORE:
                        convertView = mLayoutInflater.inflate(R.layout.fresh_word_more, null);
                        break;
                    case ITEMVIEW_TYPE_AD:
                        convertView = mLayoutInflater.inflate(R.layout.fresh_word_banner, null);
                        holder.iconView = (RoundImageView) (convertView.findViewById(R.id.icon));
                        holder.iconView.setRoundCorner(dip2px(ctx, 2), dip2px(ctx, 2), 0, 0);
                        break;
                }
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            switch (viewType) {
                case ITEMVIEW_TYPE_ITEM: {
                    FreshWordParser2.FreshWord item = (FreshWordParser2.FreshWord) parser.words.get(position);
                    // Words from "topbaidu" load with the plain image option; other words use the
                    // ad option with its Referer header.
                    if ("topbaidu".equals(item.getFrom())) {
                        final ViewHolder holderRef = holder;
                        ImageLoader.with(ctx).load(item.getPicUrl()).options(wordImageOption)
                                .listener(new ImageLoadListener() {
                                    @Override
                                    public void onLoadSuccess(Drawable drawable) {
                                        // Resetting padding on success matters because a recycled
                                        // row may still carry padding from an earlier failure.
                                        holderRef.iconView.setPadding(0, 0, 0, 0);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable drawable) {
                                        // On failure the placeholder is inset by 9 scaled pixels,
                                        // for example 18 px at a sysScale of 2.
                                        int pad_size = (int) (9 * Global.sysScale);
                                        holderRef.iconView.setPadding(pad_size, pad_size, pad_size, pad_size);
                                    }
                                })
                                .into(holder.iconView);
                    } else {
                        final ViewHolder holderRef = holder;
                        ImageLoader.with(ctx).load(item.getPicUrl()).options(adImageOption)
                                .listener(new ImageLoadListener() {
                                    @Override
                                    public void onLoadSuccess(Drawable drawable) {
                                        holderRef.iconView.setPadding(0, 0, 0, 0);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable drawable) {
                                        int pad_size = (int) (9 * Global.sysScale);
                                        holderRef.iconView.setPadding(pad_size, pad_size, pad_size, pad_size);
                                    }
                                })
                                .into(holder.iconView);
                    }
                    holder.wordView.setText(item.getWord());
                    holder.descView.setText(item.getWordDesc());
                    holder.newBadgeView.setVisibility(item.isNew() ? View.VISIBLE : View.GONE);
                    break;
                }
                case ITEMVIEW_TYPE_MORE:
                    break;
                case ITEMVIEW_TYPE_AD:
                    FreshWordParser2.FreshWordAd adItem = (FreshWordParser2.FreshWordAd) parser.words.get(position);
                    final ViewHolder holderRef = holder;
                    ImageLoader.with(ctx).load(adItem.getAdInfo().getImageUrl())
                            .options(adImageOption)
                            .listener(new ImageLoadListener() {
                                @Override
                                public void onLoadSuccess(Drawable drawable) {
                                    holderRef.iconView.setPadding(0, 0, 0, 0);
                                }

                                @Override
                                public void onLoadFailed(Drawable drawable) {
                                    int pad_size = (int) (9 * Global.sysScale);
                                    holderRef.iconView.setPadding(pad_size, pad_size, pad_size, pad_size);
                                }
                            })
                            .into(holder.iconView);
                    // A label record is written every time an ad row is bound, including rebinds
                    // while scrolling.
                    AdInfo ad = adItem.getAdInfo();
                    if (ad != null) {
                        LabelRecorder.getInstance().record(1, ad.getAdZone(),
                                ad.getPosId(), ad.getAdId(), null);
                    }
                    break;
            }

            return convertView;
        }

    }

    /**
     * True only while the loading view exists, is in state 0, is visible and has not reported a
     * failure.
     */
    public boolean isLoadingShowing() {
        return loadingView != null && loadingView.getState() == 0 && loadingView.getVisibility() == View.VISIBLE && !loadingView.isLoadingFailed();
    }

    public AdInfo getLoadingAdInfo() {
        return isLoadingShowing() ? loadingView.getAdInfo() : null;
    }

    public LoadingView getLoadingView() {
        return loadingView;
    }

    @Override
    public void onSearchAction(SearchBar searchBar, int type) {
        switch (type) {
            case 3:
                CSrc searchSrc = new CSrc(CSrc.SubdivisionSource.SETTING_HOTWORD, CSrc.InputType.TEXT);
                String keyword = this.searchBar.getKeyword();
                String input = this.searchBar.getHint();
                if (!TextUtils.isEmpty(keyword)) {
                    input = keyword;
                }
                if (!TextUtils.isEmpty(input)) {
                    SearchParam searchParam = SearchParam.getInstance();
                    String url = searchParam.buildSearchUrl(Global.getAppContext(), searchSrc.buildKey());
                    url += Global.urlEncode(input);
                    BrowseParam.Builder builder = new BrowseParam.Builder(0)
                            .setUrl(url)
                            .setKeyword(input);
                    IntentManager.startBrowse(ctx, builder.build());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Fetches one page of entries and hands the decoded body back to the listener as [content,
     * page]. Failures call showResult directly.
     */
    class FreshWordStoreReq {

        private INetListener listener;
        private int requestType;
        private int page;
        /**
         * Holds the dsf value from requestPage, the entry count already loaded, which becomes the
         * third fetchTriple argument.
         */
        private int pageCount;

        public FreshWordStoreReq(INetListener listener, byte requestType, int page, int pageCount) {
            this.listener = listener;
            this.requestType = requestType;
            this.page = page;
            this.pageCount = pageCount;
        }

        public void send() {
            // The offset is page * 9 with 9 entries per page, so page 1 starts at entry 9.
            APIWrapper.fetchTriple(page * 9, 9, pageCount)
                    .subscribe(new Callback<ResponseBody>() {
                        @Override
                        public void onFail(int errorCode, String errorBody) {
                            // Error code 304 maps to the infoNames[45] message, the same one used
                            // for a parser result of -2. Every other failure uses infoNames[40].
                            if (errorCode == 304) {
                                showResult(false, StrGroup.infoNames[45]);
                            } else showResult(false, StrGroup.infoNames[40]);
                        }

                        @Override
                        public void onSuc(ResponseBody pojo) {
                            try {
                                // A null body gives null bytes; new String then throws, and the
                                // catch reports the infoNames[40] failure.
                                byte[] body = pojo != null ? pojo.bytes() : null;
                                onBytes(body);
                            } catch (Exception e) {
                                showResult(false, StrGroup.infoNames[40]);
                            }
                        }
                    });
        }

        /**
         * Decodes the body as UTF-8 and sends the page number as the second element, which toUI
         * parses as dsn.
         */
        protected void onBytes(byte[] bytes) throws Exception {
            String content = new String(bytes, "UTF-8");
            if (listener != null) {
                listener.toUI(requestType, new String[] { content, String.valueOf(page) });
            }
        }
    }
}
