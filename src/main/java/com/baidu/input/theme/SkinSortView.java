/*
 * Shows a grid of skin categories fetched in one request with fixed range arguments. The parser
 * caps the list at 24 slots and places theme ads at the positions they name. loadSkins fetches
 * only while loaded is false, and the response goes through toUI to parseSkinList on the UI
 * thread. Parsing stores each category's URL and name under its slot index, and onClick looks them
 * up by the clicked view's id to open the category screen. Ad entries run the ad's click instead,
 * and failures show the error view, whose retry button also comes back to onClick.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.ActionLogger;
import com.baidu.LabelRecorder;
import com.baidu.StatisticsManager2;
import okhttp3.ResponseBody;
import com.baidu.input.ImeOpcateSkinActivity;
import com.baidu.input.R;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.common.rx.Callback;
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

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SkinSortView extends AbsSkinView<SkinRankAdapter> implements View.OnClickListener, INetListener {
    private OnBottomLoadGridView gridView;
    private RelativeLayout container;

    /**
     * Set once a response contains a list, so later shows and bottom loads do not refetch. Cleared
     * on errors and when switching to small mode.
     */
    private boolean loaded = false;

    /**
     * Keyed by the decimal string of the slot index an entry was given during parsing, not by its
     * final place in the adapter.
     */
    private HashMap<String, String> mSkinsUrl = new HashMap<>();
    private HashMap<String, String> mSkinsName = new HashMap<>();

    public SkinSortView(Context context, int skinType) {
        super(context, skinType);
    }

    @Override
    protected void init() {
        // Inflated with no parent, so the grid's layout params are edited in place before the
        // container is added to this view.
        container = (RelativeLayout) LayoutInflater.from(getContext()).
                inflate(R.layout.skin_sort_list, null);
        gridView = (OnBottomLoadGridView) container.findViewById(R.id.gridView);
        gridView.setScrollingCacheEnabled(false);
        View headView = new View(mContext);
        gridView.addHeaderView(headView);
        RelativeLayout.LayoutParams tempParams =
                (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        tempParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
        int padding = (int) (10 * Global.screenDensity);
        gridView.setPadding(padding, 0, padding, 0);

        // Bottom loads reuse loadSkins, which does nothing once loaded is set.
        final IOnBottomLoadListener loadListener = new IOnBottomLoadListener() {
            @Override
            public void onBottomLoad() {
                loadSkins();
            }
        };
        SkinSortFooterView view = new SkinSortFooterView(getContext());
        gridView.init(view, loadListener);
        gridView.setBottomLoadEnable(false);
        gridView.setFocusable(false);
        gridView.setVerticalScrollBarEnabled(false);
        gridView.setBackgroundColor(0xffeeeeee);

        skinAdapter = new SkinRankAdapter(mContext, this, false);
        gridView.setAdapter(skinAdapter);
        gridView.setAnimationCacheEnabled(false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        setScrollListener(gridView);
        addView(container, params);
        // Starts in the one-column layout, which does not fetch on its own; onShown triggers the
        // first load.
        setLayoutMode(false);
    }

    @Override
    public void onShown() {
        super.onShown();
        loadSkins();
        refreshAdapter();
        ////////////////////////////////////主题广告///////////////////////////////////////////////////
        AdInfo themeAd = getLoadingAdInfo();
        if (themeAd != null) {
            LabelRecorder.getInstance().record(1, themeAd.getAdZone(),
                    themeAd.getPosId(), themeAd.getAdId(), null);
        }
        ////////////////////////////////////////////////////////////////////////////////////////////

        if (Global.option != null) {
            Global.option.addCount((short) 598);
        }
        String name = AppTabList.toTabName(new TabIndex(0, 3));
        StatisticsManager2.getInstance().addStringStat(50065, name);
        if (isLoadingVisible()) {
            ActionLogger.getInstance().logAction(90);
        }
        netErrorView.setState((byte) 0);//重置状态
    }

    @Override
    public void onResume() {
        super.onResume();
        String name = AppTabList.toTabName(new TabIndex(0, 3));
        StatisticsManager2.getInstance().addStringStat(50065, name);
    }

    @Override
    public String getLabel() {
        return mContext.getString(R.string.sort);
    }

    /**
     * Brings the grid back if an empty result had set it to GONE, detaching the adapter first.
     * Small mode uses two columns and forces a new fetch by clearing loaded; the other mode uses
     * one column.
     */
    private void setLayoutMode(boolean isSmallMode) {
        if (gridView.getVisibility() == View.GONE) {
            gridView.setAdapter(null);
            gridView.setVisibility(View.VISIBLE);
        }
        int gridNum = 1;
        if (isSmallMode) {
            skinAdapter.updateLayoutSize(2);
            loaded = false;
            loadSkins();
            gridNum = 2;
        } else {
            skinAdapter.updateLayoutSizeSmall(1);
        }
        gridView.setNumColumns(gridNum);
        initNetErrorView();
    }

    @Override
    public void refreshAdapter() {
        skinAdapter.refreshSkinStates();
        skinAdapter.notifyDataSetChanged();
    }

    public void loadSkins() {
        if (!loaded) {
            // Every outcome is routed through toUI with message 124. On failure the "false" text
            // does not parse as JSON, so parseSkinList reaches handleError.
            APIWrapper.fetchRange(0, 24, 0).compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {

                @Override
                public void onFail(int code, String msg) {
                    SkinSortView.this.toUI(124, new String[]{"false", code + ""});
                }

                @Override
                public void onSuc(ResponseBody responseBody) {
                    try {
                        SkinSortView.this.toUI(124, new String[]{responseBody.string()});
                    } catch (IOException ignore) {
                        SkinSortView.this.toUI(124, null);
                    }
                }
            });
        }
    }

    /**
     * 解析皮肤列表，支持广告
     */
    public void parseSkinList(String result, int mesage) {
        JSONObject object = null;
        try {
            object = new JSONObject(result);
        } catch (JSONException e) {
            object = null;
        }
        if (object == null) {
            // A body that does not parse shows the error view and allows another fetch.
            handleError();
            loaded = false;
            return;
        } else {
            String domain = object.optString("domain");
            object.optInt("is_sug");
            JSONArray array = object.optJSONArray("list");
            // A response with no list array changes nothing: the error view and loaded both stay
            // as they were.
            if (array != null) {
                int listLength = array.length();
                // Only message 124 builds items. Message 123, which toUI also forwards here, only
                // clears the error view and sets loaded.
                if (mesage == 124) {
                    int maxCount = listLength > 24 ? 24 : listLength;
                    ArrayList<SortSkinInfo> infos = new ArrayList<SortSkinInfo>(maxCount);

                    for (int i = 0; i < maxCount; i++) {
                        infos.add(null);
                    }

                    int position = 0;
                    for (int i = 0; i < listLength; i++) {
                        // Moves past slots already taken by ads placed earlier in the list.
                        while (position < maxCount && infos.get(position) != null) {
                            position++;
                        }

                        JSONObject obj = array.optJSONObject(i);
                        SortSkinInfo info = new SortSkinInfo();
                        info.rank = AdInfoManager.getInstance().getAdType(obj);

                        // Rank 1 entries keep their ad id, zone and position in the count fields,
                        // which onClick later records.
                        if (info.rank == 1) {
                            info.downloads = obj.optInt("ad_id");
                            info.likes = obj.optInt("ad_zone");
                            info.commentCount = obj.optInt("ad_pos");
                        }

                        if (info.rank != 2) {
                            // Once every slot is filled, further non-ad entries are dropped.
                            if (position >= maxCount) {
                                continue;
                            }
                            info.name = obj.optString("name");
                            info.cateId = obj.optString("cateid");
                            info.picUrl = domain + obj.optString("pic");
                            mSkinsUrl.put(
                                    String.valueOf(position),
                                    StrGroup.uriList[11] + "/"
                                            + info.cateId);
                            mSkinsName.put(String.valueOf(position), info.name);

                            infos.set(position, info);
                            position++;
                        } else {
                            // 填入theme广告，不能总是加在后面。
                            info.adInfo = AdInfoManager.getInstance().parseAdInfo(obj);
                            // An ad whose posId is outside the slots is dropped. An ad that fits
                            // overwrites whatever the slot held.
                            if (info.adInfo != null && info.adInfo.getPosId() < infos.size()) {
                                infos.set(info.adInfo.getPosId(), info);
                                info.downloads = info.adInfo.getAdId();
                                info.likes = info.adInfo.getAdZone();
                                info.commentCount = info.adInfo.getPosId();
                            }
                        }
                    }

                    // 去掉空的
                    for (Iterator<SortSkinInfo> iterator = infos.iterator(); iterator.hasNext(); ) {
                        SortSkinInfo info = iterator.next();
                        if (info == null) {
                            iterator.remove();
                        }
                    }

                    // 适配器
                    if (gridView != null) {
                        int result_count = skinAdapter.addSortSkinInfos(infos, false);
                        // An empty result sets the grid to GONE, which setLayoutMode later undoes.
                        if (result_count <= 0) {
                            gridView.setVisibility(View.GONE);
                        } else {
                            gridView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                if (netErrorView != null) {
                    netErrorView.setState((byte) 1);
                }
                loaded = true;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The retry button comes here through the listener set in handleError. Any other id is an
        // adapter position.
        if (v.getId() == R.id.btn) {
            loadSkins();
            netErrorView.setState((byte) 0);//重置状态
            return;
        }
        final int id = v.getId();
        // In theme mode, items are ThemeInfo and open the detail view; otherwise they are category
        // entries.
        if (skinAdapter.isThemeMode()) {
            ThemeInfo info = skinAdapter.getThemeInfo(id);
            showDetail(info);
        } else {
            SortSkinInfo info = skinAdapter.getSortSkinInfo(id);
            if (info != null && info.adInfo != null) {
                // 有广告走广告
                info.adInfo.performClick();
            } else {
                Intent opcateSkinIntent = new Intent();
                opcateSkinIntent.setClass(getContext(), ImeOpcateSkinActivity.class);
                // The url and name come from the maps filled in parseSkinList, looked up by the
                // same position id.
                opcateSkinIntent.putExtra("url", mSkinsUrl.get(String.valueOf(id)));
                opcateSkinIntent.putExtra("name", mSkinsName.get(String.valueOf(id)));
                opcateSkinIntent.putExtra("key", 48424);
                mContext.startActivity(opcateSkinIntent);

                if (info != null && info.rank == 1) {
                    LabelRecorder.getInstance().record(2, info.likes,
                            info.commentCount, info.downloads, info.cateId);
                }
                StatisticsManager2.getInstance().addStringStat(50014, info.cateId);
            }
            StatisticsManager2.getInstance().addIntStat(50016, id);
        }
    }

    @Override
    public void toUI(final int msg, final String[] result) {
        // Messages 124 and 123 are parsed on the UI thread after progress is dismissed; a null or
        // empty result counts as a failure.
        if (msg == 124 || msg == 123) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismissProgress();
                    if (result != null && result.length != 0) {
                        parseSkinList(result[0], msg);
                    } else {
                        // 请求失败
                        handleError();
                        loaded = false;
                    }
                }
            });
        } else {
            super.toUI(msg, result);
        }
    }

    /**
     * Does nothing without an error view. Otherwise the grid is hidden and this view is registered
     * to receive the retry click.
     */
    protected void handleError() {
        if (netErrorView != null) {
            netErrorView.setState((byte) 2);
            netErrorView.setRetryListener(this);
            if (gridView != null) {
                gridView.setVisibility(View.INVISIBLE);
            }
        }

    }

    /**
     * Footer that is hidden in state 0 and shown in state 1; other states keep the current
     * visibility.
     */
    class SkinSortFooterView extends StoreLoadFooterView {
        public SkinSortFooterView(Context context) {
            super(context);
        }

        @Override
        public void setState(int newState) {
            super.setState(newState);
            switch (newState) {
                case 0:
                    setVisibility(View.INVISIBLE);
                    break;
                case 1:
                    setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        if (skinAdapter != null) {
            skinAdapter.release();
        }
        // Views are dropped after the adapter is released, so a later response finds a null grid
        // and skips the adapter update.
        gridView = null;
        container = null;

        clean();
    }

    @Override
    protected boolean isSkinActive() {
        return true;
    }
}
