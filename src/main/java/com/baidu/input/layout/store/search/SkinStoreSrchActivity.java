/*
 * Runs the skin search screen on top of the generic store search activity, using type 2 and a
 * StoreSearchPresenter built for itself. Results are shown in a SkinSearchView that is created on
 * first use. Search results reach onSearchSuc from the presenter, are kept as skinInfoList and
 * handed to the view. onResume and onPause pass lifecycle calls on to the view, and refreshAdapter
 * empties the list and redraws it.
 */
package com.baidu.input.layout.store.search;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.theme.ThemeInfo;

import java.util.List;

public class SkinStoreSrchActivity extends ImeStoreSearchActivity<ThemeInfo> {

    private SkinSearchView skinSearchView;
    private List<ThemeInfo> skinInfoList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getPresenter() == null) {
        }
    }

    @Override
    public void refreshAdapter() {
        if (null != skinSearchView) {
            skinSearchView.reset();
            if (skinInfoList != null) {
                skinInfoList.clear();
            }
            skinSearchView.setSkinInfoLists(skinInfoList);
            skinSearchView.refreshAdapter();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (skinSearchView != null) {
            skinSearchView.onResume();
        }
    }


    @Override
    protected void onPause() {
        super.onPause();
        if (skinSearchView != null) {
            skinSearchView.onPause();
        }
    }

    @Override
    public String getHint() {
        return getString(R.string.store_skin_search_hint);
    }

    /**
     * Returns null until a presenter exists, so the view is built only when both are ready, and
     * later calls reuse the same instance.
     */
    @Override
    public RelativeLayout getSearchResultView() {
        if (null == this.skinSearchView) {
            ISotreSearchContract.Presenter presneter = getPresenter();
            if (null == presneter) {
                return null;
            }
            this.skinSearchView = new SkinSearchView(this, 4, presneter, this);
        }
        return this.skinSearchView;
    }

    @Override
    public ISotreSearchContract.Presenter createPresenter() {
        return new StoreSearchPresenter(this, this);
    }

    /**
     * The presenter reads this in its constructor and accepts only 1 or 2; 2 selects the skin
     * requests, the skin parser and preference key 301.
     */
    @Override
    public int getType() {
        return 2;
    }

    public List<ThemeInfo> getThemeInfoList() {
        return skinInfoList;
    }

    @Override
    public String getRecommendHint() {
        return this.getResources().getString(R.string.skin_recommend);
    }

    /**
     * The new list is kept only in states 2 and 4. State 2 resets the view first, and it is the
     * only state in which a suggestion result shows the no-result view and marks loading complete.
     * Any other state ignores the list and hides the no-result view.
     */
    @Override
    public void onSearchSuc(List<ThemeInfo> list, boolean hasSuggestion) {
        super.onSearchSuc(list, hasSuggestion);
        if (mState == 2 || mState == 4) {
            this.skinInfoList = list;
            if (mState == 2) {
                skinSearchView.reset();
            }
            if (skinSearchView != null) {
                skinSearchView.setSkinInfoLists(skinInfoList);
            }
            if (hasSuggestion && mState == 2) {
                addNoResultView();
                skinSearchView.loadComplete();
            } else {
                cancelNoResultView();
            }
        } else {
            cancelNoResultView();
        }
    }
}
