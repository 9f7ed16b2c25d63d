/*
 * Holds the two emotion lists set by the first-list and second-list callbacks; TieTuManager hands
 * it on once both have arrived.
 */
package com.baidu.input.emotion.data.manager.tietu;

import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;

import java.util.List;

public class TieTuQueryResult {
    private List<EmotionBean> firstList;
    private List<EmotionBean> secondList;

    public void setFirstList(List<EmotionBean> firstList) {
        this.firstList = firstList;
    }

    public void setSecondList(List<EmotionBean> secondList) {
        this.secondList = secondList;
    }
}
