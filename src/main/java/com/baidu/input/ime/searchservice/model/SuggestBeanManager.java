/*
 * Builds search suggestion lists and keyword checks from four sources: bundled resources, a
 * hot-word configuration cached on disk and refreshed from the network, cloud-input output and the
 * local search history. The constructor queues loadResources on the TaskEngine, so the keyword
 * arrays, hot word and category index stay empty until that task runs. The hot word feeds two
 * category maps, which are rebuilt whenever it changes. Its keyword switches, when present,
 * override the bundled pic and emoji keywords. collectSuggestions merges cloud and history
 * results, drops repeats and returns them through a callback on the calling thread.
 */
package com.baidu.input.ime.searchservice.model;

import android.content.Context;
import android.text.TextUtils;
import android.view.inputmethod.EditorInfo;

import com.baidu.input.R;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.manage.CloudRequester;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.SuggestBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryResultBean;
import com.baidu.input.ime.searchservice.event.CommendationChangeEvent;
import com.baidu.input.ime.searchservice.task.CommendatoryTask;
import com.baidu.input.ime.searchservice.task.CommonTask;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.ime.searchservice.task.TaskEngine;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.ImeBaseGlobal;
import com.baidu.input.search.db.HistoryManager;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestBeanManager {

    /**
     * Filled only by rebuildVerticalCategoryIndex; keys are each category's full prefix, matched
     * exactly by findVerticalCategory.
     */
    private final HashMap<String, VerticalCategoryBean> verticalCategoryByPrefix = new HashMap<>();

    /**
     * Keyed by editor id and rebuilt together with the prefix map.
     */
    private final HashMap<Integer, VerticalCategoryBean> verticalCategoryById = new HashMap<>();

    /**
     * Null until it is loaded from disk or fetched. While it is null, category lookups return null
     * and the bundled keyword arrays are used.
     */
    private CommendatoryHotWordBean commendatoryHotWord;

    /**
     * Bundled fallback list read from resources in loadResources; getPicKeywords prefers the hot
     * word's switch when one is set.
     */
    private String[] picKeywords;

    private String[] emojiKeywords;

    private final Context context;

    private final TaskEngine taskEngine;

    public SuggestBeanManager(final Context context, TaskEngine taskEngine) {
        // Only the application context is kept, and it is the one handed to tasks and to
        // HistoryManager.
        this.context = context.getApplicationContext();
        this.taskEngine = taskEngine;
        taskEngine.submit(new CommonTask() {
            @Override
            public void execute() {
                loadResources(context);
            }
        });
    }

    private void loadResources(final Context context) {
        picKeywords = context.getResources().getStringArray(R.array.search_service_pic_keywords);
        emojiKeywords = context.getResources().getStringArray(R.array.search_service_emoji_keywords);
        // The hot word must be set before the index rebuild, which reads it.
        setCommendatoryHotWord(loadCommendatoryHotWordFromFile());
        rebuildVerticalCategoryIndex();
    }

    public boolean containsPicKeyword(String keyword) {
        // Substring match against each key. Example: the keyword "cute cat pics" matches a key
        // "pic".
        if (!CollectionUtil.isNullOrEmpty(getPicKeywords())) {
            for (String key : getPicKeywords()) {
                if (keyword.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean containsEmojiKeyword(String keyword) {
        if (!CollectionUtil.isNullOrEmpty(getEmojiKeywords())) {
            for (String key : getEmojiKeywords()) {
                if (keyword.contains(key)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void requestCommendatory(int screenOrientation, VerticalCategoryBean verticalCategoryBean,
                                    IResultCallback<VerticalCategoryResultBean> callback) {
        // The task receives the hot word held at submission time. A later fetch replaces the
        // field, not the object the queued task already holds.
        CommendatoryTask task = new CommendatoryTask(
                screenOrientation, callback, context, getCommendatoryHotWord(), verticalCategoryBean);
        taskEngine.submit(task);
    }

    /**
     * Returns true only for the first occurrence of a word and records it; collectSuggestions uses
     * it to drop repeats across cloud and history suggestions.
     */
    private boolean addIfAbsent(Set<String> existing, String word) {
        boolean canAdd = false;
        if (!existing.contains(word)) {
            existing.add(word);
            canAdd = true;
        }
        return canAdd;
    }

    public VerticalCategoryBean findVerticalCategory(String word) {
        // Requires four things: the search service on, a search input connection, a loaded hot
        // word and a non-empty word. Otherwise it returns null.
        if (Global.imeService.isSearchServiceOn() && Global.imeService.isSearchInputConnection()
                && getCommendatoryHotWord() != null && !TextUtils.isEmpty(word)) {
            return getVerticalCategoryByPrefix(word);
        }
        return null;
    }

    private VerticalCategoryBean getVerticalCategoryByPrefix(String prefix) {
        // Exact key lookup: the word must equal a category's full prefix, not merely start with
        // it.
        return verticalCategoryByPrefix.get(prefix);
    }

    private SuggestBean[] toCloudSuggestBeans(CloudOutputService[] cos) {
        List<SuggestBean> beans = new ArrayList<>();
        if (cos != null && cos.length > 0) {
            for (CloudOutputService output : cos) {
                // Keeps only cloud outputs of type 9 and wraps each word as a suggestion of type
                // 6. Null or empty input gives an empty array, never null.
                if (9 == output.type) {
                    beans.add(new SuggestBean(6, output.word));
                }
            }
        }
        return beans.toArray(new SuggestBean[beans.size()]);
    }

    private CommendatoryHotWordBean loadCommendatoryHotWordFromFile() {
        // Reads the serialized hot word from the same path saveCommendatoryHotWord writes, casting
        // the result straight to the bean type.
        return (CommendatoryHotWordBean) FileUtils.readObject(
                new File(FilesManager.getInstance().getFilePath("/search_service/commendation_hotword")));
    }

    private void saveCommendatoryHotWord(CommendatoryHotWordBean data) {
        FileUtils.writeObject(data,
                new File(FilesManager.getInstance().getFilePath("/search_service/commendation_hotword")));
    }

    public void fetchCommendatoryHotWord() {
        APIWrapper.fetchCommendatoryHotWord()
                .subscribe(new Callback() {
                    @Override
                    public void onSuc(Object data) {
                        handleHotWord((CommendatoryHotWordBean) data);
                    }

                    @Override
                    public void onFail(int code, String error) {

                    }

                    public void handleHotWord(CommendatoryHotWordBean data) {
                        // A null response or one equal to the current hot word changes nothing. A
                        // new one is persisted, installed and indexed before
                        // CommendationChangeEvent is posted, so listeners see the rebuilt maps.
                        if (data != null && !data.equals(getCommendatoryHotWord())) {
                            saveCommendatoryHotWord(data);
                            setCommendatoryHotWord(data);
                            rebuildVerticalCategoryIndex();
                            InnerEventBus.getInstance().post(new CommendationChangeEvent());
                        }
                    }
                });
    }

    public void refreshCloudSuggest() {
        // Re-matches the sug white list against the current editor's input type, imeOptions and
        // hint text. Cloud suggestions are requested only if the editor is then white-listed.
        if (Global.imeService.isSearchInputConnection()) {
            CloudRequester requester = Global.imeService.cloudRequester;
            if (requester != null) {
                EditorInfo editorInfo = Global.imeService.getCurrentInputEditorInfo();
                requester.getSugWhiteList()
                        .matchSuggestion(ImeBaseGlobal.getInputType(), editorInfo.imeOptions, editorInfo.hintText);
                if (requester.isSugWhiteListed()) {
                    requester.request(new SugStrategy(2, Global.imeService.inputEventHandler, null, null));
                }
            }
        }
    }

    public void collectSuggestions(CloudOutputService[] cos, String keyword, int type,
                                   IResultCallback<SuggestBean[]> callback) {
        Set<String> addedWords = new HashSet<>();
        List<SuggestBean> beans = new ArrayList<>();
        SuggestBean[] cloudSugs = toCloudSuggestBeans(cos);
        if (!CollectionUtil.isNullOrEmpty(cloudSugs)) {
            // At most the first four cloud suggestions are taken, with repeated words skipped.
            for (int i = 0; i < Math.min(cloudSugs.length, 4); i++) {
                if (addIfAbsent(addedWords, cloudSugs[i].getContent())) {
                    beans.add(cloudSugs[i]);
                }
            }
        }
        // History is queried with room for the cloud count on top of 10, so history entries that
        // repeat cloud words can be dropped and still leave 10. Example: 3 cloud words give a
        // limit of 13, followed by at most 10 new history words, 13 suggestions in all.
        int limit = beans.size() + 10;
        SuggestBean[] histories = searchHistorySuggestions(keyword, limit, type);
        int added = 0;
        if (!CollectionUtil.isNullOrEmpty(histories)) {
            for (SuggestBean history : histories) {
                // added counts only history entries actually kept, so duplicates do not use up the
                // 10 slots.
                if (added >= 10) {
                    break;
                }
                if (addIfAbsent(addedWords, history.getContent())) {
                    beans.add(history);
                    added++;
                }
            }
        }
        // Cloud suggestions always come before history ones. The callback runs synchronously and
        // gets an empty array, not null, when nothing matched.
        callback.onResult(beans.toArray(new SuggestBean[0]));
    }

    /**
     * Returns up to 10 recent records of the search type. With none, the callback gets null rather
     * than an empty array.
     */
    public void loadHistorySuggestions(int type, IResultCallback<SuggestBean[]> callback) {
        List<String> historyRecords = HistoryManager.getInstance(context)
                .getHistory(10, type);
        if (CollectionUtil.isEmpty(historyRecords)) {
            callback.onResult(null);
        } else {
            List<SuggestBean> beans = new ArrayList<>();
            for (String item : historyRecords) {
                // Each record is wrapped with type 7, the same type searchHistorySuggestions uses.
                beans.add(new SuggestBean(7, item));
            }
            callback.onResult(beans.toArray(new SuggestBean[0]));
        }
    }

    private SuggestBean[] searchHistorySuggestions(String query, int limit, int type) {
        SuggestBean[] beans = null;
        // An empty query skips the history lookup and returns null, as does a query with no
        // matching records.
        if (!TextUtils.isEmpty(query)) {
            List<String> historyRecords = HistoryManager.getInstance(context)
                    .queryHistory(query, limit, type);
            if (!CollectionUtil.isEmpty(historyRecords)) {
                List<SuggestBean> tmpBeans = new ArrayList<>();
                for (String item : historyRecords) {
                    tmpBeans.add(new SuggestBean(7, item));
                }
                beans = tmpBeans.toArray(new SuggestBean[0]);
            }
        }
        return beans;
    }

    private CommendatoryHotWordBean getCommendatoryHotWord() {
        return commendatoryHotWord;
    }

    private void setCommendatoryHotWord(CommendatoryHotWordBean commendatoryHotWord) {
        this.commendatoryHotWord = commendatoryHotWord;
    }

    private void rebuildVerticalCategoryIndex() {
        // With no hot word the maps keep their previous contents. Otherwise both maps are cleared
        // and refilled, and a later category with the same prefix or editor id replaces an earlier
        // one.
        if (getCommendatoryHotWord() != null) {
            verticalCategoryByPrefix.clear();
            verticalCategoryById.clear();
            for (VerticalCategoryBean[] categories : getCommendatoryHotWord().categoryValues()) {
                if (!CollectionUtil.isNullOrEmpty(categories)) {
                    for (VerticalCategoryBean category : categories) {
                        verticalCategoryByPrefix.put(category.getPrefixFull(), category);
                        verticalCategoryById.put(category.getEditorId(), category);
                    }
                }
            }
        }
    }

    private String[] getPicKeywords() {
        // The hot word's switch 2 list, when present and non-empty, replaces the bundled pic
        // keywords.
        return getCommendatoryHotWord() != null && !CollectionUtil.isNullOrEmpty(getCommendatoryHotWord().getSwitch(2))
                ? getCommendatoryHotWord().getSwitch(2) : picKeywords;
    }

    private String[] getEmojiKeywords() {
        // The emoji keywords follow the same rule, using switch 3.
        return getCommendatoryHotWord() != null && !CollectionUtil.isNullOrEmpty(getCommendatoryHotWord().getSwitch(3))
                ? getCommendatoryHotWord().getSwitch(3) : emojiKeywords;
    }
}
