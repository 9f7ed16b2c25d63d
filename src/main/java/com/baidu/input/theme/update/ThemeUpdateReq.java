/*
 * Collects themes whose downloadType is 3 or 4, either every theme or only the current one. It
 * sends their ids and version codes to the server in one JSON array and hands the reply text to
 * ThemeUpdateUtil.applyThemeUpdateList.
 */
package com.baidu.input.theme.update;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.theme.ThemeArranger;
import com.baidu.input.theme.ThemeInfo;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemeUpdateReq {

  private boolean currentOnly;

  public ThemeUpdateReq() {
    this(false);
  }

  public ThemeUpdateReq(boolean currentOnly) {
    this.currentOnly = currentOnly;
  }

  public void checkThemeUpdates() {
    ArrayList<ThemeInfo> themes;
    // In current-only mode a null current theme is still added, and the loop below skips it.
    if (currentOnly) {
      themes = new ArrayList<>();
      themes.add(ThemeArranger.getInstance().getCurrentTheme());
    } else {
      themes = ThemeArranger.getInstance().getThemeList();
    }

    int count = themes == null ? 0 : themes.size();
    ThemeInfo info;
    JSONArray array = new JSONArray();
    try {
      for (int i = 0; i < count; ++i) {
        info = themes.get(i);
        if (info != null && (info.downloadType == 3
            || info.downloadType == 4)) {
          JSONObject obj = new JSONObject();
          boolean isTheme = info.fileType == 4;
          // The id prefix is "s" for fileType 4 and "t" for any other type. For example, token
          // "abc" with fileType 4 gives "sabc".
          obj.put("id", isTheme? ("s" + info.token) : ("t" + info.token));
          obj.put("version_code", info.versionCode);
          array.put(obj);
        }
      }
    } catch (JSONException e) {
    }

    // An empty array sends no request. A JSONException ends the loop, but entries already added
    // are still sent.
    if (array.length() > 0) {
      APIWrapper.fetchByName(array.toString())
          .runOn(RxUtils.getExecutor())
          .subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int errorCode, String message) {}

            @Override
            public void onSuc(ResponseBody responseBody) {
              try {
                ThemeUpdateUtil.applyThemeUpdateList(responseBody.string());
              } catch (IOException e) {}
            }
          });
    }
  }
}
