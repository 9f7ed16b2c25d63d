/*
 * Splits a URL into the host part and parallel per-parameter arrays, then rebuilds it. parseUrl
 * fills the arrays, and buildUrl joins the base with the query from buildQuery. Subclasses can
 * edit values and mark them raw before rebuilding, or override buildQuery.
 */
package com.baidu.input.search;

import android.text.TextUtils;

import com.baidu.input.common.utils.CollectionUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Arrays;

public class UrlDivider {
  protected String    host;
  protected String[]  paramKeys;
  protected String[]  paramValues;
  protected boolean[] equalitySigns; /* key=value or key */
  /**
   * Marks values to be written without encoding. parseUrl leaves every entry false.
   */
  protected boolean[] rawValues;

  protected String[] copyArray(String[] src) {
    if (CollectionUtil.isEmpty(src))
      return new String[0];
    String[] dest = new String[src.length];
    System.arraycopy(src, 0, dest, 0, src.length);
    return dest;
  }

  public final void parseUrl(String oldUrl) {
    String[] urls = oldUrl.split("\\?");
    host = urls[0];
    if (urls.length <= 1)
      return;

    String[] params = urls[1].split("&");
    if (CollectionUtil.isEmpty(params))
      return;
    int paramCount = params.length;
    paramKeys     = new String [paramCount];
    paramValues   = new String [paramCount];
    equalitySigns = new boolean[paramCount];
    rawValues     = new boolean[paramCount];

    for (int i = 0; i < paramCount; ++i) {
      String paramItem = params[i];
      String[] pair = params[i].split("=");
      String key = decode(pair[0]);
      String value = "";
      if (pair.length > 1) {
        equalitySigns[i] = true;
        value = decode(pair[1]);
      } else if (pair[0].length() != paramItem.length()) {
        equalitySigns[i] = true;
      }
      paramKeys[i]     = key;
      paramValues[i]   = value;
    }
  }

  @Override
  public String toString() {
    return "UrlDivider{" +
        "host='" + host + '\'' +
        ", paramKeys=" + Arrays.toString(paramKeys) +
        ", paramValues=" + Arrays.toString(paramValues) +
        ", equalitySigns=" + Arrays.toString(equalitySigns) +
        '}';
  }

  /**
   * Malformed percent escapes make URLDecoder throw, and the text is then returned unchanged.
   */
  protected final String decode(String oldString) {
    try {
      oldString = URLDecoder.decode(oldString, "UTF-8");
    } catch (UnsupportedEncodingException uee) {
    } catch (IllegalArgumentException iae) {
    }
    return oldString;
  }

  protected final String encode(String newString) {
    try {
      newString = URLEncoder.encode(newString, "UTF-8");
    } catch (UnsupportedEncodingException uee) {
    }
    return newString;
  }

  /**
   * With host "h", the base "h?" needs no separator. With an empty host, the base is empty and the
   * result starts with "&".
   */
  public final String buildUrl() {
    String url = getBaseUrl();
    if (!url.endsWith("?") && !url.endsWith("&"))
      url += "&";
    return url + buildQuery();
  }

  private String getBaseUrl() {
    return TextUtils.isEmpty(host) ? "" : (host + "?");
  }

  private boolean isRawValue(int idx) {
    return rawValues[idx];
  }

  protected String buildQuery() {
    String query = "";
    if (!CollectionUtil.isEmpty(paramKeys)) {
      boolean first = true;
      for (int i = 0; i < paramKeys.length; ++i) {
        if (TextUtils.isEmpty(paramKeys[i]))
          continue;
        if (first)  first = false;
        else        query += "&";

        query += encode(paramKeys[i]);
        if (equalitySigns[i])
          query += "=";
        if (!TextUtils.isEmpty(paramValues[i])) {
          if (isRawValue(i))
            query += paramValues[i];
          else
            query += encode(paramValues[i]);
        }
      }
    }
    return query;
  }
}
