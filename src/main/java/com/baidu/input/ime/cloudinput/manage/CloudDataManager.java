/*
 * Process-wide singleton that holds cloud-input state between building a request and showing its
 * answer. needConnectServer fills a CloudRequestData through the native core (Global.imeCore),
 * attaching pending suggestion logs or the usage log and clearing them once request content
 * exists. parseOutput feeds response bytes to the core and, by request type, stores card, search
 * or AI-reply data, or passes service outputs to CloudDataParser, which stores them back through
 * setResult. Results are split between resultList and lxInfo; getResult prefers a matched lxInfo
 * output. Every call into imeCore is synchronized on that object.
 */
package com.baidu.input.ime.cloudinput.manage;

import com.baidu.input.ime.connection.ImeInputConnHelper;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cloudinput.CardInfo;
import com.baidu.input.ime.cloudinput.CloudInfo;
import com.baidu.input.ime.cloudinput.CloudLog;
import com.baidu.input.ime.cloudinput.CloudOutputSearch;
import com.baidu.input.ime.cloudinput.CloudOutputService;
import com.baidu.input.ime.cloudinput.CloudSetting;
import com.baidu.input.ime.cloudinput.SugAction;
import com.baidu.input.ime.cloudinput.whitelist.DisplayTimesCache;
import com.baidu.input.pub.Global;

import java.util.ArrayList;

public class CloudDataManager {

    public static final short LOG_TYPE_CLOUD_USAGE = 0x1;
    public static final String TAG = "ime_cloud";

    public static final short USAGE_TYPE_SELECT = 0x1;

    /**
     * 提交单词行为
     */
    public static final short USAGE_TYPE_SUBMIT_WORD = 0x3;

    public static final short USAGE_TYPE_OTHER = 0x4;
    /**
     * 点击输入框行为
     */
    public static final short USAGE_TYPE_CLICK_INPUT_CODE = 0x2;
    public static String lastSubmitWords; //最后提交词语
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CloudDataManager instance;
    /**
     * One instance, reset and refilled on each needConnectServer call; its delayTime and needArrow
     * feed getCloudDelay and allowCloudAnim.
     */
    private CloudRequestData reqData = new CloudRequestData();
    private ArrayList<CloudOutputService> resultList; // 非联想结果列表
    private CloudOutputSearch searchData;

    /**
     * Three slots indexed by selectType 0–2, each holding only the latest log of that kind until a
     * suggestion request consumes them.
     */
    private CloudLog[] logs = new CloudLog[3];
    /**
     * Only read by set_white_ver.
     */
    private int cloudMode;

    private CloudLxInfo lxInfo;

    private CloudInputReq currentReq;
    private DisplayTimesCache displayTimesCache;

    private CardInfo cardData;
    private byte[] usageLogBytes;
    private CloudOutputService[] aiReplyItems;

    private CloudDataManager() {
        if (lxInfo == null) {
            lxInfo = new CloudLxInfo();
        }
        if (displayTimesCache == null) {
            displayTimesCache = new DisplayTimesCache();
        }
    }

    /**
     * The second null check inside the lock stops two threads that both saw null from creating two
     * instances.
     */
    public static CloudDataManager getInstance() {
        if (instance == null) {
            synchronized (CloudDataManager.class) {
                if (instance == null) {
                    instance = new CloudDataManager();
                }
            }
        }
        return instance;
    }

    public final boolean isCoreInterfaceSatisfy(CloudRequestData reqData, CloudSetting setting,
            CloudInfo found) {
        // A null reqData returns false without touching logs or results.
        if (reqData != null) {
            reqData.reset();

            // Suggestion mode passes the collected logs; they are discarded only when the core
            // produced content, so a failed build keeps them for the next try.
            if (setting.getCloudMode() == CloudSetting.NET_TYPE_SUG) {
                CloudLog[] cloudLogs = collectLogs();
                synchronized (Global.imeCore) {
                    Global.imeCore.PlCloudGetReqData(reqData, setting, found, cloudLogs);
                }
                if (reqData.reqContent != null) {
                    logs = new CloudLog[3];
                }
            } else {
                synchronized (Global.imeCore) {
                    // Normal mode attaches the usage log; it is cleared after a successful build,
                    // so each entry is sent at most once.
                    if (setting.getCloudMode() == CloudSetting.NET_TYPE_NORMAL){
                        found.setLog(getInstance().getLogCloudUsage());
                    }
                    Global.imeCore.PlCloudGetReqData(reqData, setting, found, null);
                    if (reqData.reqContent != null) {
                        // 清空用量统计日志
                        getInstance().setCloudUsageLog(null, (short)0);
                    }
                }
            }

            // Earlier results are dropped whether or not a request was built.
            clearItems();

            return reqData.reqContent != null;
        }
        return false;
    }

