/*
 * Shows a paged grid of themes below a header of four category tiles and a suggestion row.
 * loadPage and loadCategories start network requests. Their callbacks pass the raw body to a
 * SkinBoutiqueListener under code 121 or to toUI under code 120; both post to the UI handler,
 * where the JSON is parsed into the adapter or into the per-tile arrays. pageIndex, itemCount and
 * hasLoaded track paging across these calls. cateIds, cateUrls and cateNames hold tile data by
 * slot 0–3, while adInfos and adCateIds are keyed by ad position. init builds the grid and adapter
 * before anything else runs; release drops the views.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import okhttp3.ResponseBody;
import com.baidu.input.ImeOpcateSkinActivity;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.layout.store.StoreLoadFooterView;
import com.baidu.input.layout.widget.onbottomload.IOnBottomLoadListener;
import com.baidu.input.layout.widget.onbottomload.OnBottomLoadGridView;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.tab.TabIndex;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import com.baidu.ActionLogger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinBoutiqueView extends AbsSkinView<SkinBoutiqueAdapter> implements View.OnClickListener, INetListener {
    private PullToRefreshHeaderGridView refreshGridView;
    private OnBottomLoadGridView gridView;
    private RelativeLayout suggestView;
    private ViewGroup headerView;

    /**
     * Counts pages added to the adapter; times 12 it is the server offset, so after two pages the
     * next request starts at 24.
     */
    private int pageIndex = 0;
    /**
     * Sum of countVisible over the added entries; passed as the index on bottom loads and used to
     * decide the clear flag for replaceThemes.
     */
    private int itemCount = 0;
    /**
     * Set after the first page is shown; it stops repeat loads of page 0 and keeps a later page
     * error from hiding the grid.
     */
    private boolean hasLoaded = false;
    /**
     * cateNames, cateUrls and cateIds are parallel arrays with one slot per header tile, 0 to 3.
     */
    private String[] cateNames;
    private String[] cateUrls;
    private String[] cateIds;
    private ImageOption imageOption;
    /**
     * True only after a category response with a domain and a non-empty list; while false,
     * loadCategories and a header click request again.
     */
    private boolean cateLoaded = false;
    /**
     * Ads keyed by posId; parseCategories treats keys 0–3 as header slots already taken.
     */
    private SparseArray<AdInfo> adInfos;
    /**
     * Maps an ad position to the cateid of a category that carries an ad, for exposure and click
     * records.
     */
    private SparseArray<String> adCateIds;

    public SkinBoutiqueView(Context context, int code) {
        super(context, code);
    }

    @Override
    protected void init() {
        setBackgroundColor(0xffeeeeee);
        // Pull-to-refresh is turned off, so new data arrives only through bottom loading and the
        // retry button.
        refreshGridView = new PullToRefreshHeaderGridView(mContext, 1);
        refreshGridView.setPullToRefreshEnabled(false);
        cateUrls = new String[4];
        cateNames = new String[4];
        cateIds = new String[4];
        gridView = (OnBottomLoadGridView)refreshGridView.getRefreshableView();
        // Converts 8dp to pixels; at density 2.0 this gives 16px on each side.
        int padding = (int)(8.0f * Global.density);
        gridView.setPadding(padding,0,padding,0);
        gridView.setBackgroundColor(0xffeeeeee);
        headerView = (LinearLayout)LayoutInflater.from(mContext).inflate(R.layout.skin_bouti_header_view, this, false);
        headerView.setOnClickListener(this);
        gridView.addHeaderView(headerView);
        suggestView = (RelativeLayout)LayoutInflater.from(mContext).inflate(R.layout.skin_bouti_suggest, this, false);
        // The suggestion header stays invisible until parseThemeList shows the first page.
        suggestView.setVisibility(View.INVISIBLE);
        gridView.setSelector(new ColorDrawable(0));
        gridView.addHeaderView(suggestView);

        IOnBottomLoadListener loadListener = new IOnBottomLoadListener() {
            @Override
            public void onBottomLoad() {
                // Bottom loads pass itemCount, which is above 0 after the first page, so loadPage
                // skips its first-page checks.
                loadPage(itemCount);
            }
        };

        StoreLoadFooterView footerView = new StoreLoadFooterView(mContext);
        // Bottom loading stays off until a page parses; SkinBoutiqueListener turns it on after
        // success.
        gridView.setBottomLoadEnable(false);
        gridView.init(footerView, loadListener);
        // This view is the click listener for grid cells as well as header tiles, so onClick
        // handles both.
        skinAdapter = new SkinBoutiqueAdapter(mContext, this);
        gridView.setAdapter(skinAdapter);
        gridView.setVisibility(View.INVISIBLE);
        setScrollListener(gridView);
        addView(refreshGridView);
        // Must follow adapter creation, because adjustLayout sizes the header from the adapter's
        // cell size.
        adjustLayout();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records exposures again for every ad already parsed, then logs the tab name.
        reportAdExposures();
        String s = AppTabList.toTabName(new TabIndex(0, 1));
        com.baidu.StatisticsManager2.getInstance().logString(50065, s);
    }

    @Override
    public void onShown() {
        super.onShown();
        reportAdExposures();
        // After the first success, loadPage(0) returns at once and loadCategories does nothing, so
        // showing the tab again does not refetch.
        loadPage(0);
        loadCategories();
        refreshAdapter();
        AdInfo info = getLoadingAdInfo();
        if (info != null) {
            LabelRecorder.getInstance().record(1, info.getAdZone(),
                    info.getPosId(), info.getAdId(), null);
        }
        if (Global.option != null)
            Global.option.addCount((short) 586);
        String s = AppTabList.toTabName(new TabIndex(0, 1));
        com.baidu.StatisticsManager2.getInstance().logString(50065, s);
        if (isLoadingVisible())
            ActionLogger.getInstance().logAction(90);
        netErrorView.setState((byte) 0);
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.bt_boutique);
    }

    /**
     * Sizes the grid and the header to the column count. The header must hold LinearLayout rows of
     * FrameLayout tiles, or the casts throw. Tiles take the cell width and 78% of its height; a
     * 200px cell gives 156px.
     */
    private void adjustLayout() {
        int column = getColumnNum();
        gridView.setNumColumns(column);
        skinAdapter.updateLayoutSize(column);
        skinAdapter.refreshThemeStates();
        int rows = headerView.getChildCount();
        int itemWidth = skinAdapter.getWidth();
        int itemHeight = (int) (skinAdapter.getHeight() * 0.78f);
        for (int i = 0; i < rows; i ++) {
            LinearLayout row = (LinearLayout)headerView.getChildAt(i);
            int count = row.getChildCount();
            for (int j = 0; j < count; j ++) {
                FrameLayout fl = (FrameLayout)row.getChildAt(j);
                fl.getLayoutParams().width = itemWidth;
                fl.getLayoutParams().height = itemHeight;
            }
        }
        // The header tiles' image option is built here, so showCateImage relies on adjustLayout
        // having run.
        imageOption = new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .error(R.drawable.loading_bg_big)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
        initNetErrorView();
    }

    @Override
    public void refreshAdapter() {
        skinAdapter.refreshThemeStates();
        skinAdapter.notifyDataSetChanged();
    }

    /**
     * Index 0 or below means the first page: it is skipped once loaded, otherwise the grid's
     * paging state is reset. Each request asks for 12 items at offset pageIndex × 12.
     */
    public void loadPage(final int index) {
        if(index <= 0) {
            if(hasLoaded) {
                return;
            }
            if(gridView != null)
                gridView.reset();
        }
        if(gridView != null && gridView.hasMore()) {
            // The listener's offset is taken when the callback is built, before any response, so
            // parseThemeList can drop a response whose offset no longer matches the adapter's
            // size.
            com.baidu.input.network.retrofit.APIWrapper.fetchPageAlt(index, 12, pageIndex * 12)
                    .compose(com.baidu.input.common.rx.RxUtils.applySchedulers())
                    .subscribe(new com.baidu.input.common.rx.Callback<ResponseBody>() {                        SkinBoutiqueListener listener = new SkinBoutiqueListener(pageIndex * 12);
                        @Override
                        public void onFail(int code, String error) {
                            // The body is the literal "false", which new JSONObject rejects, so
                            // parseThemeList returns false and showError runs.
                            listener.toUI(121, new String[]{"false", ""+code});
                        }
                        @Override
                        public void onSuc(ResponseBody data) {
                            try {
                                listener.toUI(121, new String[]{data.string()});
                            } catch (java.io.IOException e) {
                                e.printStackTrace();
                                listener.toUI(121, new String[]{"false"});
                            }
                        }
                    });
        }
    }

    /**
     * Carries the request's offset to parseThemeList. Code 121 is handled on the UI thread, and a
     * success turns bottom loading on; other codes go to the outer toUI.
     */
    class SkinBoutiqueListener implements INetListener {
        private int index = 0;
        public SkinBoutiqueListener(int index) {
            this.index = index;
        }
        @Override
        public void toUI(final int code, final String[] args) {
            if (code == 121) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgress();
                        if (args == null || args.length == 0 || !parseThemeList(index, args[0])) {
                            showError(code);
                        } else {
                            gridView.setBottomLoadEnable(true);
                        }
                    }
                });
            } else {
                SkinBoutiqueView.this.toUI(code, args);
            }
        }
    }

    /**
     * Asks for 8 entries at offset 0 whenever cateLoaded is false. Failures send "false", which
     * fails parsing in toUI and leaves cateLoaded false.
     */
    public void loadCategories() {
        if (!cateLoaded) {
            com.baidu.input.network.retrofit.APIWrapper.fetchPage(0, 8, 0)
                    .compose(com.baidu.input.common.rx.RxUtils.applySchedulers())
                    .subscribe(new com.baidu.input.common.rx.Callback<ResponseBody>() {
                        @Override
                        public void onFail(int code, String error) {
                            SkinBoutiqueView.this.toUI(120, new String[]{"false", "" + code});
                        }

                        @Override
                        public void onSuc(ResponseBody data) {
                            try {
                                SkinBoutiqueView.this.toUI(120, new String[]{data.string()});
                            } catch (java.io.IOException e) {
                                SkinBoutiqueView.this.toUI(120, new String[]{"false"});
                            }
                        }
                    });
        }
    }

    /**
     * Fills up to four header tiles from the list and stops once count reaches 4. Ad items go to
     * the tile of their posId; "opguess" always takes tile 3; other categories take the next free
     * index. Returns false only on a JSON error or after release.
     */
    private boolean parseCategories(String data) {
        if (headerView == null || cateNames == null || cateUrls == null || cateIds == null)
            return false;
        try {
            JSONObject jsonObj = new JSONObject(data);
            String domain = jsonObj.optString("domain");
            JSONArray array = jsonObj.optJSONArray("list");
            if (adInfos == null) {
                adInfos = new SparseArray<AdInfo>();
            }
            if (adCateIds == null) {
                adCateIds = new SparseArray<String>();
            }
            if (domain != null && array != null && array.length() > 0) {
                int index = 0;
                int count = 0;
                String name = null;
                for (int i = 0; i < array.length(); i ++) {
                    JSONObject itemObj = array.optJSONObject(i);
                    if (itemObj != null) {
                        // skip slots already taken by ads
                        while (adInfos.get(index) != null) {
                            index ++;
                        }
                        if (AdInfoManager.getInstance().isAdInfo(itemObj)) {
                            AdInfo info = AdInfoManager.getInstance().parseAdInfo(itemObj);
                            if (info != null && index < 4) {
                                LabelRecorder.getInstance().record(1, info.getAdZone(),
                                        info.getPosId(), info.getAdId(), null);
                                adInfos.put(info.getPosId(), info);
                                showCateImage(info.getPosId(), info.getImageUrl());
                                count ++;
                                if (count == 4)
                                    break;
                            }
                            continue;
                        }
                        if (AdInfoManager.getInstance().hasCateAd(itemObj)) {
                            // Remembers which category carries an ad at which position and records
                            // its exposure; the item is still laid out as a normal category below.
                            int id = AdInfoParser.getInstance().getInt(itemObj, "ad_pos");
                            String cate = itemObj.optString("cateid");
                            adCateIds.put(id, cate);
                            LabelRecorder.getInstance().record(1, 3,
                                    id, 0, cate);
                        }
                        String cateId = itemObj.optString("cateid");
                        String path;
                        if (!TextUtils.isEmpty(cateId)) {
                            // Locale.US keeps the lowercase path the same on every device locale.
                            path = "/" + cateId.toLowerCase(Locale.US);
                            name = itemObj.optString("name");
                        } else {
                            path = null;
                        }
                        if (path != null) {
                            if ("/opguess".equals(path)) {
                                String url = domain + itemObj.optString("pic");
                                if (!TextUtils.isEmpty(url)) {
                                    cateIds[3] = "opguess";
                                    cateUrls[3] = StrGroup.uriList[14];
                                    cateNames[3] = name;
                                    count ++;
                                    showCateImage(3, url);
                                }
                            } else if (index < 4) {
                                cateIds[index] = itemObj.optString("cateid");
                                cateUrls[index] = StrGroup.uriList[9] + path;
                                cateNames[index] = name;
                                String url = domain + itemObj.optString("pic");
                                if (index < 4) {
                                    count ++;
                                    showCateImage(index, url);
                                }
                                index ++;
                            }
                        }
                        if (count == 4)
                            break;
                    }
                }
                // With exactly three tiles filled, for example three plain categories in slots
                // 0–2, tile 3 gets the default guess entry with a local image.
                if (count == 3 && mContext != null) {
                    cateIds[3] = "opguess";
                    cateUrls[3] = StrGroup.uriList[14];
                    cateNames[3] = mContext.getString(R.string.opcate_guess);
                    ImageView view = (ImageView)headerView.findViewById(R.id.opcate_forth);
                    view.setScaleType(ImageView.ScaleType.FIT_XY);
                    view.setOnClickListener(this);
                    view.setImageResource(R.drawable.opguess_default);
                    com.baidu.StatisticsManager2.getInstance().logString(50009, cateIds[3]);
                }
                // Without a domain or with an empty list, the method still returns true but leaves
                // cateLoaded false, so a later call fetches again.
                cateLoaded = true;
            }
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Maps slots 0–3 to the four header images; any other index finds no view. An empty url leaves
     * the tile untouched.
     */
    private final void showCateImage(int index, String url) {
        if (!TextUtils.isEmpty(url)) {
            ImageView iv = null;
            switch(index) {
            case 0:
                iv = (ImageView)headerView.findViewById(R.id.opcate_first);
                break;
            case 1:
                iv = (ImageView)headerView.findViewById(R.id.opcate_Sec);
                break;
            case 2:
                iv = (ImageView)headerView.findViewById(R.id.opcate_third);
                break;
            case 3:
                iv = (ImageView)headerView.findViewById(R.id.opcate_forth);
                break;
            }
            if (cateIds != null && index < cateIds.length && !TextUtils.isEmpty(cateIds[index])) {
                com.baidu.StatisticsManager2.getInstance().logString(50009, cateIds[index]);
            }
            if (iv != null) {
                iv.setOnClickListener(this);
                ImageLoader.with(mContext).load(url).apply(imageOption).into(iv);
                // The tile's category name serves as its accessibility description.
                iv.setContentDescription(cateNames[index]);
            }
        }
    }

    /**
     * For page errors the grid is flagged and its load ends; if a page is already shown, the grid
     * stays and no error screen appears.
     */
    private void showError(int code) {
        if (code == 121) {
            if(gridView != null) {
                gridView.setHasError(true);
                gridView.loadComplete();
            }
            if (hasLoaded) {
                return;
            }
        }
        // Otherwise the error view gets state 2 with this view as retry listener, and the grid is
        // hidden; the retry button comes back to onClick.
        if (netErrorView != null){
            netErrorView.setState((byte) 2);
            netErrorView.setRetryListener(this);
            if (gridView != null)
                gridView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Returns true for an empty list, which ends paging, and for a parsed page. Returns false on a
     * JSON error or after release, so the caller shows the error.
     */
    private boolean parseThemeList(int index, String data) {
        OnBottomLoadGridView view = gridView;
        try{
            if(view != null) {
                JSONObject jsonObj = new JSONObject(data);
                String domain = jsonObj.optString("domain");
                String thumbPre = jsonObj.optString("imgpre");
                JSONArray array = jsonObj.optJSONArray("list");
                if(array == null || array.length() == 0) {
                    showNoMore();
                    return true;
                } else {
                    // A page shorter than 12 items is taken as the last one.
                    if(array.length() < 12) {
                        gridView.setHasMore(false);
                    }
                    ArrayList<ThemeInfo> infos = parseThemeList(array, domain,
                             thumbPre, pageIndex * 12);

                    if(infos != null && infos.size() > 0) {
                        // Entries are added only when the offset taken at request time equals the
                        // adapter's size. For example, a late response for offset 12 is dropped
                        // once the adapter holds 24 entries, but the grid is still shown.
                        if(skinAdapter != null && index == skinAdapter.getCount()) {
                            skinAdapter.replaceThemes(infos, itemCount > 0);
                            itemCount += countVisible(infos);
                            pageIndex++;
                        }
                        if (netErrorView != null) {
                            netErrorView.setState((byte) 1);
                        }
                        gridView.setVisibility(View.VISIBLE);
                        hasLoaded = true;
                        gridView.loadComplete();
                        if (suggestView != null) {
                            suggestView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        showNoMore();
                    }
                    return true;
                }
            }
        } catch (JSONException e) {
            return false;
        }
        return false;
    }

    /**
     * Ends paging and puts the error view in its retry state; the grid's visibility is left
     * unchanged.
     */
    private final void showNoMore() {
        gridView.setHasMore(false);
        gridView.loadComplete();
        if(netErrorView != null) {
            netErrorView.setState((byte) 2);
            netErrorView.setRetryListener(this);
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent();
        int pos = -1;
        switch(view.getId()) {
        // The retry button reloads the first page and the categories, then resets the error view.
        case R.id.btn:
            loadPage(0);
            loadCategories();
            if(netErrorView != null) {
                netErrorView.setState((byte) 0);
            }
            break;
        case R.id.skin_bouti_header:
            if (!cateLoaded)
                loadCategories();
            break;
        case R.id.opcate_first:
            pos = 0;
            if(Global.option != null)
                Global.option.addCount((short) 588);
            break;
        case R.id.opcate_Sec:
            pos = 1;
            if(Global.option != null)
                Global.option.addCount((short) 590);
            break;
        case R.id.opcate_third:
            pos = 2;
            if(Global.option != null)
                Global.option.addCount((short) 592);
            break;
        case R.id.opcate_forth:
            pos = 3;
            if(Global.option != null)
                Global.option.addCount((short) 594);
            break;
        // For grid cells the view id is the position set by the adapter. Ad entries perform their
        // ad click and then fall through to the tile handling with pos -1, which does nothing.
        // Other entries, even null ones, go to showDetail.
        default:
            int id = view.getId();
            com.baidu.StatisticsManager2.getInstance().logInt(50008, id);
            ThemeInfo info = skinAdapter.getThemeInfo(id);
            if (info != null && info.templateType == 2) {
                if (info.adInfo != null) {
                    info.adInfo.performClick();
                }
                break;
            } else if (info != null && info.templateType == 1) {
                LabelRecorder.getInstance().record(2, info.adZone, info.adPos, 0, info.token);
            }
            showDetail(info);
            return;
        }
        // A tile whose slot is a key in adInfos performs that ad's click instead of opening the
        // category.
        if (adInfos != null && adInfos.indexOfKey(pos) > -1) {
            adInfos.get(pos).performClick();
        } else {
            if (adCateIds != null && pos > -1 && pos < 4) {
                // Looks up the tile's cateid among adCateIds values with indexOfValue; when found,
                // the click is recorded with that entry's ad position.
                int id = adCateIds.indexOfValue(cateIds[pos]);
                if (id > -1) {
                    int rawPos = adCateIds.keyAt(id);
                    LabelRecorder.getInstance().record(2, 3,
                            rawPos, 0, cateIds[pos]);
                }
            }
            if (pos > -1 && pos < 4) {
                if (cateIds != null && pos < cateIds.length)
                    com.baidu.StatisticsManager2.getInstance().logString(50010, cateIds[pos]);
                // Opens ImeOpcateSkinActivity with the tile's url, name and a fixed key.
                intent.putExtra("url",  cateUrls[pos]);
                intent.putExtra("name", cateNames[pos]);
                intent.putExtra("key", 48424);
                intent.setClass(mContext, ImeOpcateSkinActivity.class);
                mContext.startActivity(intent);
            }
        }
    }

    @Override
    public void toUI(final int code, final String[] args) {
        // Category results are parsed on the UI thread; a failed parse clears cateLoaded, so a
        // header click or retry fetches again.
        if(code == 120) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    if(args == null || args.length == 0 || !parseCategories(args[0])) {
                        cateLoaded = false;
                    }
                }
            });
        } else {
            super.toUI(code, args);
        }
    }

    @Override
    public void release() {
        // Drops views and the tile name and url arrays; loadPage, parseThemeList and
        // parseCategories check for these nulls.
        super.release();
        cateNames = null;
        cateUrls = null;
        if (skinAdapter != null)
            skinAdapter.release();
        refreshGridView = null;
        gridView = null;
        headerView = null;
        suggestView = null;
        cateLoaded = false;
        clean();
    }

    /**
     * Records an exposure for each stored ad and for each category ad on every call; onResume and
     * onShown both call it.
     */
    public void reportAdExposures() {
        if (adInfos != null) {
            for (int i = 0; i < adInfos.size(); i ++) {
                int adPos = adInfos.keyAt(i);
                AdInfo info = adInfos.get(adPos);
                if (info != null) {
                    LabelRecorder.getInstance().record(1, info.getAdZone(),
                            info.getPosId(), info.getAdId(), null);
                }
            }
        }
        if (adCateIds != null) {
            for (int i = 0; i < adCateIds.size(); i++) {
                int pos = adCateIds.keyAt(i);
                String catId = adCateIds.get(pos);
                LabelRecorder.getInstance().record(1, 3,
                        pos, 0, catId);
            }
        }
    }

    @Override
    protected boolean isSkinActive() {
        return true;
    }
}
