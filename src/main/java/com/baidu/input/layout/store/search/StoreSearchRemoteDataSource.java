/*
 * Wraps the APIWrapper network calls the search presenter needs and turns each response into
 * exactly one IResultCallback.onResult call. List requests deliver the words when the bean code is
 * 0. They deliver an empty list for any other code or for a failure, so the caller never sees an
 * error. Page requests deliver the raw response body as a string, or the "ERROR" sentinel when the
 * request fails or the body cannot be read.
 */
package com.baidu.input.layout.store.search;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.network.bean.EmojiSugBean;
import com.baidu.input.network.bean.SearchBaseBean;
import com.baidu.input.network.bean.SkinSugBean;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

public class StoreSearchRemoteDataSource implements IStoreSearchDataSource.Remote {
    @Override
    public void requestHotWords(int type, final IResultCallback<List<String>> callback) {
        // The presenter calls this for both types and passes the type to the server unchanged.
        APIWrapper.fetchSearchWords(type)
                .subscribe(new Callback<SearchBaseBean<List<String>>>() {
                    @Override
                    public void onSuc(SearchBaseBean<List<String>> bean) {
                        handleBean(bean);
                    }

                    public void handleBean(SearchBaseBean<List<String>> bean) {
                        // Only code 0 counts as success, and bean.data is passed on as it is.
                        final List<String> words = bean.code == 0 ? bean.data
                                : Collections.<String>emptyList();
                        callback.onResult(words);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult(Collections.<String>emptyList());
                    }
                });
    }

    @Override
    public void requestSuggestions(String keyWord, final IResultCallback<List<String>> callback) {
        // Skin suggestions arrive in the bean's suglist field, without the SearchBaseBean wrapper
        // the other list calls use.
        APIWrapper.fetchSkinSuggest(keyWord)
                .subscribe(new Callback<SkinSugBean>() {
                    @Override
                    public void onSuc(SkinSugBean bean) {
                        handleBean(bean);
                    }

                    public void handleBean (SkinSugBean bean) {
                        final List<String> words = bean.code == 0 ? bean.suglist
                                : Collections.<String>emptyList();
                        callback.onResult(words);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult(Collections.<String>emptyList());
                    }
                });
    }

    @Override
    public void requestRelatedWords(final String keyWord, final IResultCallback<List<String>> callback) {
        // Serves type 1 keywords; the words sit one level deeper than in the other calls, in
        // data.suggest.
        APIWrapper.fetchEmojiSuggest(keyWord)
                .subscribe(new Callback<SearchBaseBean<EmojiSugBean>>() {
                    @Override
                    public void onSuc(SearchBaseBean<EmojiSugBean> bean) {
                        handleBean(bean);
                    }

                    public void handleBean(SearchBaseBean<EmojiSugBean> bean) {
                        final List<String> words = bean.code == 0 ? bean.data.suggest
                                : Collections.<String>emptyList();
                        callback.onResult(words);
                    }

                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult(Collections.<String>emptyList());
                    }
                });
    }

    /**
     * Serves type 2 searches. start and end are forwarded unchanged, and the presenter passes the
     * page size as end, so page 1 of twelve gives start 12, end 12.
     */
    @Override
    public void requestShareUrl(String keyWord, int start, int end,
                                final IResultCallback<String> callback) {
        APIWrapper.fetchByIdRange(keyWord, start, end)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult("ERROR");
                    }

                    @Override
                    public void onSuc(ResponseBody t) {
                        try {
                            // ResponseBody.string reads the whole body at once; an IOException
                            // while reading is reported the same way as a failed request.
                            callback.onResult(t.string());
                        } catch (IOException e) {
                            callback.onResult("ERROR");
                        }
                    }
                });
    }

    @Override
    public void requestShareCode(String keyWord, int start, int end,
                                 final IResultCallback<String> callback) {
        APIWrapper.fetchByDoubleInt(keyWord, start, end)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String msg) {
                        callback.onResult("ERROR");
                    }

                    @Override
                    public void onSuc(ResponseBody t) {
                        try {
                            callback.onResult(t.string());
                        } catch (IOException e) {
                            callback.onResult("ERROR");
                        }
                    }
                });
    }
}
