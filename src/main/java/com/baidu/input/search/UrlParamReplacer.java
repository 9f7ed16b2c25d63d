/*
 * Rewrites chosen query parameters of a URL while keeping the rest. The parsed parameters with
 * matching keys get the new values verbatim. Keys absent from the URL are put in front of the
 * remaining query.
 */
package com.baidu.input.search;

import android.text.TextUtils;

import java.util.Arrays;

import com.baidu.input.common.utils.CollectionUtil;

public class UrlParamReplacer extends UrlDivider {
  private final String[]  replaceKeys;
  private final String[]  replaceValues;
  private final boolean[] replacedFlags;

  public UrlParamReplacer(String[] keys, String[] values) {
    checkParamArrays(keys, values);
    replaceKeys   = copyArray(keys);
    replaceValues = copyArray(values);
    replacedFlags = new boolean[keys.length];
  }

  private void checkParamArrays(String[] keys, String[] values) {
    if (CollectionUtil.isEmpty(keys) != CollectionUtil.isEmpty(values))
      throw new AssertionError("parameter error");
  }

  public final String replaceParams(String oldUrl) {
    // Clearing the flags lets one replacer be reused across URLs.
    Arrays.fill(replacedFlags, false);
    parseUrl(oldUrl);
    if (CollectionUtil.isEmpty(replaceKeys) || CollectionUtil.isEmpty(paramKeys))
      return buildUrl();
    for (int i = 0; i < replaceKeys.length; ++i) {
      String replaceKey = replaceKeys[i];
      for (int j = 0; j < paramKeys.length; ++j) {
        if (replaceKey.equals(paramKeys[j])) {
          paramValues[j] = replaceValues[i];
          // Every parameter with this key is replaced. Marking the value raw makes buildQuery
          // insert it unencoded.
          rawValues[j]   = true;
          if (!replacedFlags[i])
            replacedFlags[i] = true;
        }
      }
    }
    return buildUrl();
  }

  @Override
  protected String buildQuery() {
    String query = "";
    if (!CollectionUtil.isEmpty(replaceKeys)) {
      boolean first = true;
      for (int i = 0; i < replaceKeys.length; ++i) {
        if (replacedFlags[i])
          continue;
        if (first) first = false;
        else       query += "&";

        query += encode(replaceKeys[i]);
        query += "=";
        if (!TextUtils.isEmpty(replaceValues[i]))
          query += replaceValues[i];
      }
    }
    if (!TextUtils.isEmpty(query))
      query += "&";
    query += super.buildQuery();
    return query;
  }
}
