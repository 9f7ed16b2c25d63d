/*
 * Maps installed apps to search intents using two text files in the app's file area.
 * search_box.txt is parsed into parallel lists in which position i holds one entry's package, its
 * inclusive versionCode range and its action strings; search_box_not_app.txt lists packages in
 * which matching is refused. matchInstalledApp loads both files lazily, and getMatchedVersionCode
 * loads only the first. Both record the first matching entry in index, which
 * isMatchedPackageEnabled and buildSearchIntent then read, so a match call must come first for
 * either of them to use an entry.
 */
package com.baidu.input.search;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.pub.Global;
import com.baidu.ActionLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;

public class SearchboxManager {
  private static final String  TAG = SearchboxManager.class.getSimpleName();
  public static         int     launchCount = 0;
  /**
   * Parallel lists: entry i's package, min and max versionCode, and action map keyed by noAction,
   * noSearch, search or url. They stay null until a config file has been read.
   */
  public static ArrayList<String>                pkgs;
  public static ArrayList<Integer>               minVers;
  public static ArrayList<Integer>               maxVers;
  public static ArrayList<HashMap<String, String>> actions;
  public static String []                  notAppPackages;
  /**
   * Position of the last matched entry, -1 until a match; a later call that finds nothing leaves
   * it unchanged.
   */
  private static int index = -1;

  private SearchboxManager() {}

  /**
   * True only when an entry has been matched, its package equals Global.getCurrentPackageName(),
   * and feature flag 21 is set.
   */
  public static boolean isMatchedPackageEnabled() {
    String pkg = null;
    if (SearchboxManager.index != -1 && pkgs != null)
      pkg = pkgs.get(SearchboxManager.index);

    return pkg != null && pkg.equals(Global.getCurrentPackageName()) &&
        Global.featureFlags[21];
  }

