/*
 * Decides, per host app, whether cloud suggestions apply to the current input field. The cached
 * file holds JSON whose data field is Base64 text of a map from package name to a list of editor
 * types. loadCache parses it into sugWhiteMap at construction and again after requestUpdate
 * downloads a new copy. matchSuggestion runs the option gates, looks up the current package and
 * calls the inherited matchWhiteList, storing the outcome in isMatched and passing a hit to
 * CloudInfo as the editor id. isSugAvailable combines that flag with isDisabled, and the last
 * three methods forward to a SugSourceInfo.
 */
package com.baidu.input.ime.cloudinput.whitelist;

import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.manage.SugSourceInfo;
import com.baidu.input.ime.cloudinput.manage.SugStrategy;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.io.FileInputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * sug 白名单
 */
public class SugWhiteList extends AbsWhiteList {

    // 云端配置默认情况
    private String defaultConfig =
            "{\"data\":{" +
                    "\"com.android.mms\":[2,1]," +
                    "\"com.UCMobile\":[1]," +
                    "\"com.uc.browser\":[1,2]," +
                    "\"com.baidu.browser.apps\":[1,2]," +
                    "\"com.baidu.searchbox\":[1,2]," +
                    "\"com.android.browser\":[1,2]}," +
            "\"status\":1," +
            "\"error_info\":\"\"}";

    /**
     * 已加载的SUG白名单版本
     */
    public int loadedVersion = -1;

    /**
     * 请求更新的SUG白名单版本
     */
    private int requestVersion = -1;

    /**
     * 保存SUG操作白名单
     */
    private HashMap<String, int[]> sugWhiteMap;

    /**
     * sug 白名单 缓存json值
     */
    private String sourceJson;

    private String cacheFilePath;
    
    /**
     * Result of the last matchSuggestion call; it starts false.
     */
    private boolean isMatched;
    
    private SugSourceInfo sugSourceInfo;
    
    /**
     * loadCache runs synchronously here, so the file is read on whatever thread constructs the
     * object.
     */
    public SugWhiteList() {
        NetworkStateUtils.refreshNetworkState(Global.imeService);
        cacheFilePath = FilesManager.getInstance().getFilePath("sug_whitelist");
        sugSourceInfo = new SugSourceInfo();
        loadCache();
    }

    public String getSourceJson() {
        return sourceJson;
    }

