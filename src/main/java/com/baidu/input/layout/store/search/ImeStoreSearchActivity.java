/*
 * A base search screen that switches between four layouts: a panel of hot words and search
 * records, a suggestion list, a result view supplied by a subclass, and a network error view.
 * mState records the current layout and showStateView applies it. onCreate must call init before
 * initViews, because init creates the presenter and the three adapters that initViews attaches to
 * their RecyclerViews. Taps on the search bar, a hot word, a record or a suggestion set the
 * keyword, change the state and ask the presenter for data. The presenter answers through
 * showHotWord, showRecord, showSuggestion, onSearchSuc and onSearchError, which refill the shared
 * lists in place and update the views.
 */
package com.baidu.input.layout.store.search;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.ActionLogger;
import com.baidu.input.ImeHomeFinishActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.layout.store.search.tag.FlowLayoutManager;
import com.baidu.input.layout.store.search.tag.SpaceItemDecoration;
import com.baidu.input.layout.widget.LoadingView;
import com.baidu.input.layout.widget.SearchBar;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

/**
 * T is the element type of the result list passed to onSearchSuc; subclasses choose it together
 * with the view returned by getSearchResultView.
 */
public abstract class ImeStoreSearchActivity<T> extends ImeHomeFinishActivity implements View.OnClickListener, ISotreSearchContract.View<T>, SearchBar.OnActionListener {
    private LinearLayout noResultView;
    private ImeTextView recommendView;
    private SearchBar searchBar;
    private ImeTextView cancelView;
    protected RelativeLayout searchResultContainer;
    // 0 hot words and records, 1 suggestions, 2 results, 3 network error, 4 loading more results
    protected int mState = 0;

    private FlowAdapter hotAdapter;
    /**
     * hotAdapter holds this same list object, so it must be refilled with copyList rather than
     * replaced, or the adapter would keep showing the old list; records and suggestions follow the
     * same rule.
     */
    private List<String> hotWords;
    private RecyclerView hotSearchView;
    private RelativeLayout hotWordsContainer;

    private FlowAdapter recordAdapter;
    private List<String> records;
    private RecyclerView recordSearchView;
    private RelativeLayout recordContainer;

    private LinearAdapter suggestAdapter;
    private List<String> suggestions;
    private RecyclerView suggestView;
    protected RelativeLayout searchResultView;

    private RelativeLayout clearRecordsBtn;

    protected LoadingView netErrorView;
    private RelativeLayout netErrorContainer;

    private ScrollView scrollView;

    public abstract String getHint();

    public abstract String getRecommendHint();

    /**
     * Called once in initViews, and the returned view is added to searchResultContainer, so it
     * must not already have a parent (ViewGroup.addView throws in that case).
     */
    public abstract RelativeLayout getSearchResultView();

