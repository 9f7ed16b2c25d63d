/*
 * Drives a search title bar in one of two layouts chosen by mode: mode 0 wires an editable search
 * field with search, clear, cancel and close controls, while mode 1 wires back, close and share
 * areas and shows a fixed title. Typing updates the trimmed keyword and the button visibility,
 * then notifies the listener. History filtering and network suggestions write into the shared
 * lists matchedHistories and suggestions only through InnerHandler messages, after which
 * onResultsUpdated tells the listener to read them. setupViews must run before any method that
 * touches the mode-0 views, and destroy unregisters the history observer that the constructor
 * adds.
 */
package com.baidu.input.search.ui;

import android.app.Activity;
import android.content.Context;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.ActionLogger;
import com.baidu.input.R;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.network.function.GetSuggestTask;
import com.baidu.input.network.task.AbsReqTask;
import com.baidu.input.network.task.ReqManager;
import com.baidu.input.network.task.WrapLinkerTask;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.WeakReferenceHandler;
import com.baidu.input.search.CSrc;
import com.baidu.input.search.db.HistoryManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Presenter of searchTitleView.
 */

public class SearchTitlePresenter implements TextWatcher, View.OnClickListener,
        View.OnFocusChangeListener, View.OnKeyListener, AbsReqTask.TaskListener {

    /**
     * Never null: the constructor substitutes EmptyTitleListener, so every callback site can call
     * it without a check.
     */
    private ITitleListener titleListener;
    private SearchTitleHandler titleHandler;
    /**
     * 0 selects the editable search layout and 1 the titled layout; setupViews wires nothing for
     * any other value, and the show/hide methods act only in mode 0.
     */
    private int mode;
    /**
     * setKeyword stores its argument as given, while applyKeyword turns null or empty into "" and
     * afterTextChanged stores the trimmed field text.
     */
    private String keyword = "";
    private String mTitle;
    private Context mContext;
    /**
     * Snapshot of stored history, refilled by loadHistory; it is the source that
     * MSG_FILTER_HISTORY filters.
     */
    private List<String> historyList = new ArrayList<>();
    /**
     * Both result lists are cleared and refilled only inside InnerHandler, and their getters
     * return these same list objects, so callers read them after onResultsUpdated.
     */
    private List<String> suggestions = new ArrayList<>();
    private List<String> matchedHistories = new ArrayList<>();

    /**
     * These four stay null unless setupViews ran in mode 0; refreshButtons, the show/hide methods
     * and the clear click use them without null checks.
     */
    private EditText searchEdt;
    private Button searchBtn;
    private Button closeBtn;
    private ImageView clearIv;

    private Handler handler;

    /**
     * SearchTitle related callback.
     */
    public interface ITitleListener {

        void onBack();

        void onShare();

        void onClose();

        void onCancel();

        void onSearch(String keyword, CSrc src);

        void onKeywordChanged();

        void onFocusGained();

        void onResultsUpdated();
    }

    /**
     * Interface when reusing view.
     */
    public interface SearchTitleHandler {
        View getBackFlyt();

        View getShareFlyt();

        View getTitleTv();

        View getCloseFlyt();

        View getCancelBtn();

        View getSearchEdt();

        View getSearchBtn();

        View getClearIv();

        View getCloseBtn();

        View getCancelSearchBtn();
    }

    /**
     * Constructor.
     */
    public SearchTitlePresenter(
            Context c,
            SearchTitleHandler handler,
            ITitleListener listener,
            int mode,
            String title
    ) {
        this.mContext = c;
        this.mode = mode;
        this.mTitle = title;

        if (listener == null) {
            this.titleListener = new EmptyTitleListener();
        } else {
            this.titleListener = listener;
        }
        this.titleHandler = handler;

        // create a handler.
        this.handler = new InnerHandler(this);

        // register observer.
        HistoryManager.getInstance(mContext).registerObserver(historyObserver);

        // load history on starting.
        loadHistory();
    }

    /**
     * Clears and rebuilds historyList from HistoryManager's getHistory(0, 1); it runs at
     * construction and on every observer callback.
     */
    private void loadHistory() {
        historyList.clear();
        List<String> history = HistoryManager.getInstance(Global.getAppContext()).getHistory(0, 1);
        for (String h : history)
            historyList.add(h);
    }

    /**
     * The cast requires mContext to be an Activity. A non-empty keyword shows both clear and
     * search, but only when search is not already visible; an empty one makes clear INVISIBLE
     * (keeping its space) and search GONE.
     */
    private void refreshButtons() {
        if (((Activity) mContext).isFinishing()) {
            return;
        }

        if (!TextUtils.isEmpty(getKeyword())) {
            if (searchBtn.getVisibility() != View.VISIBLE) {
                clearIv.setVisibility(View.VISIBLE);
                searchBtn.setVisibility(View.VISIBLE);
            }
        } else {
            clearIv.setVisibility(View.INVISIBLE);
            searchBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Debounces: a pending request is dropped and a new one is posted 20 ms later, so keystrokes
     * arriving within 20 ms of each other fetch only the last keyword. An empty keyword is ignored
     * and leaves any pending request in place.
     */
    public void scheduleSuggest(String keyword) {
        if (!TextUtils.isEmpty(keyword)) {
            handler.removeMessages(InnerHandler.MSG_SCHEDULE_SUGGEST);
            Message msg = handler.obtainMessage(InnerHandler.MSG_SCHEDULE_SUGGEST, keyword);
            handler.sendMessageDelayed(msg, 20);
        }
    }

    /**
     * Cancels a running request registered under 241, the id given to GetSuggestTask in
     * MSG_SCHEDULE_SUGGEST; a request still waiting in the handler queue is not removed.
     */
    public void cancelSuggest() {
        if (ReqManager.hasTask(241)) {
            ReqManager.getTask(241).cancel();
        }
    }

    /**
     * Replaces any queued filter request and runs on the next handler pass; an empty or null
     * keyword keeps every history item.
     */
    public void filterHistory(String keyword) {
        handler.removeMessages(InnerHandler.MSG_FILTER_HISTORY);
        Message msg = handler.obtainMessage(InnerHandler.MSG_FILTER_HISTORY, keyword);
        handler.sendMessage(msg);
    }

    /**
     * Posts new suggestions to the handler.
     */
    public void updateSuggestions(String[] newSuggestions) {
        // send data to handler
        handler.removeMessages(InnerHandler.MSG_UPDATE_SUGGEST);
        // Because the earlier queued update is removed, only the most recent array is applied when
        // results arrive back to back.
        Message msg = handler.obtainMessage(InnerHandler.MSG_UPDATE_SUGGEST, newSuggestions);
        handler.sendMessage(msg);
    }

    /**
     * Setup views.
     */
    public void setupViews() {
        if (mode == 0) {
            searchBtn = ((Button) titleHandler.getSearchBtn());
            searchEdt = ((EditText) titleHandler.getSearchEdt());
            closeBtn = ((Button) titleHandler.getCloseBtn());
            clearIv = (ImageView) titleHandler.getClearIv();

            titleHandler.getCancelBtn().setOnClickListener(this);
            closeBtn.setOnClickListener(this);
            clearIv.setOnClickListener(this);
            searchBtn.setOnClickListener(this);
            searchEdt.setOnKeyListener(this);
            searchEdt.setOnFocusChangeListener(this);
            // Selecting all on focus means the first keystroke replaces the previous query.
            searchEdt.setSelectAllOnFocus(true);
            searchEdt.addTextChangedListener(this);

        } else if (mode == 1) {
            titleHandler.getBackFlyt().setOnClickListener(this);
            titleHandler.getCloseFlyt().setOnClickListener(this);
            titleHandler.getShareFlyt().setOnClickListener(this);
            TextView titleTv = (TextView) titleHandler.getTitleTv();
            // A null title shows as empty text.
            titleTv.setText(mTitle == null ? "" : mTitle);
        }
    }

    public void destroy() {
        HistoryManager.getInstance(Global.getAppContext()).unregisterObserver(historyObserver);
    }

    /**
     * Both callbacks reload history and re-filter it with the current keyword, so matchedHistories
     * follows changes in the store.
     */
    private DataSetObserver historyObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            loadHistory();
            filterHistory(getKeyword());
        }

        @Override
        public void onInvalidated() {
            loadHistory();
            filterHistory(getKeyword());
        }
    };

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public List<String> getMatchedHistories() {
        return matchedHistories;
    }

    public List<String> getSuggestions() {
        return suggestions;
    }

    public void showSearchBtn() {
        if (mode == 0) {
            if (searchBtn.getVisibility() != View.VISIBLE) {
                searchBtn.setVisibility(View.VISIBLE);
                clearIv.setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideSearchBtn() {
        if (mode == 0) {
            if (searchBtn.getVisibility() != View.GONE) {
                searchBtn.setVisibility(View.GONE);
                clearIv.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Showing close hides clear and the cancel-search button; hideCloseBtn reverses all three. The
     * visibility guard makes repeated calls do nothing.
     */
    public void showCloseBtn() {
        if (mode == 0) {
            if (closeBtn.getVisibility() != View.VISIBLE) {
                closeBtn.setVisibility(View.VISIBLE);
                clearIv.setVisibility(View.INVISIBLE);
                titleHandler.getCancelSearchBtn().setVisibility(View.GONE);
            }
        }
    }

    public void hideCloseBtn() {
        if (mode == 0) {
            if (closeBtn.getVisibility() != View.GONE) {
                closeBtn.setVisibility(View.GONE);
                clearIv.setVisibility(View.VISIBLE);
                titleHandler.getCancelSearchBtn().setVisibility(View.VISIBLE);
            }
        }
    }

    public void hideShareFlyt() {
        titleHandler.getShareFlyt().setVisibility(View.INVISIBLE);
    }

    /**
     * The watcher is detached while the text is set, so this programmatic change fires neither
     * afterTextChanged nor onKeywordChanged. The keyword is stored untrimmed, for example " a "
     * stays " a ", and refreshButtons is called by hand instead. Nothing is done to the views
     * before setupViews.
     */
    public void applyKeyword(String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            keyword = "";
        }
        setKeyword(keyword);

        if (searchEdt != null) {
            searchEdt.removeTextChangedListener(this);
            searchEdt.setText(getKeyword());
            searchEdt.setSelection(getKeyword().length());
            searchEdt.addTextChangedListener(this);

            refreshButtons();
        }
    }

    /**
     * Show keyboard.
     */
    public void showSoftKeyboard() {
        if (searchEdt != null) {
            FrontUtils.showSoftInput(mContext, searchEdt);
        }
    }

    public void hideSoftKeyboard() {
        if (searchEdt != null) {
            // Focus is cleared before the keyboard is hidden.
            searchEdt.clearFocus();
            FrontUtils.hideSoftInput(mContext, searchEdt);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Stores the trimmed text, so "  cat " becomes "cat" and whitespace-only input becomes empty,
     * which hides the search and clear buttons.
     */
    @Override
    public void afterTextChanged(Editable s) {
        setKeyword(searchEdt.getText().toString().trim());
        refreshButtons();
        titleListener.onKeywordChanged();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            titleListener.onFocusGained();
        }
    }

    /**
     * With Enter and an empty keyword it returns true, consuming both down and up so nothing
     * happens. With a keyword, only ACTION_UP starts the search, and both down and up return false
     * so the field still receives the event. Other keys are not handled.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_ENTER == keyCode) {
            if (TextUtils.isEmpty(getKeyword())) {
                return true;
            }
            if (event.getAction() != KeyEvent.ACTION_UP) {
                return false;
            }

            // set search source
            CSrc src = new CSrc(
                    CSrc.SubdivisionSource.SEARCH_SDK,
                    CSrc.InputType.TEXT);
            titleListener.onSearch(getKeyword(), src);
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // Both close ids reach onClose, but only btn_close logs, and only in mode 0.
        switch (v.getId()) {
            case R.id.flyt_back:
                titleListener.onBack();
                break;

            case R.id.flyt_share:
                titleListener.onShare();
                break;

            case R.id.flyt_close:
                titleListener.onClose();
                break;

            case R.id.btn_cancel:
                titleListener.onCancel();
                break;

            case R.id.btn_close:
                titleListener.onClose();
                if (mode == 0) {
                    ActionLogger.getInstance().log(508);
                }
                break;

            case R.id.iv_clear:
                // Clearing the text fires afterTextChanged, which empties the keyword, hides the
                // buttons and notifies the listener.
                searchEdt.setText("");
                break;

            // Unlike Enter there is no empty check here; the button is only hidden while the
            // keyword is empty.
            case R.id.btn_search:
                if (mode == 0) {
                    ActionLogger.getInstance().log(510);
                }
                // setup search source
                CSrc src = new CSrc(
                        CSrc.SubdivisionSource.SEARCH_SDK,
                        CSrc.InputType.TEXT);
                titleListener.onSearch(getKeyword(), src);
                break;

            default:
                break;
        }
    }

    /**
     * Only state 3 is acted on. A failure with fail code 2 goes to ReqManager.handleFailure and
     * other failures are dropped. On success the task is cast to WrapLinkerTask and its values go
     * through updateSuggestions, so the list changes inside the handler.
     */
    @Override
    public void onTaskStateChanged(AbsReqTask task, int state) {
        // call back on listener when task finished
        if (state == 3) {
            if (!task.isSucceeded()) {
                if (task.getFailCode() == 2) {
                    ReqManager.handleFailure(mContext, task);
                }
            } else {
                // finished and successfully
                WrapLinkerTask wlt = (WrapLinkerTask) task;
                updateSuggestions(wlt.getValues());
            }
        }
    }

    /**
     * Handler class for the presenter's messages.
     */
    static class InnerHandler extends WeakReferenceHandler<SearchTitlePresenter> {
        public static final int MSG_FILTER_HISTORY = 0x0000;
        public static final int MSG_UPDATE_SUGGEST = 0x0001;
        public static final int MSG_SCHEDULE_SUGGEST = 0x0002;

        public InnerHandler(SearchTitlePresenter outer) {
            super(outer);
        }

        @Override
        protected void handleMessage(Message msg, SearchTitlePresenter outer) {
            switch (msg.what) {
                case MSG_FILTER_HISTORY:
                    // Case-insensitive prefix match using Locale.US; for example, history
                    // ["Apple", "banana"] with keyword "ap" keeps only "Apple".
                    outer.matchedHistories.clear();

                    String keyword = (String) msg.obj;
                    for (String item : outer.historyList) {
                        if (!TextUtils.isEmpty(keyword) &&
                                !item
                                        .toLowerCase(Locale.US)
                                        .startsWith(keyword.toLowerCase(Locale.US))) {
                            continue;
                        }
                        outer.matchedHistories.add(item);
                    }
                    outer.titleListener.onResultsUpdated();
                    break;

                case MSG_UPDATE_SUGGEST:
                    String[] newSuggestions = (String[]) msg.obj;

                    // clear current suggestions
                    outer.suggestions.clear();

                    // get suggestions
                    if (newSuggestions != null) {
                        // A null array leaves suggestions empty, but the listener is still
                        // notified.
                        outer.suggestions.addAll(Arrays.asList(newSuggestions));
                    }
                    outer.titleListener.onResultsUpdated();
                    break;

                case MSG_SCHEDULE_SUGGEST:
                    String key = (String) msg.obj;
                    if (!TextUtils.isEmpty(key)) {
                        // Starts a request for the URL-encoded key under id 241 with the presenter
                        // as listener, so the result returns through onTaskStateChanged.
                        new GetSuggestTask("http://sug.example/sug/rich?wiseonly=1&wd=" + Uri.encode(key),
                                241, outer)
                                .start();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * An empty class for ITitleListener.
     */
    static class EmptyTitleListener implements SearchTitlePresenter.ITitleListener {
        /**
         * The private constructor limits creation to the enclosing class.
         */
        private EmptyTitleListener() {
        }

        @Override
        public void onBack() {
        }

        @Override
        public void onShare() {
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onSearch(String keyword, CSrc src) {
        }

        @Override
        public void onKeywordChanged() {
        }

        @Override
        public void onFocusGained() {
        }

        @Override
        public void onResultsUpdated() {
        }
    }
}
