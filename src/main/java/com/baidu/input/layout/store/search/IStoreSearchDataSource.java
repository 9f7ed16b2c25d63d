/*
 * Splits store search data into a local side, which keeps per-type search records and cached hot
 * words, and a remote side, whose requests return their results through IResultCallback.
 */
package com.baidu.input.layout.store.search;

import com.baidu.input.skyhandwriting.IResultCallback;

import java.util.List;

public interface IStoreSearchDataSource {

    interface Local {

        int getRecordCount(int type);

        void saveRecord(String word, int type);

        List<String> loadCachedRecords(int type);

        List<String> loadCachedHotWords(int type);

        void saveHotWords(List<String> hotWords, int type);

        void release();
    }

    interface Remote {
        public void requestHotWords(int type, IResultCallback<List<String>> cb);

        public void requestSuggestions(String searchTerm, IResultCallback<List<String>> cb);

        public void requestRelatedWords(String keyword, IResultCallback<List<String>> callback);

        /**
         * The share code request takes a URL, such as one returned by requestShareUrl, with the
         * same smsVersion and type.
         */
        public void requestShareUrl(String resourceId, int smsVersion, int type, IResultCallback<String> callback);

        public void requestShareCode(String url, int smsVersion, int type, IResultCallback<String> callback);
    }

}
