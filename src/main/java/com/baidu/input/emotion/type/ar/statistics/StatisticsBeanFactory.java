/*
 * Keeps one StatisticsBeanWrapper per statistics code in an LRU cache and uploads them all
 * together. getWrapper builds a wrapper the first time a code is used. flush is called by
 * StatisticsManager.uploadData or by a cache eviction, and it posts an upload to a background
 * HandlerThread. There buildPayload takes every cached wrapper and empties the cache under the
 * same lock getWrapper holds. It then serializes each wrapper into one JSON array sent through
 * APIWrapper.reportStatistics, so ids recorded after that point go to fresh wrappers.
 */
package com.baidu.input.emotion.type.ar.statistics;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.type.ar.armake.LruCache;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class StatisticsBeanFactory {

  /**
   * Keyed by code. Every read and insert, and the snapshot-and-clear in buildPayload, synchronize
   * on this object.
   */
  private final LruCache<Integer, StatisticsBeanWrapper> wrapperCache;

  private Handler handler;

  StatisticsBeanFactory() {
    // an eviction from the cache triggers an upload of everything collected so far
    wrapperCache = new LruCache<>(20, entry -> flush());
    // A dedicated background thread runs each upload, so building and sending the payload happen
    // off the caller's thread.
    HandlerThread thread = new HandlerThread("Statistics Thread", Process.THREAD_PRIORITY_BACKGROUND);
    thread.start();
    handler = new Handler(thread.getLooper());
  }

  StatisticsBeanWrapper getWrapper(int code) {
    synchronized (wrapperCache) {
      StatisticsBeanWrapper wrapper = wrapperCache.get(code);
      // A code seen for the first time gets a new wrapper, which stays cached until the next flush
      // empties the cache.
      if (wrapper == null) {
        wrapper = createWrapper(code);
        wrapperCache.put(code, wrapper);
      }
      return wrapper;
    }
  }

  private StatisticsBeanWrapper createWrapper(int code) {
    StatisticsBeanWrapper wrapper = null;
    // In each code the high four bits give the action and the low four bits the page. For example,
    // 19 is 0x13, giving action 1 and page 3, and 53 is 0x35, giving action 3 and page 5. Any
    // other code leaves wrapper null.
    switch (code) {
      case 17:
        wrapper = new StatisticsBeanWrapper(1, 1);
        break;
      case 18:
        wrapper = new StatisticsBeanWrapper(1, 2);
        break;
      case 19:
        wrapper = new StatisticsBeanWrapper(1, 3);
        break;
      case 20:
        wrapper = new StatisticsBeanWrapper(1, 4);
        break;
      case 21:
        wrapper = new StatisticsBeanWrapper(1, 5);
        break;
      case 33:
        wrapper = new StatisticsBeanWrapper(2, 1);
        break;
      case 34:
        wrapper = new StatisticsBeanWrapper(2, 2);
        break;
      case 35:
        wrapper = new StatisticsBeanWrapper(2, 3);
        break;
      case 36:
        wrapper = new StatisticsBeanWrapper(2, 4);
        break;
      case 37:
        wrapper = new StatisticsBeanWrapper(2, 5);
        break;
      case 49:
        wrapper = new StatisticsBeanWrapper(3, 1);
        break;
      case 50:
        wrapper = new StatisticsBeanWrapper(3, 2);
        break;
      case 51:
        wrapper = new StatisticsBeanWrapper(3, 3);
        break;
      case 52:
        wrapper = new StatisticsBeanWrapper(3, 4);
        break;
      case 53:
        wrapper = new StatisticsBeanWrapper(3, 5);
        break;
      case 65:
        wrapper = new StatisticsBeanWrapper(4, 1);
        break;
      case 66:
        wrapper = new StatisticsBeanWrapper(4, 2);
        break;
      case 67:
        wrapper = new StatisticsBeanWrapper(4, 3);
        break;
      case 68:
        wrapper = new StatisticsBeanWrapper(4, 4);
        break;
      case 69:
        wrapper = new StatisticsBeanWrapper(4, 5);
        break;
    }
    return wrapper;
  }

  void flush() {
    // Nothing is posted when the cache is empty, so a flush with no recorded codes sends no
    // request.
    if (handler == null || CollectionUtil.isMapEmpty(wrapperCache)) {
      return;
    }
    // The payload is built on the statistics thread when the posted task runs, not when flush is
    // called, so records made in between are included.
    handler.post(() -> APIWrapper.reportStatistics(buildPayload())
        .subscribe(new Callback() {

          @Override
          public void onSuc(Object result) {
            handleSuccess((BaseBean) result);
          }

          @Override
          public void onFail(int errorCode, String err) {
            // The sent wrappers left the cache when the payload was built. Ids collected so far
            // are dropped on failure as on success, and later records start new wrappers.
          }

          public void handleSuccess(BaseBean<JsonObject> bean) {
          }
        }));
  }

  private String buildPayload() {
    JsonArray payload = new JsonArray();
    List<StatisticsBeanWrapper> sent = new ArrayList<>();
    // Copying and clearing under one lock means a getWrapper call sees either the old wrapper or a
    // new empty one, never a half-cleared cache.
    synchronized (wrapperCache) {
      for (Map.Entry<Integer, StatisticsBeanWrapper> entry : wrapperCache.entrySet()) {
        sent.add(entry.getValue());
      }
      wrapperCache.clear();
    }
    // buildBean runs outside the cache lock, and each wrapper guards itself with its own monitor.
    for (StatisticsBeanWrapper wrapper : sent) {
      payload.add(wrapper.buildBean());
    }
    return payload.toString();
  }

}
