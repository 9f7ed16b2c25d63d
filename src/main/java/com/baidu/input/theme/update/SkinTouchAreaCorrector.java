/*
 * Keeps a per-skin file of corrected key touch areas and applies it to the letter keys. It asks a
 * server for newer files for either the simple-layout default skin or the ACG default skin. A
 * downloaded file is stored as that skin's default copy and, when that skin is in use, also as the
 * active file. applyTouchAreaCorrection then reads the active file and reshapes the letter keys'
 * hit bounds. The check flags, versions and last request time share one JSON string in preference
 * 255. correct() is the periodic entry point, and every native core call is made while holding the
 * Global.imeCore monitor.
 */
package com.baidu.input.theme.update;

import android.graphics.Rect;
import android.text.TextUtils;

import com.baidu.ServiceLocator3;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.stats.Stats;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.patch.SimpleInfoParser;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.SkinTouchAreaUtil;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;
import com.baidu.StatsReporter;
import com.baidu.LogManager;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SkinTouchAreaCorrector {
  /**
   * Lazily created singleton; volatile so the double-checked creation in getInstance publishes a
   * fully built object.
   */
  private static volatile SkinTouchAreaCorrector instance;
  private String defaultToken;
  private final Object lock = new Object();

  /**
   * Cached copy of preference 256, so reads don't touch storage; setCorrectEnabled keeps the two
   * in step.
   */
  private boolean correctEnabled = false;

  /**
   * Set while a server request is in flight, so requestTouchAreaUpdate starts a second request
   * only after this one is cleared by onFail or onSuc.
   */
  private AtomicBoolean downloading = new AtomicBoolean(false);
  /**
   * Carries hot_area_version from the server response into the later download callback, where it
   * becomes the saved version.
   */
  private long hotAreaVersion;
  /**
   * Cache-file target for downloads, set on the first requestTouchAreaUpdate and reused by
   * parseUpdateResponse and applyUpdateResponse.
   */
  private String tempFilePath = null;

  private boolean dynamicRectsEnabled = false;

  /**
   * Kept only in memory, so after a process restart the 24-hour export interval starts again from
   * the first call.
   */
  private long lastExportTime = 0;

  /**
   * Builds defaultToken early if the skin prefix is already known, so the token comparisons in
   * setCheckEnabled and setRemoteVersion can match.
   */
  private SkinTouchAreaCorrector() {
    getDefaultToken();
    correctEnabled = PreferenceManager.defaultPreference.getBoolean(256, false);
  }

  public static SkinTouchAreaCorrector getInstance() {
    if (instance == null) {
      synchronized (SkinTouchAreaCorrector.class) {
        if (instance == null) {
          instance = new SkinTouchAreaCorrector();
        }
      }
    }
    return instance;
  }

  /**
   * Runs only for the simple layout or a loaded ACG theme. It then sends at most one request per 6
   * hours, and only while the check flag for that skin is still on.
   */
  private void checkServerUpdate() {
    boolean checkUpdate = true, isDefSkin;
    int currThemeId = 0;
    isDefSkin = ServiceLocator3.getState().isSimpleLayout();
    if (!isDefSkin) {
      if (ThemeArranger.getInstance().isLoaded()) {
        ThemeInfo currTheme = ThemeArranger.getInstance().getCurrentTheme();
        currThemeId = (currTheme != null && currTheme.isAcgTheme()) ? 1 : 0;
      }
      // Any other non-simple skin has no server-maintained file, so it skips the check.
      if (currThemeId == 0) {
        return;
      }
    }

    if (Global.prefVersionCode >= 2) {
      JSONObject prefJson = loadPrefJson();
      if (isDefSkin) {
        // A missing flag defaults to true, so after reset() or on first run the check is on until
        // the server answers wont_update.
        checkUpdate = prefJson.optBoolean("check_def_update", true);
      } else if (currThemeId != 0) {
        checkUpdate = prefJson.optBoolean("check_acg_def_update", true);
      }

      if (checkUpdate) {
        long now, lastReqTime;
        // A missing key reads as 0, so the first call always passes the interval test.
        lastReqTime = prefJson.optLong("last_req_time");
        now = System.currentTimeMillis();
        // 6 * 3600 * 1000 = 21,600,000 ms. The time is saved before the request, so a failed
        // request is not retried until the next window.
        if ((now - lastReqTime) >= 6 * 3600 * 1000) {
          saveJson(prefJson, "last_req_time", now);
          byte reqCode = 0;
          long remoteVersion = 0;
          String skinToken = null;
          if (isDefSkin) {
            reqCode = 3;
            skinToken = getDefaultToken();
            remoteVersion = prefJson.optLong("def_version");
          } else if (currThemeId != 0) {
            reqCode = 6;
            skinToken = GuideUtils.getAcgFileBaseName();
            remoteVersion = prefJson.optLong("acg_def_version");
          }

          // getDefaultToken stays null until Global.defaultSkinPrefix is set, and then no request
          // is sent.
          if (skinToken != null) {
            requestTouchAreaUpdate(reqCode, skinToken, remoteVersion);
          }
        }
      }
    }
  }


  /**
   * Built once from the global prefix, e.g. prefix "x" gives "x-default". It stays null while the
   * prefix is null and is retried on the next call.
   */
  private String getDefaultToken() {
    if (defaultToken == null && Global.defaultSkinPrefix != null) {
      defaultToken = Global.defaultSkinPrefix + "-default";
    }
    return defaultToken;
  }

  /**
   * Writes the whole JSON object back as the preference string, so callers load it, change one key
   * and save. If put fails, nothing is stored.
   */
  private final void saveJson(JSONObject json, String key, Object value) {
    try {
      json.put(key, value);
    } catch (JSONException e) {
      return;
    }

    PreferenceManager.defaultPreference.putString(255,
        json.toString()).apply();
  }

  /**
   * An empty or malformed stored string yields an empty object, so every opt lookup falls back to
   * its default: check flags true, versions and time 0.
   */
  private JSONObject loadPrefJson() {
    String json_data =
        PreferenceManager.defaultPreference.getString(255, "");
    JSONObject json;
    try {
      json = new JSONObject(json_data);
    } catch (JSONException e) {
      json = new JSONObject();
    }
    return json;
  }

  /**
   * Compares against the cached defaultToken field rather than calling getDefaultToken, so a
   * default token only matches once that field is built. Tokens that match neither skin are
   * ignored.
   */
  public void setCheckEnabled(String skinToken, boolean enabled) {
    JSONObject json;

    if (skinToken != null) {
      json = loadPrefJson();
      if (skinToken.equals(defaultToken)) {
        saveJson(json, "check_def_update", enabled);
      } else if (skinToken.equals(GuideUtils.getAcgFileBaseName())) {
        saveJson(json, "check_acg_def_update", enabled);
      }
    }
  }

  public void setRemoteVersion(String skinToken, long version) {
    JSONObject json;

    if (skinToken != null) {
      json = loadPrefJson();
      if (skinToken.equals(defaultToken)) {
        saveJson(json, "def_version", version);
      } else if (skinToken.equals(GuideUtils.getAcgFileBaseName())) {
        saveJson(json, "acg_def_version", version);
      }
    }
  }

  /**
   * Returns false only when the active file is absent. Otherwise it returns true whether or not
   * any hit bounds were changed. Entry "0" gives the reference frame: x, y, width, height. Every
   * other one-character key gives one letter's x, y, width and height in that frame. These are
   * mapped onto the keyboard, checked against the key bounds, and written to hitBounds only if
   * every letter passes.
   */
  public boolean applyTouchAreaCorrection(KeyParam[] keyParams, int keyCount) {
    FilesManager filesManager = FilesManager.getInstance();
    String correctPath = filesManager.getFilePath("skin_extra/touch_area_correct.ini");
    boolean ret = false;
    if (new File(correctPath).exists()) {
      // parse correct file
      int[] values = new int[4];
      List<int[]> correctData = new ArrayList<>();
      List<KeyParam> validKeyParams;
      int[] maxRect = null;
      String key;
      Rect correctRect = new Rect();
      int dx, dy;
      float zx, zy;
      SimpleInfoParser parser = new SimpleInfoParser();
      boolean canCorrect;
      parser.open(correctPath);

      boolean hasEntry = parser.nextEntry(), isGuideEntry;
      byte[] valueBytes;
      int l, r, t, b;

      // A null key or value, or a key longer than one character, ends parsing and returns true
      // with no hit bounds changed.
      while (hasEntry) {
        isGuideEntry = false;
        key = parser.getKey();
        valueBytes = parser.getValueBytes();
        if (valueBytes == null) {
          return true;
        }

        if (key == null) {
          return true;
        }
        isGuideEntry = key.equals("0");
        // Fills at most four ints into values, which is reused for every entry, so each entry's
        // numbers are copied out before the next parse.
        parser.parseIntList(values, valueBytes, parser.getValueLength(), 4);

        if (isGuideEntry) {
          if (maxRect == null) {
            maxRect = new int[5];
          }
          for (int i = 0; i < 4; ++i) {
            maxRect[i + 1] = values[i];
          }
        } else if (key.length() == 1) {
          int[] correctItem = new int[5];
          correctItem[0] = key.charAt(0);
          for (int i = 0; i < 4; ++i) {
            correctItem[i+1] = values[i];
          }
          correctData.add(correctItem);
        } else {
          return true;
        }

        hasEntry = parser.nextEntry();
      }
      // Also fills correctRect with the keyboard box that the reference frame is scaled onto.
      validKeyParams = collectLetterParams(keyParams, keyCount, correctRect);
      // Entries pair with letter keys by position, so the file must list exactly as many letters,
      // in the same order as keyParams.
      if (validKeyParams != null && !validKeyParams.isEmpty() &&
          validKeyParams.size() == correctData.size() && maxRect != null) {
        // Shift from the reference origin to the keyboard box, then a scale by the ratio of the
        // box size to the reference width and height.
        dx = correctRect.left - maxRect[1];
        dy = correctRect.top - maxRect[2];
        zx = (float)correctRect.width() / maxRect[3];
        zy = (float)correctRect.height() / maxRect[4];
        int[] correctItemData;
        KeyParam keyParamItem;
        Rect keyRect;
        Rect dstRect = new Rect();
        float rateX;
        float rateY;
        boolean isRight = true;
        for (int i = 0;i < correctData.size(); ++i) {
          correctItemData = correctData.get(i);
          keyParamItem = validKeyParams.get(i);
          // A letter mismatch at any position rejects the whole file, e.g. file order q,w,e
          // against a keymap with w first.
          canCorrect = keyParamItem.textValueId == correctItemData[0];
          if (!canCorrect) {
            isRight = false;
            break;
          }
          // Adding 0.5 then truncating rounds to nearest. Example: reference 0,0,1000,500 and box
          // 0..1080 by 0..540 give a scale of 1.08. Entry 10,20,90,100 becomes left 11, top 22,
          // right 108, bottom 130.
          l = (int)((correctItemData[1] + dx)*zx + 0.5f);
          t = (int)((correctItemData[2] + dy)*zy + 0.5f);
          r = (int)((correctItemData[3] + correctItemData[1] + dx) *zx + 0.5f);
          b = (int)((correctItemData[4] + correctItemData[2] + dy) *zy + 0.5f);
          dstRect.set(l, t, r, b);
          keyRect = keyParamItem.keyBounds;
          // intersect() shrinks dstRect to the overlap, so the next area test compares the overlap
          // with the key's own area.
          canCorrect = dstRect.intersect(keyRect);
          if (canCorrect) {
            rateX = (float)dstRect.width() * dstRect.height();
            rateY = keyRect.width() * keyRect.height();
            // The overlap must cover at least 80% of the key. A 100x100 key with an 85x95 overlap
            // gives 8075/10000 = 0.81, which passes.
            if (rateX / rateY < 0.8f) {
              isRight = false;
              break;
            }
          } else {
            isRight = false;
            break;
          }

          // Mapped pixel bounds overwrite the entry in place, so the second loop only copies
          // values that have already been checked.
          correctItemData[1] = l;
          correctItemData[2] = t;
          correctItemData[3] = r;
          correctItemData[4] = b;
        }

        // All keys are updated together or none are, so a partly matching file never leaves a mix
        // of corrected and uncorrected keys.
        if (isRight) {
          for (int i = 0; i < correctData.size(); ++i) {
            correctItemData = correctData.get(i);
            keyParamItem = validKeyParams.get(i);
            keyParamItem.hitBounds.set(correctItemData[1], correctItemData[2], correctItemData[3],
                correctItemData[4]);
          }
        } else {
          StatisticsManager2.getInstance().reportEvent(50110,
              ThemeArranger.getCurrentThemeName());
        }
      }
      ret = true;
    }
    return ret;
  }

  /**
   * Collects the keys whose textValueId is an ASCII letter, in array order. It sizes baseRect
   * horizontally to the global keyboard edges and vertically from 0 to the lowest letter bottom
   * plus the highest letter top. Example: letter tops starting at 30 and bottoms ending at 510
   * give a height of 540. Returns null when there are no keys.
   */
  private List<KeyParam> collectLetterParams(KeyParam[] keyParams, int keyCount, Rect baseRect) {
    List<KeyParam> validKeyParams = null;
    if (keyParams != null && keyCount > 0) {
      validKeyParams = new ArrayList<>();
      int minTop = 0, maxBottom = 0;
      for (int i = 0; i < keyCount; ++i) {
        if (keyParams[i] != null && (keyParams[i].textValueId >= 'a' && keyParams[i].textValueId <= 'z'
            || keyParams[i].textValueId >= 'A' && keyParams[i].textValueId <= 'Z')) {
          validKeyParams.add(keyParams[i]);
          // A minTop of 0 means not yet set, so the first letter key always sets it.
          if (minTop == 0 || minTop > keyParams[i].keyBounds.top) {
            minTop = keyParams[i].keyBounds.top;
          }

          if (maxBottom < keyParams[i].keyBounds.bottom) {
            maxBottom = keyParams[i].keyBounds.bottom;
          }
        }
      }
      baseRect.set(Global.keyboardLeft, 0, Global.keyboardRight, (maxBottom + minTop));
    }
    return validKeyParams;
  }

  /**
   * Corrections only apply in portrait, at miniMapMode 0, outside float mode, with a running IME
   * service whose keymap type is 0.
   */
  public boolean isCorrectionAvailable() {
    return Global.isPortrait && (Global.miniMapMode == 0)
      && !Global.isFloatMode() && Global.imeService != null && Global.imeService.keymapState.keymapType == 0;
  }

  public boolean isCorrectEnabled() {
    return correctEnabled;
  }


  /**
   * Writes the value straight to preference 256, so it survives restarts. applyUpdateResponse
   * turns it off after each new active file.
   */
  public void setCorrectEnabled(boolean enbaled) {
    correctEnabled = enbaled;
    PreferenceManager.defaultPreference.putBoolean(256, correctEnabled).apply();
  }

  /**
   * Copies the stored default-skin file over the active file, or removes the active file if no
   * default is stored.
   */
  public void applyDefaultTouchArea() {
    FilesManager filesManager = FilesManager.getInstance();
    String src = filesManager.getFilePath("skin_extra/default_touch_area_correct.ini");

    copyTouchAreaFile(src);
  }

  public void applyDefaultAcgTouchArea() {
    FilesManager filesManager = FilesManager.getInstance();
    String src = filesManager.getFilePath("skin_extra/default_acg_touch_area_correct.ini");

    copyTouchAreaFile(src);
  }

  public void applySkinTouchArea(String skinName) {
    String skinPath = getSkinTouchAreaPath(skinName);
    if (skinPath != null) {
      copyTouchAreaFile(skinPath);
    }
  }

  /**
   * Returns null when storage permission is missing, and callers must handle that.
   */
  public String getSkinTouchAreaPath(String skinName) {
    String skinTouchArea = null;
    try {
      skinTouchArea = FilesManager.getInstance().getSdcardPath(
          "skins/" + skinName + "-skin_extra/touch_area_correct.ini");
    } catch (StoragePermissionException e) {
    }
    return skinTouchArea;
  }

  public String getTempFilePath(String skinToken) {
    try {
      return FilesManager.getInstance().getSdcardPath("skin_cache/") + skinToken + "-touch_area_tmp.ini";
    } catch (StoragePermissionException exception) {
    }
    return null;
  }

  /**
   * When the source file is missing or the copy fails, the active file is deleted so
   * applyTouchAreaCorrection finds no file rather than a stale one.
   */
  private final void copyTouchAreaFile(String src) {
    FilesManager filesManager = FilesManager.getInstance();
    String dst = filesManager.getFilePath("skin_extra/touch_area_correct.ini");
    if (new File(src).exists()) {
      try {
        FileUtils.copyFile(src, dst);
      } catch (IOException e) {
        FileUtils.delete(new File(dst));
      }
    } else {
      FileUtils.delete(new File(dst));
    }
  }

  /**
   * Synchronized together with the downloading flag, so only one server request runs at a time.
   * The flag is cleared on failure or once the response has been parsed.
   */
  private synchronized void requestTouchAreaUpdate(byte requestCode, final String skinToken, long remoteVersion) {
    if (tempFilePath == null) {
      tempFilePath = FilesManager.getInstance().getCachePath("touch_area_tmp.ini");
    }
    if (!downloading.get()) {
      downloading.set(true);
      APIWrapper.fetchMixed(skinToken,
          SkinTouchAreaUtil.getVersionCode(requestCode),
          SkinTouchAreaUtil.getScreenDiagonalInches(), remoteVersion)
          .runOn(RxUtils.getExecutor())
          .subscribe(new Callback<ResponseBody>() {
        @Override
        public void onFail(int errorCode, String message) {
          downloading.set(false);
        }

        @Override
        public void onSuc(ResponseBody responseBody) {
          try {
            byte[] data = responseBody.bytes();
            parseUpdateResponse(data, skinToken);
          } catch (IOException e) {
          } finally {
            downloading.set(false);
          }
        }
      });
    }
  }

  /**
   * A response with touch_area_url starts a download of the file into tempFilePath, and a
   * successful download is handed to applyUpdateResponse. If instead it carries wont_update, the
   * periodic check for this token is switched off when the value is positive, and on otherwise.
   */
  private void parseUpdateResponse(byte[] jsonData, final String skinToken) throws IOException {
    String errorMessage = "no response data from server!";
    String remoteUrl = null;

    if (jsonData != null && jsonData.length > 0) {
      errorMessage = "parse Json error!";
      JSONObject response = null;
      try {
        String jsonStr = new String(jsonData,0, jsonData.length, "UTF-8");
        response = new JSONObject(jsonStr);
        errorMessage = null;
      } catch (Exception e) {
      }


      if (response != null) {
        remoteUrl = response.optString("touch_area_url", null);
        if (remoteUrl != null) {
          hotAreaVersion = response.optLong("hot_area_version");
          // Any earlier leftover temp file is deleted before the new download writes to the same
          // path.
          FileUtils.delete(new File(tempFilePath));

          Downloader.Builder builder = new Downloader.Builder();
          builder.setUrl(remoteUrl).setTargetFile(new File(tempFilePath));

          builder.build().subscribe(new Callback<Downloader.Result>() {
            @Override
            public void onFail(int errorCode, String message) {
            }

            @Override
            public void onSuc(Downloader.Result result) {
              if (result.isSuccess()) {
                SkinTouchAreaUtil.TouchAreaUpdateResponse response =
                    new SkinTouchAreaUtil.TouchAreaUpdateResponse();
                response.token = skinToken;
                response.downloadUrl = tempFilePath;
                response.updateTime = hotAreaVersion;
                applyUpdateResponse(response);
              }
            }
          });

        } else if (response.has("wont_update")){
          int wantUpdate = response.optInt("wont_update");
          wantUpdate = wantUpdate > 0? 1 : 0;

          // Example: wont_update 2 becomes 1, so the check is disabled. A value of 0 re-enables
          // it.
          SkinTouchAreaCorrector.getInstance().setCheckEnabled(skinToken, (wantUpdate != 1));
          errorMessage = "request success but no server will maintain newer version, dont update!";
        } else {
          errorMessage = "request success but no update!";
        }
      }
    }
  }

  /**
   * A matching default token goes to the default-skin copy, which becomes active in the simple
   * layout. Any other token goes to the ACG copy only if it matches the ACG base name, and it
   * becomes active whenever an ACG theme is current.
   */
  private void applyUpdateResponse(SkinTouchAreaUtil.TouchAreaUpdateResponse response) {
    if (response != null) {
      String token = response.token;
      String path = response.downloadUrl;
      long version = response.updateTime;
      FilesManager filesManager = FilesManager.getInstance();
      boolean needUpdateCurrent = false;
      String defFilePath = null;

      if (defaultToken != null && defaultToken.equals(token)) {
        defFilePath = filesManager.getFilePath("skin_extra/default_touch_area_correct.ini");
        needUpdateCurrent = ServiceLocator3.getState().isSimpleLayout();
      } else {
        if (GuideUtils.getAcgFileBaseName().equals(token)) {
          defFilePath = filesManager.getFilePath("skin_extra/default_acg_touch_area_correct.ini");
        }
        ThemeInfo currTheme = ThemeArranger.getInstance().getCurrentTheme();
        needUpdateCurrent = currTheme != null && currTheme.isAcgTheme();
      }

      if (defFilePath != null) {
        try {
          FileUtils.copyFile(path, defFilePath);
          // The version is recorded only after the default copy succeeds, so a failed copy is
          // requested again at the old version.
          setRemoteVersion(token, version);
        } catch (IOException e) {
        }
      }

      if (needUpdateCurrent ) {
        String resFilePath = filesManager.getFilePath("skin_extra/touch_area_correct.ini");

        // apply new touch area to current skin
        try {
          FileUtils.copyFile(path, resFilePath);
          // A fresh active file turns the correction switch off.
          setCorrectEnabled(false);
        } catch (IOException e) {
        }
      }
      // The temp download is removed whatever the copy results.
      FileUtils.delete(new File(path));
    }
  }

  /**
   * Deletes both default copies and empties the JSON preference. The next check then sees time 0,
   * versions 0 and check flags on.
   */
  public void reset() {
    FilesManager filesManager = FilesManager.getInstance();
    String path = filesManager.getFilePath("skin_extra/default_touch_area_correct.ini");
    FileUtils.delete(new File(path));
    path = filesManager.getFilePath("skin_extra/default_acg_touch_area_correct.ini");
    FileUtils.delete(new File(path));
    PreferenceManager.defaultPreference.putString(255, "").apply();
  }

  /**
   * dynamicRectsEnabled is set only in the simple layout, but the skin token is passed to the
   * native core for either layout.
   */
  public void enableDynamicRects() {
    if (ServiceLocator3.getState().isSimpleLayout()) {
      dynamicRectsEnabled = true;
    }

    // Portrait passes 0 as the last native argument and any other orientation passes 1.
    boolean ignoreFocused = false;
    if (Global.isPortrait) {
      ignoreFocused = true;
    }

    String skin = "";
    if (ServiceLocator3.getState().isSimpleLayout()) {
      skin = Global.defaultSkinPrefix + "-default";
    } else {
      skin = ThemeArranger.getCurrentThemeName();
    }

    if (!TextUtils.isEmpty(skin) && Global.imeCore != null) {
      synchronized (Global.imeCore) {
        Global.imeCore.PlCleanDynamicRects();
        Global.imeCore.PlSetSkinToken(skin.toCharArray(), skin.length(), ignoreFocused ? 0 : 1);
      }
    }
  }

  public void disableDynamicRects() {
    if (Global.imeCore != null) {
      synchronized (Global.imeCore) {
        Global.imeCore.PlCleanDynamicRects();
      }
    }
    dynamicRectsEnabled = false;
  }

  public boolean isDynamicRectsEnabled() {
    return dynamicRectsEnabled;
  }

  /**
   * Does nothing unless dynamic rects are enabled. It fetches the trace, clears the native rects,
   * and records the trace only when it is non-empty.
   */
  public void exportMisKeyTrace() {
    if (isDynamicRectsEnabled()) {
      String trace = null;
      if (Global.imeCore != null) {
        synchronized (Global.imeCore) {
          trace = Global.imeCore.PlExportMisKeyForTrace();
        }
      }
      cleanDynamicRects();
      if (!TextUtils.isEmpty(trace)) {
        Stats.of(StatsReporter.class)
            .recordString((byte) 39, (byte) 18, trace);
      }
    }
  }

  public void cleanDynamicRects() {
    if (isDynamicRectsEnabled() && Global.imeCore != null) {
      synchronized (Global.imeCore) {
        Global.imeCore.PlCleanDynamicRects();
      }
    }
  }

  /**
   * The first call only stamps the time. A later call more than 24 hours after the stamp
   * (86,400,000 ms) resets it and runs the export on the shared executor.
   */
  public void scheduleUsageExport() {
    if (lastExportTime == 0) {
      lastExportTime = System.currentTimeMillis();
    }
    long now = System.currentTimeMillis();
    if ((now - lastExportTime) > 24*3600*1000) {
      lastExportTime = now;

      Runnable runnable = new Runnable() {
        @Override
        public void run() {
          if (Global.imeCore == null) {
            return;
          }
          // The native export runs under the same imeCore monitor as the other native calls, so it
          // does not overlap them.
          synchronized (Global.imeCore) {
            String result = Global.imeCore.PlUsrTouchExportFreshData();
            if (!TextUtils.isEmpty(result)) {
              LogManager.getInstance().log(6, result);
            }
          }
        }
      };
      RxUtils.getExecutor().execute(runnable);
    }
  }

  /**
   * Runs the rate-limited server check first, then the daily usage export.
   */
  public void correct() {
    checkServerUpdate();
    scheduleUsageExport();
  }

  /**
   * Returns the single lock object made with this instance. No code here synchronizes on it; it is
   * for callers.
   */
  public Object getLock() {
    return lock;
  }
}
