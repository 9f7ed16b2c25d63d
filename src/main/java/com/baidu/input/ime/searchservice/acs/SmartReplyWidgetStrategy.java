/*
 * Caches per-app reply strategies parsed from a JSON file and refreshes that file from the
 * network. The constructor reads the last update time from preference key 293 and parses the file;
 * fetchStrategies downloads a new file only when the given time is newer, then stores the time and
 * reparses. The JSON is used only when its sdk_version equals AcsTouchWordsSearch.getVersion().
 * Each data item becomes a Result pairing a version Condition with a Strategy, grouped by
 * package_name, and findStrategy returns the Strategy of the first Result whose version equals the
 * caller's.
 */
package com.baidu.input.ime.searchservice.acs;

import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SmartReplyWidgetStrategy {
  private final String filePath;
  private volatile long lastUpdateTime;
  private volatile long pendingUpdateTime;
  /**
   * Maps package name to its Results in the order the items appear in data; cleared and refilled
   * by reload.
   */
  private HashMap<String, List<Result>> resultsByPackage;

  private static volatile SmartReplyWidgetStrategy instance;

  public static SmartReplyWidgetStrategy getInstance() {
    if (instance == null) {
      synchronized (SmartReplyWidgetStrategy.class) {
        if (instance == null) instance = new SmartReplyWidgetStrategy();
      }
    }
    return instance;
  }

  private SmartReplyWidgetStrategy() {
    filePath = FilesManager.getInstance().getFilePath("smart_reply_strategy");
    lastUpdateTime = PreferenceManager.defaultPreference.getLong(293, 0);
    reload();
  }

  /**
   * Synchronized so a reload after a download cannot interleave with another reload; a missing or
   * unreadable file leaves the map empty, so findStrategy returns null.
   */
  private synchronized void reload() {
    if (resultsByPackage == null) {
      resultsByPackage = new HashMap<>();
    } else {
      resultsByPackage.clear();
    }
    File file = new File(filePath);
    if (file.exists() && file.canRead()) {
      String content = FileUtils.readFileAsString(file);
      parseStrategies(content);
    }
  }

  private void parseStrategies(String content) {
    try {
      // If parsing fails partway, items added before the error stay in the map and later ones are
      // lost.
      JSONObject object = new JSONObject(content);

      String version = object.optString("sdk_version");
      // A file saved for another SDK version yields no strategies at all.
      if (version == null || !version.equals(AcsTouchWordsSearch.getVersion()))
        return;

      JSONArray items = object.optJSONArray("data");
      if (items == null) return;

      for (int i = 0; i < items.length(); i++) {
        JSONObject item = items.optJSONObject(i);
        if (item == null) continue;

        String packageName = item.optString("package_name");
        String appVersion = item.optString("version");
        JSONObject strategyObject = item.optJSONObject("strategy");

        Condition condition = new Condition(appVersion);
        Strategy strategy = new Strategy(strategyObject);
        Result result = new Result(condition, strategy);

        // Several items may share a package name, each adding a Result with its own version.
        if (!resultsByPackage.containsKey(packageName)) {
          List<Result> resultList = new ArrayList<>();
          resultList.add(result);
          resultsByPackage.put(packageName, resultList);
        } else {
          resultsByPackage.get(packageName).add(result);
        }
      }
    } catch (JSONException e) {
    }
  }

  public Strategy findStrategy(String packageName, String appVersion) {
    List<Result> strategies = resultsByPackage.get(packageName);
    if (strategies == null) return null;
    for (Result item : strategies) {
      // Example: with Results for versions 8.0 and 8.1, a caller passing 8.1 gets the second
      // Strategy and one passing 9.0 gets null.
      if (item.condition.matches(appVersion)) return item.strategy;
    }
    return null;
  }

  public void fetchStrategies(long pendingUpdateTime) {
    this.pendingUpdateTime = pendingUpdateTime;
    // Example: saved time 100 and requested 100 returns without a request, while 101 starts a
    // download.
    if (lastUpdateTime >= this.pendingUpdateTime) return;
    APIWrapper.fetchByToken(AcsTouchWordsSearch.getVersion())
        .compose(RxUtils.applySchedulers())
        .subscribe(new Callback<ResponseBody>() {
          @Override
          public void onSuc(ResponseBody body) {
            // Opened for overwrite, not append, so the new body replaces the old strategies.
            FileOutputStream fos = FileUtils.openOutputStream(filePath, false);
            try {
              byte[] bytes = body.string().getBytes("UTF8");
              IOUtils.writeBytes(bytes, 0, bytes.length, fos);
              // The time is stored only after the bytes were written; on an IOException neither
              // the time nor the map changes, so the next call with the same time tries again.
              lastUpdateTime = SmartReplyWidgetStrategy.this.pendingUpdateTime;
              PreferenceManager.defaultPreference
                  .putLong(293, lastUpdateTime)
                  .apply();
              reload();
            } catch (IOException e) {
            } finally {
              IOUtils.closeQuietly(fos);
            }
          }

          @Override
          public void onFail(int code, String msg) { }
        });
  }

  public static class Strategy {
    private List<String> idList;

    private Strategy(JSONObject object) {
      if (object != null) {
        JSONArray array = object.optJSONArray("id_list");
        // An absent or empty id_list leaves idList null, so getIdList can return null.
        if (array != null && array.length() > 0) {
          idList = new ArrayList<>();
          for (int i = 0; i < array.length(); i++) {
            idList.add(array.optString(i));
          }
        }
      }
    }

    public List<String> getIdList() {
      return idList;
    }
  }

  static class Result {
    private Condition condition;
    private Strategy strategy;

    private Result(Condition condition, Strategy strategy) {
      this.condition = condition;
      this.strategy = strategy;
    }
  }

  static class Condition {
    private String mVersion;

    private Condition(String version) {
      mVersion = version;
    }

    public boolean matches(String appVersion) {
      // An AND over checks, with the version as its only check.
      boolean ret = true;
      ret &= matchesVersion(appVersion);
      return ret;
    }

    private boolean matchesVersion(String appVersion) {
      // An item without a version never matches, even when appVersion is also empty.
      return TextUtils.isEmpty(mVersion)
          ? false : mVersion.equals(appVersion);
    }
  }
}