    /**
     * 解析云端数据配置
     */
    private void parseConfig(byte[] buffer) {
        try {
            String result = new String(buffer);
            JSONObject jo = new JSONObject(result);
            // Only status 1 changes the map. Another status, or a null decode, keeps the previous
            // entries, while an exception thrown after the clear leaves only the entries added so
            // far.
            int status = jo.optInt("status");
            if (status == 1) {
                String data = jo.optString("data");
                sourceJson = Base64Encoder.B64Decode(data, "UTF-8");
                if (sourceJson == null) {
                    return;
                }
                jo = new JSONObject(sourceJson);
                Iterator<String> iter = jo.keys();
                // The map is cleared only after the decoded text has parsed as a JSON object, so
                // text that is not JSON does not wipe the old entries.
                sugWhiteMap.clear();
                while (iter.hasNext()) {
                    String sourceValue = iter.next();
                    // Each value is read as a string and parsed again as a JSON array. It is
                    // stored sorted, so [2,1] becomes {1,2}, and matchFirstCandidate then tries 1
                    // before 2.
                    int[] intArray = parseIntArray(jo.optString(sourceValue));
                    if (intArray != null) {
                        sugWhiteMap.put(sourceValue ,intArray);
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    /*解析数据，并按照从小到大的顺序存储到数组*/
    private int[] parseIntArray(String nums) throws Exception {
        JSONArray ja = new JSONArray(nums);
        int[] intArray = new int[ja.length()];
        try {
            for (int i = 0;i < ja.length();i++) {
                // optInt yields 0 for an element that is not a number, so such an element becomes
                // 0 and sorts to the front.
                intArray[i] = ja.optInt(i);
            }
            Arrays.sort(intArray);
        } catch (NumberFormatException e) {
            return null;
        }
        return intArray;
    }

    /**
     * 更新操作
     */
    public void requestUpdate(int version) {
        // Nothing is fetched when this version is already loaded. A failure leaves loadedVersion
        // unchanged, so a later call with the same version tries again. The success handler reads
        // requestVersion when the download finishes, so it records the most recently requested
        // version.
        this.requestVersion = version;
        if (loadedVersion != requestVersion) {
            APIWrapper.fetchSugWhiteList()
                    .subscribeOn(RxUtils.ioScheduler())
                    .flatMap(new Function() {
                        @Override
                        public IReactiveCall<Boolean> apply(Object responseBody) throws Exception {
                            return DownloadUtils.downloadToFile((ResponseBody) responseBody, cacheFilePath);
                        }
                    })
                    .subscribe(new Callback() {
                        @Override
                        public void onSuc(Object obj) {
                            Boolean result = (Boolean) obj;
                            if (result != null && result) {
                                loadedVersion = requestVersion;
                                loadCache();
                            }
                        }
                        
                        @Override
                        public void onFail(int code, String err) {
                            
                        }
                    });
        }
    }

    /**
     * 加载缓存配置
     */
    private void loadCache() {
        if (sugWhiteMap == null) {
            sugWhiteMap = new HashMap<>();
        }
        FileInputStream fis = FileUtils.openInputStream(cacheFilePath);
        if (fis != null) {
            try {
                byte[] buffer = IOUtils.readBytes(fis, 0, fis.available(), 1024);
                parseConfig(buffer);
            } catch (Exception e) {
            }
        }
    }

    /**
     * 根据当前应用的白名单配置，决定客户端是否有查询动作
     */
    public void matchSuggestion(int type, int imeOption, CharSequence text) {
        // Both the option flag and the minimum version code from options gate the feature, and
        // failing either clears isMatched.
        if (!Global.option.getFlag(2696)) {
            isMatched = false;
            return;
        }
        if (Global.versionCode < Global.option.getInt(2698)) {
            isMatched = false;
            return;
        }

        String sugPackageInfo = CloudInfo.getSugPackageInfo();
        if (sugPackageInfo == null) {
            isMatched = false;
            return;
        }
        // For this one package the editor id comes from the search type code instead of the
        // whitelist, and a code of 0 means no match.
        if ("com.baidu.aiboard".equals(sugPackageInfo)) {
            int typeCode = GlobalSetting.getSearchTypeCode();
            if (typeCode != 0) {
                applyEditorId(typeCode);
                return;
            } else {
                isMatched = false;
                return;
            }
        }

        if (sugWhiteMap == null || !sugWhiteMap.containsKey(sugPackageInfo)) {
            // 未获取到白名单，或当前应用不在白名单中
            isMatched = false;
            return;
        }

        int[] whiteList = sugWhiteMap.get(sugPackageInfo);
        // imeOption goes in as the packed editor value, which is masked into action and input
        // class, and type goes in as the client value whose low byte is compared. A miss returns
        // -1, so only a matched positive entry becomes the editor id.
        int result = matchWhiteList(whiteList, imeOption, type, text);
        if (result > 0) {
            applyEditorId(result);
            return;
        }
        isMatched = false;
    }

    /**
     * Sets the editor id in CloudInfo, marks the match and clears the SugSourceInfo cache.
     */
    private void applyEditorId(int editorId) {
        CloudInfo.setEditorId(editorId);
        isMatched = true;
        if (sugSourceInfo != null) {
            sugSourceInfo.clearCache();
        }
    }

    public boolean isSugAvailable() {
        return isMatched && !isDisabled();
    }

    /**
     * Example: with the search service on and a search input connection, this returns false even
     * in float mode. Otherwise any one listed condition, such as accessibility being enabled,
     * disables suggestions.
     */
    private boolean isDisabled() {
        // 搜索服务开启且连接到搜索输入框时不禁用
        return (Global.imeService.isSearchServiceOn() && Global.imeService.isSearchInputConnection())
                ? false
                :
                (SugStrategy.cloudSugShown
                        || Global.isFloatMode()
                        || ((Global.accessibilityManager != null) && Global.accessibilityManager.isEnabled())
                        || Global.keyboardType == 2
                        || (!isImePrefOn())
                        || (Global.imeService.inputStat.primaryMode == 48));
    }

    /**
     * 读取 ImePref 中的开关
     */
    private final boolean isImePrefOn() {
        return ImePref.key223Enabled;
    }


    /**
     * Does nothing when sugSourceInfo is null; the comparison with the given flag is left to
     * SugSourceInfo.
     */
    public void forwardSourceFlag(int sourceFlag) {
        if (sugSourceInfo != null) {
            sugSourceInfo.fetchIfNewer(sourceFlag);
        }
    }

    /**
     * Both getters return null when there is no SugSourceInfo and otherwise pass the category and
     * position through unchanged.
     */
    public String getSourceName(int category, int position) {
        return sugSourceInfo != null
                ? sugSourceInfo.getUrl(category, position)
                : null;
    }

    public String getSourceLabel(int category, int position) {
        return sugSourceInfo != null
                ? sugSourceInfo.getText(category, position)
                : null;
    }
}
