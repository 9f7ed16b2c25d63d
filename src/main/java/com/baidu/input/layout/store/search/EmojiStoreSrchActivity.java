/*
 * Search screen for emoji items that supplies the hint texts and type 1 to the shared store search
 * activity and uses EmojiSearchView as its result view. onSearchSuc passes results to that view,
 * starting over for state 2 and appending for state 4.
 */
package com.baidu.input.layout.store.search;

import android.os.Bundle;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.layout.store.emoji.EmojiInfoFactory;

import java.util.List;

public class EmojiStoreSrchActivity extends ImeStoreSearchActivity<EmojiInfoFactory.EmojiInfo>{
    private List<EmojiInfoFactory.EmojiInfo> mEmojiInfoList;
    private EmojiSearchView mEmojiSearchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getPresenter() == null) {

        }
    }

    @Override
    public String getHint() {
        return getString(R.string.store_emoji_search_hint);
    }

    @Override
    public RelativeLayout getSearchResultView() {
        // Without a presenter no result view is created and null is returned.
        ISotreSearchContract.Presenter mPresent = getPresenter();
        if(mPresent == null) {
            return null;
        }
        mEmojiSearchView = new EmojiSearchView(this, mPresent, this);
        return mEmojiSearchView;
    }


    /**
     * 刷新当前adapter
     */
    @Override
    public void refreshAdapter() {
        // Resets the view to a first page built from the cleared list, which empties the grid.
        if(mEmojiSearchView != null) {
            mEmojiSearchView.setLoadedCount(0);
            if(mEmojiInfoList != null) {
                mEmojiInfoList.clear();
            }
            mEmojiSearchView.setEmojiInfos(mEmojiInfoList);
        }
    }

    @Override
    public ISotreSearchContract.Presenter createPresenter() {
        return new StoreSearchPresenter(this, this);
    }

    @Override
    public int getType() {
        return 1;
    }

    public List<EmojiInfoFactory.EmojiInfo> getEmojiInfoList() {
        return mEmojiInfoList;
    }

    @Override
    public String getRecommendHint() {
        return getResources().getString(R.string.emoji_recommend);
    }

    @Override
    public void onSearchSuc(List<EmojiInfoFactory.EmojiInfo> t, boolean isEnd) {
        super.onSearchSuc(t, isEnd);
        // State 2 starts a new search and resets paging. State 4 is the state EmojiSearchView sets
        // when it asks for a further page.
        if(mState == 2 || mState == 4) {
            mEmojiInfoList = t;
            // 搜索
            if(mState == 2) {
                mEmojiSearchView.reset();
            }
            // isEnd on a fresh search shows the no-result view and stops bottom loading before the
            // results are applied.
            if(isEnd && mState == 2) {
                addNoResultView();
                mEmojiSearchView.loadComplete();
            }else {
                cancelNoResultView();
            }
            if (mEmojiSearchView != null) {
                mEmojiSearchView.setEmojiInfos(mEmojiInfoList);
            }
        } else {
            cancelNoResultView();
        }
    }
}
