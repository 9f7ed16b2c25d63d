package com.baidu.input.ime.searchservice.task;

import android.content.Context;

import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryResultBean;
import com.baidu.input.search.db.HistoryManager;
import com.baidu.input.skyhandwriting.IResultCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the recommendation page of a search type: inside a category its words, else the
 * categories and hot words configured for the type followed by the type's recent history.
 */
public class CommendatoryTask extends CommonTask {
    private static final int HISTORY_COUNT = 4;

    private final int queryType;
    private final IResultCallback<VerticalCategoryResultBean> callback;
    private final Context context;
    private final CommendatoryHotWordBean hotWord;
    private final VerticalCategoryBean category;

    public CommendatoryTask(int queryType, IResultCallback<VerticalCategoryResultBean> callback, Context context,
                            CommendatoryHotWordBean hotWord, VerticalCategoryBean category) {
        this.queryType = queryType;
        this.callback = callback;
        this.context = context;
        this.hotWord = hotWord;
        this.category = category;
    }

    @Override
    public void execute() {
        List<SuggestBean> suggestions = new ArrayList<>();
        VerticalCategoryBean[] categories = null;
        if (category != null) {
            add(suggestions, SuggestBean.TYPE_COMMENDATORY_CATEGORY, category.getWords());
        } else {
            if (hotWord != null) {
                categories = hotWord.getVerticalCategory(queryType);
                add(suggestions, SuggestBean.TYPE_COMMENDATORY_HOTWORD, hotWord.getHotWords(queryType));
            }
            List<String> history = HistoryManager.getInstance(context).getHistory(HISTORY_COUNT, queryType);
            if (history != null) {
                add(suggestions, SuggestBean.TYPE_COMMENDATORY_HISTORY, history.toArray(new String[0]));
            }
        }
        callback.onResult(new VerticalCategoryResultBean(categories, suggestions.toArray(new SuggestBean[0])));
    }

    private static void add(List<SuggestBean> list, int type, String[] words) {
        if (words != null) {
            for (String word : words) {
                list.add(new SuggestBean(type, word));
            }
        }
    }
}
