/*
 * Turns JSON responses from the emoji and symbol stores into EmojiInfoFactory records, each with
 * download URLs and local file paths under the .emoji, .sym and .sym_detail directories. The two
 * list parsers are instance methods. They leave their results in the public fields title,
 * withinLimit and emojiInfos and return the number of regular items, so a caller reads those
 * fields after the call. Ads recognised by AdInfoManager are placed in the same array at their
 * position ids. The static helpers build single emoji or symbol records and banner lists, and the
 * list and banner paths share them. Most failures are caught and come back as a -1 count or a null
 * result.
 */
package com.baidu.input.layout.store.emoji;

import android.content.Context;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.store.ThumbResInfo;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.mpermissions.StoragePermissionException;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EmojiStoreParser {
  /**
   * Result of the last list parse: items and accepted ads in display order. It is assigned only
   * near the end of a parse, so it keeps its old value when parsing throws before that point.
   */
  public EmojiInfoFactory.EmojiInfo[] emojiInfos = null;
  /**
   * True when the response holds at least limit entries, using the limit passed in before any
   * unusable ad raises it. Set to false when a parse fails.
   */
  public boolean withinLimit = false;
  /**
   * Holds the response's title field, or the empty string that optString gives when the field is
   * absent.
   */
  public String title;

  /**
   * Parses one emoji record from a JSON string whose top level holds the fields, including domain
   * and emojipre. Returns null when the text is not a JSON object or the emoji directory cannot be
   * obtained.
   */
  public static EmojiInfoFactory.EmojiInfo parseEmojiInfo(String jsonStr) {
    EmojiInfoFactory.EmojiInfo info = null;
    try {
      info = parseEmojiDetail(new JSONObject(jsonStr));
    } catch (JSONException jex) {}
    return info;
  }

  /**
   * Returns the number of store items (types 0 and 1) loaded, or -1 on any exception, including a
   * response with no list array. limit caps how many JSON entries are read, and offset turns an
   * ad's absolute position id into a slot in this page.
   */
  public int parseEmojiList(Context context, String jsonStr, int limit, int offset) {
    int loadNum = -1;
    try {
      JSONObject json = new JSONObject(jsonStr);
      title = json.optString("title");
      if (Global.option != null) {
        // Stores the response's ver in option 2644, falling back to the currently stored value
        // when ver is missing.
        int ver = json.optInt("ver", Global.option.getValue((short)2644));
        Global.option.setByte((short)2644, ver);
      }
      // The list may be wrapped in an emojiinfo object or sit at the top level; domain, emojipre
      // and the list are all read from whichever object is used.
      JSONObject emojiInfo = json.optJSONObject("emojiinfo");
      if (emojiInfo == null) {
        emojiInfo = json;
      }
      String domain = emojiInfo.optString("domain");
      String emojipre = emojiInfo.optString("emojipre");
      JSONArray array = emojiInfo.optJSONArray("emojilist");
      if (array == null) {
        array = emojiInfo.optJSONArray("list");
      }
      String emojDir = FilesManager.getInstance().getDirPath("/" + ".emoji/");
      // If neither emojilist nor list is present, array is null and this throws into the catch,
      // giving -1.
      int length = array.length();
      // infos has one slot per JSON entry. Items fill it from cursor upward, while ads go straight
      // to their fixed slot, so an ad can sit ahead of the cursor.
      EmojiInfoFactory.EmojiInfo infos[] = new EmojiInfoFactory.EmojiInfo[length];
      withinLimit = !(limit > length);
      AdInfoManager adInfoManager = AdInfoManager.getInstance();
      loadNum = 0;
      int adindex = 0;
      int index = 0;
      int cursor = 0;
      EmojiInfoFactory.EmojiInfo temp = null;
      for (int j = 0; j < length && j < limit; ++j) {
        // skip slots already taken by positioned ads
        if (infos[cursor] != null) {
          // Decrementing j cancels the loop's increment, so the same JSON entry is retried at the
          // next slot instead of being dropped.
          --j;
          ++cursor;
          continue;
        }
        JSONObject detail = array.optJSONObject(j);
        // getItemType sorts the entry: 0 and 1 are store items, and 1 also carries ad fields; 2 is
        // an ad. Entries of any other type are skipped but still use up one read against limit.
        int type = adInfoManager.getItemType(detail);
        if (type == 0 || type == 1) {
          // loadNum counts only store items. adindex counts items plus accepted ads and later
          // sizes emojiInfos.
          ++loadNum;
          ++adindex;
          temp = EmojiInfoFactory.createEmojiInfo(detail.optInt("id"));
          if (type == 1) {
            temp.adPosY = detail.optInt("ad_id");
            temp.adWidth = detail.optInt("ad_zone");
            temp.adHeight = detail.optInt("ad_pos");
          }
          // adPosX keeps the item type, the same convention the ad branch below uses.
          temp.adPosX = type;
          temp.id = detail.optInt("id");
          temp.uid = detail.optString("id");
          temp.name = detail.optString("name");
          temp.size = detail.optInt("size");
          temp.count = detail.optInt("emoji_number");
          temp.des = detail.optString("emoji_desc");
          temp.mark = detail.optInt("recommend");
          // Every URL is prefixed with domain; thumbnail and icon URLs also get emojipre between
          // the domain and the relative name.
          temp.url = domain + detail.optString("url");
          // Local files are keyed by the id string: installDir is emojDir plus uid, the package
          // adds exts[17] and the preview adds exts[4].
          temp.installDir = emojDir + temp.uid;
          temp.path = emojDir + temp.uid + SkinPathUtil.exts[17];
          temp.download = detail.optInt("down");
          temp.thumbUrl = domain + emojipre + detail.optString("img_demo");
          temp.thumbSize = detail.optInt("img_demo_size");
          temp.thumbPath = emojDir + temp.uid + SkinPathUtil.exts[4];
          temp.author = detail.optString("author");
          temp.groupName = domain + emojipre + detail.optString("img_icon");

          JSONArray array1 = detail.optJSONArray("author_link");
          if (array1 != null) {
            temp.thumbs = new ThumbResInfo[array1.length()];
            for (int k = 0; k < array1.length(); ++k) {
              JSONObject link = array1.optJSONObject(k);
              temp.thumbs[k] = new ThumbResInfo();
              temp.thumbs[k].url = link.optString("link");
              temp.thumbs[k].thumbUrl = domain + emojipre + link.optString("icon");
              // Author-link icons are named by SysInfo.md5 of the full icon URL, with no uid
              // prefix, so the name depends only on the URL.
              temp.thumbs[k].thumbPath = emojDir + new String(SysInfo.md5(temp.thumbs[k].thumbUrl));
            }
          }
          JSONArray array2 = detail.optJSONArray("imgs_detail");
          if (array2 != null) {
            temp.copyThumbs = new ThumbResInfo[array2.length()];
            for (int k = 0; k < array2.length(); ++k) {
              temp.copyThumbs[k] = new ThumbResInfo();
              temp.copyThumbs[k].thumbUrl = domain + emojipre + array2.optString(k);
              // Detail images are named uid, an underscore, the hash of the URL and exts[4], which
              // keeps each emoji's copies grouped by id.
              temp.copyThumbs[k].thumbPath = emojDir + temp.uid + '_' + new String(
                                                 SysInfo.md5(temp.copyThumbs[k].thumbUrl)) + SkinPathUtil.exts[4];
            }
          }
          // Runs last, once the URLs and file paths are filled in.
          temp.updateState();
          infos[cursor] = temp;
          ++cursor;
        } else if (type == 2) {
          // An ad entry counts only when AdInfoManager can parse it.
          AdInfo adInfo = AdInfoManager.getInstance().parseAdInfo(detail);
          if (adInfo != null) {
            ++adindex;
            temp = EmojiInfoFactory.createEmojiInfo();
            temp.adPosX = type;
            temp.adInfo = adInfo;
            temp.adPosY = temp.adInfo.getAdId();
            temp.adHeight = temp.adInfo.getPosId();
            temp.adWidth = temp.adInfo.getAdZone();
            temp.thumbUrl = temp.adInfo.getImageUrl();
            temp.thumbSize = 0;
            temp.thumbPath = emojDir + "ad" + temp.adPosY + SkinPathUtil.exts[20];
            // getPosId is absolute; subtracting offset gives the slot, so posId 12 with offset 10
            // lands in slot 2. Positions outside 0 to length-1 are not placed.
            int pos = adInfo.getPosId() - offset;
            if (pos >= 0 && pos < length) {
              infos[adInfo.getPosId() - offset] = temp;
              // Only the last placed ad is remembered, and the step after the loop may pull it
              // forward.
              index = adInfo.getPosId() - offset;
            }
          } else {
            // Raising limit lets one more entry be read, so an unusable ad does not shorten the
            // page.
            ++limit;
          } //if(adInfo != null)
        } //if(type == 2)
      } //for(int j = 0; j < length && j < limit; ++j)
      // move the last placed ad right behind the regular items
      if (index > cursor) {
        // Example with length 6, limit 3, offset 0 and the entries item, ad at pos 4, item: the
        // items fill slots 0 and 1 and the ad sits in slot 4. The cursor ends at 2, so the ad
        // moves to slot 2 and slots 3 and 4 are cleared.
        infos[cursor] = infos[index];
        for (int i = cursor + 1; i <= index; ++i) {
          infos[i] = null;
        }
      }
      // Copies the first adindex slots; in the example above that gives item, item, ad.
      emojiInfos = new EmojiInfoFactory.EmojiInfo[adindex];
      System.arraycopy(infos, 0, emojiInfos, 0, adindex);
      ArrayList<EmojiInfoFactory.EmojiInfo> array3 = new ArrayList<EmojiInfoFactory.EmojiInfo>();
      boolean flag = false;
      // If any slot is empty, the copy above is replaced by all non-null slots in order, closing
      // the gaps left by unread entries or moved ads.
      for (EmojiInfoFactory.EmojiInfo emojiInfo1 : infos) {
        if (emojiInfo1 == null) {
          flag = true;
        } else {
          array3.add(emojiInfo1);
        }
      } //for(EmojiInfoFactory.EmojiInfo emojiInfo1 : infos)
      if (flag) {
        emojiInfos = new EmojiInfoFactory.EmojiInfo[array3.size()];
        for (int n = 0; n < emojiInfos.length; ++n) {
          emojiInfos[n] = array3.get(n);
        }
      }
      array3.clear();
    } catch (Exception ex) {
      // Any exception resets the count to -1 and withinLimit to false, and leaves emojiInfos as it
      // was.
      ex.printStackTrace();
      loadNum = -1;
      withinLimit = false;
    }
    return loadNum;
  }

  /**
   * Symbol-store version of parseEmojiList with the same placement of items and ads. It differs in
   * these ways: it reads only the top-level list, stores ver in option 2636, builds records
   * through fillSymInfo, and counts an ad in adindex only when its slot is in range. There is no
   * compaction pass, so emojiInfos is the first adindex slots as they stand.
   */
  public int parseSymList(Context context, String jsonStr, int limit, int offset) {
    int loadNum = -1;
    try {
      JSONObject json = new JSONObject(jsonStr);
      title = json.optString("title");
      if (Global.option != null) {
        int ver = json.optInt("ver", Global.option.getValue((short)2636));
        Global.option.setByte((short)2636, ver);
      }
      JSONArray array = json.optJSONArray("list");
      // Used here only for ad thumbnail paths; fillSymInfo builds the item paths itself.
      String emojDir = FilesManager.getInstance().getDirPath(".sym_detail/");
      int length = array.length();
      EmojiInfoFactory.EmojiInfo infos[] = new EmojiInfoFactory.EmojiInfo[length];
      withinLimit = !(limit > length);
      AdInfoManager adInfoManager = AdInfoManager.getInstance();
      loadNum = 0;
      int adindex = 0;
      int index = 0;
      int cursor = 0;
      EmojiInfoFactory.SymInfo temp = null;
      for (int j = 0; j < length && j < limit; ++j) {
        // skip slots already taken by positioned ads
        if (infos[cursor] != null) {
          --j;
          ++cursor;
          continue;
        }
        JSONObject detail = array.optJSONObject(j);
        int type = adInfoManager.getItemType(detail);
        if (type == 0 || type == 1) {
          ++loadNum;
          ++adindex;
          temp = EmojiInfoFactory.createSymInfo(detail.optInt("id"));
          if (type == 1) {
            temp.adPosY = detail.optInt("ad_id");
            temp.adWidth = detail.optInt("ad_zone");
            temp.adHeight = detail.optInt("ad_pos");
          }
          temp.adPosX = type;
          fillSymInfo(detail, temp);
          // Item records are marked enabled once filled, as parseSymDetail and parseSymBanners
          // also do.
          temp.enabled = true;
          infos[cursor] = temp;
          ++cursor;
        } else if (type == 2) {
          AdInfo adInfo = AdInfoManager.getInstance().parseAdInfo(detail);
          if (adInfo != null) {
            EmojiInfoFactory.SymInfo temp1 = EmojiInfoFactory.createSymInfo();
            temp1.adPosX = type;
            temp1.adInfo = adInfo;
            temp1.adPosY = temp1.adInfo.getAdId();
            temp1.adHeight = temp1.adInfo.getPosId();
            temp1.adWidth = temp1.adInfo.getAdZone();
            temp1.thumbUrl = temp1.adInfo.getImageUrl();
            temp1.thumbSize = 0;
            temp1.thumbPath = emojDir + "ad" + temp1.adPosY + SkinPathUtil.exts[20];
            int pos = adInfo.getPosId() - offset;
            if (pos >= 0 && pos < length) {
              ++adindex;
              infos[pos] = temp1;
              index = pos;
            }
          } else {
            ++limit;
          } //if(adInfo != null)
        }
      } //for(int j = 0; j < length && j < limit; ++j)
      // move the last placed ad right behind the regular items
      if (index > cursor) {
        infos[cursor] = infos[index];
        for (int i = cursor + 1; i <= index; ++i) {
          infos[i] = null;
        }
      }
      emojiInfos = new EmojiInfoFactory.EmojiInfo[adindex];
      System.arraycopy(infos, 0, emojiInfos, 0, adindex);
    } catch (Exception ex) {
      // Unlike parseEmojiList, no stack trace is printed; the result is -1 with withinLimit false.
      loadNum = -1;
      withinLimit = false;
    }
    return loadNum;
  }

  /**
   * Fills symInfo from the data object of a detail response, or fills a new record built from
   * data.id when symInfo is null. If the text is not JSON or has no data object, the record passed
   * in is returned untouched, which is null when none was given.
   */
  public EmojiInfoFactory.SymInfo parseSymDetail(String jsonStr, EmojiInfoFactory.SymInfo symInfo) {
    try {
      JSONObject jsonObject = new JSONObject(jsonStr);
      jsonObject = jsonObject.getJSONObject("data");
      int id = jsonObject.optInt("id");
      if (symInfo == null) {
        symInfo = EmojiInfoFactory.createSymInfo(id);
      }
      fillSymInfo(jsonObject, symInfo);
      symInfo.enabled = (true);
    } catch (JSONException e) {}
    return symInfo;
  }

  /**
   * Fills a symbol record in place from one JSON object and returns it, creating a record when
   * null is passed. Returns null if the storage directories cannot be obtained; no field has been
   * written by then because the directory lookups come first.
   */
  public static EmojiInfoFactory.EmojiInfo fillSymInfo(JSONObject json,
      EmojiInfoFactory.SymInfo symInfo) {
    if (symInfo == null) {
      symInfo = EmojiInfoFactory.createSymInfo();
    }
    try {
      String detailDir = FilesManager.getInstance().getDirPath(".sym_detail/");
      String symDir = FilesManager.getInstance().getDirPath(".sym/");
      symInfo.id = json.optInt("id");
      symInfo.uid = symInfo.id + "";
      symInfo.version = json.optInt("version_code");
      symInfo.url = json.optString("url");
      symInfo.contentUrl = symInfo.url;
      if (symInfo.url != null) {
        if (symInfo.url.contains("?")) {
          symInfo.url += "&is_zip=1";
        } else if (symInfo.url.contains("&")) {
          symInfo.url += "&is_zip=1";
        } else {
          symInfo.url += "?is_zip=1";
        }
      }
      symInfo.name = json.optString("name");
      symInfo.thumbUrl = json.optString("thumb");
      symInfo.summary = json.optString("short_name");
      symInfo.des = json.optString("desc");
      // This install directory ends with a separator, unlike the emoji installDir. The archive
      // file goes under .sym/ and the detail file under .sym_detail/, both with exts[17].
      symInfo.installDir = symDir + symInfo.uid + File.separator;
      symInfo.path = symDir + symInfo.uid + SkinPathUtil.exts[17];
      symInfo.detail = detailDir + symInfo.uid + SkinPathUtil.exts[17];
      symInfo.download = json.optInt("downloads");
      symInfo.thumbPath = symDir + symInfo.uid + SkinPathUtil.exts[4];
      symInfo.author = json.optString("author");
      symInfo.updateState();
    } catch (StoragePermissionException e) {
      symInfo = null;
    }
    return symInfo;
  }

  /**
   * Builds banner entries from a list response; type 1 makes symbol targets and any other value
   * makes emoji targets. Returns null if the string is not JSON or has no list. The inner catch
   * skips entries that throw one at a time, so the result can be shorter than the JSON array.
   */
  public static ArrayList<EmojiInfoFactory.SymBanner> parseSymBanners(String jsonStr, int type) {
    try {
      JSONArray array = new JSONObject(jsonStr).optJSONArray("list");
      String symDir = FilesManager.getInstance().getDirPath(".sym/");
      int length = array.length();
      ArrayList<EmojiInfoFactory.SymBanner> symInfos = new ArrayList<EmojiInfoFactory.SymBanner>();
      int index = 0;
      AdInfoManager adInfoManager = AdInfoManager.getInstance();
      for (int j = 0; j < length; ++j) {
        try {
          JSONObject detail = array.optJSONObject(j);
          // Here index holds the item type from getItemType, not a position.
          index = adInfoManager.getItemType(detail);
          if (index == 0 || index == 1) {
            int mType = EmojiInfoFactory.SymBanner.parseBannerType(detail.optString("type"));
            // Banner type 2 takes a SymBannerListInfo target holding the tag instead of a parsed
            // item, so no data object is read for it.
            if (mType == 2) {
              EmojiInfoFactory.SymBanner symInfo = new EmojiInfoFactory.SymBanner();
              symInfo.mType = 2;
              EmojiInfoFactory.EmojiADInfo info = new EmojiInfoFactory.SymBannerListInfo();
              ((EmojiInfoFactory.SymBannerListInfo)info).bannerTitle = detail.optString("tag");
              if (index == 1) {
                info.adPosY = detail.optInt("ad_id");
                info.adWidth = detail.optInt("ad_zone");
                info.adHeight = detail.optInt("ad_pos");
              }
              info.adPosX = index;
              symInfo.target = info;
              symInfo.imageUrl = info.name;
              symInfo.actionUrl = detail.optString("image");
              // This cache file name embeds the target object's string form rather than an id.
              symInfo.title = (symDir + "ad_banner" + symInfo.target + SkinPathUtil.exts[20]);
              symInfos.add(symInfo);
            } else {
              EmojiInfoFactory.SymBanner symInfo = new EmojiInfoFactory.SymBanner();
              // getJSONObject throws when data is missing, which drops only this entry.
              JSONObject obj = detail.getJSONObject("data");
              int id = obj.optInt("id");
              EmojiInfoFactory.EmojiInfo info;
              if (type == 1) {
                info = EmojiInfoFactory.createSymInfo(id);
                fillSymInfo(obj, (EmojiInfoFactory.SymInfo)info);
              } else {
                info = EmojiInfoFactory.createEmojiInfo(id);
                // The record from createEmojiInfo(id) is replaced by parseEmojiDetail's result,
                // which reads domain and emojipre from data itself. If that result is null, the
                // next field write throws and the entry is dropped.
                info = parseEmojiDetail(obj);
              }
              if (index == 1) {
                info.adPosY = detail.optInt("ad_id");
                info.adWidth = detail.optInt("ad_zone");
                info.adHeight = detail.optInt("ad_pos");
              }
              info.adPosX = index;
              info.enabled = (true);
              symInfo.mType = mType;
              symInfo.target = info;
              symInfo.imageUrl = info.name;
              symInfo.actionUrl = detail.optString("image");
              symInfo.title = (symDir + "ad_banner" + info.uid + SkinPathUtil.exts[20]);
              symInfos.add(symInfo);
            }
          } else if (index == 2) {
            AdInfo adInfo = AdInfoManager.getInstance().parseAdInfo(detail);
            if (adInfo != null) {
              EmojiInfoFactory.SymBanner symInfo = new EmojiInfoFactory.SymBanner();
              // Ad banners get mType 3 with the AdInfo itself as target; ads that cannot be parsed
              // are left out without error.
              symInfo.mType = 3;
              symInfo.target = adInfo;
              symInfo.actionUrl = adInfo.getImageUrl();
              symInfo.title = (symDir + "ad_banner" + adInfo.getAdId() + SkinPathUtil.exts[20]);
              symInfos.add(symInfo);
            } //if(adInfo != null)
          } //if(index == 2)
        } catch (Exception ex) {}
      }
      return symInfos;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }

  /**
   * Builds one emoji record from an object that carries its own domain and emojipre, mapping
   * fields the same way as parseEmojiList. Returns null when the emoji directory cannot be
   * obtained, because that lookup comes before the record is created.
   */
  public static EmojiInfoFactory.EmojiInfo parseEmojiDetail(JSONObject json) {
    String domain = json.optString("domain");
    String emojipre = json.optString("emojipre");
    EmojiInfoFactory.EmojiInfo temp = null;
    try {
      String emojDir = FilesManager.getInstance().getDirPath("/" + ".emoji/");
      temp = EmojiInfoFactory.createEmojiInfo(json.optInt("id"));
      // Marks the record as a plain item; parseSymBanners sets the ad fields afterwards when it
      // needs them.
      temp.adPosX = 0;
      temp.id = json.optInt("id");
      temp.uid = json.optString("id");
      temp.name = json.optString("name");
      temp.size = json.optInt("size");
      temp.count = json.optInt("emoji_number");
      temp.des = json.optString("emoji_desc");
      temp.mark = json.optInt("recommend");
      temp.url = domain + json.optString("url");
      temp.installDir = emojDir + temp.uid;
      temp.path = emojDir + temp.uid + SkinPathUtil.exts[17];
      temp.download = json.optInt("down");
      temp.thumbUrl = domain + emojipre + json.optString("img_demo");
      temp.thumbSize = json.optInt("img_demo_size");
      temp.thumbPath = emojDir + temp.uid + SkinPathUtil.exts[4];
      temp.author = json.optString("author");
      temp.groupName = domain + emojipre + json.optString("img_icon");

      JSONArray array1 = json.optJSONArray("author_link");
      if (array1 != null) {
        temp.thumbs = new ThumbResInfo[array1.length()];
        for (int k = 0; k < array1.length(); ++k) {
          JSONObject link = array1.optJSONObject(k);
          temp.thumbs[k] = new ThumbResInfo();
          temp.thumbs[k].url = link.optString("link");
          temp.thumbs[k].thumbUrl = domain + emojipre + link.optString("icon");
          temp.thumbs[k].thumbPath = emojDir + new String(SysInfo.md5(temp.thumbs[k].thumbUrl));
        }
      }
      JSONArray array2 = json.optJSONArray("imgs_detail");
      if (array2 != null) {
        temp.copyThumbs = new ThumbResInfo[array2.length()];
        for (int k = 0; k < array2.length(); ++k) {
          temp.copyThumbs[k] = new ThumbResInfo();
          temp.copyThumbs[k].thumbUrl = domain + emojipre + array2.optString(k);
          temp.copyThumbs[k].thumbPath = emojDir + temp.uid + "_" + new String(
                                             SysInfo.md5(temp.copyThumbs[k].thumbUrl)) + SkinPathUtil.exts[4];
        }
      }
      temp.updateState();
    } catch (StoragePermissionException e) {

    }
    return temp;
  }

  /**
   * Builds the same record as parseEmojiDetail, except that the caller supplies domain and
   * emojipre, which suits entries whose prefixes are stored on an enclosing object. Also returns
   * null on a storage permission failure.
   */
  public static EmojiInfoFactory.EmojiInfo buildEmojiInfo(JSONObject json, String domain,
      String emojipre) {
    EmojiInfoFactory.EmojiInfo temp = null;
    try {
      String emojDir = FilesManager.getInstance().getDirPath("/" + ".emoji/");
      temp = EmojiInfoFactory.createEmojiInfo(json.optInt("id"));
      temp.adPosX = 0;
      temp.id = json.optInt("id");
      temp.uid = json.optString("id");
      temp.name = json.optString("name");
      temp.size = json.optInt("size");
      temp.count = json.optInt("emoji_number");
      temp.des = json.optString("emoji_desc");
      temp.mark = json.optInt("recommend");
      // domain and emojipre are concatenated as given; a null argument would appear as the text
      // null in every URL built here.
      temp.url = domain + json.optString("url");
      temp.installDir = emojDir + temp.uid;
      temp.path = emojDir + temp.uid + SkinPathUtil.exts[17];
      temp.download = json.optInt("down");
      temp.thumbUrl = domain + emojipre + json.optString("img_demo");
      temp.thumbSize = json.optInt("img_demo_size");
      temp.thumbPath = emojDir + temp.uid + SkinPathUtil.exts[4];
      temp.author = json.optString("author");
      temp.groupName = domain + emojipre + json.optString("img_icon");

      JSONArray array1 = json.optJSONArray("author_link");
      if (array1 != null) {
        temp.thumbs = new ThumbResInfo[array1.length()];
        for (int k = 0; k < array1.length(); ++k) {
          JSONObject link = array1.optJSONObject(k);
          temp.thumbs[k] = new ThumbResInfo();
          temp.thumbs[k].url = link.optString("link");
          temp.thumbs[k].thumbUrl = domain + emojipre + link.optString("icon");
          temp.thumbs[k].thumbPath = emojDir + new String(SysInfo.md5(temp.thumbs[k].thumbUrl));
        }
      }
      JSONArray array2 = json.optJSONArray("imgs_detail");
      if (array2 != null) {
        temp.copyThumbs = new ThumbResInfo[array2.length()];
        for (int k = 0; k < array2.length(); ++k) {
          temp.copyThumbs[k] = new ThumbResInfo();
          temp.copyThumbs[k].thumbUrl = domain + emojipre + array2.optString(k);
          temp.copyThumbs[k].thumbPath = emojDir + temp.uid + "_" + new String(
                                             SysInfo.md5(temp.copyThumbs[k].thumbUrl)) + SkinPathUtil.exts[4];
        }
      }
      temp.updateState();
    } catch (StoragePermissionException e) {

    }
    return temp;
  }

}
