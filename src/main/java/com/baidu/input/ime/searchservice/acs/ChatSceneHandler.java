/*
 * Keeps a process-wide list of chat app package hashes and answers whether the current editor's
 * package is in it. On construction it reads a saved update time from preferences. If that time is
 * positive it loads package names from a UTF-8 text file, one per line; otherwise, or when the
 * read fails, it falls back to two built-in packages. fetchChatScenes downloads a new list,
 * commits the pending update time, rewrites the file and replaces the hashes. isChatScene compares
 * the editor package's hashCode against the stored hashes.
 */
package com.baidu.input.ime.searchservice.acs;

import android.text.TextUtils;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.beans.DataBean;
import com.baidu.input.pub.Global;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class ChatSceneHandler {
  /**
   * Lazily created under double-checked locking; volatile so other threads see a fully built
   * instance.
   */
  private static volatile ChatSceneHandler instance;

  /**
   * Holds String.hashCode values, not names, so two names with equal hashes both match; also used
   * as the lock when the list is replaced.
   */
  private List<Integer> packageHashes;
  private IPreference preference;
  private String filePath;
  private long lastUpdateTime;
  /**
   * Update time handed to fetchChatScenes and held until a response arrives; -1 means none is
   * pending.
   */
  private long pendingUpdateTime;

  public static ChatSceneHandler getInstance() {
    if (instance == null) {
      synchronized (ChatSceneHandler.class) {
        if (instance == null) instance = new ChatSceneHandler();
      }
    }
    return instance;
  }

  private ChatSceneHandler() {
    init();
  }

  private void init() {
    initState();
    boolean needDefault = true;
    // A positive saved time means a list was downloaded before, so the file is expected; the list
    // was just created in initState and is empty here.
    if (lastUpdateTime > 0 && packageHashes != null && packageHashes.size() == 0) {
      // loadSceneFile returns false when the file is missing or unreadable, which keeps the
      // default path.
      needDefault = !loadSceneFile();
    }
    // Fall back to the built-in chat apps when no saved list could be loaded
    if (needDefault) {
      packageHashes.clear();
      packageHashes.add("com.tencent.mobileqq".hashCode());
      packageHashes.add("com.tencent.mm".hashCode());
    }
  }

  private void initState() {
    packageHashes = new ArrayList<>();
    preference = PreferenceManager.defaultPreference;
    filePath = FilesManager.getInstance().getFilePath("chat_scene_list");
    lastUpdateTime = loadLastUpdateTime();
    pendingUpdateTime = -1;
  }

  private long loadLastUpdateTime() {
    // Returns 0 when no time was ever stored, which makes init skip the file.
    return preference != null ? preference.getLong(246, 0) : 0;
  }

  /**
   * Moves the pending time into lastUpdateTime, stores it under key 246 and resets pending to -1.
   */
  private void commitUpdateTime() {
    lastUpdateTime = pendingUpdateTime;
    if (preference != null) {
      preference.putLong(246, lastUpdateTime).apply();
    }
    pendingUpdateTime = -1;
  }

  public void fetchChatScenes(long pendingUpdateTime) {
    this.pendingUpdateTime = pendingUpdateTime;
    APIWrapper.fetchData()
        .compose(RxUtils.applySchedulers())
        .subscribe(new Callback<DataBean>() {
          @Override
          public void onSuc(DataBean dataBean) {
            handleData(dataBean);
          }

          @Override
          public void onFail(int code, String msg) { }

          void handleData(DataBean dataBean) {
            // The time is committed before the payload is checked, so a null or empty response
            // still counts as an update and leaves the current list in place.
            commitUpdateTime();
            if (dataBean == null || CollectionUtil.isEmpty(dataBean.data)) {
              return;
            }

            List<String> strList = dataBean.data;

            // Strings are written as received, empty ones included; blank lines are dropped again
            // when the file is read.
            saveSceneFile(strList);

            synchronized (packageHashes) {
              packageHashes.clear();
              for (String str : strList) {
                if (!TextUtils.isEmpty(str)) packageHashes.add(str.hashCode());
              }
            }
          }
        });
  }

  private boolean loadSceneFile() {
    List<String> strList = new ArrayList<>();
    BufferedReader br = null;
    try {
      FileInputStream in = new FileInputStream(filePath);
      InputStreamReader isr = new InputStreamReader(in, "UTF-8");
      br = new BufferedReader(isr);

      String str = br.readLine();
      while (str != null) {
        // Blank lines are skipped and each name is trimmed before hashing, so a name with trailing
        // spaces hashes the same as without them.
        if (!TextUtils.isEmpty(str)) strList.add(str.trim());
        str = br.readLine();
      }
    } catch (Exception e) {
      // Any failure, including a missing file, leaves packageHashes untouched so init uses the
      // defaults.
      return false;
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }

    // The list is replaced only after the whole file was read, so a failed read never leaves it
    // half filled.
    synchronized (packageHashes) {
      packageHashes.clear();
      for (String str : strList) {
        packageHashes.add(str.hashCode());
      }
    }
    return true;
  }

  private void saveSceneFile(List<String> strList) {
    if (strList == null) return;

    BufferedWriter bw = null;
    try {
      File file = new File(filePath);
      if (!file.exists()) {
        FileUtils.delete(file);
      }
      FileWriter fw = new FileWriter(file);
      bw = new BufferedWriter(fw);
      for (String str : strList) {
        bw.write(str);
        bw.newLine();
      }
    } catch (IOException e) {
    } finally {
      if (bw != null) {
        try {
          bw.close();
        } catch (IOException e) {
        }
      }
    }
  }

  public boolean isChatScene() {
    boolean ret = false;
    // Example: if the editor package is com.tencent.mm and its hash is stored, the loop stops at
    // that entry and returns true; an empty list returns false.
    int packageHash = Global.getEditorPackageName().hashCode();

    for (Integer hash : packageHashes) {
      if (packageHash == hash) {
        ret = true;
        break;
      }
    }

    return ret;
  }
}
