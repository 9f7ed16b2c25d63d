/*
 * Turns the server's JSON notification response into local state, and builds the JSON request that
 * reports local versions back to that server. parse() checks the root status, then runs a fixed
 * chain of parse and apply steps. Some steps fill public fields and a fresh list of
 * NotificationInfo records that callers read afterwards. Others write option flags and
 * preferences, or start downloads through APIWrapper and manager singletons when a server version
 * is newer than the stored one. buildRequestJson() sends many of those same stored versions under
 * matching JSON names, so the two halves form a round trip. The object is a lazily created
 * singleton, and its fields are shared between successive parse() calls and the asynchronous
 * download callbacks that parse() starts.
 */
package com.baidu.input.noti;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.baidu.ApInfoCollector;
import com.baidu.DeviceInfo;
import okhttp3.ResponseBody;
import com.baidu.input.ai.greeting.GreetingManager;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.emojis.EmojiInvertUpdate;
import com.baidu.input.emojis.RecommendEmojiManager;
import com.baidu.input.emojis.TextSymbolManager;
import com.baidu.input.emojis.beans.SymPkgInfo;
import com.baidu.input.emotion.data.manager.ar.ARModuleManager;
import com.baidu.input.emotion.type.ar.armake.PerformanceUtil;
import com.baidu.input.gamekeyboard.GameCorpusManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.browserintercept.SpecialBrowserManager;
import com.baidu.input.ime.front.utils.FrontUtils;
import com.baidu.input.ime.hotword.HotWordHitDetectorManager;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHelper;
import com.baidu.input.ime.searchservice.acs.AcsTouchWordsSearch;
import com.baidu.input.ime.searchservice.acs.ChatSceneHandler;
import com.baidu.input.ime.searchservice.acs.SmartReplyWidgetStrategy;
import com.baidu.input.ime.searchservice.intellisearch.SmartWhiteListHelper;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.smartreply.SmartReplyKernelUtils;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.ime.smartreply.SmartReplySwitch;
import com.baidu.input.ime.strongguidance.StrongGuidancePolicy;
import com.baidu.input.ime.voicerecognize.LongVoiceWhiteList;
import com.baidu.input.ime.voicerecognize.VoiceAddressWLManager;
import com.baidu.input.ime.voicerecognize.VoiceCorrectHintManager;
import com.baidu.input.ime.voicerecognize.VoicePidWhiteListManager;
import com.baidu.input.ime.voicerecognize.VoicePunctuationBlackList;
import com.baidu.input.ime.voicerecognize.offline.OfflineVoiceManager;
import com.baidu.input.ime.voicerecognize.translate.VoiceModeFetcher;
import com.baidu.input.installer.PatchUpdateSoftInstaller;
import com.baidu.input.layout.ciku.cell.CellManager;
import com.baidu.input.layout.ciku.cell.CellSilentUpdate;
import com.baidu.input.layout.ciku.cell.NotiCellManager;
import com.baidu.input.lazy.LazyCorpusUpdate;
import com.baidu.input.location.GeoInforManager;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.manager.IconManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.manager.TabMsgInfoManager;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.network.CheckVerReq;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.OperatingCheckReq;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.AccountManagerFactory;
import com.baidu.input.pub.CellInfo;
import com.baidu.input.pub.DeviceInforHandler;
import com.baidu.input.pub.FileSys;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.search.SearchboxManager;
import com.baidu.input.search.ui.BrowseUtils;
import com.baidu.input.tab.BannerInfo;
import com.baidu.input.tab.BaseInfo;
import com.baidu.input.tab.MsgInfo;
import com.baidu.input.tab.RecInfo;
import com.baidu.input.whitelist.WLManager;
import com.baidu.input.whitelist.instance.SmartReplyWLManager;
import com.baidu.util.Base64Encoder;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class NotificationParser {
    /**
     * Volatile is what makes the double-checked locking in getInstance work: without it a second
     * thread could see a non-null reference to an object whose constructor has not finished.
     */
    private static volatile NotificationParser instance;
    public int intGuidanceSwitch;
    /**
     * Server version of the "emoticon_vir_tab" content, kept so emoticonVirTabListener can store
     * it as the local version once its download finishes; a parse that runs before the callback
     * changes which value gets stored.
     */
    private int emoticonVirTabVersion;
    /**
     * Server version of "vir_tab"; saveEmojiRecommend reads this field when its download callback
     * runs, not the value at request time.
     */
    private int virTabVersion;
    /**
     * Taken from "server_time" in parseBasicConfig and used by fillInfo as the default
     * "start_time" in seconds, so it must be set before any record is filled.
     */
    private long serverTime = 0;
    /**
     * Reassigned on every parse with a default of 2 when "search_float" is absent.
     */
    public int searchFloat = 2;
    public int localWordsMax;
    public int maxNum = 0;
    public boolean hwIconRemind = false;
    public boolean srUpdate = false;
    public boolean moPlus = false;
    public int cangjieVersion = 0;
    public int zhuyinVersion = 0;
    public int ppi = 0;
    public String countryCode = null;
    public int wxPanelHeight = 0;
    public long emojiVersion = 0L;
    public long demojiVersion = 0L;
    /**
     * Stays null until a response carries a non-empty "message_time" object; after that the same
     * map is cleared and refilled.
     */
    private Map<String, Long> messageTimeMap = null;
    /**
     * Replaced with a new list only when parse() reaches its end; a failed parse leaves the
     * previous list in place.
     */
    public List<NotificationInfo> notificationInfos = null;
    public int handwriteUpdate = 0;
    public boolean hasNewAds;
    public int ucRedi = 0;
    public String skinReport = null;
    public String slide = null;
    public boolean searchBoxHasApps = false;
    /**
     * Server "buildhot" version; buildHotListener writes it into option 2628 after starting the
     * hot-symbol download.
     */
    private int buildHotVersion;
    /**
     * Rebuilt by applyTabOem from the "tab_oem" section; stays null until the first response that
     * has a "tab" array.
     */
    public ArrayList<TabResource> tabResources = null;
    public long tabOemVersion = 0L;
    public long iconOemVersion = 0L;
    public long iconLiteVersion = 0L;
    /**
     * Set to true by applyIconOem whenever a response has "icon_oem", and reset to false each time
     * buildRequestJson runs, so it reflects the latest response after the latest request.
     */
    public boolean iconOemEnabled;
    public int pendingVersion = 0;
    public long skinOemVersion = 0L;
    public int extraState = 0;
    /**
     * The three listeners are built in the constructor; the content-version download callbacks
     * hand their response bodies to them, so the write-to-disk and flag steps live in one place
     * each.
     */
    private INetListener hotSymListener;
    private INetListener buildHotListener;
    private INetListener emoticonVirTabListener;

    /**
     * The listeners capture this instance and read its version fields when they run, which is why
     * they are created per instance rather than statically.
     */
    private NotificationParser() {
        hotSymListener = new INetListener() {
            @Override
            public void toUI(int type, final String[] ss) {
                // The failure paths call toUI with null, so this check turns a failed download
                // into a no-op.
                if (ss == null || ss.length == 0) {
                    return;
                }
                // The same cache path is opened here for writing and resolved again below for
                // loading what was just written.
                FileOutputStream fos = FileUtils.openOutputStream(FilesManager.getInstance().getFilePath("hot_sym_cache"), false);
                if (ss[0] != null) {
                    try {
                        byte[] bs = ss[0].getBytes("UTF8");
                        IOUtils.writeBytes(bs, 0, bs.length, fos);
                    } catch (IOException e) {
                    }
                }
                // The cached text is loaded as a symbol package; a package with at least one entry
                // sets option flags 2627 and 2810, otherwise the file is deleted and 2627 cleared
                // so an empty or unreadable download is not kept.
                if (Global.option != null) {
                    String packagePath = FilesManager.getInstance().getFilePath("hot_sym_cache");
                    SymPkgInfo spi = TextSymbolManager.loadPkg(null, packagePath, false);
                    if (spi != null && spi.mList != null && spi.mList.size() != 0) {
                        Global.option.setFlag(2627, true);
                        Global.option.setFlag(2810, true);
                    } else {
                        FileSys.delete(packagePath);
                        Global.option.setFlag(2627, false);
                    }
                }
            }
        };
        buildHotListener = new INetListener() {
            @Override
            public void toUI(int method, final String[] result) {
                if (result == null || result.length == 0) {
                    return;
                }
                try {
                    // The body is expected as {"list":[{"url":...}]}; only the first element is
                    // used, and an empty array makes getJSONObject(0) throw a JSONException that
                    // the catch below swallows.
                    JSONObject job = new JSONObject(result[0]);
                    JSONArray ja = job.optJSONArray("list");
                    if (ja == null) {
                        return;
                    }
                    JSONObject tmp = ja.getJSONObject(0);
                    String url = tmp.optString("url");
                    if (url != null) {
                        // Fetches the listed URL and routes the body, or a failure as null, into
                        // hotSymListener with method 116.
                        APIWrapper.fetchByKey(url).compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
                            @Override
                            public void onFail(int code, String message) {
                                hotSymListener.toUI(116, null);

                            }

                            @Override
                            public void onSuc(ResponseBody data) {
                                try {
                                    hotSymListener.toUI(116, new String[]{data.string()});
                                } catch (IOException e) {
                                    hotSymListener.toUI(116, null);
                                }
                            }
                        });
                        // Option 2628 is written as soon as the fetch is subscribed, not when it
                        // succeeds; buildRequestJson reports 2628 as "emoticon_hot" version, so
                        // the next request already carries this version.
                        Global.option.setLong((short) 2628, buildHotVersion);
                    }
                } catch (JSONException ignore) {
                }
            }
        };
        emoticonVirTabListener = new INetListener() {
            @Override
            public void toUI(int method, String[] result) {
                // A null first element is rejected here as well, because getBytes below would
                // otherwise throw.
                if (result == null || result.length == 0 || result[0] == null) {
                    return;
                }
                try {
                    // Writes the body to .sym_recommend/sym_recommend under the emoji directory;
                    // any exception in this block is swallowed and no flag or version is stored.
                    final FileOutputStream fileOutputStream =
                            FileUtils.openOutputStream(FilesManager.getInstance().getDirPath("/.emoji/")
                                    + ".sym_recommend/sym_recommend", false);
                    final byte[] textbyte = result[0].getBytes("UTF8");
                    IOUtils.writeBytes(textbyte, 0, textbyte.length, fileOutputStream);
                    if (Global.option != null) {
                        // Storing the version in option 2772 is what stops applyContentVersions
                        // from fetching the same "emoticon_vir_tab" version again; option 2780 is
                        // set to 1 and tab download mode 1 is started.
                        Global.option.setLong((short) 2772, emoticonVirTabVersion);
                        Global.option.setInt(2780, 1);
                    }
                    RecommendEmojiManager.downloadTabs(1);
                } catch (Exception ignore) {
                }
            }
        };
    }

    /**
     * Double-checked locking: the unsynchronized check keeps later calls lock-free, and the second
     * check inside the lock stops two threads from each creating an instance.
     */
    public static NotificationParser getInstance() {
        if (instance == null) {
            synchronized (NotificationParser.class) {
                if (instance == null) {
                    instance = new NotificationParser();
                }
            }
        }
        return instance;
    }

    /**
     * Chosen once, from Global.density at the time the singleton is created: up to 0.75 gives
     * img_240, up to 1.0 img_320, up to 1.5 img_480, anything higher img_720; for example density
     * 1.25 gives img_480 and 2.0 gives img_720.
     */
    private final String imageTier = (Global.density <= 0.75F) ? "img_240" : (Global.density <= 1.0F) ? "img_320" : (Global.density <= 1.5F) ? "img_480" : "img_720";

    /**
     * Looks up the image object under key and returns its entry for this screen's tier; with
     * {"icon":{"img_480":"u"}}, key "icon" and tier img_480 the result is "u". Null when key is
     * not an object, and an empty string when the tier entry is missing.
     */
    public String getImageUrl(final JSONObject job, final String key) {
        final JSONObject img = job.optJSONObject(key);
        return (img != null) ? img.optString(imageTier) : null;
    }

    /**
     * Returns true only when text is valid JSON with status 0 and every step ran without a
     * JSONException; the caller then reads notificationInfos and the public fields.
     */
    public boolean parse(final String text) {
        try {
            // Null or empty text returns false without touching any field.
            if (!TextUtils.isEmpty(text)) {
                final JSONObject root = new JSONObject(text);
                // A missing "status" reads as 0 through optInt and is treated as success.
                if (getStatus(root) != 0) {
                    return false;
                }
                final List<NotificationInfo> list = new ArrayList<NotificationInfo>();
                // parseBasicConfig runs first because it sets serverTime, which fillInfo uses as
                // the default start time for every record built below.
                parseBasicConfig(root);
                applyMessageTime(root);
                parseInputVersions(root);

                // These three steps share one list, so their records appear in the order words,
                // soft, then top-level arrays; parseScene adds its records further down.
                parseWords(root, list);
                parseSoft(root, list);
                parseRecommends(root, list);
                parseSlide(root);

                // The apply steps below each look at their own keys and act through option flags,
                // preferences or manager singletons; only parseScene adds to the list.
                applyClipboardBlacklist(root);
                parseScene(root, list);
                applyDownBalanceTime(root);
                applyTabOem(root);
                applyIconOem(root);
                applyIconLite(root);
                applySkinBearRemind(root);
                applyMinimalistVoice(root);
                applyAddressBookVoice(root);
                applyBrowserWhiteList(root);
                applyHotWordWhiteList(root);
                applyVoicePidWhiteList(root);
                applyPunctuationBlacklist(root);
                applyTipsSwitch(root);
                applyTipsIcon(root);
                applyAdSkin(root);
                applyVoicePkgWhiteList(root);
                applyCellLocation(root);

                applyVoiceTips(root);
                applyOperatingActivity(root);
                applyOfflineVoice(root);
                applyLogoAds(root);

                applyArModule(root);

                //推词相关
                applyPushWord(root);
                applyPerformance(root);
                applyHotspots(root);
                applyGreetings(root);

                // The list is published only here; a JSONException thrown by an earlier step jumps
                // to the catch, keeps the old list and returns false, while side effects of steps
                // already run remain.
                notificationInfos = list;
                return true;
            }
        } catch (JSONException ignored) {
        }
        return false;
    }

    /**
     * Only a positive "message_version" triggers a refresh; buildRequestJson always reports 0 for
     * this key, so the decision rests on the server's value and the manager's own check.
     */
    private void applyBrowserWhiteList(JSONObject job) {
        if (job == null || !job.has("ai_input_search_wl")) {
            return;
        }
        JSONObject data = job.optJSONObject("ai_input_search_wl");
        if (data == null || !data.has("message_version")) {
            return;
        }
        long msgVersion = data.optLong("message_version", 0L);
        if (msgVersion > 0L) {
            SpecialBrowserManager.getInstance().refresh(msgVersion);
        }
    }

    /**
     * Same rule as the browser list: a positive "message_version" is handed to the hot-word
     * detector, anything else is ignored.
     */
    private void applyHotWordWhiteList(JSONObject job) {
        if (job == null || !job.has("ai_input_hotwords_wl")) {
            return;
        }
        JSONObject data = job.optJSONObject("ai_input_hotwords_wl");
        if (data == null || !data.has("message_version")) {
            return;
        }
        long msgVersion = data.optLong("message_version", 0L);
        if (msgVersion > 0L) {
            HotWordHitDetectorManager.getInstance().checkForUpdate(msgVersion);
        }
    }

    /**
     * Each object in "cell_loc" becomes a GeoNotiCellInfo and the whole batch goes to
     * NotiCellManager at once; parseRecommends skips this key so these entries never become
     * notification records.
     */
    private void applyCellLocation(JSONObject job) {
        if (job == null || !job.has("cell_loc")) {
            return;
        }
        final JSONArray cells = job.optJSONArray("cell_loc");
        if (cells == null || cells.length() == 0) {
            return;
        }
        final List<NotiCellManager.GeoNotiCellInfo> geoCells = new ArrayList<>();
        for (int i = 0; i < cells.length(); ++i) {
            final JSONObject cell = cells.optJSONObject(i);
            if (cell == null) {
                continue;
            }
            final NotiCellManager.GeoNotiCellInfo geoInfo = new NotiCellManager.GeoNotiCellInfo();
            geoInfo.serverGuid = cell.optInt("wordlibid", 0);
            geoInfo.name = cell.optString("name", null);
            // The version arrives as a string and is parsed to int, with "0" when the key is
            // absent.
            geoInfo.innerVersion = Integer.parseInt(cell.optString("version", "0"));
            geoInfo.serverType = cell.optInt("type", 0);
            geoInfo.serverTime = cell.optInt("time", 0);
            geoInfo.dlink = cell.optString("dlink", null);
            // The key packs the version and the guid: innerVersion 2 and guid 12345 give (2 << 10)
            // + 345 = 2393, and buildKey then yields 2393 * 2000 + 55 = 4786055.
            geoInfo.key = buildKey(null, 55, (geoInfo.innerVersion << 10) + (geoInfo.serverGuid % 1000));
            geoCells.add(geoInfo);
        }
        NotiCellManager.getInstance().installNotiCells(geoCells);
    }

    /**
     * Only a positive "version" asks the blacklist to update; zero or negative values are ignored.
     */
    private void applyPunctuationBlacklist(JSONObject job) {
        if (job == null || !job.has("punctuation_blacklist")) {
            return;
        }
        JSONObject data = job.optJSONObject("punctuation_blacklist");
        if (data == null || !data.has("version")) {
            return;
        }
        long version = data.optLong("version", 0L);
        if (version > 0L) {
            VoicePunctuationBlackList.getInstance().checkForUpdate(version);
        }
    }

    /**
     * A positive "version" is passed on; buildRequestJson reports the local value from preference
     * 260 under "scene_map_search_voice_cand_ver".
     */
    private void applyVoicePidWhiteList(JSONObject job) {
        if (job == null || !job.has("scene_map_search_voice_cand")) {
            return;
        }
        JSONObject data = job.optJSONObject("scene_map_search_voice_cand");
        if (data == null || !data.has("version")) {
            return;
        }
        long version = data.optLong("version", 0L);
        if (version > 0L) {
            VoicePidWhiteListManager.getInstance().checkForUpdate(version);
        }
    }

    /**
     * Three outcomes: a positive version checks for an update, exactly zero releases the address
     * whitelist, a negative version does nothing.
     */
    private void applyAddressBookVoice(JSONObject job) {
        if (job == null || !job.has("scene_address_book_voice")) {
            return;
        }
        JSONObject data = job.optJSONObject("scene_address_book_voice");
        if (data == null || !data.has("version")) {
            return;
        }
        long version = data.optLong("version", 0L);
        if (version > 0L) {
            VoiceAddressWLManager.getInstance().checkForUpdate(version);
        } else if(version == 0L) {
            VoiceAddressWLManager.getInstance().release();
        }
    }

    /**
     * The server answers under "android_version" while the request sends "android_ver"; a positive
     * value is stored as "wl_param_version" for the "ds_voice_entry" whitelist, and zero clears
     * the voice entry whitelist.
     */
    private void applyMinimalistVoice(JSONObject job) {
        if (job == null || !job.has("minimalist_voice_cand")) {
            return;
        }
        JSONObject value = job.optJSONObject("minimalist_voice_cand");
        if (value == null || !value.has("android_version")) {
            return;
        }
        long time = value.optLong("android_version", 0L);
        if (time > 0L) {
            Map<String, Long> params = new HashMap<>();
            params.put("wl_param_version", time);
            WLManager.updateMap("ds_voice_entry", params);
        } else if(time == 0L) {
            VoiceEntryWLManager.getInstance().clearAll();
        }
    }

    /**
     * Absent keys set both versions to 0 through optInt.
     */
    private void parseInputVersions(JSONObject job) {
        this.cangjieVersion = job.optInt("cangjiever");
        this.zhuyinVersion = job.optInt("zhuyinver");
    }

    /**
     * optString returns an empty string for a missing key, so slide is reset on every parse.
     */
    private void parseSlide(JSONObject job) {
        slide = job.optString("slide");
    }

    /**
     * The version is recorded in NotificationRecord before the list is read, so a response with an
     * empty or missing "black_list" still updates the stored version; an IOException from that
     * write is ignored.
     */
    private void applyClipboardBlacklist(JSONObject job) {
        final JSONObject json = job.optJSONObject("clipboard_blacklist");
        if (json == null) {
            return;
        }
        final int version = json.optInt("version", 0);
        try {
            NotificationRecord.getInstance().setVersion("clipboard_blacklist", version);
        } catch (IOException e) {
        }
        final JSONArray array = json.optJSONArray("black_list");
        if (array == null || array.length() == 0) {
            return;
        }
        final List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
        // Each object entry becomes a map through FrontUtils.jsonToMap; entries that are not
        // objects are skipped.
        for (int i = 0; i < array.length(); ++i) {
            final JSONObject packageName = array.optJSONObject(i);
            if (packageName != null) {
                final Map<String, String> map = FrontUtils.jsonToMap(packageName);
                mapList.add(map);
            }
        }
        if (mapList == null || mapList.size() == 0) {
            return;
        }
        // The file is created if needed and rewritten from the start by PrintWriter, one
        // serialized map per line, so it only ever holds the latest list.
        final String directoryName = FilesManager.getInstance().getFilePath("clipboard_blacklist");
        final File openFile = new File(directoryName);
        if (!openFile.exists()) {
            FileUtils.forceCreateFile(openFile);
        }
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(openFile);
            for (int j = 0; j < mapList.size(); j++) {
                final String fieldsSep = FrontUtils.mapToString(mapList.get(j));
                writer.write(fieldsSep);
                writer.write("\n");
            }
        } catch (FileNotFoundException ex) {
        } finally {
            if (writer != null) {
                writer.close();
            }
        }
    }

    /**
     * Gives -1 for a null object and 0 when "status" is missing.
     */
    private int getStatus(JSONObject job) {
        return (job == null) ? -1 : job.optInt("status");
    }

    /**
     * Reads the scalar settings at the root, resetting fields that are not sticky, then hands the
     * same root object to the apply methods at its end.
     */
    private void parseBasicConfig(JSONObject job) {
        if (job != null) {
            countryCode = job.optString("cc");
            ppi = job.optInt("ppi");
            wxPanelHeight = job.optInt("wxpanelheight");
            serverTime = job.optLong("server_time");
            maxNum = job.optInt("maxnum");
            // Only "Y" after trimming counts; "y", "N" or a missing key give false.
            srUpdate = "Y".equals(job.optString("srupdate").trim());
            emojiVersion = job.optLong("emojiver");
            demojiVersion = job.optLong("demojiver");
            // The default of 1 means an absent "hwiconremind" leaves the reminder on; only an
            // explicit 0 turns it off.
            hwIconRemind = (job.optInt("hwiconremind", 1) != 0);
            moPlus = (job.optInt("moplus") == 1);
            localWordsMax = job.optInt("local_words_max", 3);
            ucRedi = job.optInt("uc_redi", 0);
            // Reset first so a response without a "handwrite" object clears the previous flag
            // instead of keeping it.
            handwriteUpdate = 0;
            final JSONObject handwrite = job.optJSONObject("handwrite");
            if (handwrite != null) {
                handwriteUpdate = handwrite.optInt("have_update", 0);
            }
            searchFloat = job.optInt("search_float", 2);
            this.intGuidanceSwitch = job.optInt("int_guidance_switch", 0);

            // Unlike handwriteUpdate, hasNewAds keeps its previous value when "ads" is absent.
            final JSONObject ads = job.optJSONObject("ads");
            if (ads != null) {
                hasNewAds = ads.optBoolean("new");
            }

            // Stored in default preference 263, and written as 0 when the key is absent.
            PreferenceManager.defaultPreference.putInt(263, job.optInt("cloud_input_link")).apply();

            // "position" is Base64 of a JSON object; the decoded text replaces
            // GeoInforManager.positionJson as is, while the city is only overwritten when the JSON
            // parses and has a non-empty "city".
            String encPosition = job.optString("position");
            if (!TextUtils.isEmpty(encPosition)) {
                String jsonStr = Base64Encoder.B64Decode(encPosition, "UTF-8");
                GeoInforManager.positionJson = jsonStr;
                try {
                    JSONObject pos = new JSONObject(jsonStr);
                    String city = pos.optString("city");
                    if (!TextUtils.isEmpty(city)) {
                        GeoInforManager.city = city;
                    }
                } catch (Exception e) {
                    // 忽略json解析异常
                }
            }

            // Reset to null, then rebuilt by joining the "skin" entries with '|': ["a","b","c"]
            // gives "a|b|c", and non-string entries become empty segments.
            skinReport = null;
            final JSONObject report = job.optJSONObject("report");
            if (report != null) {
                final JSONArray skinReports = report.optJSONArray("skin");
                if (skinReports != null) {
                    final int length = skinReports.length();
                    if (length > 0) {
                        final StringBuffer sb = new StringBuffer();
                        for (int i = 0; i < length; ++i) {
                            if (i > 0) {
                                sb.append('|');
                            }
                            sb.append(skinReports.optString(i, ""));
                        }
                        skinReport = sb.toString();
                    }
                }
            }

            // These run inside parseBasicConfig, so they act before parse() builds any
            // notification record.
            applySearchWithApp(job);
            applyContentVersions(job);
            applySugConfig(job);
            applyAcs(job);
            applyTalVersion(job);
            applyAcsVersions(job);
            applySafetyReplace(job);
            applyBlacklistIntGuidance(job);
            applySmartReplySwitch(job);
            applyVoiceMode(job);
        }
    }

    // 解析ACS开关数据
    private void applySmartReplySwitch(final JSONObject job) {
        // An absent "acs_switch" reads as false and disables smart reply.
        if (job != null) {
            final boolean available = job.optBoolean("acs_switch");
            SmartReplySwitch.getInstance().setEnabled(available);
        }
    }

    /**
     * Does nothing unless "sug" is an object and Global.option exists.
     */
    private void applySugConfig(final JSONObject job) {
        if (job != null && job.has("sug") && Global.option != null) {
            JSONObject sugJson = job.optJSONObject("sug");
            if (sugJson == null) {
                return;
            }

            // Defaults to true, so an object without "sug_switch" switches suggestions on.
            final boolean sugSwitch = sugJson.optBoolean("sug_switch", true);
            Global.option.setFlag(2696, sugSwitch);

            // A missing or negative server index leaves option 2697 unchanged.
            int sugServer = sugJson.optInt("sug_server", -1);
            if (sugServer >= 0) {
                Global.option.setInt(2697, sugServer);
            }

            // Values above 4 are clamped: 7 is stored as 4, 2 is stored as 2; a missing or
            // negative level leaves option 2698 unchanged.
            int sugMinNetLevel = sugJson.optInt("sug_min_net_level", -1);
            if (sugMinNetLevel >= 0) {
                if (sugMinNetLevel > 4) {
                    sugMinNetLevel = 4;
                }
                Global.option.setInt(2698, sugMinNetLevel);
            }

            // A non-zero "sug_version" triggers a whitelist update, while the icon list version is
            // forwarded every time, as 0 when absent.
            int sugVersion = sugJson.optInt("sug_version", 0);
            if (0 != sugVersion) {
                Global.imeService.cloudRequester.getSugWhiteList().requestUpdate(sugVersion);
            }

            sugVersion = sugJson.optInt("sug_icon_list_version", 0);
            Global.imeService.cloudRequester.getSugWhiteList().forwardSourceFlag(sugVersion);
        }
    }

    /**
     * Each content type is compared with a version stored in Global.option, and only a larger
     * server value acts; a missing key reads as -1.
     */
    private void applyContentVersions(JSONObject job) {
        if (!job.has("content_ver") || Global.option == null) {
            return;
        }
        final JSONObject json = job.optJSONObject("content_ver");
        if (json == null) {
            return;
        }

        // With "emoticons" 5 and option 2636 at 3, flags 2622 and 2784 are raised; 2636 itself is
        // not written here.
        final int emoCurV = json.optInt("emoticons", -1);
        final long emoOldV = Global.option.getLong((short) 2636);
        final long emoEasyInputOldV = Global.option.getLong((short) 2878);
        if (emoCurV > emoOldV) {
            Global.option.setFlag(2622, true);
            Global.option.setFlag(2784, true);
        }
        final int demoCurV = json.optInt("emojis", -1);
        final long demoOldV = Global.option.getLong((short) 2644);
        final long demoEasyInputV = Global.option.getLong((short) 2886);
        if (demoCurV > demoOldV) {
            Global.option.setFlag(2623, true);
            Global.option.setFlag(2785, true);
        }
        // Options 2878 and 2886 are overwritten together when either server value is larger; a
        // missing key's -1 is written along with the other value in that case.
        if (emoCurV > emoEasyInputOldV || demoCurV > demoEasyInputV) {
            Global.option.setLong((short) 2878, emoCurV);
            Global.option.setLong((short) 2886, demoCurV);
        }
        // Kept in the field because saveEmojiRecommend stores it as the local version after the
        // download.
        this.virTabVersion = json.optInt("vir_tab", -1);
        final long virTabCurV = Global.option.getLong((short) 2652);
        if (this.virTabVersion > virTabCurV) {
            // Size selection: density 2.0 gives 300 for both, 1.0 gives 150 for both, 0.75 gives
            // width 150 and height 100; only the height is passed to the request.
            int yanWidth = (Global.density > 1.25D) ? 300 : 150;
            int yanHeight = (Global.density < 0.85D) ? 100 : yanWidth;
            APIWrapper.fetchWithParams("virtab", 0, 10, 0, yanHeight).compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String message) {
                    //There's nothing we can do here.
                }

                @Override
                public void onSuc(ResponseBody object) {
                    String tabs = null;
                    try {
                        tabs = object.string();
                    } catch (IOException ignore) {

                    }
                    // A read failure leaves tabs null, which saveEmojiRecommend treats as nothing
                    // to save.
                    saveEmojiRecommend(tabs);
                }
            });
        }
        this.emoticonVirTabVersion = json.optInt("emoticon_vir_tab", -1);
        final long emoticonVirTabCurV = Global.option.getLong((short) 2772);
        // On success the body goes through emoticonVirTabListener with method 105, which writes it
        // and records emoticonVirTabVersion in option 2772.
        if (this.emoticonVirTabVersion > emoticonVirTabCurV) {
            APIWrapper.fetchSymRecommend().compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String message) {
                    //There's nothing we can do here.
                }

                @Override
                public void onSuc(ResponseBody object) {
                    try {
                        emoticonVirTabListener.toUI(105, new String[]{object.string()});
                    } catch (IOException ignore) {

                    }
                }
            });
        }
        this.buildHotVersion = json.optInt("buildhot", -1);
        final long buildHotCurV = Global.option.getLong((short) 2628);
        // On success the body goes to buildHotListener with method 116, which reads a URL from it
        // and starts a second download.
        if (this.buildHotVersion > buildHotCurV) {
            APIWrapper.fetchBuildHot().compose(RxUtils.applySchedulers()).subscribe(new Callback<ResponseBody>() {
                @Override
                public void onFail(int code, String message) {
                    //There's nothing we can do here.
                }

                @Override
                public void onSuc(ResponseBody object) {
                    try {
                        buildHotListener.toUI(116, new String[]{object.string()});
                    } catch (IOException ignore) {

                    }
                }
            });
        }

        // These helpers use Global.option without their own null check; the early return at the
        // top of this method keeps that safe.
        applyCorpora(json);
        applyEmojiInvert(json);

        applyScreenEggs(json);
        applyWebviewSdk(json);
        applyHotpatch(json);
    }

    /**
     * Writes the tab list to .emoji_recommend/emoji_recommend under the emoji directory, then
     * stores virTabVersion in option 2652, sets option 2609 to 1 and starts tab download mode 2;
     * any exception skips every later step.
     */
    private void saveEmojiRecommend(final String tabs) {
        if (tabs != null) {
            try {
                final FileOutputStream fileOutputStream =
                        FileUtils.openOutputStream(FilesManager.getInstance().getDirPath("/.emoji/")
                                + ".emoji_recommend/emoji_recommend", false);
                final byte[] textbyte = tabs.getBytes("UTF8");
                IOUtils.writeBytes(textbyte, 0, textbyte.length, fileOutputStream);
                if (Global.option != null) {
                    Global.option.setLong((short) 2652, virTabVersion);
                    Global.option.setInt(2609, 1);
                }
                RecommendEmojiManager.downloadTabs(2);
            } catch (Exception ignore) {

            }
        }
    }

    /**
     * Compares the server timestamp with the "hotpatch_timestamp" preference; both default to -1,
     * so a missing server key never triggers a request. The local version and id are passed along,
     * and the timestamp is not stored here.
     */
    private void applyHotpatch(final JSONObject json) {
        IPreference pref = PreferenceManager.mmkvPreference;
        long hpTimeSvr = json.optLong("android_hotpatch_ver", -1);
        long hpTimeLocal = pref.getLong("hotpatch_timestamp", -1);
        long hpVerLocal = pref.getLong("hotpatch_version", -1);
        long hpIdLocal = pref.getLong("hotpatch_id", -1);
        if (hpTimeSvr > hpTimeLocal) {
            DeviceInfo.requestHotpatch(hpTimeSvr, hpVerLocal, hpIdLocal);
        }
    }

    /**
     * The new version is stored before the fetch starts, and both versions are passed so the
     * update can work from the old one; a failed fetch is not retried for the same version by this
     * method.
     */
    private void applyEmojiInvert(final JSONObject json) {
        long emojiInvertCVer = json.optLong("emoji_invert_ver", -1);
        long emojiInvertSVer = Global.option.getLong((short) 2687);
        if (emojiInvertCVer > emojiInvertSVer) {
            Global.option.setLong((short) 2687, emojiInvertCVer);
            EmojiInvertUpdate.fetchUpdate(emojiInvertCVer, emojiInvertSVer);
        }
    }

    /**
     * The corpus version is kept as a short in option 2684 and written before the download starts,
     * with the old and new versions passed on.
     */
    private void applyCorpora(final JSONObject json) {
        final int cVersion = json.optInt("corpora_ver", -1);
        final int sVersion = Global.option.getShort(2684);
        if (cVersion > sVersion) {
            Global.option.setShort(2684, cVersion);
            LazyCorpusUpdate.startDownload(sVersion, cVersion);
        }
    }

    /**
     * The server value is read as an int into a long; a missing key reads 0. The new version is
     * stored first, then the helper gets old, new and option 2740.
     */
    private void applyScreenEggs(final JSONObject json) {
        long curVersion = json.optInt("screeneggs_ver");
        long oldVersion = Global.option.getLong((short) 2732);
        if (curVersion > oldVersion) {
            Global.option.setLong((short) 2732, curVersion);
            PanelEasterEggHelper.requestUpdate(oldVersion, curVersion, Global.option.getLong((short) 2740));
        }
    }

    /**
     * Same pattern as the screen eggs: store the new version in option 2786, then pass old, new
     * and option 2802 to the kernel update check.
     */
    private void applyWebviewSdk(final JSONObject json) {
        long curVersion = json.optInt("webview_sdk_ver");
        long oldVersion = Global.option.getLong((short) 2786);
        if (curVersion > oldVersion) {
            Global.option.setLong((short) 2786, curVersion);
            BrowseUtils.checkKernelUpdate(
                    oldVersion,
                    curVersion,
                    Global.option.getLong((short) 2802)
            );
        }
    }

    /**
     * Compared with the "voice_input_mode_version" preference, the same value buildRequestJson
     * sends as "voice.vdt_version"; storing the new version is left to the fetcher.
     */
    private void applyVoiceMode(final JSONObject json) {
        if (json.has("voice")) {
            JSONObject voiceModeJson = json.optJSONObject("voice");
            long version = voiceModeJson.optLong("vdt_version", 0L);
            if (version > PreferenceManager.mmkvPreference.getLong("voice_input_mode_version", 0L)) {
                VoiceModeFetcher.fetchVoiceModes(version);
            }
        }
    }

    /**
     * Handles two optional lists under "search_with_app" and then recomputes searchBoxHasApps
     * whether or not the key was present.
     */
    private void applySearchWithApp(final JSONObject job) {
        if (job.has("search_with_app")) {
            final JSONObject json = job.optJSONObject("search_with_app");
            if (json != null) {
                final JSONArray notApps = json.optJSONArray("blacklist");
                if (notApps != null) {
                    final int length = notApps.length();
                    BufferedWriter writer = null;
                    if (length > 0) {
                        // A non-empty blacklist replaces SearchboxManager.notAppPackages and
                        // rewrites the file together.
                        SearchboxManager.notAppPackages = new String[length];
                        final String filePath = FilesManager.getInstance().getFilePath("search_box_not_app.txt");
                        try {
                            final File file = new File(filePath);
                            if (!file.exists()) {
                                file.createNewFile();
                            }
                            writer = new BufferedWriter(new FileWriter(file, false));
                            // File layout is the count then one package per line: ["a","b"] is
                            // written as "2", "a", "b" on three lines; non-string entries become
                            // empty lines.
                            writer.write(String.valueOf(length));
                            writer.newLine();
                            for (int i = 0; i < length; ++i) {
                                SearchboxManager.notAppPackages[i] = notApps.optString(i, "");
                                writer.write(SearchboxManager.notAppPackages[i]);
                                writer.newLine();
                            }
                            writer.close();
                        } catch (IOException e2) {
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException ex) {
                                }
                            }
                        }
                    } else {
                        // An empty array clears both the in-memory list and the file, while a
                        // missing array leaves both as they were.
                        if (SearchboxManager.notAppPackages != null) {
                            SearchboxManager.notAppPackages = null;
                        }
                        final String filePath = FilesManager.getInstance().getFilePath("search_box_not_app.txt");
                        final File file = new File(filePath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                }
                final JSONArray openWithBrowsers = json.optJSONArray("open_with_browser");
                if (openWithBrowsers != null) {
                    final int browserCount = openWithBrowsers.length();
                    BufferedWriter writer = null;
                    if (browserCount > 0) {
                        // The four lists are parallel: every browser is inserted at the same index
                        // in each, so position i in all four describes the same browser.
                        SearchboxManager.pkgs = new ArrayList<String>();
                        SearchboxManager.minVers = new ArrayList<Integer>();
                        SearchboxManager.maxVers = new ArrayList<Integer>();
                        SearchboxManager.actions = new ArrayList<HashMap<String, String>>();
                        final String searchBoxPath = FilesManager.getInstance().getFilePath("search_box.txt");
                        try {
                            final File searchBoxFile = new File(searchBoxPath);
                            if (!searchBoxFile.exists()) {
                                searchBoxFile.createNewFile();
                            }
                            writer = new BufferedWriter(new FileWriter(searchBoxFile, false));
                            final ArrayList<Integer> priorityList = new ArrayList<Integer>();
                            for (int j = 0; j < browserCount; ++j) {
                                final JSONObject browserPkg = openWithBrowsers.optJSONObject(j);
                                final int pri = browserPkg.optInt("pri");
                                // insertSorted returns the position that keeps priorities in
                                // descending order, and the same position is then used for all
                                // four lists.
                                final int insertedIdx = this.insertSorted(pri, priorityList);
                                SearchboxManager.pkgs.add(insertedIdx, browserPkg.optString("app_name"));
                                SearchboxManager.minVers
                                        .add(insertedIdx, browserPkg.optInt("minver"));
                                SearchboxManager.maxVers
                                        .add(insertedIdx, browserPkg.optInt("maxver"));
                                final JSONObject intent = browserPkg.optJSONObject("intent");
                                // All keys of the "intent" object are copied as string pairs into
                                // one map per browser.
                                final JSONArray intentKeys = intent.names();
                                final HashMap<String, String> intentKV = new HashMap<String, String>();
                                if (intentKeys != null && intentKeys.length() != 0) {
                                    for (int k = 0; k < intentKeys.length(); ++k) {
                                        final String intentKey = intentKeys.optString(k, null);
                                        intentKV.put(intentKey, intent.optString(intentKey));
                                    }
                                }
                                SearchboxManager.actions.add(insertedIdx, intentKV);
                            }
                            // Each browser is written as "pkg,<name>", "minVer,<n>", "maxVer,<n>",
                            // then one "key,value" line per intent entry, closed by a "*" line, in
                            // the sorted order.
                            for (int j = 0; j < browserCount; ++j) {
                                writer.write("pkg");
                                writer.write(",");
                                writer.write(SearchboxManager.pkgs.get(j));
                                writer.newLine();
                                writer.write("minVer");
                                writer.write(",");
                                writer.write(SearchboxManager.minVers.get(j).toString());
                                writer.newLine();
                                writer.write("maxVer");
                                writer.write(",");
                                writer.write(SearchboxManager.maxVers.get(j).toString());
                                writer.newLine();
                                for (final Map.Entry<String, String> entry : SearchboxManager.actions
                                        .get(j).entrySet()) {
                                    writer.write(entry.getKey() + "," + entry.getValue());
                                    writer.newLine();
                                }
                                writer.write("*");
                                writer.newLine();
                            }
                            writer.close();
                        } catch (IOException ex2) {
                        } finally {
                            if (writer != null) {
                                try {
                                    writer.close();
                                } catch (IOException ex3) {
                                }
                            }
                        }
                    } else {
                        // An empty browser array clears and drops all four lists and deletes the
                        // file.
                        if (SearchboxManager.pkgs != null) {
                            SearchboxManager.pkgs.clear();
                            SearchboxManager.pkgs = null;
                        }
                        if (SearchboxManager.maxVers != null) {
                            SearchboxManager.maxVers.clear();
                            SearchboxManager.maxVers = null;
                        }
                        if (SearchboxManager.minVers != null) {
                            SearchboxManager.minVers.clear();
                            SearchboxManager.minVers = null;
                        }
                        if (SearchboxManager.actions != null) {
                            SearchboxManager.actions.clear();
                            SearchboxManager.actions = null;
                        }
                        final String searchBoxPath = FilesManager.getInstance().getFilePath("search_box.txt");
                        final File searchBoxFile = new File(searchBoxPath);
                        if (searchBoxFile.exists()) {
                            searchBoxFile.delete();
                        }
                    }
                }
            }
        }
        // Recomputed on every parse, so it follows the current SearchboxManager state even when
        // this response had no "search_with_app".
        if (SearchboxManager.getMatchedVersionCode(Global.imeService) > 0) {
            searchBoxHasApps = true;
        } else {
            searchBoxHasApps = false;
        }
    }

    /**
     * Finds the first existing priority smaller than the new one and inserts before it. Arrivals
     * 5, 9, 5 give [5] at index 0, then 9 at index 0 giving [9,5], then 5 at index 2 giving
     * [9,5,5], so equal priorities keep their arrival order.
     */
    private int insertSorted(final int priority, final ArrayList<Integer> priorityList) {
        int targetIdx = priorityList.size();
        for (int i = 0; i < priorityList.size(); ++i) {
            if (priority > priorityList.get(i)) {
                targetIdx = i;
                break;
            }
        }
        priorityList.add(targetIdx, priority);
        return targetIdx;
    }

    /**
     * A missing or empty "message_time" object keeps the previous map untouched; otherwise every
     * key is stored with its long value, 0 when it is not a number.
     */
    private void applyMessageTime(JSONObject job) {
        JSONObject json = job.optJSONObject("message_time");
        if (json == null) {
            return;
        }
        JSONArray keys = json.names();
        if (keys == null || keys.length() == 0) {
            return;
        }
        if (messageTimeMap == null) {
            messageTimeMap = new HashMap<String, Long>();
        } else {
            messageTimeMap.clear();
        }
        for (int i = 0; i < keys.length(); ++i) {
            final String key = keys.optString(i, null);
            long value = json.optLong(key);
            messageTimeMap.put(key, value);
        }
    }

    /**
     * Returns a copy so callers cannot change the parser's map.
     */
    public Map<String, Long> getMessageTime() {
        return new HashMap<String, Long>(messageTimeMap);
    }

    /**
     * Each object under "words" becomes one record whose type comes from its key: "w1000" gives
     * 10, "wdu" gives 11, "wpc" gives 8, and "w1234" gives 9.
     */
    private void parseWords(JSONObject job, List<NotificationInfo> list) {
        final JSONObject json = job.optJSONObject("words");
        if (json == null) {
            return;
        }
        final JSONArray keys = json.names();
        if (keys == null) {
            return;
        }
        for (int i = 0; i < keys.length(); ++i) {
            final String key = keys.optString(i, null);
            final JSONObject another = json.optJSONObject(key);
            if (another == null) {
                continue;
            }
            int type = typeOf("words." + key);
            NotificationInfo record = NotificationInfo.createInfo(type);
            record.name = key;
            record.type = type;
            record.version = versionOf(another, record.type);
            // For type 9 the name itself feeds the key, so it must be "w" followed by digits.
            record.key = buildKey(record.name, record.type, record.version);
            fillInfo(another, record);
            list.add(record);
        }
    }

    /**
     * Loads new performance data only when the server version is higher than the one
     * PerformanceUtil reports.
     */
    private void applyPerformance(JSONObject json) {
        if (json.has("performance_version")) {
            long performanceVersion = json.optLong("performance_version");
            long oldVersion = PerformanceUtil.getPerformanceVersion();
            if (performanceVersion > oldVersion) {
                PerformanceUtil.loadPerformance(performanceVersion);
            }
        }
    }

    /**
     * Every object in the "scene" array becomes a type 22 record versioned by "msgver"; entries
     * that are not objects are skipped.
     */
    private void parseScene(JSONObject job, List<NotificationInfo> list) {
        final JSONArray json = job.optJSONArray("scene");
        if (json == null) {
            return;
        }
        int type;
        NotificationInfo record;
        for (int i = 0; i < json.length(); ++i) {
            JSONObject another = null;
            try {
                another = json.getJSONObject(i);
            } catch (JSONException ignored) {
            }
            if (another == null) {
                continue;
            }
            type = 22;
            record = NotificationInfo.createInfo(type);
            record.type = type;
            record.version = versionOf(another, record.type);
            record.key = buildKey(record.name, record.type, record.version);
            fillInfo(another, record);
            // Set after fillInfo, because fillInfo writes extraValue from "auto_down"; reversing
            // the order would lose the 1.
            record.extraValue = 1;
            list.add(record);
        }
    }

    /**
     * At most one soft record per response, named "soft", typed 16 and versioned by "vercode".
     */
    private void parseSoft(JSONObject job, List<NotificationInfo> list) {
        final JSONObject another = job.optJSONObject("soft");
        if (another == null) {
            return;
        }
        int type = typeOf("soft");
        NotificationInfo record = NotificationInfo.createInfo(type);
        record.name = "soft";
        record.type = type;
        record.version = versionOf(another, record.type);
        record.key = buildKey(null, record.type, record.version);
        fillInfo(another, record);
        list.add(record);
    }

    /**
     * Writes the start hour, end hour and end minute into options 2186 to 2188; missing fields
     * write 0.
     */
    private void applyDownBalanceTime(JSONObject job) {
        final JSONObject json = job.optJSONObject("down_balance_time_set");
        if (json == null) {
            return;
        }
        int startH = json.optInt("start_time_h");
        int endH = json.optInt("end_time_h");
        int endM = json.optInt("end_time_m");
        Global.option.setInt(2186, startH);
        Global.option.setInt(2187, endH);
        Global.option.setInt(2188, endM);
    }

    /**
     * Every top-level array except "cell_loc" is scanned, so "scene", "ad_skin" and any other
     * array also produce records here. Non-object entries are skipped, which leaves arrays of
     * arrays such as "tips_icon" with nothing, and an unknown name gets type 0 with its version
     * read from "id".
     */
    private void parseRecommends(JSONObject job, List<NotificationInfo> list) {
        final JSONArray keys = job.names();
        if (keys == null) {
            return;
        }
        for (int i = 0; i < keys.length(); ++i) {
            final String key = keys.optString(i);
            final JSONArray another = job.optJSONArray(key);
            if (another == null || isCellLocKey(key)) {
                continue;
            }
            int type = typeOf(key);
            for (int l = 0; l < another.length(); ++l) {
                JSONObject array = another.optJSONObject(l);
                if (array == null) {
                    continue;
                }
                NotificationInfo record = NotificationInfo.createInfo(type);
                record.name = key;
                record.type = type;
                record.version = versionOf(array, record.type);
                record.key = buildKey(null, record.type, record.version);
                fillInfo(array, record);
                list.add(record);
            }
        }
    }

    private boolean isCellLocKey(final String key) {
        return key.equals("cell_loc");
    }

    /**
     * Fills the common fields from one server entry, then the fields specific to the record's
     * type, and finally the style.
     */
    private void fillInfo(JSONObject another, NotificationInfo record) {
        record.notiId = another.optInt("noti_id", -1);
        record.isAd = another.optBoolean("is_ad");
        record.resNet = another.optInt("res_net");
        record.showLimit = another.optInt("showlevel", 1);
        record.priority = another.optInt("pri");
        record.level = levelOf(another, record.type);
        record.maxCase = another.optInt("isdup");
        // Server times are seconds and are stored in milliseconds: a start_time of 120 becomes
        // 120000. A missing start_time falls back to serverTime from the same response.
        record.startTime = another.optLong("start_time", serverTime) * 1000L;
        record.expireTime = another.optLong("expired_time") * 1000L;
        record.pushDelay = another.optLong("push_delay") * 1000L;
        record.mark = another.optString("type", null);
        record.hint = another.optString("ntinfo", null);
        record.title = another.optString("msgtitle", null);
        record.url = another.optString("url", null);
        record.extra = another.optString("htmlcontent", null);
        record.res = another.optString("resourcezip", null);
        record.dlink = another.optString("dlink", null);
        record.token = another.optString("token", null);
        record.size = another.optInt("size");
        record.extraValue = another.optInt("auto_down");

        switch (record.type) {
            case 10:
                if (record instanceof NotificationInfo.HotWordNotificationInfo) {
                    // The "iconremind" value is mirrored into option 2896; 1 and 2 also mark the
                    // record with hotWordFlag, and 2 additionally raises flag 2859.
                    switch (another.optInt("iconremind")) {
                        case 0:
                            Global.option.setInt(2896, 0);
                            break;
                        case 1:
                            Global.option.setInt(2896, 1);
                            ((NotificationInfo.HotWordNotificationInfo) record).hotWordFlag = true;
                            break;
                        case 2:
                            Global.option.setInt(2896, 2);
                            Global.option.setFlag(2859, true);
                            ((NotificationInfo.HotWordNotificationInfo) record).hotWordFlag = true;
                            break;
                        default:
                            break;
                    }
                }
                break;
            case 16:
                if (record instanceof NotificationInfo.SoftNotificationInfo) {
                    ((NotificationInfo.SoftNotificationInfo) record).version = another.optString(
                            "version", null);
                    ((NotificationInfo.SoftNotificationInfo) record).summary = another.optString(
                            "summary", null);
                    ((NotificationInfo.SoftNotificationInfo) record).forceUpdate = another.optInt(
                            "force_update", 0);
                    ((NotificationInfo.SoftNotificationInfo) record).specifiedVersion = another
                            .optInt("specified_version", 0);
                    ((NotificationInfo.SoftNotificationInfo) record).lessThanVersion = another
                            .optInt("less_than_version", 0);
                    // When Global.networkType is 3 the "_wifi" day count is used, otherwise the
                    // "_gprs" one.
                    if (3 == Global.networkType) {
                        ((NotificationInfo.SoftNotificationInfo) record).expirationDays = another
                                .optInt("expiration_days_wifi", 0);
                    } else {
                        ((NotificationInfo.SoftNotificationInfo) record).expirationDays = another
                                .optInt("expiration_days_gprs", 0);
                    }
                    ((NotificationInfo.SoftNotificationInfo) record).currentTimestamp = another
                            .optLong("current_timestamp", 0L);
                    ((NotificationInfo.SoftNotificationInfo) record).silentDown = another.optInt(
                            "silent_down", 0);

                    ((NotificationInfo.SoftNotificationInfo) record).versionParser =
                            new PatchUpdateSoftInstaller.VersionParser();
                    ((NotificationInfo.SoftNotificationInfo) record).versionParser.parseResponse(another.toString());
                }
                break;
            case 17:
                if (record instanceof NotificationInfo.CellNotificationInfo) {
                    ((NotificationInfo.CellNotificationInfo) record).cellId = another.optInt(
                            "wordlibid", 0);
                    ((NotificationInfo.CellNotificationInfo) record).cellName = another
                            .optString("name", null);
                    ((NotificationInfo.CellNotificationInfo) record).author = another.optString(
                            "author", null);
                    ((NotificationInfo.CellNotificationInfo) record).cellField = another.optInt(
                            "words_number", 0);
                    ((NotificationInfo.CellNotificationInfo) record).keywords = another.optString(
                            "keywords", null);
                }
                break;
            case 18:
            case 19:
                if (record instanceof NotificationInfo.ThemeNotificationInfo) {
                    ((NotificationInfo.ThemeNotificationInfo) record).themeIdText = another
                            .optString("resolution", null);
                    ((NotificationInfo.ThemeNotificationInfo) record).themeRes = another.optString(
                            "name", null);
                }
                break;

            case 48:
                if (record instanceof NotificationInfo.AppRecommendNotificationInfo) {
                    ((NotificationInfo.AppRecommendNotificationInfo) record).
                            setPackageName(another.optString("pkg_name", null));
                }
                break;
            case 51:
                if(record instanceof NotificationInfo.AdEmojiNotificationInfo){
                   ((NotificationInfo.AdEmojiNotificationInfo)record).setEmojiId(another.optInt("id"));
                }
                break;
            case 52://皮肤
                if(record instanceof NotificationInfo.AdSkinNotificationInfo){
                   ((NotificationInfo.AdSkinNotificationInfo)record).setSkinType(another.optInt("skin_type"));
                   ((NotificationInfo.AdSkinNotificationInfo)record).setSkinId(another.optInt("id"));
                }
                break;
            case 53:
                if(record instanceof NotificationInfo.AdYANNotificationInfo){
                    int packageId = another.optInt("id");
                    ((NotificationInfo.AdYANNotificationInfo)record).setEmojiId(packageId);
                }
                break;
            default:
                break;
        }

        // The style is parsed last, so parseJsonLite sees a fully filled record.
        final JSONObject style = another.optJSONObject("style");
        if (style != null) {
            record.style = new NotiStyle();
            record.style.parseJsonLite(style, record);
        }
    }

    /**
     * Maps a section name to a record type. "words.*" names are checked first: "pc" gives 8, "du"
     * gives 11, 1000 gives 10, 100000 or more gives 12, and 1001 to 99999 gives 9.
     */
    private static final int typeOf(String name) {
        int type = 0;
        if (name != null) {
            if (name.startsWith("words")) {
                // The offset of 2 skips the dot and the one character after it, so "words.w1000"
                // yields "1000" and "words.wdu" yields "du".
                String suffix = name.substring(name.indexOf(".") + 2);
                if (suffix.equals("pc")) {
                    return 8;
                } else if (suffix.equals("du")) {
                    return 11;
                }
                int x = 0;
                try {
                    x = Integer.parseInt(suffix);
                } catch (NumberFormatException ignored) {
                }
                if (x == 1000) {
                    return 10;
                } else if (x >= 100000) {
                    return 12;
                } else if (x > 1000) {
                    return 9;
                }
            }
            // A words name that matched none of the ranges above, such as "words.w12" or a
            // non-numeric suffix, falls through to this chain and returns 0.
            if (name.equals("soft")) {
                type = 16;
            } else if (name.equals("cells")) {
                type = 17;
            } else if (name.equals("skins")) {
                type = 18;
            } else if (name.equals("themes")) {
                type = 19;
            } else if (name.equals("events")) {
                type = 32;
            } else if (name.equals("lessons")) {
                type = 33;
            } else if (name.equals("recommends")) {
                type = 48;
            } else if (name.equals("scene")) {
                type = 22;
            } else if(name.equals("ad_hot_word")){
                type = 49;
            } else if(name.equals("ad_emoji")){
                type = 51;
            } else if (name.equals("ad_emoticon")) {
                type = 53;
            } else if(name.equals("ad_skin")){
                type = 52;
            }
        }
        return type;
    }

    /**
     * Picks the JSON field that serves as version for each type; a null entry gives -1.
     */
    private static final int versionOf(JSONObject record, int type) {
        int version = -1;
        if (null != record) {
            switch (type) {
                case 10:
                case 11:
                case 12:
                case 8:
                case 9:
                    version = record.optInt("ver");
                    break;
                case 16:
                    version = record.optInt("vercode");
                    break;
                case 22:
                    version = record.optInt("msgver");
                    break;
                case 49:
                case 51:
                case 53:
                case 52:
                    // The advertising types use their "noti_id" as version, -1 when it is missing.
                    version = record.optInt("noti_id", -1);
                    break;
                case 54:
                    version = record.optInt("cw_version_code");
                    break;
                default:
                    version = record.optInt("id");
                    break;
            }
        }

        return version;
    }

    /**
     * The listed types read the network-related level "sysnoti_net", every other type reads
     * "sysnoti"; a missing value gives 0.
     */
    private static final int levelOf(JSONObject json, int type) {
        int level;
        switch (type) {
            case 9:
            case 11:
            case 17:
            case 32:
            case 33:
            case 48:
            case 49:
            case 51:
            case 53:
            case 52:
                level = json.optInt("sysnoti_net");
                break;
            case 10:
            default:
                level = json.optInt("sysnoti");
                break;
        }
        return level;
    }

    /**
     * The key is version * 2000 plus the type, plus for type 9 the digits of the name: version 3,
     * type 9, name "w1234" gives 6000 + 1234 + 9 = 7243, while type 16 version 3 gives 6016.
     */
    private static final int buildKey(String name, int type, int version) {
        return version * 2000
                + ((type == 9) ? Integer.parseInt(name.replace("w",
                "")) : 0) + type;
    }

    /**
     * Builds the request body from device data, preferences, IME core versions and the per-key
     * history in nsr; hasVer controls whether the whole "message_time" map is included. Returns
     * null if any step throws.
     */
    public String buildRequestJson(Context ctx, final NotificationRecord nsr, boolean hasVer) {
        String createRequest = null;
        try {
            JSONObject json = new JSONObject();
            json.put("platform", Global.platform);
            // Model, resolution, brand, device id, area and location are Base64 encoded, and
            // "enfield" below lists exactly those names.
            json.put("model", Base64Encoder.B64Encode(Build.MODEL, "UTF-8"));
            json.put("resolution", Base64Encoder.B64Encode(Global.keyboardWidthDefault + "x" + Global.keyboardHeightDefault, "UTF-8"));
            json.put("ukey", AccountManagerFactory.getManager().getEncryptedUid());
            json.put("brand", Base64Encoder.B64Encode(Build.MANUFACTURER, "UTF-8"));
            json.put("imei", Base64Encoder.B64Encode(SysInfo.deviceInfo[1], "UTF-8"));
            json.put("area", Base64Encoder.B64Encode("0", "UTF-8"));
            json.put("channel", SysInfo.deviceInfo[0]);

            // Reports the local timestamp under "string_safty_replace", the same key
            // applySafetyReplace reads from the response.
            JSONObject stringSafetyReplace = new JSONObject();
            stringSafetyReplace.put("version", GameCorpusManager.getInstance().getHarmonyTimestamp());
            json.put("string_safty_replace", stringSafetyReplace);

            // Cell location is added only when Global.networkType is 3 and a geo manager exists; a
            // SecurityException drops just this block.
            if (Global.networkType == 3 && Global.geoInforManager != null) {
                JSONObject location = null;
                try {
                    location = new JSONObject();
                    location.put("mcc", Base64Encoder.B64Encode(String.valueOf(Global.geoInforManager.getMcc()), "UTF-8"));
                    location.put("mnc", Base64Encoder.B64Encode(String.valueOf(Global.geoInforManager.getMnc()), "UTF-8"));
                    location.put("lac", Base64Encoder.B64Encode(String.valueOf(Global.geoInforManager.getLac()), "UTF-8"));
                    location.put("cid", Base64Encoder.B64Encode(String.valueOf(Global.geoInforManager.getCid()), "UTF-8"));
                    json.put("location", location);
                } catch (SecurityException ignored) {
                }
            }
            String apinfo;
            // The access point data is sent only with the coarse location permission; a null
            // result is sent as an empty string.
            if (PermissionUtils.checkSelfPermission("android.permission.ACCESS_COARSE_LOCATION") && Global.geoInforManager != null) {
                JSONObject position;
                try {
                    apinfo = (new ApInfoCollector(ctx)).getApInfo();
                    String apinfo_enc;
                    if (apinfo != null) {
                        apinfo_enc = Base64Encoder.B64Encode(apinfo, "UTF-8");
                    } else {
                        apinfo_enc = "";
                    }
                    position = new JSONObject();
                    position.put("apinfo", apinfo_enc);
                    json.put("position", position);
                } catch (Exception ignore) {
                }
            }

            if (Global.imeService != null) {
                JSONObject scene = new JSONObject();
                scene.put("msgver", Global.imeService.sceneHandler.getSceneId());
                json.put("scene", scene);
            }

            json.put("enfield", "model|resolution|brand|imei|area|location");
            // The version code of one fixed package is sent only when that package is installed,
            // meaning getVersionCode returned more than 0.
            apinfo = "com.tencent.mm";
            int vc = getVersionCode(ctx, apinfo);
            if (vc > 0) {
                json.put("wxversion", vc);
            }
            if (hasVer) {
                apinfo = "message_time";
                Map<String, Long> map = nsr.getNsRecords();
                JSONObject msgVersionRecord = new JSONObject();
                for (Map.Entry<String, Long> entry : map.entrySet()) {
                    msgVersionRecord.put(entry.getKey(), entry.getValue());
                }
                json.put(apinfo, msgVersionRecord);
            }

            // The same three values from nsr (message version, message time and record count) are
            // sent for "soft" and for each dictionary key below, keyed by the names parse reads
            // back.
            JSONObject soft = new JSONObject();
            String userMd5 = getUserMd5(Global.packageName);
            soft.put("usermd5", userMd5);
            int ver = 0;
            long msgTime = 0L;
            int count = 0;
            String keyName = "soft";
            ver = nsr.getVersion(keyName);
            msgTime = nsr.getTime(keyName);
            count = nsr.getRecordCount(keyName);

            // Dots in the version name become dashes, so "1.2.3" is sent as "1-2-3".
            soft.put("ver", Global.versionName.replace('.', '-'));
            soft.put("vercode", Global.versionCode);
            soft.put("msgver", ver);
            soft.put("msgtime", msgTime);
            soft.put("msgrecord", count);
            soft.put("type", "apk");
            soft.put("original_type", 4);
            soft.put("hwu", Global.shouldShowTip(null) ? 1 : 0);
            apinfo = Global.packageName;
            if (apinfo != null) {
                soft.put("package_name", Global.packageName);
            }
            // Option 44 is stored in milliseconds and sent in seconds; a zero value leaves
            // "active_time" out.
            long activeTime = Global.option.getLong((short) 44);
            activeTime /= 1000L;
            if (activeTime != 0L) {
                soft.put("active_time", activeTime);
            }
            json.put("soft", soft);

            JSONObject words = new JSONObject();
            words.put("pcver", 0);

            // The core is asked twice under its lock, once for the count to size the array and
            // once to fill it, and the second answer is used as the count for the loop below.
            int cellCount = 0;
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    cellCount = Global.imeCore.PlCellCount();
                }
            }

            CellInfo[] info = new CellInfo[cellCount];
            for (int i = 0; i < cellCount; i++) {
                info[i] = new CellInfo();
            }

            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    cellCount = Global.imeCore.PlCellGetinfo(info);
                }
            }

            // Geo cells that download automatically are skipped here because they are reported
            // through "cell_loc" further down.
            for (int i = 0; i < cellCount; i++) {
                if (!info[i].isAutoDownloadGeo()) {
                    JSONObject cell = new JSONObject();
                    int server_guid = info[i].server_guid;
                    int inner_ver = info[i].inner_ver;
                    // Keys are "w" plus the server guid, which typeOf later reads back as
                    // "words.w<guid>".
                    keyName = "w" + server_guid;
                    ver = nsr.getVersion(keyName);
                    msgTime = nsr.getTime(keyName);
                    count = nsr.getRecordCount(keyName);
                    cell.put("ver", inner_ver);
                    cell.put("msgver", ver);
                    cell.put("msgtime", msgTime);
                    cell.put("msgrecord", count);
                    words.put(keyName, cell);
                }
            }

            JSONObject cell = new JSONObject();

            int sysId = Global.imeCore.PlCellGetSysVER();
            int sysVer = Global.imeCore.PlCellGetVer(1);
            keyName = "w" + sysId;
            ver = nsr.getVersion(keyName);
            msgTime = nsr.getTime(keyName);
            count = nsr.getRecordCount(keyName);
            cell.put("ver", sysVer);
            cell.put("msgver", ver);
            cell.put("msgtime", msgTime);
            cell.put("msgrecord", count);
            // "auto_upgrade" is 2 plus 1 when automatic upgrade is on, so 3 or 2.
            int auto_upgrade = ImePref.cellAutoUpgrade ? 1 : 0;
            auto_upgrade += 2;
            cell.put("auto_upgrade", auto_upgrade);
            words.put(keyName, cell);

            JSONObject corpora = new JSONObject();
            int corporaLocalVer = Global.imeCore.PlCellGetVer(0);
            // "w1000" is the corpus entry, which typeOf maps to type 10 when the server answers
            // for it.
            keyName = "w" + 1000;
            ver = nsr.getVersion(keyName);
            msgTime = nsr.getTime(keyName);
            count = nsr.getRecordCount(keyName);
            corpora.put("ver", corporaLocalVer);
            corpora.put("msgver", ver);
            corpora.put("msgtime", msgTime);
            corpora.put("msgrecord", count);
            corpora.put("vtype", 1);
            words.put(keyName, corpora);

            // "wdu" carries the core gram version and the unloaded version from option 60; typeOf
            // maps the answer to type 11.
            JSONObject wdu = new JSONObject();
            int wduVersion = Global.imeCore.PlGetGramVersion();
            int unloadVersion = (int) Global.option.getLong((short) 60);
            keyName = "wdu";
            ver = nsr.getVersion(keyName);
            msgTime = nsr.getTime(keyName);
            count = nsr.getRecordCount(keyName);
            wdu.put("ver", wduVersion);
            wdu.put("unloadver", unloadVersion);
            wdu.put("msgver", ver);
            wdu.put("msgtime", msgTime);
            wdu.put("msgrecord", count);
            wdu.put("vtype", CheckVerReq.cateVersion);
            words.put("wdu", wdu);

            json.put("words", words);

            json.put("cell_loc", NotiCellManager.getInstance().toJsonArray());

            // Handwriting version is 0 when the handwriting file is not ready.
            int hwVersion = Global.isHandWritingFileReady() ?
                    Global.imeCore.PlHandWritingVersion() :
                    0;
            json.put("handwrite_version", hwVersion);

            // Recommendation ids come from nsr under the same names typeOf maps to types 17, 18,
            // 19, 32, 33 and 48.
            json.put("recomwid", nsr.getVersion("cells"));
            json.put("recomsid", nsr.getVersion("skins"));
            json.put("recomtid", nsr.getVersion("themes"));
            json.put("eventid", nsr.getVersion("events"));
            json.put("lessonid", nsr.getVersion("lessons"));
            json.put("recomappid", nsr.getVersion("recommends"));

            IPreference pf = PreferenceManager.defaultPreference;
            // Each advertising section is included unless its preference is switched off; without
            // a preference object they are all included.
            if (pf == null ||
                    pf.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_HOTWORD_RECOMMEND), true)
                    ) {
                JSONObject adHotWord = new JSONObject();
                adHotWord.put("msgver", nsr.getVersion("ad_hot_word"));
                json.put("ad_hot_word", adHotWord);
            }

            if (pf == null
                    || pf.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_EMOJI_EMOTICON_RECOMMEND), true)) {
                JSONObject adEmoji = new JSONObject();
                adEmoji.put("msgver", nsr.getVersion("ad_emoji"));
                json.put("ad_emoji", adEmoji);

                JSONObject adYAN = new JSONObject();
                adYAN.put("msgver", nsr.getVersion("ad_emoticon"));
                json.put("ad_emoticon", adYAN);
            }
            if(pf==null ||
                    pf.getBoolean(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_NOTI_SKIN_RECOMMEND),true)){
                JSONObject adSkin = new JSONObject();
                adSkin.put("msgver",nsr.getVersion("ad_skin"));
                json.put("ad_skin",adSkin);
            }

            // The plugin section carries its message version together with total memory and CPU
            // information.
            String key = "ad_plugin";
            JSONObject adPlugin = new JSONObject();
            adPlugin.put("msgver", nsr.getVersion(key));
            new DeviceInforHandler();
            adPlugin.put("memory", DeviceInforHandler.getTotalRam());
            adPlugin.put("cpu", DeviceInforHandler.getCpuInfo());
            json.put(key, adPlugin);

            key = "clipboard_blacklist";
            JSONObject clipboard = new JSONObject();
            clipboard.put("msgver", nsr.getVersion(key));
            json.put(key, clipboard);

            json.put("cangjiever", Global.imeCore.PlGetCangjieVer());
            json.put("zhuyinver", Global.imeCore.PlGetZhuyinCzVer());

            // Option 2628 is the version buildHotListener stores after a hot-symbol download
            // starts.
            if (Global.option != null) {
                JSONObject hotSymJson = new JSONObject();
                final long builtinHotVersion = Global.option.getLong((short) 2628);
                hotSymJson.put("ver", builtinHotVersion);
                json.put("emoticon_hot", hotSymJson);
            }
            IPreference pref = PreferenceManager.defaultPreference;
            if (pref != null) {
                JSONObject tabOem = new JSONObject();
                tabOem.put("tab_oem_ver", pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_APP_TAB_VERSION), 0L));
                json.put("tab_oem", tabOem);
                JSONObject iconOem = new JSONObject();
                iconOem.put("icon_oem_ver", pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ICON_VERSION), 0L));
                json.put("icon_oem", iconOem);
                // Cleared here so that iconOemEnabled only turns true again if the next response
                // carries "icon_oem".
                iconOemEnabled = false;
                JSONObject iconLite = new JSONObject();
                iconLite.put("icon_lite_ver", pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ICON_APPSEARCH_LITE_VERSION), 0L));
                json.put("icon_lite", iconLite);
                JSONObject skinBearRemind = new JSONObject();
                skinBearRemind.put("skin_bear_oem_ver", pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKIN_BEAR_VERSION), 0L));
                json.put("skin_bear_remind_oem", skinBearRemind);

                //极简语音输入版本
                final long minimalistVoiceVer = pref.getLong(259, 0L);
                JSONObject minimalistVoice = new JSONObject();
                minimalistVoice.put("android_ver", minimalistVoiceVer);
                json.put("minimalist_voice_cand", minimalistVoice);

                //地址簿是否支持语音输入版本
                final long addressBookVer = pref.getLong(261, 0L);
                JSONObject addressBookVoice = new JSONObject();
                addressBookVoice.put("scene_address_book_voice_ver", addressBookVer);
                json.put("scene_address_book_voice", addressBookVoice);

                //语音识别自定义候选词支持版本
                final long mapSearchVer = pref.getLong(260, 0L);
                JSONObject mapSearchJson = new JSONObject();
                mapSearchJson.put("scene_map_search_voice_cand_ver", mapSearchVer);
                json.put("scene_map_search_voice_cand", mapSearchJson);

                //标点符号黑名单版本
                final long punctuationBlackListVer = pref.getLong(262, 0L);
                JSONObject punctuationBlackListJson = new JSONObject();
                punctuationBlackListJson.put("punctuation_blacklist_ver", punctuationBlackListVer);
                json.put("punctuation_blacklist", punctuationBlackListJson);

                //语音白名单包列表版本
                final long voicePkgWhiteListVer = pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_LONG_VOICE_WHITE_LIST_VER), 0L);
                JSONObject voicePkgWhiteListJson = new JSONObject();
                voicePkgWhiteListJson.put("version", voicePkgWhiteListVer);
                json.put("voice_pkg_white_list", voicePkgWhiteListJson);

                long iconTipsVer = pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_TIPS_ICON_VERSION), 0L);
                json.put("tips_icon_version", iconTipsVer);
            }
            // The "acs" block is sent only when all three versions differ from -1; without a
            // preference object the two preference versions stay -1 and the block is left out.
            int acsWlver = -1;
            synchronized (Global.imeCore) {
                acsWlver = Global.imeCore.PlGetSearchVersion();
            }
            long plUpdateVer = -1;
            if (pref != null) {
                plUpdateVer = pref.getLong(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_CHAT_SCENE_LIST_VERSION), 0L);
            }
            int wlUpdateVer = -1;
            if (pref != null) {
                wlUpdateVer = pref.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_ACS_WHITE_LIST_VERSION), 0);
            }
            if (acsWlver != -1 && plUpdateVer != -1 && wlUpdateVer != -1) {
                JSONObject acs = new JSONObject();
                acs.put("cw_version_code", acsWlver);
                acs.put("pl_version_code", plUpdateVer);
                acs.put("wl_version_code", wlUpdateVer);

                acs.put("airwl_version_code",
                        pref.getLong(290, 0L));

                acs.put("airpack_version_code",
                        pref.getLong(291, 0L));

                // The core reply version is included only when auto reply is enabled;
                // applyAcsVersions acts on "core_version_code" when the server returns it.
                if (SmartReplyManager.getInstance().isAutoReplyEnabled()) {
                    synchronized (Global.imeCore) {
                        acs.put("core_version_code", Global.imeCore.PlGetAutoReplyVersion());
                    }
                }

                acs.put("airstra_version_code",
                        pref.getLong(293, 0L));

                json.put("acs", acs);
            }

            JSONObject stringSafetyReplaceJson = new JSONObject();
            // Preference 292 holds the version that the "blacklist_int_guidance" handling works
            // with.
            long verHarmony = PreferenceManager.defaultPreference.getLong(292, 0L);
            stringSafetyReplaceJson.put("version", verHarmony);
            json.put("blacklist_int_guidance", stringSafetyReplaceJson);

            JSONObject voiceModeJson = new JSONObject();
            long voice_vdt_version = PreferenceManager.mmkvPreference.getLong("voice_input_mode_version", 0L);
            voiceModeJson.put("vdt_version", voice_vdt_version);
            json.put("voice", voiceModeJson);

            //推词存data版本
            JSONObject pushWordJson = new JSONObject();
            // Push-word cells are listed as "p" plus the guid with their inner version;
            // applyPushWord hands the server's "pushword" object to CellSilentUpdate.
            CellInfo[] pushWords = CellManager.getCells(true);
            if (pushWords != null) {
                for (CellInfo cellInfo : pushWords) {
                    JSONObject wi = new JSONObject();
                    wi.put("ver", cellInfo.inner_ver);
                    String cellKeyName = "p" + cellInfo.server_guid;
                    pushWordJson.put(cellKeyName, wi);
                }
            }
            json.put("pushword", pushWordJson);

            // One object is shared by both keys and always carries 0, so the server never receives
            // a local version for these two lists.
            JSONObject wl = new JSONObject();
            wl.put("message_version", 0);
            json.put("ai_input_hotwords_wl", wl);
            json.put("ai_input_search_wl", wl);

            // cz3词库message_version
            JSONObject cz3Json = new JSONObject();
            IPreference mmkvPreference = PreferenceManager.mmkvPreference;
            // Falls back to 0 when the mmkv preference is not available.
            cz3Json.put("message_version", mmkvPreference != null ? mmkvPreference.getLong("pref_key_cz3_words_lib_verison", 0L) : 0L);
            json.put("cz3_wordslib", cz3Json);

            // ai问候语message_version
            JSONObject greetingJson = new JSONObject();
            greetingJson.put(
                    "message_version",
                    (mmkvPreference != null)
                            ? mmkvPreference.getInt("ai_greeting_version", 0)
                            : hwVersion
            );
            json.put("ai_greetings", greetingJson);

            createRequest = json.toString();
        } catch (Exception ignored) {
        }
        // Null when any exception was thrown while building.
        return createRequest;
    }

    /**
     * Returns the installed version code, or -1 when the package info lookup fails.
     */
    private int getVersionCode(final Context context, final String packageName) {
        int info = -1;
        try {
            info = Global.getPackageInfo(packageName, 0).versionCode;
        } catch (Exception ignored) {
        }
        return info;
    }

    /**
     * Hashes the installed APK file at publicSourceDir with MD5 and returns lower-case hex; null
     * when the service or package name is missing or the file cannot be read.
     */
    public String getUserMd5(final String packageName) {
        String md5 = null;
        if (Global.imeService != null && packageName != null) {
            final PackageManager pm = Global.imeService.getPackageManager();
            ApplicationInfo info = null;
            try {
                info = pm.getApplicationInfo(packageName, 0);
            } catch (Exception ignored) {
            }
            if (info != null) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(info.publicSourceDir);
                    md5 = SysInfo.toHex(SysInfo.md5Digest(fis)).toLowerCase(Locale.US);
                } catch (Exception ignored) {
                } finally {
                    IOUtils.closeQuietly(fis);
                }
            }
        }
        return md5;
    }

    /**
     * One tab from the "tab_oem" section: its name, whether it shows a red point, and the names of
     * its sub tabs, which stay null when there are none.
     */
    class TabResource {
        boolean redPoint;
        String tabName;
        ArrayList<String> subTabs;

        TabResource() {
        }
    }

    /**
     * Rebuilds tabResources and the tab messages only when "tab" is an array, and the global
     * entries only when "global_ids" is an array; the version is read whenever "tab_oem" is an
     * object.
     */
    private void applyTabOem(JSONObject job) {
        if (job.has("tab_oem")) {
            JSONObject tabOemJson = job.optJSONObject("tab_oem");
            if (tabOemJson == null) {
                return;
            }
            JSONArray tabJson = tabOemJson.optJSONArray("tab");
            if (tabJson != null) {
                if (tabResources == null) {
                    tabResources = new ArrayList<TabResource>();
                } else {
                    tabResources.clear();
                }
                // Message infos are cleared only when a "tab" array is present, so a response
                // without one keeps the old messages.
                TabMsgInfoManager.getInstance().clearMsgInfos();
                for (int i = 0; i < tabJson.length(); ++i) {
                    JSONObject tab = tabJson.optJSONObject(i);
                    if (tab == null) {
                        continue;
                    }
                    TabResource tabResource = new TabResource();
                    tabResource.tabName = tab.optString("tab_name");
                    tabResource.redPoint = tab.optBoolean("red_point");
                    tabResources.add(tabResource);
                    JSONArray msgIds = tab.optJSONArray("msg_ids");
                    if (msgIds != null) {
                        for (int j = 0; j < msgIds.length(); j++) {
                            JSONObject obj = msgIds.optJSONObject(j);
                            if (obj == null) {
                                continue;
                            }
                            String tabId = obj.optString("id");
                            String tabTitle = obj.optString("title");
                            String tabType = obj.optString("type");
                            String tabName = obj.optString("tab_name");
                            String path = obj.optString("path");
                            // Expiry and delay arrive in seconds and are stored in milliseconds.
                            long expiredTime = obj.optLong("expired_time") * 1000L;
                            long delay = obj.optLong("delay") * 1000L;
                            // The index passed is the message's position inside its own tab, not
                            // across all tabs.
                            MsgInfo msgInfo = fillTabInfo(new MsgInfo(), tabId, tabType, tabName, path,
                                    j, expiredTime, delay);
                            msgInfo.setTitle(tabTitle);
                            msgInfo.setTabSource(tabResource.tabName);
                            TabMsgInfoManager.getInstance().addMsgInfo(msgInfo);
                        }
                    }
                    JSONArray subTabs = tab.optJSONArray("sub_tab");
                    if (subTabs != null) {
                        for (int j = 0; j < subTabs.length(); j++) {
                            JSONObject subTab = subTabs.optJSONObject(j);
                            if (subTab == null) {
                                continue;
                            }
                            String subTabName = subTab.optString("tab_name");
                            // optString never returns null, so every object entry is added, with
                            // an empty name when "tab_name" is missing.
                            if (subTabName != null) {
                                if (tabResource.subTabs == null) {
                                    tabResource.subTabs = new ArrayList<String>();
                                }
                                tabResource.subTabs.add(subTabName);
                            }
                        }
                    }
                }
            }
            JSONArray globalIds = tabOemJson.optJSONArray("global_ids");
            if (globalIds != null) {
                TabMsgInfoManager.getInstance().clearGlobalInfos();
                for (int i = 0; i < globalIds.length(); i++) {
                    JSONObject globalId = globalIds.optJSONObject(i);
                    if (globalId == null) {
                        continue;
                    }
                    String tabId = globalId.optString("id");
                    String title = globalId.optString("title");
                    String desc = globalId.optString("desc");
                    String pic = globalId.optString("img");
                    String link = globalId.optString("type");
                    String tabName = globalId.optString("tab_name");
                    String path = globalId.optString("path");
                    String type = globalId.optString("msg_type");
                    long expiredTime = globalId.optLong("expired_time") * 1000;
                    long delay = globalId.optLong("delay") * 1000;
                    BaseInfo baseInfo;
                    // "pic_art" entries become RecInfo with title, description and image; any
                    // other message type becomes a BannerInfo with only the image. The "type"
                    // field is passed as the info's type in both cases.
                    if ("pic_art".equals(type)) {
                        RecInfo recInfo = fillTabInfo(new RecInfo(), tabId, link, tabName, path,
                                i, expiredTime, delay);
                        recInfo.setTitle(title);
                        recInfo.setDesc(desc);
                        recInfo.setImg(pic);
                        baseInfo = recInfo;
                    } else {
                        BannerInfo bannerInfo = fillTabInfo(new BannerInfo(), tabId, link, tabName, path,
                                i, expiredTime, delay);
                        bannerInfo.setImg(pic);
                        baseInfo = bannerInfo;
                    }
                    TabMsgInfoManager.getInstance().addGlobalInfo(baseInfo);
                }
            }
            // Read even when neither array was present, 0 when missing.
            tabOemVersion = tabOemJson.optInt("version");
        }
    }

    /**
     * Sets the shared BaseInfo fields and returns the same object with its own type, so callers
     * can go on with subclass setters.
     */
    private static <T extends BaseInfo> T fillTabInfo(T info, String id, String type, String tabName,
                                                      String path, int index, long expiredTime, long delay) {
        info.setId(id);
        info.setType(type);
        info.setTabName(tabName);
        info.setPath(path);
        info.setIndex(index);
        info.setExpiredTime(expiredTime);
        info.setDelay(delay);
        return info;
    }

    /**
     * The key's presence alone sets iconOemEnabled, even if its value is not an object.
     */
    private void applyIconOem(JSONObject job) {
        if (job.has("icon_oem")) {
            iconOemEnabled = true;
            JSONObject iconOemJson = job.optJSONObject("icon_oem");
            if (iconOemJson != null) {
                JSONArray iconJson = iconOemJson.optJSONArray("icon");
                if (iconJson != null) {
                    for (int i = 0; i < iconJson.length(); i++) {
                        JSONObject icon = iconJson.optJSONObject(i);
                        if (icon == null) {
                            continue;
                        }
                        String iconName = icon.optString("icon_name");
                        String iconPic = icon.optString("icon_pic");
                        String type = icon.optString("type");
                        String tabPath = icon.optString("tab_path");
                        String webPath = icon.optString("web_path");
                        AdIcon adIcon = new AdIcon(iconName, iconPic, type, tabPath, webPath);
                        // Icons are added to IconManager without clearing earlier ones in this
                        // method.
                        IconManager.getInstance().addIcon(adIcon);
                    }
                }
                iconOemVersion = iconOemJson.optInt("version");
            }
        }
    }

    /**
     * Like applyIconOem, but each icon also needs "tab_address_for_lite" to parse as an intent
     * URI; an icon whose address throws URISyntaxException is skipped.
     */
    private void applyIconLite(JSONObject json) {
        if (json != null && json.has("icon_lite")) {
            JSONObject iconOemJson = json.optJSONObject("icon_lite");
            if (iconOemJson != null) {
                JSONArray iconJson = iconOemJson.optJSONArray("icon");
                if (iconJson != null) {
                    for (int i = 0; i < iconJson.length(); i++) {
                        JSONObject icon = iconJson.optJSONObject(i);
                        if (icon == null) {
                            continue;
                        }
                        String iconName = icon.optString("icon_name");
                        String iconPic = icon.optString("icon_pic");
                        String type = icon.optString("type");
                        String tabPath = icon.optString("tab_path");
                        String webPath = icon.optString("web_path");
                        String address = icon.optString("tab_address_for_lite");

                        try {
                            if(Intent.parseUri(icon.optString("tab_address_for_lite"), Intent.URI_INTENT_SCHEME)!=null){
                                AdIcon adIcon = new AdIcon(iconName, iconPic, type, tabPath, webPath,address);
                                IconManager.getInstance().addIcon(adIcon);
                            }
                        } catch (URISyntaxException ignore) {

                        }
                    }
                }
                // The version comes from "icon_lite_ver", 0 when missing.
                iconLiteVersion = iconOemJson.optInt("icon_lite_ver");
            }
        }
    }

    /**
     * Only the skin version is read from this section.
     */
    private void applySkinBearRemind(JSONObject job) {
        if (job.has("skin_bear_remind_oem")) {
            JSONObject iconOemJson = job.optJSONObject("skin_bear_remind_oem");
            if (iconOemJson != null) {
                skinOemVersion = iconOemJson.optInt("skin_oem_version");
            }
        }
    }

    /**
     * The "emojis" value is mirrored into option 2895; 1 clears flag 2782 and sets 2783, 2 sets
     * both, other values change nothing.
     */
    private void applyTipsSwitch(JSONObject json) {
        if (json.has("tips_switch")) {
            JSONObject emojisObj = json.optJSONObject("tips_switch");
            if (emojisObj != null) {
                switch (emojisObj.optInt("emojis")) {
                    case 0:
                        Global.option.setInt(2895, 0);
                        break;
                    case 1:
                        Global.option.setInt(2895, 1);
                        Global.option.setFlag(2782, false);
                        Global.option.setFlag(2783, true);
                        break;
                    case 2:
                        Global.option.setInt(2895, 2);
                        Global.option.setFlag(2782, true);
                        Global.option.setFlag(2783, true);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Acts only when the server version is higher than preference 284, and stores the new version
     * before reading the icons.
     */
    private void applyTipsIcon(JSONObject json) {
        if (json.has("tips_icon_version")) {
            long newVersion = json.optLong("tips_icon_version");
            long localVersion = PreferenceManager.defaultPreference.getLong(284, 0L);
            if (newVersion > localVersion) {
                PreferenceManager.defaultPreference.putLong(284, newVersion).apply();

                if (json.has("tips_icon")) {
                    JSONArray iconJSON = json.optJSONArray("tips_icon");
                    if (iconJSON != null) {
                        JSONArray darkIconJson = null;
                        JSONArray lightIconJson = null;
                        JSONArray moodIconJson = null;
                        // The array holds three arrays in order dark, light, mood; if one is
                        // missing the exception leaves it and every later one null, and a null
                        // list becomes an empty string.
                        try {
                            darkIconJson = iconJSON.getJSONArray(0);
                            lightIconJson = iconJSON.getJSONArray(1);
                            moodIconJson = iconJSON.getJSONArray(2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        StringBuilder darkIconSb = new StringBuilder();
                        StringBuilder lightIconSb = new StringBuilder();
                        StringBuilder moodIconSb = new StringBuilder();
                        if (moodIconJson != null) {
                            for (int i = 0; i < moodIconJson.length(); i++) {
                                String icon = moodIconJson.optString(i);
                                if (icon != null) {
                                    moodIconSb.append(icon).append(",");
                                }
                            }
                        }
                        if (lightIconJson != null) {
                            for (int i = 0; i < lightIconJson.length(); i++) {
                                String icon = lightIconJson.optString(i);
                                if (icon != null) {
                                    lightIconSb.append(icon).append(",");
                                }
                            }
                        }
                        if (darkIconJson != null) {
                            for (int i = 0; i < darkIconJson.length(); i++) {
                                String icon = darkIconJson.optString(i);
                                if (icon != null) {
                                    darkIconSb.append(icon).append(",");
                                }
                            }
                        }

                        // Each list is joined with commas and the trailing comma removed:
                        // ["a","b"] gives "a,b," and then "a,b".
                        String darkIconStr = darkIconSb != null ? darkIconSb.toString() : "";
                        if (darkIconStr != null && !darkIconStr.equals("")) {
                            darkIconStr = darkIconStr.substring(0, darkIconStr.lastIndexOf(","));
                        }
                        String lightIconStr = lightIconSb != null ? lightIconSb.toString() : "";
                        if (lightIconStr != null && !lightIconStr.equals("")) {
                            lightIconStr = lightIconStr.substring(0, lightIconStr.lastIndexOf(","));
                        }
                        String moodIconStr = moodIconSb != null ? moodIconSb.toString() : "";
                        if (moodIconStr != null && !moodIconStr.equals("")) {
                            moodIconStr = moodIconStr.substring(0, moodIconStr.lastIndexOf(","));
                        }

                        IPreference pref = PreferenceManager.defaultPreference;
                        if (pref != null) {
                            // Each joined list is written to two preference slots: dark to 269 and
                            // 272, light to 270 and 273, mood to 271 and 274.
                            pref.putString(269, darkIconStr + "");
                            pref.putString(270, lightIconStr + "");
                            pref.putString(271, moodIconStr + "");
                            pref.putString(272, darkIconStr + "");
                            pref.putString(273, lightIconStr + "");
                            pref.putString(274, moodIconStr + "");
                            pref.apply();
                        }
                    }
                }
            }
        }
    }

    /**
     * Only the last object in "ad_skin" is used; the same array is also turned into records by
     * parseRecommends.
     */
    private void applyAdSkin(JSONObject json) {
        if (json.has("ad_skin")) {
            JSONArray tips_ad_skin = json.optJSONArray("ad_skin");
            if (tips_ad_skin != null && tips_ad_skin.length() > 0) {
                JSONObject skinObj = tips_ad_skin.optJSONObject(tips_ad_skin.length() - 1);
                if (skinObj != null) {

                    int skin_id = skinObj.optInt("id");
                    int skin_type = skinObj.optInt("skin_type");
                    String token = skinObj.optString("token");
                    int tab = skinObj.optInt("tab");
                    int tips = skinObj.optInt("android_bear_tip");
                    IPreference pref = PreferenceManager.defaultPreference;
                    // "android_bear_tip" is mirrored into option 2894; 1 and 2 both clear flag
                    // 1736 and store the skin type, id, token and tab in preferences 275 to 278,
                    // and they differ only in flag 2813.
                    switch (tips) {
                        case 0:
                            Global.option.setInt(2894, 0);
                            break;
                        case 1:
                            Global.option.setInt(2894, 1);
                            Global.option.setFlag(1736, false);
                            Global.option.setFlag(2813, false);
                            if (pref != null) {
                                pref.putInt(275, skin_type);
                                pref.putInt(276, skin_id);
                                pref.putString(277, token);
                                pref.putInt(278, tab);
                                pref.apply();
                            }
                            break;
                        case 2:
                            Global.option.setInt(2894, 2);
                            Global.option.setFlag(1736, false);
                            Global.option.setFlag(2813, true);
                            if (pref != null) {
                                pref.putInt(275, skin_type);
                                pref.putInt(276, skin_id);
                                pref.putString(277, token);
                                pref.putInt(278, tab);
                                pref.apply();
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    }

    /**
     * The local default is -1, so the first response with any non-negative version stores it in
     * preference 285 and updates the hints.
     */
    private void applyVoiceTips(JSONObject json) {
        if (json.has("voice_tips_ver")) {
            final long versionFromCloud = json.optLong("voice_tips_ver");
            long local = PreferenceManager.defaultPreference.getLong(285, -1);
            if (versionFromCloud > local) {
                PreferenceManager.defaultPreference.putLong(285, versionFromCloud).apply();
                new VoiceCorrectHintManager().updateHints();
            }
        }
    }

    /**
     * A positive version is handed to the long voice whitelist, which decides whether to update.
     */
    private void applyVoicePkgWhiteList(JSONObject json) {
        if (json.has("voice_pkg_white_list")) {
            JSONObject data = json.optJSONObject("voice_pkg_white_list");
            if (data != null) {
                long remoteVer = data.optLong("version");
                if (remoteVer > 0) {
                    LongVoiceWhiteList.getInstance().checkForUpdate(remoteVer);
                }
            }
        }
    }

    /**
     * ACS数据
     */
    private void applyAcs(JSONObject json) {
        // "pl_update" triggers a fetch of chat scenes for the given version, and "wl_update"
        // reports the local and server whitelist versions.
        if (json.has("acs")) {
            JSONObject data = json.optJSONObject("acs");
            boolean plUpdate = data.optBoolean("pl_update");
            long plVersionCode = data.optLong("pl_version_code");

            if (plUpdate) {
                // 接口PL已更新
                ChatSceneHandler.getInstance().fetchChatScenes(plVersionCode);
            }

            int wlVersion = data.optInt("wl_version_code");
            boolean wlUpdate = data.optBoolean("wl_update");

            if (wlUpdate) {
                AcsTouchWordsSearch.reportWhitelistVersion(AcsTouchWordsSearch.getVersion(), wlVersion);
            }


        }
    }

    /**
     * Whenever "tal_version" is present it is passed on, with no comparison in this method.
     */
    private void applyTalVersion(final JSONObject json) {
        if (json.has("tal_version")) {
            long talVersion = json.optLong("tal_version");
            SmartWhiteListHelper.getInstance().requestUpdate(talVersion);
        }
    }

    /**
     * A non-zero timestamp newer than the "operating_activity_timestamp" preference starts an
     * OperatingCheckReq; the timestamp is stored only in its callback, so it is saved only once
     * that request answers.
     */
    private void applyOperatingActivity(final JSONObject json) {
        final long timestamp = json.optLong("last_update_activity_time");
        if (timestamp != 0) {
            IPreference mmkv = PreferenceManager.mmkvPreference;
            long oldTime = mmkv.getLong("operating_activity_timestamp", 0L);
            if (timestamp > oldTime) {
                new OperatingCheckReq(Global.getAppContext(), new INetListener() {
                    @Override
                    public void toUI(int method, String[] object) {
                        PreferenceManager.mmkvPreference.putLong("operating_activity_timestamp", timestamp).apply();
                    }
                });
            }
        }
    }

    /**
     * Starts a download in mode 4 only when the switch is on, a voice timestamp exists, no silent
     * download has happened and the offline package is not installed; in every other case the
     * switch value is simply passed on.
     */
    private void applyOfflineVoice(final JSONObject json) {
        IPreference mmkv = PreferenceManager.mmkvPreference;
        boolean switchOn = json.optInt("offline_voice_switch", 0) == 1;
        long lastTimestamp = mmkv.getLong("voice_last_timestamp", 0);
        long hasSilentDown = mmkv.getBoolean("voice_offline_has_silent_down", false) ? 1 : 0;
        if (switchOn && lastTimestamp != 0 && hasSilentDown == 0 && !OfflineVoiceManager.getInstance().isInstalled()) {
            OfflineVoiceManager.getInstance().unregisterListener();
            OfflineVoiceManager.getInstance().startDownload(4);
        } else {
            OfflineVoiceManager.getInstance().setSwitch(switchOn);
        }

    }

    /**
     * Preference 328 is updated before the check request, so the same update time does not trigger
     * the check a second time.
     */
    private void applyHotspots(JSONObject json) {
        if (json.has("last_update_hotspots_time")) {
            long updateTime = json.optLong("last_update_hotspots_time");
            if (updateTime > PreferenceManager.defaultPreference.getLong(328, 0L)) {
                PreferenceManager.defaultPreference.putLong(328, updateTime).apply();
                APIWrapper.checkHotspots().subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String message) {
                    }

                    @Override
                    public void onSuc(ResponseBody object) {
                        try {
                            // When the server answers "data" true, the local hotspot file is read
                            // under the IME core lock and uploaded.
                            if (new JSONObject(object.string()).getBoolean("data")) {
                                String path = FilesManager.getInstance().getFilePath(StrGroup.iptFiles[39]);
                                if (!TextUtils.isEmpty(path)) {
                                    byte[] bytes;
                                    synchronized (Global.imeCore) {
                                        bytes = FileUtils.readFileBytes(path);
                                    }
                                    if (bytes != null) {
                                        APIWrapper.uploadHotspots(bytes).subscribe(null);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    /**
     * Three independent checks under "acs": a positive smart-reply whitelist version, the core and
     * pack versions passed to updateIfNewer, and the strategy version passed to fetchStrategies.
     */
    private void applyAcsVersions(final JSONObject json) {
        if (json.has("acs")) {
            JSONObject data = json.optJSONObject("acs");

            // 智能回复白名单版本
            if (null != data && data.has("airwl_version_code")) {
                final long airWlVersion = data.optLong("airwl_version_code", 0);
                if (airWlVersion > 0) {
                    SmartReplyWLManager.getInstance().notifyVersionChanged(airWlVersion);
                }
            }

            if (null != data && data.has("core_version_code")) {
                final int airCoreVersion = data.optInt("core_version_code", 0);
                final long airPackVersion = data.optLong("airpack_version_code", 0);
                SmartReplyKernelUtils.updateIfNewer(airCoreVersion, airPackVersion);
            }

            if (null != data && data.has("airstra_version_code")) {
                final long airStraVersion = data.optLong("airstra_version_code", 0);
                SmartReplyWidgetStrategy.getInstance().fetchStrategies(airStraVersion);
            }
        }
    }

    /**
     * A positive server version asks the guidance policy to update.
     */
    private void applyBlacklistIntGuidance(JSONObject json) {
        if (json.has("blacklist_int_guidance")) {
            JSONObject data = json.optJSONObject("blacklist_int_guidance");
            if (null != data && data.has("version")) {
                final long versionServer = data.optLong("version");
                if (versionServer > 0) {
                    StrongGuidancePolicy.getInstance().requestUpdate(versionServer);
                }
            }
        }
    }

    private void applyLogoAds(JSONObject json) {
        final long timestamp = Long.parseLong(json.optString("logo_ads_time", "0"));
        if (timestamp != 0) {
            IPreference mmkv = PreferenceManager.mmkvPreference;
            long oldTime = mmkv.getLong("logo_ads_timestamp", 0L);
            if (timestamp > oldTime) {
            }
        }
    }

    /**
     * The server version is passed to GameCorpusManager, whose timestamp buildRequestJson reports
     * under the same key.
     */
    private void applySafetyReplace(JSONObject json) {
        if (json.has("string_safty_replace")) {
            JSONObject data = json.optJSONObject("string_safty_replace");
            if (null != data && data.has("version")) {
                final long versionServer = data.optLong("version");
                GameCorpusManager.getInstance().updateHarmonyTimestamp(versionServer);
            }
        }
    }

    /**
     * The timestamp is stored every time, 0 when missing, before the AR module checks for an
     * update.
     */
    private void applyArModule(JSONObject json) {
        long timestamp = json.optLong("last_update_aremoji_so_time", 0);
        PreferenceManager.mmkvPreference.putLong(
                "ar_module_update_time_stamp",
                timestamp
        ).apply();
        ARModuleManager.checkUpdate(timestamp);
    }

    private void applyPushWord(final JSONObject json) {
        // The network state is refreshed first, before the silent cell update runs.
        NetworkStateUtils.refreshNetworkState(Global.getAppContext());

        // 静默更新
        JSONObject pushWords = json.optJSONObject("pushword");
        if (pushWords != null) {
            CellSilentUpdate.updateCells(pushWords);
        }
    }

    /**
     * Compared with the "ai_greeting_version" preference that buildRequestJson reports; only a
     * higher server version starts a fetch, and any exception is ignored.
     */
    private void applyGreetings(JSONObject json) {
        if (json.has("ai_greetings")) {
            try {
                JSONObject greetingJson = json.getJSONObject("ai_greetings");
                int severVersion = greetingJson.optInt("message_version");
                int localVersion = PreferenceManager.mmkvPreference.getInt("ai_greeting_version", 0);
                if (severVersion > localVersion) {
                    new GreetingManager().fetchFromServer();
                }
            } catch (Exception e) {
                // 忽略json解析异常
            }
        }
    }
}
