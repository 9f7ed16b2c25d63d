/*
 * Hosts the search panel's three areas (a suggestion list, a card list and an error/loading area)
 * and switches between them as the editor text, search type and network state change. The current
 * page is never stored. getCurrentPage works it out from which fragment is showing. Every
 * asynchronous presenter result is re-checked on the main thread against that page, and often
 * against the current type and keyword, so late answers for an earlier query are dropped. Input
 * arrives from the editor listener, from the inner event bus and from three suggestion-fragment
 * callbacks.
 */
package com.baidu.input.ime.searchservice.view;

import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.eventbus.ThreadMode;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryResultBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.card.CardInfoManager;
import com.baidu.input.ime.searchservice.card.TemplateInfoListener;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;
import com.baidu.input.ime.searchservice.editor.SearchTextUpdateListener;
import com.baidu.input.ime.searchservice.event.AcsStateEvent;
import com.baidu.input.ime.searchservice.event.CommendationChangeEvent;
import com.baidu.input.ime.searchservice.event.LanguagesSelectedResultEvent;
import com.baidu.input.ime.searchservice.event.SearchTypeChangeEvent;
import com.baidu.input.ime.searchservice.event.SuggestResultEvent;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandState;
import com.baidu.input.ime.searchservice.presenter.SearchServicePresenter;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.ime.searchservice.task.IResultFunction;
import com.baidu.input.ime.searchservice.task.TaskEngine;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.ime.searchservice.utils.SearchEditorUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.search.db.HistoryManager;
import com.baidu.ThemeStatLogger;
import com.baidu.StatisticsManager2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CardLayout extends RelativeLayout implements IPostEvent, SearchTextUpdateListener,
        BaseView<SearchServicePresenter> {

    /**
     * Supplies the current keyword on demand; getKeyword reads through it each time, so staleness
     * checks compare against the live text rather than a saved copy.
     */
    private final IResultFunction<String> keywordSupplier;
    private SearchServicePresenter presenter;
    /**
     * Created in init and shut down in onRelease on every release call, whether or not the views
     * were set up.
     */
    private TaskEngine taskEngine;
    /**
     * Guards setupViews against inflating twice and onRelease against releasing fragments more
     * than once.
     */
    private boolean initialized = false;

    /**
     * Hint strings indexed by search type minus one; see setHintByType.
     */
    private String[] searchTypeHints;
    /**
     * Category last resolved from the editor's category text; onTextUpdated compares a fresh
     * lookup against it to notice that the category changed.
     */
    private VerticalCategoryBean verticalCategory;
    /**
     * Local copy of the search type; it changes only through setSearchType, which runs in init and
     * in handleSearchTypeChange, not when GlobalSetting alone is written.
     */
    private int searchType;
    /**
     * Kept so refresh can re-request suggestions with the same cloud services after the page is
     * reloaded.
     */
    private SuggestResultEvent lastSuggestResult;

    private SuggestFragment suggestFragment;
    private ListFragment listFragment;
    private CardFragment cardFragment;
    private View errorContainer;
    private ErrorFragment errorFragment;

    /**
     * Called when a keyword is chosen in the suggestion fragment; the type may first be narrowed
     * from the keyword, then a search runs marked as not from the editor.
     */
    private ISearchCardFunction searchCardFunction = new ISearchCardFunction() {
        @Override
        public void onSearchCard(String keyword) {
            applySearchTypeFromKeyword(keyword);
            searchByKeyword(getSearchType(), keyword, false);
        }
    };
    /**
     * Applies a tapped category to the editor (full prefix and hint) and reloads categories, but
     * only while a suggestion page is showing, so taps arriving after the view moved to cards or
     * an error are ignored.
     */
    private IClickCategoryFunction clickCategoryFunction = new IClickCategoryFunction() {
        @Override
        public void onClickCategory(VerticalCategoryBean category) {
            if ((isSuggestCommendationPage() || isSuggestSearchPage())) {
                SearchEditorUtils.setCategory(category.getPrefixFull());
                SearchEditorUtils.setHintText(category.getHint());
                requestCategory(searchType, category);
            }
        }
    };
    /**
     * Same page guard as above; commits the text, switches to the input-suggestion page and asks
     * the presenter for new suggestions.
     */
    private ICommitTextFunction commitTextFunction = new ICommitTextFunction() {
        @Override
        public void onCommitText(String text) {
            if (isSuggestCommendationPage() || isSuggestSearchPage()) {
                SearchEditorUtils.commitText(text);
                showSuggestInput(text);
                refreshSuggest();
            }
        }
    };

    /**
     * init must run before setupViews: it creates the task engine and the presenter, and
     * setupViews ends by calling presenter.start().
     */
    public CardLayout(Context context, IResultFunction<String> provider) {
        super(context);
        keywordSupplier = provider;
        init(context);
        setupViews(context);
    }

    @Override
    public void setPresenter(SearchServicePresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * 更新分类
     */
    private VerticalCategoryBean updateCategory() {
        verticalCategory = findCategoryByEditorContent();
        return verticalCategory;
    }

    /**
     * Skips the presenter and returns null when the editor category is empty; otherwise the
     * presenter maps the category text to a bean.
     */
    public VerticalCategoryBean findCategoryByEditorContent() {
        CharSequence category = SearchEditorUtils.getCategory();
        return TextUtils.isEmpty(category) ? null : presenter.matchCategory(category.toString());
    }

    /**
     * Public entry that marks the search as coming from the editor; blank keywords are ignored by
     * searchByKeyword.
     */
    public void searchWithType(final String keyword, final int type) {
        searchByKeyword(type, keyword, true);
    }

    /**
     * Only writes the global setting and posts the event; the local type, hint and page change
     * later in handleSearchTypeChange when the bus delivers it.
     */
    public void changeSearchType(int type) {
        GlobalSetting.setSearchType(type);
        InnerEventBus.getInstance().post(new SearchTypeChangeEvent(type));
    }

    /**
     * All five event types are delivered on the main thread, so the onEvent handlers may touch
     * views directly.
     */
    private void registerEvents() {
        InnerEventBus.getInstance().register(this, AcsStateEvent.class, false, 0,
                ThreadMode.MainThread);
        InnerEventBus.getInstance().register(this, SearchTypeChangeEvent.class, false, 0,
                ThreadMode.MainThread);
        InnerEventBus.getInstance().register(this, SuggestResultEvent.class, false, 0,
                ThreadMode.MainThread);
        InnerEventBus.getInstance().register(this, CommendationChangeEvent.class, false, 0,
                ThreadMode.MainThread);
        InnerEventBus.getInstance().register(this, LanguagesSelectedResultEvent.class, false, 0,
                ThreadMode.MainThread);
    }

    /**
     * Mirrors registerEvents one type for one type; called from onRelease.
     */
    private void unregisterEvents() {
        InnerEventBus.getInstance().unregister(this, AcsStateEvent.class);
        InnerEventBus.getInstance().unregister(this, SearchTypeChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, SuggestResultEvent.class);
        InnerEventBus.getInstance().unregister(this, CommendationChangeEvent.class);
        InnerEventBus.getInstance().unregister(this, LanguagesSelectedResultEvent.class);
    }

    /**
     * The presenter created here is not kept by this method; the field is assigned only through
     * setPresenter, and setupViews dereferences it, so it must be set by then. Events are
     * registered last, after the type and hints are ready.
     */
    private void init(Context context) {
        setAnimation(null);
        taskEngine = new TaskEngine();
        new SearchServicePresenter(context, taskEngine, this);
        searchTypeHints = context.getResources().getStringArray(R.array.search_type_hints);
        setSearchType(GlobalSetting.getSearchType());
        registerEvents();
    }

    /**
     * Inflates the layout once and wires the fragments; the error container holds both the type
     * list and the error/loading view, and it starts visible.
     */
    private void setupViews(Context context) {
        if (!initialized) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            inflater.inflate(R.layout.search_service_card, this);
            // suggest
            suggestFragment = new SuggestFragment(
                    (ViewGroup) findViewById(R.id.card_suggest),
                    searchCardFunction,
                    clickCategoryFunction,
                    commitTextFunction);
            // card
            cardFragment = new CardFragment(
                    (ViewGroup) findViewById(R.id.card_card),
                    CardUtils.getCardContentHeight(getContext()));
            // error
            errorContainer = findViewById(R.id.card_error);
            errorContainer.setVisibility(View.VISIBLE);
            View typeListView = errorContainer.findViewById(R.id.type_list);
            listFragment = new ListFragment(typeListView);
            DrawableUtils.setViewBackground(typeListView,
                    CardUtils.getListBackground(getResources()));
            errorFragment = new ErrorFragment(errorContainer.findViewById(R.id.error));

            // This group draws nothing itself, only its children.
            setWillNotDraw(true);
            initialized = true;
            // Started last, once every fragment that the result callbacks touch exists.
            presenter.start();
        }
    }

    /**
     * Re-runs the request for whatever page is showing: categories on the commendation page; on
     * the input-suggestion page, type 5 reloads by type and other types replay the last suggest
     * result's services with the current keyword. Nothing happens on card or error pages, or
     * before any suggest result has arrived.
     */
    public void refresh() {
        if (isSuggestCommendationPage()) {
            requestCategory(getSearchType(), updateCategory());
        } else if (isSuggestSearchPage()) {
            if (searchType == 5) {
                loadSuggestByType(searchType);
            } else {
                if (lastSuggestResult != null) {
                    loadSuggestFromServices(lastSuggestResult.getCloudOutputServices(),
                            getKeyword(), searchType);
                }
            }
        }
    }

    /**
     * Resets for a new session: drops any category prefix, restores the type's hint, shows the
     * category page with autoSearch on, then refreshes network state.
     */
    public void start() {
        SearchEditorUtils.clearCategory();
        setHintByType(getSearchType());
        showCategory(getSearchType(), updateCategory(), true);
        refreshNetworkState();
    }

    /**
     * False when no card fragment exists or it has no large image open to close.
     */
    public boolean closeLargeImage() {
        return cardFragment != null && cardFragment.closeLargeImageWindow();
    }

    /**
     * Network data is refreshed only when networkType is positive after the state refresh; zero or
     * below counts as offline here and in requestCards.
     */
    private void refreshNetworkState() {
        NetworkStateUtils.refreshNetworkState(Global.getAppContext());
        if (Global.networkType > 0) {
            presenter.refreshNetworkData();
        }
    }

    /**
     * autoSearch comes from showCategory's refresh flag: true from start and refreshByType, false
     * from requestCategory.
     */
    private void loadCategories(final int type, final VerticalCategoryBean category,
            final boolean autoSearch) {
        presenter.requestCategories(type, category, new IResultCallback() {
            @Override
            public void onResult(Object data) {
                handleCategoryResult((VerticalCategoryResultBean) data);
            }

            public void handleCategoryResult(final VerticalCategoryResultBean bean) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the type changed or the page stopped being the
                        // commendation page while the request was in flight.
                        if (getSearchType() == type && isSuggestCommendationPage()) {
                            suggestFragment
                                    .showSuggestions(bean.getVerticalCategoryBeen(), bean.getSuggestBeen(),
                                            type);
                            // When both lists come back empty for type 4 during an auto-search, a
                            // search for "top" is started with forceShow, so its cards are shown
                            // even though "top" is not the editor keyword. Example: start() with
                            // type 4 and nothing returned ends here.
                            if (CollectionUtil.isEmpty(bean.getVerticalCategoryBeen()) && CollectionUtil
                                    .isEmpty(bean.getSuggestBeen())) {
                                if (type == 4 && autoSearch) {
                                    searchWithParams(type, "top", false, true);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Views, fragments and presenter are released only once, guarded by initialized, while
     * taskEngine.shutdown runs on every call.
     */
    private void onRelease() {
        if (initialized) {
            removeAllViews();
            suggestFragment.release();
            cardFragment.release();
            listFragment.release();
            errorFragment.release();
            presenter.release();
            initialized = false;
            unregisterEvents();
        }
        taskEngine.shutdown();
    }

    public final void release() {
        onRelease();
    }

    @Override
    public void onTextWithHint(final CharSequence text, final CharSequence hint) {
        // Editor submission path: same as onSearchCard but marked fromEditor.
        applySearchTypeFromKeyword(text.toString());
        searchByKeyword(getSearchType(), text.toString(), true);
    }

    /**
     * Only type 1 can be narrowed: the presenter's type-2 test wins over the type-3 test, and a
     * keyword matching neither leaves the type alone. The change goes out as a
     * SearchTypeChangeEvent, so the local searchType updates only when handleSearchTypeChange
     * receives it.
     */
    private void applySearchTypeFromKeyword(final String text) {
        if (TextUtils.isEmpty(text)) {
            return;
        }
        if (1 == getSearchType()) {
            int type = 0;
            if (presenter.isType2Keyword(text)) {
                type = 2;
            }
            if (type == 0 && presenter.isType3Keyword(text)) {
                type = 3;
            }
            if (type != 0) {
                GlobalSetting.setSearchType(type);
                InnerEventBus.getInstance().post(new SearchTypeChangeEvent(type));
            }
        }
    }

    /**
     * Shows a placeholder first (the special view for global type 4, loading otherwise). With both
     * fragments hidden the page counts as ERROR, which card results and failures require before
     * they draw. The request and a log event follow.
     */
    private void searchWithParams(int type, final String keyword, boolean fromEditor,
            boolean forceShow) {
        cardFragment.onPointRelease();
        // Reads GlobalSetting rather than the type argument, so the two can differ right after
        // applySearchTypeFromKeyword wrote a new global type.
        if (GlobalSetting.getSearchType() == 4) {
            showSpecialError();
        } else {
            showEmptyPage();
        }
        requestCards(type, keyword, fromEditor, forceShow);
        StatisticsManager2.getInstance().logEvent(50120, Global.getEditorPackageName());
    }

    /**
     * Null or blank keywords do nothing; otherwise the keyword is written to the editor, searched,
     * and recorded in history with the type.
     */
    private void searchByKeyword(int type, final String keyword, boolean fromEditor) {
        if (null != keyword && !TextUtils.isEmpty(keyword.trim())) {
            SearchEditorUtils.commitText(keyword);
            searchWithParams(type, keyword, fromEditor, false);
            HistoryManager.getInstance(getContext()).recordUpload(keyword, type);
        }
    }

    @Override
    public void onTextReset(CharSequence text) {
        // Empty text returns to the category page; any other text switches to the input-suggestion
        // page.
        if (TextUtils.isEmpty(text)) {
            requestCategory(getSearchType(), updateCategory());
        } else {
            showSuggestInput(text.toString());
        }
    }

    @Override
    public void onTextCleared() {
    }

    @Override
    public void onCursorMoved() {
    }

    /**
     * Reacts only when the text is empty and the category lookup differs from the cached one, for
     * example right after the category prefix was removed; categories reload only if the keyword
     * is also empty.
     */
    @Override
    public void onTextUpdated(CharSequence text) {
        if (TextUtils.isEmpty(text) && verticalCategory != findCategoryByEditorContent()) {
            setHintByType(getSearchType());
            if (TextUtils.isEmpty(getKeyword())) {
                requestCategory(getSearchType(), updateCategory());
            }
        }
    }

    private void requestCards(final int type, final String keyword, boolean fromEditor,
            final boolean forceShow) {
        // With no network the request is not sent at all, and the net error is drawn only if the
        // error/loading page is still current.
        NetworkStateUtils.updateNetworkStateQuick(getContext());
        if (Global.networkType <= 0) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isErrorPage()) {
                        showNetError();
                    }
                }
            });
        } else {
            // -1 is sent when the editor has no matching category.
            int categoryId = -1;
            VerticalCategoryBean categoryBean = updateCategory();
            if (categoryBean != null) {
                categoryId = categoryBean.getId();
            }
            if (categoryBean != null) {
                StatisticsManager2.getInstance().logEvent(50104, categoryBean.getPrefix());
            }
            presenter
                    .requestCards(type, categoryId, keyword, fromEditor, forceShow, CardUtils.getCardHeight(getContext()),
                            new Callback<CardBean[]>() {
                                @Override
                                public void onSuc(CardBean[] result) {
                                    handleCards(result);
                                }

                                @Override
                                public void onFail(final int code, final String message) {
                                    BDLog.d("CardLayout",
                                            "getCards is fail code is " + code + ", message is"
                                                    + " " + message);
                                    // A failure is shown only if type and keyword are unchanged
                                    // and the error page is still up; code 40706 gets the template
                                    // error view, every other code the not-found view.
                                    if (getSearchType() == type && TextUtils
                                            .equals(getKeyword(), keyword)) {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (isErrorPage()) {
                                                    if (code == 40706) {
                                                        showTemplateError();
                                                    } else {
                                                        showCardError();
                                                    }
                                                }
                                            }
                                        });

                                    }
                                }

                                public void handleCards(final CardBean[] cards) {
                                    // forceShow skips the type and keyword check; the automatic
                                    // "top" search relies on this.
                                    if (forceShow || (getSearchType() == type && TextUtils
                                            .equals(getKeyword(), keyword))) {
                                        // Null or empty results go straight to showCards, which
                                        // turns them into the not-found page.
                                        if (CollectionUtil.isEmpty(cards)) {
                                            showCards(cards);
                                        } else {
                                            CardInfoManager.getInstance()
                                                    .loadTemplates(
                                                            new TemplateInfoListener() {
                                                                @Override
                                                                public void onSuccess(
                                                                        Map<String,
                                                                                TemplateWrapper>
                                                                                templateInfoMap) {
                                                                    // Keeps only cards whose template id is a key of the
                                                                    // loaded template map, in original order; a null map
                                                                    // keeps none. Example: three cards with templates
                                                                    // for two shows those two; zero matches shows the
                                                                    // not-found page and logs the discard.
                                                                    List<CardBean> showCards =
                                                                            new ArrayList<>();
                                                                    if (templateInfoMap != null) {
                                                                        for (CardBean card :
                                                                                cards) {
                                                                            if (templateInfoMap
                                                                                    .containsKey(
                                                                                            card.getTemplateId())) {
                                                                                showCards
                                                                                        .add(card);
                                                                            }
                                                                        }
                                                                    }
                                                                    CardBean[] sCards =
                                                                            new
                                                                                    CardBean[showCards
                                                                                    .size()];
                                                                    showCards(showCards
                                                                            .toArray(sCards));
                                                                    if (CollectionUtil.isEmptyCollection
                                                                            (showCards)) {
                                                                        ThemeStatLogger
                                                                                .discardLogAlt(1542,
                                                                                        "Card: not "
                                                                                                + "found" +
                                                                                                " " +
                                                                                                "template");
                                                                    }
                                                                }
                                                            });
                                        }
                                    }
                                }
                            });
        }
    }

    /**
     * Runs on the main thread and draws only while the error/loading page is current, so a user
     * who moved to suggestions meanwhile is not overridden. Each rendered card logs its template
     * id joined with the keyword.
     */
    private void showCards(final CardBean[] cards) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isErrorPage()) {
                    if (CollectionUtil.isEmpty(cards)) {
                        showCardError();
                    } else {
                        renderCards(cards);
                        for (CardBean card : cards) {
                            StatisticsManager2.getInstance().logEvent(50091,
                                    card.getTemplateId() + "_" + getKeyword());
                        }
                    }
                }
            }
        });
    }

    /**
     * Hides suggestions and the error area before binding, leaving the card fragment as the
     * visible one so getCurrentPage reports CARD.
     */
    private void renderCards(CardBean[] cards) {
        suggestFragment.hide();
        hideErrorPage();
        cardFragment.bindCards(getSearchType(), cards, getKeyword());
    }

    private void hideErrorPage() {
        // INVISIBLE rather than GONE, so the container keeps its layout space.
        errorContainer.setVisibility(View.INVISIBLE);
        errorFragment.hide();
    }

    /**
     * Used after type changes: reloads categories with autoSearch on and logs the type's name,
     * indexed by type in TYPE_NAMES.
     */
    private void refreshByType() {
        showCategory(getSearchType(), updateCategory(), true);
        StatisticsManager2.getInstance().logEvent(50105, SearchTypeChangeEvent.TYPE_NAMES[getSearchType()]);
    }

    private void requestCategory(int type, VerticalCategoryBean category) {
        showCategory(type, category, false);
    }

    /**
     * Hides cards and errors and sets suggest type 0 before showing, so getCurrentPage reports
     * SUGGEST_COMMENDATION while categories load.
     */
    private void showCategory(int type, VerticalCategoryBean category, boolean refresh) {
        cardFragment.hide();
        hideErrorPage();
        suggestFragment.setType(0);
        suggestFragment.show();
        loadCategories(type, category, refresh);
    }

    /**
     * Suggest type 1 makes getCurrentPage report SUGGEST_SEARCH; only type 5 loads suggestions
     * here, other types wait for a SuggestResultEvent.
     */
    private void showSuggestInput(final String text) {
        cardFragment.hide();
        hideErrorPage();
        suggestFragment.setType(1);
        suggestFragment.show();
        if (searchType == 5) {
            loadSuggestByType(searchType);
        }
    }

    /**
     * Every error variant hides both fragments and shows the container, so getCurrentPage reports
     * ERROR; this one takes its tip from the card fragment's state.
     */
    private void showCardError() {
        cardFragment.hide();
        suggestFragment.hide();
        errorContainer.setVisibility(View.VISIBLE);
        errorFragment.showNotFound(cardFragment.getCardState().getNotFoundTip());
    }

    private void showNetError() {
        cardFragment.hide();
        suggestFragment.hide();
        errorContainer.setVisibility(View.VISIBLE);
        errorFragment.showNetError();
    }

    private void showTemplateError() {
        cardFragment.hide();
        suggestFragment.hide();
        errorContainer.setVisibility(View.VISIBLE);
        errorFragment.showSocketError();
    }

    /**
     * The loading view also counts as ERROR, which is what lets showCards and failure callbacks
     * replace it.
     */
    private void showEmptyPage() {
        cardFragment.hide();
        suggestFragment.hide();
        errorContainer.setVisibility(View.VISIBLE);
        errorFragment.showLoading();
    }

    /**
     * Shown instead of loading when the global type is 4; the hot-word setting is passed to the
     * error fragment.
     */
    private void showSpecialError() {
        cardFragment.hide();
        suggestFragment.hide();
        errorContainer.setVisibility(View.VISIBLE);
        boolean isOpen = GlobalSetting.isHotWordEnabled();
        errorFragment.showVideo(isOpen);
    }

    /**
     * Dispatches by event class; events of any other class are ignored.
     */
    @Override
    public void onEvent(final IEvent event) {
        if (event instanceof AcsStateEvent) {
            handleAcsState((AcsStateEvent) event);
        } else if (event instanceof SearchTypeChangeEvent) {
            handleSearchTypeChange((SearchTypeChangeEvent) event);
        } else if (event instanceof SuggestResultEvent) {
            handleSuggestResult((SuggestResultEvent) event);
        } else if (event instanceof CommendationChangeEvent) {
            handleCommendationChange((CommendationChangeEvent) event);
        } else if (event instanceof LanguagesSelectedResultEvent) {
            handleLanguagesSelected((LanguagesSelectedResultEvent) event);
        }
    }

    /**
     * State 2 shows loading, 3 the net error, 4 not-found, and 5 searches the event's result text
     * like a chosen keyword; other states do nothing.
     */
    private void handleAcsState(final AcsStateEvent event) {
        switch (event.getState()) {
            case 2:
                showEmptyPage();
                break;
            case 3:
                showNetError();
                break;
            case 4:
                showCardError();
                break;
            case 5:
                String text = event.getResult();
                applySearchTypeFromKeyword(text);
                searchByKeyword(getSearchType(), text, false);
                break;
            default:
                break;
        }
    }

    /**
     * Sets the local type first because every branch reads it. Commendation page reloads
     * categories; input-suggestion page refreshes suggestions except for types 4 and 5, which
     * return to categories; card page re-searches the keyword or shows categories if it is empty;
     * error page re-searches, which does nothing for a blank keyword. Type 5 then calls
     * presenter.prepareTranslate.
     */
    private void handleSearchTypeChange(final SearchTypeChangeEvent event) {
        setSearchType(event.getType());
        SearchEditorUtils.clearCategory();
        setHintByType(getSearchType());
        if (isSuggestCommendationPage()) {
            refreshByType();
        } else if (isSuggestSearchPage()) {
            if (getSearchType() != 5
                    && getSearchType() != 4) {
                refreshSuggest();
                StatisticsManager2.getInstance().logEvent(50105, SearchTypeChangeEvent.TYPE_NAMES[getSearchType()]);
            } else {
                refreshByType();
            }
        } else if (isCardPage()) {
            if (TextUtils.isEmpty(getKeyword())) {
                refreshByType();
            } else {
                searchByKeyword(getSearchType(), getKeyword(), false);
                StatisticsManager2.getInstance().logEvent(50106, SearchTypeChangeEvent.TYPE_NAMES[getSearchType()]);
            }
        } else if (isErrorPage()) {
            searchByKeyword(getSearchType(), getKeyword(), false);
            StatisticsManager2.getInstance().logEvent(50105, SearchTypeChangeEvent.TYPE_NAMES[getSearchType()]);
        }
        if (getSearchType() == 5 && presenter != null) {
            presenter.prepareTranslate();
        }
    }

    /**
     * Stores the event for refresh, then requests suggestions for the current keyword and local
     * type.
     */
    private void handleSuggestResult(final SuggestResultEvent event) {
        lastSuggestResult = event;
        loadSuggestFromServices(event.getCloudOutputServices(), getKeyword(), searchType);
    }

    /**
     * Only affects the commendation page: clears the category, resets the hint and reloads.
     */
    private void handleCommendationChange(final CommendationChangeEvent event) {
        if (isSuggestCommendationPage()) {
            SearchEditorUtils.clearCategory();
            setHintByType(getSearchType());
            requestCategory(getSearchType(), updateCategory());
        }
    }

    /**
     * Null selections are ignored; otherwise the editor bar gets the from/to names and the current
     * keyword is searched with type 5 as from the editor.
     */
    private void handleLanguagesSelected(final LanguagesSelectedResultEvent event) {
        final WheelLangSelectedBean langSelectedBean = event.getSelectedResult();
        if (langSelectedBean != null) {
            ((SearchServiceCandState) Global.imeService.getSearchServiceCandState
                    ()).getEditorBar().updateTranslateType(langSelectedBean.getFromName(),
                    langSelectedBean.getToName());
            searchWithType(getKeyword(), 5);
        }
    }

    /**
     * Type n uses hint n-1, and out-of-range types fall back to the first hint. Example: type 3
     * uses index 2; type 0 gives -1 and falls back to index 0.
     */
    private void setHintByType(final int type) {
        int realType = type - 1;
        if (realType < 0 || realType > searchTypeHints.length - 1) {
            realType = 0;
        }
        SearchEditorUtils.setHintText(searchTypeHints[realType]);
    }

    private void refreshSuggest() {
        presenter.requestSuggest();
    }

    /**
     * Suggestions are drawn only if the input-suggestion page is still showing when they arrive;
     * the category list is passed as null.
     */
    private void loadSuggestFromServices(CloudOutputService[] services, String text, final int type) {
        presenter.requestSuggests(services, text, type, new IResultCallback<SuggestBean[]>() {
            @Override
            public void onResult(SuggestBean[] result) {
                handleSuggests(result);
            }

            public void handleSuggests(final SuggestBean[] suggests) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isSuggestSearchPage()) {
                            suggestFragment.showSuggestions(null, suggests, type);
                        }
                    }
                });
            }
        });
    }

    /**
     * Same as loadSuggestFromServices, but the result is shown only for type 5.
     */
    private void loadSuggestByType(final int type) {
        presenter.requestSuggestsByType(type, new IResultCallback<SuggestBean[]>() {
            @Override
            public void onResult(SuggestBean[] result) {
                handleSuggests(result);
            }

            public void handleSuggests(final SuggestBean[] suggests) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (type == 5 && isSuggestSearchPage()) {
                            suggestFragment.showSuggestions(null, suggests, type);
                        }
                    }
                });
            }
        });
    }

    /**
     * Runs inline on the main thread, otherwise posts to this view's queue, so callers cannot
     * assume the work is done on return.
     */
    private void runOnUiThread(final Runnable runnable) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            post(new Runnable() {
                @Override
                public void run() {
                    runnable.run();
                }
            });
        } else {
            runnable.run();
        }
    }

    private String getKeyword() {
        return keywordSupplier.getResult();
    }

    private int getSearchType() {
        return searchType;
    }

    private void setSearchType(int searchType) {
        this.searchType = searchType;
    }

    /**
     * 当前界面状态是否为错误页/加载页
     */
    private boolean isErrorPage() {
        return PageStatus.ERROR == getCurrentPage();
    }

    /**
     * 当前界面状态是否为卡片界面
     */
    private boolean isCardPage() {
        return PageStatus.CARD == getCurrentPage();
    }

    /**
     * 当前界面状态是否为输入建议界面
     */
    private boolean isSuggestSearchPage() {
        return PageStatus.SUGGEST_SEARCH == getCurrentPage();
    }

    /**
     * 当前界面状态是否为推荐类目界面
     */
    private boolean isSuggestCommendationPage() {
        return PageStatus.SUGGEST_COMMENDATION == getCurrentPage();
    }

    /**
     * A showing card fragment wins; otherwise a showing suggest fragment decides by its type (1 is
     * search, anything else commendation); with neither showing the page is ERROR, which includes
     * loading.
     */
    private PageStatus getCurrentPage() {
        return cardFragment.isShowing() ? PageStatus.CARD : (suggestFragment.isShowing() ?
                (1 == suggestFragment.getType() ? PageStatus.SUGGEST_SEARCH
                        : PageStatus.SUGGEST_COMMENDATION)
                : PageStatus.ERROR);
    }

    /**
     * 按关键词搜索卡片事件
     */
    public interface ISearchCardFunction {
        void onSearchCard(String text);
    }

    /**
     * 点击推荐类目事件
     */
    public interface IClickCategoryFunction {
        void onClickCategory(VerticalCategoryBean categoryBean);
    }

    /**
     * 点击输入建议条目事件
     */
    public interface ICommitTextFunction {
        void onCommitText(String text);
    }

    /**
     * 当前页面状态
     */
    enum PageStatus {
        /**
         * ERROR covers the loading and special placeholder views as well as real errors.
         */
        CARD, ERROR, SUGGEST_SEARCH, SUGGEST_COMMENDATION
    }
}
