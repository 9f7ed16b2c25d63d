/*
 * Holds one upload entry: an action and a page with the ids collected for them. Gson serializes it
 * under the keys type, source and data, and each addition logs the full id list.
 */
package com.baidu.input.emotion.type.ar.statistics;

import android.util.Log;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StatisticsBaseBean {
    @SerializedName("type")
    private int action;
    @SerializedName("source")
    private int page;
    @SerializedName("data")
    private List<Long> dataIds;

    public StatisticsBaseBean(int action, int page) {
        this.action = action;
        this.page = page;
        this.dataIds = new ArrayList<>();
    }

    public void addId(Long id) {
        dataIds.add(id);
        Log.i("Statistics", "type = " + action + ", page = " + page + ", ids = " + dataIds.toString());
    }
}
