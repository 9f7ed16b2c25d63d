/*
 * Collects the ids recorded for one action and page and turns them into a StatisticsBaseBean for
 * upload. Actions 2 and 3 each keep a separate list that ignores repeated ids, and these lists are
 * copied into the base bean only when buildBean runs. Any other action adds ids straight to the
 * base bean, repeats included. Recording and building share the object's monitor.
 */
package com.baidu.input.emotion.type.ar.statistics;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.baidu.input.common.utils.CollectionUtil;

import java.util.ArrayList;
import java.util.List;

public class StatisticsBeanWrapper {
  private int action;
  private int page;
  private StatisticsBaseBean baseBean;
  private List<Long> typeTwoIds;
  private List<Long> typeThreeIds;

  StatisticsBeanWrapper(int action, int page) {
    this.action = action;
    this.page = page;
    this.baseBean = new StatisticsBaseBean(action, page);
  }

  /**
   * Example: for action 2, recording 5, 5 and 7 keeps [5, 7], while for action 1 the same calls
   * give [5, 5, 7].
   */
  public synchronized void recordId(Long id) {
    if (action == 2) {
      addTypeTwoId(id);
    } else if (action == 3) {
      addTypeThreeId(id);
    } else {
      baseBean.addId(id);
    }
  }

  private void addTypeTwoId(Long id) {
    if (typeTwoIds == null) {
      typeTwoIds = new ArrayList<>(10);
    }
    if (!typeTwoIds.contains(id)) {
      typeTwoIds.add(id);
      Log.i("Statistics", "type = " + action + ", page = " + page + ", ids = " + typeTwoIds.toString());
    }
  }

  private void addTypeThreeId(Long id) {
    if (typeThreeIds == null) {
      typeThreeIds = new ArrayList<>(10);
    }
    if (!typeThreeIds.contains(id)) {
      typeThreeIds.add(id);
      Log.i("Statistics", "type = " + action + ", page = " + page + ", ids = " + typeThreeIds.toString());
    }
  }

  /**
   * Each call appends the deduplicated lists to the base bean again. buildPayload calls it once
   * per wrapper, after the wrapper has left the cache.
   */
  synchronized JsonElement buildBean() {
    if (!CollectionUtil.isEmpty(this.typeTwoIds)) {
      for (Long id : this.typeTwoIds) {
        baseBean.addId(id);
      }
    }
    if (!CollectionUtil.isEmpty(this.typeThreeIds)) {
      for (Long id : this.typeThreeIds) {
        baseBean.addId(id);
      }
    }
    return new Gson().toJsonTree(baseBean);
  }

}