    /**
     * 此函数调用 {@link #isCoreInterfaceSatisfy(CloudRequestData reqData, CloudSetting setting,
     * CloudInfo found)} 满足请求条件后判断是否连接服务器
     */
    public final boolean needConnectServer(CloudSetting setting, CloudInfo found) {
        return isCoreInterfaceSatisfy(reqData, setting, found);
    }

    /**
     * Compacts the non-null slots; for example {null, A, B} gives [A, B]. It returns null only
     * when logs itself is null, and an empty array when all slots are empty.
     */
    private CloudLog[] collectLogs() {
        CloudLog[] cloudLogs = null;
        if (logs != null) {
            ArrayList<CloudLog> cloudLogList = new ArrayList<CloudLog>();
            for (int i = 0; i < logs.length; i++) {
                if (logs[i] != null) {
                    cloudLogList.add(logs[i]);
                }
            }
            cloudLogs = cloudLogList.toArray(new CloudLog[cloudLogList.size()]);
        }
        return cloudLogs;
    }

    public final byte[] getCloudRequsetData() {
        return reqData.reqContent;
    }

    /**
     * Applies the version only when the mode last set is the normal type.
     */
    public void set_white_ver(int ver) {
        if (CloudSetting.NET_TYPE_NORMAL == cloudMode) {
            Global.imeService.cloudRequester.getCloudWhiteList().cloudVersion = ver;
        }
    }

    public void setCloudMode(int mode) {
        this.cloudMode = mode;
    }

    /**
     * Does nothing when no response has been parsed yet.
     */
    public void set_check_id(int s) {
        if (currentReq != null) {
            currentReq.setRequestId(s);
        }
    }

    /**
     * Returns true for null data or when nothing is waiting; false for a stale default-type
     * request or when the parser started an image download.
     */
    boolean parseOutput(byte[] data, CloudInputReq request) {
        if (data != null) {
            // Stored before parsing, so getResult later checks the lx result against this
            // request's id.
            currentReq = request;
            CloudOutputService[] outputs;
            CloudOutputSearch[] outputSearches;
            CloudOutputSearch outputSearch;
            CloudOutputService[] items;
            CardInfo cardInfo;

            SugAction action = null;

            synchronized (Global.imeCore) {
                Global.imeCore.PlCloudInputBuf(data, data.length, 0, this);
            }
            // Type 2 also fetches a suggestion action that is attached to every kept service.
            if (request.getRequestType() == 2) {
                synchronized (Global.imeCore) {
                    outputs = Global.imeCore.PlCloudOutput();
                    action = (SugAction) Global.imeCore.PlSugOutput(6);
                }
            } else if (request.getRequestType() == 3) {
                synchronized (Global.imeCore) {
                    cardInfo = (CardInfo) Global.imeCore.PlSugOutput(7);
                }
                // Card data takes its download URL from the first service output, if there is one.
                if (cardInfo != null) {
                    synchronized (Global.imeCore) {
                        outputs = Global.imeCore.PlCloudOutput();
                    }
                    if (outputs != null && outputs.length > 0) {
                        CloudOutputService ot = outputs[0];
                        if (ot != null) {
                            cardInfo.downloadUrl = ot.contentUrl;
                        }
                    }
                }

                // Replaced even with null, and outputs is nulled so no services are parsed for a
                // card response.
                cardData = cardInfo;
                outputs = null;
            } else if (request.getRequestType() == 4) {
                synchronized (Global.imeCore) {
                    outputSearches = Global.imeCore.PlCloudSearch();
                }
                if (outputSearches != null && outputSearches.length > 0) {
                    outputSearch = outputSearches[0];
                    searchData = outputSearch;
                } else {
                    searchData = null;
                }

                outputs = null;
            } else if (request.getRequestType() == 5) {

                synchronized (Global.imeCore) {
                    items = Global.imeCore.PlCloudOutput();
                }
                if (items != null && items.length > 0) {
                    // An empty AI-reply array is stored as null.
                    aiReplyItems = items;
                } else {
                    aiReplyItems = null;
                }

                outputs = null;
            } else {
                synchronized (Global.imeCore) {
                    outputs = Global.imeCore.PlCloudOutput();
                }
                // Returns before clearItems, so a stale response leaves the previous results in
                // place.
                if (request.isStale()) {
                    return false;
                }
            }

            // Cleared before parsing, so the lists hold only this response's services; for types
            // 3–5 this also empties the earlier service results.
            clearItems();
            if (outputs != null) {
                CloudDataParser parser = new CloudDataParser();
                return parser.parseServices(outputs, request, action, displayTimesCache);
            }
            return true;
        }
        return true;
    }

    /**
     * Outputs flagged as associate go to lxInfo; all others are appended to a lazily created list.
     */
    public synchronized void setResult(CloudOutputService output) {
        if (output.isInAssociate) {
            lxInfo.addOutput(output);
        } else {
            if (resultList == null) {
                resultList = new ArrayList<CloudOutputService>();
            }
            resultList.add(output);
        }
    }