  /**
   * Each entry is a run of "key,value" lines closed by a line without a comma. For example,
   * "pkg,com.x", "minVer,10", "search,..." and then "end" give pkgs[0]=com.x, minVers[0]=10,
   * maxVers[0]=Integer.MAX_VALUE and actions[0]={search=...}.
   */
  private static void loadSearchBoxConfig() {
    String sbFile = FilesManager.getInstance().getFilePath("search_box.txt");
    File f = new File(sbFile);
    if (!f.exists() || !f.canRead()) return;
    BufferedReader br = null;
    // A non-numeric minVer or maxVer stops parsing, and the catch drops packages that have no
    // action map yet. An IOException keeps whatever was already read.
    try {
      br = new BufferedReader(new FileReader(f));
      pkgs     = new ArrayList<String>();
      minVers  = new ArrayList<Integer>();
      maxVers  = new ArrayList<Integer>();
      actions  = new ArrayList<HashMap<String, String>>();
      HashMap<String, String> act = null;
      boolean newPkg = false;
      for (String line; (line = br.readLine()) != null;) {
        // Appending the map here, null if the entry had no action keys, keeps actions aligned with
        // pkgs.
        if (line.indexOf(',') < 0) {// if is not key-value pairs
          actions.add(act);
          act = null;
          newPkg = false;
          continue;
        }
        // Splitting at the first comma only lets a value such as an intent URI contain commas.
        String key   = line.substring(0, line.indexOf(','));
        String value = line.substring(line.indexOf(',') + 1);
        // Until this entry's pkg line is read, each key-value line appends a default range of -1
        // to Integer.MAX_VALUE. An entry that starts with its pkg line therefore gets one range,
        // which minVer and maxVer then overwrite.
        if (!newPkg) {// start of a new entry: default version range
          minVers.add(Integer.valueOf(-1));
          maxVers.add(Integer.valueOf(Integer.MAX_VALUE));
        }
        if (key.equals("pkg")) {
          newPkg = true;
          pkgs.add(value);
          continue;
        }
        if (key.equals("minVer")) {
          minVers.set(minVers.size() - 1, Integer.valueOf(Integer.parseInt(value)));
          continue;
        }
        if (key.equals("maxVer")) {
          maxVers.set(maxVers.size() - 1, Integer.valueOf(Integer.parseInt(value)));
          continue;
        }
        if (key.equals("noAction") || key.equals("noSearch") ||
            key.equals("search") || key.equals("url")) {
          if (act == null) act = new HashMap<String, String>();
          act.put(key, value);
          continue;
        }
      }
      // A last entry without an end line is kept with the actions read for it.
      if (actions.size() < pkgs.size()) actions.add(act);
    } catch (NumberFormatException e) {
      while (pkgs.size() > actions.size()) pkgs.remove(pkgs.size() - 1);
    } catch (IOException e) {
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * The first line gives the array length, and each later line fills the next slot in order, so
   * the lines "2", "a", "b" give {a, b}.
   */
  private static void loadNotAppList() {
    String fileName = FilesManager.getInstance().getFilePath("search_box_not_app.txt");
    File f = new File(fileName);
    if (!f.exists() || !f.canRead()) return;
    BufferedReader br = null;
    try {
      br = new BufferedReader(new FileReader(f));
      String sCount = br.readLine();
      if (sCount != null) {
        notAppPackages = new String [Integer.parseInt(sCount)];
        int count = 0;
        String line;
        while ((line = br.readLine()) != null) {
          notAppPackages[count++] = line;
        }
      }
    } catch (IOException e) {
    } finally {
      if (br != null) {
        try {
          br.close();
        } catch (IOException e) {
        }
      }
    }
  }

  /**
   * Nothing matches unless option flag 2553 is set. Entries are tried in file order and the first
   * installed one wins; with matchVer, its versionCode must lie in the inclusive range. For
   * example, minVer 10 with the default max accepts 12 but rejects 9.
   */
  public static boolean matchInstalledApp(Context context, boolean matchVer) {
    if (!Global.option.getFlag(2553))
      return false;
    if (Global.option.getFlag(2553)) {
      // The config is read only while all four lists are null, so if the file is missing each call
      // tries again.
      if (pkgs == null && minVers == null && maxVers == null && actions == null)
        SearchboxManager.loadSearchBoxConfig();
      if (notAppPackages == null)
        SearchboxManager.loadNotAppList();
    }
    /* no match when the current package is in the not-app list */
    if (notAppPackages != null)
      for (int i=0; i<notAppPackages.length; i++) if (notAppPackages[i] != null && notAppPackages[i].equals(Global.getCurrentPackageName())) {
        return false;
      }

    for (int i = 0; pkgs != null && i < pkgs.size(); i++) {
      PackageInfo pack = Global.getPackageInfo(pkgs.get(i), 0);
      if (pack == null) {
        continue;
      }
      if (!Global.option.getFlag(2553)) {
        continue;
      }
      // version range is only checked when requested
      if (!matchVer || (pack.versionCode <= maxVers.get(i) &&
          pack.versionCode >= minVers.get(i))) {
        SearchboxManager.index = i;
        return true;
      }
    }
    return false;
  }

  /**
   * Uses the same first-match scan, but the version range is always checked, and flag 2553 and the
   * not-app list are ignored. Returns 0 when no entry matches.
   */
  public static int getMatchedVersionCode(Context context) {
    if (pkgs == null && minVers == null && maxVers == null && actions == null)
      SearchboxManager.loadSearchBoxConfig();

    String packageName = "";
    for (int i = 0; pkgs != null && i < pkgs.size(); i++) {
      packageName = pkgs.get(i);
      PackageInfo pack = Global.getPackageInfo(packageName, 0);
      if (pack == null) {
        continue;
      }
      if (pack.versionCode <= maxVers.get(i) && pack.versionCode >= minVers.get(i)) {
        SearchboxManager.index = i;
        return pack.versionCode;
      }
    }
    return 0;
  }

  public static boolean isSearchEnabled() {
    return Global.featureFlags[29] ||
        Global.featureFlags[57];
  }

  public static boolean isFloatWindowOpen(Context context) {
    FloatWindowManager fwm = FloatWindowManager.getInstance(context);
    if (fwm != null) return fwm.isContentShown();
    else             return false;
  }

  /**
   * Replaces extensionIntent with an intent parsed from the matched entry. A smart search for a
   * web URL uses the url action, with the scheme-completed candidate as data. Other smart searches
   * use search, and other non-empty candidates use noSearch, both with key_value. An empty
   * candidate uses noAction. With index -1, extensionIntent is returned as given.
   */
  public static Intent buildSearchIntent(Intent extensionIntent,
      String candidate, boolean isSmartSearch) {
    if (extensionIntent == null) return null;
    Intent i = extensionIntent;
    // If reading or parsing the action throws before i is reassigned, extensionIntent is returned.
    try {
      if (isSmartSearch && !TextUtils.isEmpty(candidate)) {
        /* check the q is valid url */
        if (SearchUtils.isWebUrl(candidate)) {
          if (SearchboxManager.index != -1) {
            i = Intent.parseUri(actions.get(SearchboxManager.index).get("url"), 0);
            candidate = SearchUtils.ensureScheme(candidate);
            i.setData(Uri.parse(candidate));
          }
        } else if (SearchboxManager.index != -1) {
          i = Intent.parseUri(actions.get(SearchboxManager.index).get("search"), 0);
          i.putExtra("key_value", candidate);
        }
      } else if (!TextUtils.isEmpty(candidate)) {
        if (SearchboxManager.index != -1) {
          i = Intent.parseUri(actions.get(SearchboxManager.index).get("noSearch"), 0);
          i.putExtra("key_value", candidate);
        }
      } else {
        if (SearchboxManager.index != -1) {
          i = Intent.parseUri(actions.get(SearchboxManager.index).get("noAction"), 0);
          i.putExtra("key_value", candidate);
        }
      }
    } catch (URISyntaxException e) {
    } catch (NullPointerException e) {
    }
    // The counter and the action log are updated for every non-null extensionIntent, whether or
    // not an entry was applied.
    if (Global.option != null) Global.option.addCount((short)656);
    ActionLogger.getInstance().logAction(36);
    return i;
  }

}
