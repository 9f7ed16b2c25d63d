/*
 * Defines the search view, which receives results, hot words, suggestions and records, and the
 * presenter that loads them and is paged by index.
 */
package com.baidu.input.layout.store.search;

import com.baidu.input.emotion.base.BasePresenter;
import com.baidu.input.ime.searchservice.view.BaseView;

import java.util.List;

public interface ISotreSearchContract {
    interface View<T> extends BaseView<Presenter> {
        void onSearchSuc(List<T> t, boolean isEnd);

        void onSearchError(String errorDesc);

        void showHotWord(List<String> words);

        void showSuggestion(List<String> suggestions);

        void showRecord(List<String> records);

        int getType();

        String getKeyWord();
    }

    interface Presenter extends BasePresenter {

        void loadHotWords();

        void loadSuggestions();

        void loadRecords();
        /**
         * EmojiSearchView passes its page counter here, which starts at 0 after reset.
         */
        void loadPage(int pageIndex);

        void release();
    }
}