    public synchronized void clearItems() {
        resultList = null;
        lxInfo.clear();
    }

    public synchronized void clearAIReplyItems(){
        aiReplyItems = null;
    }

    /**
     * A matched lx result is returned only if currentReq's id equals the global request sequence;
     * otherwise null, with no fall-back to resultList.
     */
    public synchronized CloudOutputService getResult() {
        if (lxInfo.isMatched()) {
            if (currentReq.getRequestId() != CloudInputReq.getRequestSeq()) {
                return null;
            }
            return lxInfo.getOutputService();
        }
        return getResult(0);
    }

    /**
     * An index past the end, or an empty list, gives null.
     */
    public synchronized CloudOutputService getResult(int index) {
        if (resultList != null && resultList.size() > index) {
            return resultList.get(index);
        }
        return null;
    }

    /**
     * Returns a new array, empty rather than null when there are no results.
     */
    public synchronized CloudOutputService[] getSugResults() {
        if (resultList != null) {
            return resultList.toArray(new CloudOutputService[resultList.size()]);
        }
        return new CloudOutputService[0];
    }

    public CardInfo getCardData() {
        return cardData;
    }

    public CloudOutputSearch getSearchData() {
        return searchData;
    }

    public CloudOutputService[] getAIReplyData() {
        return aiReplyItems;
    }

    public synchronized boolean matchAssociateCoreString(String coreString) {
        return lxInfo.matchAssociateCoreString(coreString);
    }

    /**
     * 按选择方式记录一条云日志
     */
    public void setCloudLog(int selectType, String words, SugAction sugActionRegular) {
        // selectType must be 0–2 to fit the three slots; a newer log of the same type overwrites
        // the older.
        if (logs == null || selectType >= logs.length || selectType < 0) {
            return;
        }
        CloudLog cloudLog = new CloudLog();
        cloudLog.packageId = CloudInfo.getSugPackageInfo();
        cloudLog.editorId = CloudInfo.getEditorId();
        // Takes up to 15 characters before the cursor; they are appended only for keymap type 32
        // with the editor-text preference on.
        CharSequence editorSeq = ImeInputConnHelper.getInstance().getTextBeforeCursor(15, 0);
        String editorText = editorSeq == null ? null : editorSeq.toString();
        if (editorText != null
                && Global.imeService.keymapState.keymapType == 32
                && ImePref.logEditorText) {
            cloudLog.requestCode = CloudLog.getEditorString() + editorText;
        } else {
            cloudLog.requestCode = CloudLog.getEditorString();
        }

        // Maps select type 0 to log type 2, 1 to 3 and 2 to 4; only types 1 and 2 carry the word
        // and action.
        if (selectType == 0) {
            cloudLog.sugLogType = 2;
        } else if (selectType == 1) {
            cloudLog.sugLogType = 3;
            fillLog(cloudLog, words, sugActionRegular);
        } else if (selectType == 2) {
            cloudLog.sugLogType = 4;
            fillLog(cloudLog, words, sugActionRegular);
        }

        logs[selectType] = cloudLog;
    }

    private void fillLog(CloudLog cloudLog, String words, SugAction sugActionDropdown) {
        cloudLog.word = words;
        // A null action leaves type and sourceId at their defaults.
        if (sugActionDropdown != null) {
            cloudLog.type = sugActionDropdown.type;
            cloudLog.sourceId = sugActionDropdown.sourceId;
        }
    }

    public void addDisplayCount(int id) {
        displayTimesCache.addDisplayCount(id);
    }

    public void save() {
        displayTimesCache.save();
    }

    public int getCloudDelay() {
        return reqData.delayTime;
    }

    public boolean allowCloudAnim() {
        return reqData.needArrow;
    }

    public String test() {
        return displayTimesCache.getDebugInfo();
    }

    public void setReqData(CloudRequestData _reqData) {
        // Copies into the existing object rather than replacing it.
        if (reqData != null) {
            reqData.copy(_reqData);
        }
    }

    public void setCloudUsageLog(String word, short type) {
        // A null word clears the usage log.
        if (word == null) {
            usageLogBytes = null;
            return;
        }
        // The type is prefixed in decimal; for example type 1 with "ab" becomes "1ab".
        word = type + word;
        byte[] wordByte = word.getBytes();
        short len = (short) wordByte.length;
        // Layout is log type, a zero byte, then the length low byte first, then the bytes; "1ab"
        // gives [1, 0, 3, 0, '1', 'a', 'b'].
        byte[] bytes = new byte[len + 4];
        bytes[0] = (byte) LOG_TYPE_CLOUD_USAGE;
        bytes[1] = 0;
        bytes[2] = (byte) (len & 0xFF);
        bytes[3] = (byte) (len >> 8 & 0xFF);
        System.arraycopy(wordByte, 0, bytes, 4, len);
        usageLogBytes = bytes;
    }

    public byte[] getLogCloudUsage() {
        return usageLogBytes;
    }

}
