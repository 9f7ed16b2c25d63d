package com.baidu.input.ime.searchservice.presenter;

import android.content.Context;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryResultBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.model.CardBeanManager;
import com.baidu.input.ime.searchservice.model.SuggestBeanManager;
import com.baidu.input.ime.searchservice.model.TransCardManager;
import com.baidu.input.ime.searchservice.task.TaskEngine;
import com.baidu.input.ime.searchservice.view.BaseView;
import com.baidu.input.skyhandwriting.IResultCallback;

/**
 * Between the search panel (CardLayout) and its models: cards and translations from
 * CardBeanManager, suggestions, categories and hot words from SuggestBeanManager.
 * Type 2 searches pictures, 3 emoji, 5 translates.
 */
public class SearchServicePresenter implements BasePresenter {
    private static final int CARD_COUNT = 10;

    private final SuggestBeanManager suggestBeanManager;
    private final CardBeanManager cardBeanManager;
    private final TransCardManager transCardManager;

    public SearchServicePresenter(Context context, TaskEngine taskEngine, BaseView<SearchServicePresenter> view) {
        suggestBeanManager = new SuggestBeanManager(context, taskEngine);
        transCardManager = new TransCardManager(context);
        cardBeanManager = new CardBeanManager();
        cardBeanManager.setTransCardManager(transCardManager);
        view.setPresenter(this);
    }

    @Override
    public void start() {
        suggestBeanManager.fetchCommendatoryHotWord();
    }

    public void refreshNetworkData() {
        suggestBeanManager.fetchCommendatoryHotWord();
    }

    public void release() {
        cardBeanManager.setTransCardManager(null);
    }

    public VerticalCategoryBean matchCategory(String prefix) {
        return suggestBeanManager.findVerticalCategory(prefix);
    }

    public boolean isType2Keyword(String keyword) {
        return suggestBeanManager.containsPicKeyword(keyword);
    }

    public boolean isType3Keyword(String keyword) {
        return suggestBeanManager.containsEmojiKeyword(keyword);
    }

    public void requestCategories(int type, VerticalCategoryBean category,
                                  IResultCallback<VerticalCategoryResultBean> callback) {
        suggestBeanManager.requestCommendatory(type, category, callback);
    }

    public void requestSuggest() {
        suggestBeanManager.refreshCloudSuggest();
    }

    public void requestSuggests(CloudOutputService[] services, String keyword, int type,
                                IResultCallback<SuggestBean[]> callback) {
        suggestBeanManager.collectSuggestions(services, keyword, type, callback);
    }

    public void requestSuggestsByType(int type, IResultCallback<SuggestBean[]> callback) {
        suggestBeanManager.loadHistorySuggestions(type, callback);
    }

    /**
     * Stores the default pair, auto-detected source to Chinese, when none was chosen yet, and
     * shows the pair on the editor bar.
     */
    public void prepareTranslate() {
        WheelLangSelectedBean selection = getLangSelection();
        transCardManager.saveLangSelection(selection);
        cardBeanManager.applyLanguageSelection(selection);
    }

    private WheelLangSelectedBean getLangSelection() {
        WheelLangSelectedBean selection = transCardManager.loadLangSelection();
        return selection != null ? selection : transCardManager.createLangSelection("auto", "zh");
    }

    public void requestCards(int type, int categoryId, String keyword, boolean fromEditor, boolean forceShow,
                             int cardHeight, Callback<CardBean[]> callback) {
        if (type == 5) {
            WheelLangSelectedBean selection = getLangSelection();
            cardBeanManager.translate(keyword, selection.getFrom(), selection.getTo(), callback);
        } else {
            cardBeanManager.loadCards(0, CARD_COUNT, keyword, !fromEditor, categoryId != -1, callback);
        }
    }
}
