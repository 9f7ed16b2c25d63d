/*
 * Wraps the outcome of searchEmotions: the emotion list, plus the Throwable when the request
 * failed. On failure the list is empty and hasError becomes true.
 */
package com.baidu.input.emotion.data.manager.tietu;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;

import java.util.Collections;
import java.util.List;

public class EmotionSearchResult {
    private final List<EmotionBean> emotions;
    private final Throwable error;

    public EmotionSearchResult(List<EmotionBean> emotions) {
        this(emotions, null);
    }

    public EmotionSearchResult(List<EmotionBean> emotions, Throwable error) {
        this.emotions = emotions;
        this.error = error;
    }

    public List<EmotionBean> getEmotions() {
        // A null or empty list is returned as the immutable empty list, so callers never receive
        // null here.
        return CollectionUtil.isEmpty(emotions) ? Collections.<EmotionBean>emptyList() : emotions;
    }

    public boolean hasError() {
        return error != null;
    }
}