    protected ISotreSearchContract.Presenter mPresenter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: init builds the presenter and adapters that initViews dereferences,
        // and the state is set to 0 before loadHotWords because showHotWord ignores answers in any
        // other state.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ime_store_search);
        init();
        initViews();
        setState(0);
        mPresenter.loadHotWords();
    }


    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.container);
        searchResultContainer = (RelativeLayout) findViewById(R.id.search_result_view);
        searchResultView = getSearchResultView();
        searchResultView.setVisibility(View.GONE);
        searchResultContainer.addView(searchResultView);

        noResultView =(LinearLayout)findViewById(R.id.search_no_result);
        recommendView = (ImeTextView)findViewById(R.id.err_recommend);
        recommendView.setText(getRecommendHint());

        searchBar = (SearchBar) findViewById(R.id.search_bar);
        searchBar.setHint(getHint());
        searchBar.setSearchActionListener(this);
        searchBar.setSearchBarType(1);

        hotSearchView = (RecyclerView) findViewById(R.id.store_hot_search);
        // Tapping a hot word starts a search for it and logs an action whose id depends on
        // getType(); types other than 1 and 2 log nothing.
        hotAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                setKeywordAndSearch(hotWords.get(position));
                if(getType() == 1){
                    ActionLogger.getInstance().logAction(704);
                }
                if(getType() == 2){
                    ActionLogger.getInstance().logAction(698);
                }
            }
        });
        // Search type 0 gives hot-word text colour and background in FlowAdapter; the record
        // adapter below uses 1.
        hotAdapter.setSearchType(0);
        hotSearchView.setAdapter(hotAdapter);
        hotSearchView.setLayoutManager(new FlowLayoutManager());
        // Items are laid out by FlowLayoutManager with a 4 dp gap applied through
        // SpaceItemDecoration.
        hotSearchView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dipToPx(4.0F)));

        recordSearchView = (RecyclerView) findViewById(R.id.store_record_search);
        recordSearchView.setLayoutManager(new FlowLayoutManager());
        recordSearchView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dipToPx(4.0F)));
        recordAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                setKeywordAndSearch(records.get(position));
                if(getType() == 1){
                    ActionLogger.getInstance().logAction(702);
                }
                if(getType() == 2){
                    ActionLogger.getInstance().logAction(700);
                }
            }
        });
        recordAdapter.setSearchType(1);
        recordSearchView.setAdapter(recordAdapter);
        suggestView = (RecyclerView) findViewById(R.id.search_suggest_view);
        suggestAdapter.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                setKeywordAndSearch(suggestions.get(position));
            }
        });
        suggestView.setAdapter(suggestAdapter);
        // The suggestion list is a plain vertical list with a drawable divider between rows.
        suggestView.addItemDecoration(new DividerItemDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.store_suggest_divider));
        suggestView.setLayoutManager(new LinearLayoutManager(this));

        hotWordsContainer = (RelativeLayout) findViewById(R.id.hotwords_container);
        recordContainer = (RelativeLayout) findViewById(R.id.record_container);
        netErrorContainer = (RelativeLayout) findViewById(R.id.net_error_container);

        cancelView = (ImeTextView) findViewById(R.id.store_search_cancel);
        cancelView.setOnClickListener(this);

        clearRecordsBtn = (RelativeLayout) findViewById(R.id.clear_records_btn);
        clearRecordsBtn.setOnClickListener(this);

        // Must run after netErrorContainer is looked up, because initNetErrorView adds the loading
        // view into it.
        initNetErrorView();
    }

    private void init() {
        // createPresenter must return a non-null presenter, since start() is called on it directly
        // a few lines below.
        setPresenter(createPresenter());

        // The lists are created before the adapters so that each adapter wraps the exact list
        // object that copyList later refills.
        hotWords = new ArrayList<>();
        records = new ArrayList<>();
        suggestions = new ArrayList<>();

        mPresenter.start();

        if (null != mPresenter) {
            hotAdapter = new FlowAdapter(hotWords);
            recordAdapter = new FlowAdapter(records);
            suggestAdapter = new LinearAdapter(suggestions);
        }
    }

    public abstract ISotreSearchContract.Presenter createPresenter();

    public ISotreSearchContract.Presenter getPresenter(){
        return mPresenter;
    }

    @Override
    public void showHotWord(List<String> words) {
        if (mState == 0 && null != hotWordsContainer) {
            if(null == words || 0 == words.size()){
                hotWordsContainer.setVisibility(View.GONE);
                scrollView.postInvalidate();
                return;
            }else if (mState == 3) {
                netErrorView.setState((byte) 1);
                setState(0);
                showStateView(0);
            }

            copyList(hotWords, words);
            if (null != hotAdapter && null != scrollView) {
                hotAdapter.notifyDataSetChanged();
                setState(0);
                showStateView(0);
                scrollView.setVisibility(View.VISIBLE);
                hotWordsContainer.setVisibility(View.VISIBLE);
                scrollView.postInvalidate();
            }
        }
    }

    @Override
    public void showRecord(List<String> records) {
        if(mState == 0){
            if(null == records || 0 == records.size()){
                recordContainer.setVisibility(View.GONE);
                scrollView.postInvalidate();
                return;
            }
            copyList(this.records, records);
            if (null != recordAdapter && null != scrollView && null != recordContainer) {
                recordAdapter.notifyDataSetChanged();
                setState(0);
                showStateView(0);
                scrollView.setVisibility(View.VISIBLE);
                recordContainer.setVisibility(View.VISIBLE);
                scrollView.postInvalidate();
            }
        }
    }

    @Override
    public void showSuggestion(List<String> suggestions) {
        if (null != suggestAdapter) {
            copyList(this.suggestions, suggestions);
            suggestAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSearchError(String msg) {
        // searchResultView is null after onDestroy, so a presenter answer that arrives late is
        // dropped here.
        if (null == searchResultView) {
            return;
        }
        handleError();
    }

    @Override
    public void onSearchSuc(List<T> result, boolean hasMore) {
        if (null == searchResultView) {
            return;
        }
        if (mState == 3) {
            netErrorView.setState((byte) 1);
            setState(2);
            showStateView(2);
        }

        searchResultView.setVisibility(View.VISIBLE);
    }

    @Override
    public String getKeyWord() {
        // Trimmed, so a keyword of only spaces yields an empty string; LinearAdapter uses this
        // value to highlight matches.
        return searchBar.getKeyword().trim();
    }

    @Override
    public void setPresenter(ISotreSearchContract.Presenter presenter) {
        this.mPresenter = presenter;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // release nulls the views before the presenter is released, so callbacks that still arrive
        // hit the null guards in showHotWord, onSearchError and onSearchSuc.
        super.onDestroy();
        release();
        mPresenter.release();
    }

    private void release(){
        hotAdapter = null;
        hotWordsContainer = null;

        recordAdapter = null;
        recordContainer = null;

        suggestAdapter = null;

        searchResultContainer = null;
        searchResultView = null;
        scrollView = null;

        hideInput();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    protected boolean shouldFinishWhenHome() {
        return true;
    }

    protected void setState(int state) {
        mState = state;
    }

    @Override
    public void onSearchAction(SearchBar bar, int actionId) {
        if (null == mPresenter) return;
        // 1 and 4 go back to hot words, 2 shows suggestions, 3 runs the search
        switch (actionId) {
            case 1:
            case 4:
                setState(0);
                if(null != Global.imeService && null != Global.imeService.softKeyboardView) {
                    if (Global.imeService.softKeyboardView.isShown()) {
                        searchBar.setCursorVisible(true);
                    } else {
                        searchBar.setCursorVisible(false);
                    }
                }
                refreshAdapter();
                showStateView(0);
                mPresenter.loadHotWords();
                break;
            case 2:
                searchBar.setCursorVisible(true);
                if (!TextUtils.isEmpty(bar.getKeyword().trim())) {
                    setState(1);
                    showStateView(1);
                    mPresenter.loadRecords();
                }
                break;
            case 3:
                setState(2);
                showStateView(2);
                mPresenter.loadPage(0);
                break;
            default:
                break;
        }
    }

    /**
     * Null or empty content is ignored. The keyword is written into the search bar first so that
     * getKeyWord returns it when loadPage(0) builds the query. The soft keyboard is then hidden so
     * the results are not covered.
     */
    private void setKeywordAndSearch(String content) {
        if (!TextUtils.isEmpty(content)) {
            searchBar.setKeyword(content);
            if (null != mPresenter) {
                setState(2);
                showStateView(2);
                mPresenter.loadPage(0);
                if (null != Global.imeService) {
                    Global.imeService.hideSoft(true);
                }
            }
        }
    }

    protected void handleError(){
        // The loading view is put in state 2 and given this activity as its retry listener, so its
        // retry button reaches onClick under R.id.btn.
        showStateView(3);
        setState(3);
        if (null != netErrorView) {
            netErrorView.setState((byte) 2);
            netErrorView.setRetryListener(this);
        }

        if(null != noResultView){
            noResultView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btn:
                // Retry puts the loading view back to state 0 and reloads the first page with the
                // current keyword.
                netErrorView.setState((byte) 0);
                getPresenter().loadPage(0);
                break;
            case R.id.store_search_cancel:
                finish();
                break;
            case R.id.clear_records_btn:
                showClearRecordsDialog();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, event)) {

                hideInput();
                searchBar.releaseSearchFocus();
            }
            return super.dispatchTouchEvent(event);
        }
        return getWindow().superDispatchTouchEvent(event) ? true : onTouchEvent(event);
    }

    /**
     * Returns true only when the focused view is an EditText and the touch falls outside its
     * window bounds. The inequalities are strict, so a touch on the edge counts as outside.
     * Example: a field at (20, 100) sized 300×48 keeps the keyboard for 20<x<320 and 100<y<148,
     * but y=148 returns true.
     */
    public boolean isShouldHideInput(View v, MotionEvent event) {
        if (v != null && (v instanceof EditText)) {
            int[] leftTop = {0, 0};
            v.getLocationInWindow(leftTop);
            int left = leftTop[0];
            int top = leftTop[1];
            int bottom = top + v.getHeight();
            int right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    private void hideInput(){
        if(null != Global.imeService && Global.imeService.isInputViewShown()){
            Global.imeService.hideSoft(true);
        }
    }

    private void showClearRecordsDialog(){
        new RecordDelDialog(this, getPresenter()).show();
    }

    /**
     * Returns false only for a null source, after clearing dest. Otherwise dest is emptied and
     * refilled in order, and the result is true even when dest is null and nothing was copied.
     * Example: dest [a, b] and src [c] leave dest [c] and return true.
     */
    protected <T> boolean copyList(List<T> dest, List<T> src){
        boolean copy = true;
        if(null == src){
            dest.clear();
            return !copy;
        }
        if(null != dest){
            dest.clear();
            for (T data : src) {
                dest.add(data);
            }
        }

        return copy;
    }

    public void initNetErrorView() {
        // The loading view is created only once, centred in netErrorContainer.
        if (null == netErrorView) {
            netErrorView = new LoadingView(this, (byte) 0);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            netErrorView.setLayoutParams(params);
            netErrorContainer.addView(netErrorView, params);
        }
    }

    /**
     * Does nothing until initNetErrorView has run. State 0 hides everything except the hot-word
     * and record blocks, which showHotWord and showRecord reveal themselves. State 2 leaves the
     * result view's visibility to onSearchSuc. Any other value, such as 4, changes nothing.
     */
    protected void showStateView(int state){
        if(null == netErrorView){
            return;
        }

        switch(state){
            case 0:
                noResultView.setVisibility(View.GONE);
                searchResultView.setVisibility(View.GONE);
                suggestView.setVisibility(View.GONE);
                netErrorView.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.GONE);
                break;
            case 1:
                netErrorView.setVisibility(View.GONE);
                noResultView.setVisibility(View.GONE);
                searchResultView.setVisibility(View.GONE);
                hotWordsContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.GONE);
                suggestView.setVisibility(View.VISIBLE);
                break;
            case 2:
                netErrorView.setVisibility(View.GONE);
                suggestView.setVisibility(View.GONE);
                hotWordsContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.GONE);
                searchBar.releaseSearchFocus();
                break;
            case 3:
                noResultView.setVisibility(View.GONE);
                suggestView.setVisibility(View.GONE);
                hotWordsContainer.setVisibility(View.GONE);
                recordContainer.setVisibility(View.GONE);
                searchResultView.setVisibility(View.GONE);
                scrollView.setVisibility(View.GONE);
                netErrorContainer.setVisibility(View.VISIBLE);
                netErrorView.setVisibility(View.VISIBLE);
                break;
        }
    }

    protected void addNoResultView() {
        noResultView.setVisibility(View.VISIBLE);
    }

    protected void cancelNoResultView() {
        noResultView.setVisibility(View.GONE);
    }


    public abstract void refreshAdapter();

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Adapter for the hot-word and record chips; the default searchType of -1 leaves the layout's
     * own colour and background.
     */
    class FlowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class MyHolder extends RecyclerView.ViewHolder {
            private ImeTextView textView;

            public MyHolder(View itemView) {
                super(itemView);
                textView = (ImeTextView) itemView.findViewById(R.id.flow_text);
            }
        }

        private List<String> items;
        private OnItemClickListener listener;
        private int searchType = -1;

        public FlowAdapter(List<String> items) {
            this.items = items;
        }

        public void setSearchType(int type) {
            searchType = type;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final MyHolder holder = new MyHolder(LayoutInflater.from(ImeStoreSearchActivity.this).inflate(R.layout.flow_item, parent, false));
            if (0 == searchType) {
                holder.textView.setTextColor(getResources().getColor(R.color.activity_back_title));
            } else if (1 == searchType) {
                holder.textView.setTextColor(getResources().getColor(R.color.record_search_text));
            }
            return holder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ImeTextView textView = ((MyHolder) holder).textView;
            if (0 == searchType) {
                textView.setBackgroundResource(R.drawable.hot_search_shape_corner);
            } else if (1 == searchType) {
                textView.setBackgroundResource(R.drawable.record_search_shape_corner);
            }

            textView.setText(items.get(position));
            // The click reports the position captured at bind time; the listener is set in
            // initViews before the adapter is attached.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    class LinearAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        class MyHolder extends RecyclerView.ViewHolder {
            private ImeTextView textView;

            public MyHolder(View itemView) {
                super(itemView);
                textView = (ImeTextView) itemView.findViewById(R.id.linear_suggest_text);
            }
        }

        private List<String> items;
        private OnItemClickListener listener;

        public LinearAdapter(List<String> items) {
            this.items = items;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.listener = listener;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final MyHolder holder = new MyHolder(LayoutInflater.from(ImeStoreSearchActivity.this).inflate(R.layout.store_suggest_linear_item, parent, false));
            holder.textView.setTextColor(getResources().getColor(R.color.hot_search_text));
            return holder;
        }

        /**
         * Highlights the first occurrence of the current keyword in each suggestion. Example: text
         * "summer sky" with keyword "sky" gives start 7 and a span over 7 to 10. Text without the
         * keyword is shown plain, and an empty keyword yields a zero-length span at 0.
         */
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            ImeTextView textView = ((MyHolder) holder).textView;
            String keyWord = getKeyWord();

            String text = items.get(position);
            int start = text.indexOf(keyWord);

            SpannableString spannableString = new SpannableString(text);
            ForegroundColorSpan fcs = new ForegroundColorSpan(getResources().getColor(R.color.record_search_text));
            if(-1 != start){
                spannableString.setSpan(fcs, start, start + keyWord.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
            textView.setText(spannableString);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemClick(holder.itemView, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

}
