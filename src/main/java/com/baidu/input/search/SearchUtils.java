/*
 * Helpers for search URLs and channel ids. They add a scheme to bare input, recognise web and
 * search URLs, and, for search result URLs, replace tn, from and pu with this app's values through
 * UrlParamReplacer. The channel name comes from Global, initialised through SysInfo on demand, and
 * the channel id comes from a file read once; each has a fixed fallback.
 */
package com.baidu.input.search;

import android.content.Context;
import android.text.TextUtils;

import android.util.Patterns;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.util.regex.Pattern;

public class SearchUtils
{
  private static String[] schemes = null;
  /**
   * Matches optional http or https, then an optional m, wap or www prefix, then baidu.com/s? and
   * any query. The dot before com is unescaped, so it matches any character.
   */
  private static final Pattern searchUrlPattern = Pattern.compile(
      "^(?:http[s]?://)?(?:(?:m|wap|www)\\.)?baidu.com/s\\?.*$",
      Pattern.CASE_INSENSITIVE);

    public static boolean hasScheme(String input) {
    // The list is built lazily. The check is case-sensitive, so only the listed capitalisations
    // count, and input must be non-null.
    if (schemes == null) {
      schemes = "http|https|Http|Https|rtsp|Rtsp|file".split("\\|");
    }
    if (schemes != null) {
      for (String scheme : schemes) {
        if (input.startsWith(scheme + ":")) {
          return true;
        }
      }
    }
    return false;
  }

  public static String ensureScheme(String input) {
    if (!SearchUtils.hasScheme(input)) {
      return "http://" + input;
    } else {
      return input;
    }
  }

  public static boolean isWebUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    return Patterns.WEB_URL.matcher(url).matches();
  }

  public static boolean isSearchUrl(String url) {
    if (TextUtils.isEmpty(url)) {
      return false;
    }
    return searchUrlPattern.matcher(url).matches();
  }

  public static String formatSearchUrl(String input, CSrc source) {
    input = ensureScheme(input);
    // Only search URLs get the app's tn, from and pu; other input only gains a scheme.
    if (isSearchUrl(input)) {
      input = appendSourceParams(input, source);
    }

    return input;
  }

  public static String getChannel(Context context) {
    String channel;
    if (!TextUtils.isEmpty(Global.channel)) {
      channel = Global.channel;
    } else {
      // When Global.channel is empty, SysInfo.init runs before a second check; if it is still
      // empty, the fixed value 1000e is returned.
      if (context != null) {
        SysInfo.init(context);
      }
      if (!TextUtils.isEmpty(Global.channel)) {
        channel = Global.channel;
      } else {
        channel = "1000e";
      }
    }
    return channel;
  }

  private static String sChannel = null;
  private static boolean channelLoaded = false;

  private static void loadChannelFile() {
    String filename = FilesManager.getInstance().getFilePath("schannel");
    byte[] buf = FileSys.readFile(filename, false);
    if (buf != null) {
      sChannel = new String(buf).trim();
    }
  }

  public static String getChannelId() {
    if (!TextUtils.isEmpty(sChannel)) {
      return sChannel;
    }
    // The file is read at most once; if it gives nothing, every later call returns 1001560r
    // without retrying.
    if (!channelLoaded) {
      loadChannelFile();
      channelLoaded = true;
    }
    if (!TextUtils.isEmpty(sChannel)) {
      return sChannel;
    }
    return "1001560r";
  }

  public static String appendSourceParams(String input, CSrc source) {
    if (TextUtils.isEmpty(input)) {
      input = "";
    } else {
      if (source != null) {
        final String[] keys = { "tn", "from", "pu" };
        // pu carries source.buildKey() as csrc, for example app_cand_text.
        final String encodedPuParam = SearchParam.getInstance()
            .getEncodedPuParam(Global.getAppContext(), source.buildKey());

        final String[] values = { "bmbadr", getChannelId(),
            encodedPuParam };
        UrlParamReplacer paramReplacer = new UrlParamReplacer(keys, values);
        input = paramReplacer.replaceParams(input);
      }
    }

    return input;
  }

  private static String processName = null;

  private static String getSearchProcessName(Context context) {
    if (!TextUtils.isEmpty(processName)) {
      return processName;
    }
    if (context != null) {
      // The name is cached only once a context has supplied it; a null context before then yields
      // null.
      processName = context.getPackageName() + ":search";
    }
    return processName;
  }

  public static boolean isSearchProcessRunning(Context context) {
    String currentProcess = getSearchProcessName(context);
    return FrontUtils.isProcessRunning(context, currentProcess);
  }
}
