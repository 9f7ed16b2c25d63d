/*
 * Processes monitor messages on the handler's thread, keeping per-page statistics in the engine
 * state chosen by the worker's platform. Message 1 marks a new page URL: it first archives the
 * previous page's collected items as one JSON record if that page lasted over 200 ms, then resets
 * the URL, timestamp and item list. Messages 2 and 3 add items to the current list, 2 only for
 * items whose URL matches the current page and 3 replacing earlier items of the same type. Message
 * 4 forwards a name/value pair to the engine.
 */
package com.baidu;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;

import com.baidu.browser.core.util.BdLog;
import com.baidu.browser.sailor.platform.monitor.BdSailorMonitorEngine;

import java.util.ArrayList;

import org.json.JSONObject;

public class DataHandler extends Handler {
        /**
         * Its platform field selects which engine's current URL, item list and record list every
         * case reads and writes.
         */
        final BdSailorMonitorEngine.Worker owner;

        public DataHandler(BdSailorMonitorEngine.Worker worker) {
            super();
            owner = worker;
        }

        @Override // android.os.Handler
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 1:
                    if (message.obj instanceof String) {
                        // A previous page is archived only when it has items and was current for
                        // more than 200 ms; e.g. a URL set at time 1000 and replaced at 1150 is
                        // dropped, while one replaced at 1250 is kept.
                        if (BdSailorMonitorEngine.getCurrentDataList(owner.platform) != null
                                && !BdSailorMonitorEngine.getCurrentDataList(owner.platform).isEmpty()
                                && System.currentTimeMillis() - BdSailorMonitorEngine.getCurrentTimestamp(owner.platform) > 200) {
                            JSONObject record = new JSONObject();
                            try {
                                record.put("url", BdSailorMonitorEngine.getCurrentUrl(owner.platform));
                                record.put("timestamp", BdSailorMonitorEngine.getCurrentTimestamp(owner.platform));
                                record.put("network", NetworkTypeUtils.getType() + "_" + NetworkTypeUtils.getSubType());
                                // The list items are already JSON strings, so joining them with
                                // commas inside brackets yields JSON array text; e.g. items
                                // {"type":1} and {"type":2} give [{"type":1},{"type":2}]. It is
                                // stored as a string value, not as a nested array.
                                StringBuffer stringBuffer = new StringBuffer();
                                stringBuffer.append("[");
                                for (int i = 0; i <= BdSailorMonitorEngine.getCurrentDataList(owner.platform).size() - 1; i++) {
                                    stringBuffer.append(BdSailorMonitorEngine.getCurrentDataList(owner.platform).get(i));
                                    if (i != BdSailorMonitorEngine.getCurrentDataList(owner.platform).size() - 1) {
                                        stringBuffer.append(",");
                                    }
                                }
                                stringBuffer.append("]");
                                record.put("data", stringBuffer.toString());
                            } catch (Exception e) {
                                BdLog.d(BdSailorMonitorEngine.getTag(), "something error when dump data");
                            }
                            // If any put failed, data is absent and the partial record is not
                            // saved.
                            if (!record.isNull("data")) {
                                BdSailorMonitorEngine.getRecordList(owner.platform).add(record.toString());
                                BdLog.d(BdSailorMonitorEngine.getTag(), "save record data : " + record.toString());
                            }
                        }
                        BdSailorMonitorEngine.setCurrentUrl(owner.platform, (String) message.obj);
                        BdSailorMonitorEngine.setCurrentTimestamp(owner.platform, System.currentTimeMillis());
                        // The first page creates the list; later pages reuse and clear it, so
                        // items never carry over to the next URL.
                        if (BdSailorMonitorEngine.getCurrentDataList(owner.platform) == null) {
                            BdSailorMonitorEngine.setCurrentDataList(owner.platform, new ArrayList());
                            break;
                        }
                        BdSailorMonitorEngine.getCurrentDataList(owner.platform).clear();
                    }
                    break;
                case 2:
                    if (message.obj instanceof AdItem) {
                        AdItem adItem = (AdItem) message.obj;
                        // Items for any URL other than the current one are ignored.
                        if (BdSailorMonitorEngine.isCurrentUrl(owner.platform, adItem.getUrl())) {
                            if (BdSailorMonitorEngine.getCurrentDataList(owner.platform) == null) {
                                BdLog.d(BdSailorMonitorEngine.getTag(), "error: mCurrentDataList == null");
                            }
                            try {
                                if (adItem.getData() != null) {
                                    // The item's JSON gets its type code added before it is
                                    // stored, which case 3 relies on to match entries.
                                    JSONObject jSONObject = new JSONObject(adItem.getData());
                                    if (jSONObject != null) {
                                        jSONObject.put("type", adItem.getType());
                                    }
                                    BdSailorMonitorEngine.getCurrentDataList(owner.platform).add(jSONObject.toString());
                                }
                            } catch (Exception e) {
                                BdLog.d(BdSailorMonitorEngine.getTag(), "ERROR JSON DATA: " + adItem.getData());
                                BdLog.a(e);
                            }
                        }
                    }
                    break;
                case 3:
                    if (message.obj instanceof String) {
                        String data = (String) message.obj;
                        if (!TextUtils.isEmpty(data)) {
                            if (BdSailorMonitorEngine.getCurrentDataList(owner.platform) == null) {
                                BdLog.d(BdSailorMonitorEngine.getTag(), "error: mCurrentDataList == null");
                                break;
                            } else {
                                try {
                                    // Removes every stored item whose type equals the new one,
                                    // then appends it, so each type keeps only its latest entry;
                                    // e.g. types [5,7,5] plus a new 5 become [7,5]. The i-- keeps
                                    // the index on the element shifted into the removed slot. A
                                    // parse failure on the new data or on any stored item aborts
                                    // the step without appending.
                                    int type = new JSONObject(data).getInt("type");
                                    for (int i = 0; i < BdSailorMonitorEngine.getCurrentDataList(owner.platform).size(); i++) {
                                        String item = (String) BdSailorMonitorEngine.getCurrentDataList(owner.platform).get(i);
                                        if (type == new JSONObject(item).getInt("type")) {
                                            BdSailorMonitorEngine.getCurrentDataList(owner.platform).remove(i);
                                            i--;
                                        }
                                    }
                                    BdSailorMonitorEngine.getCurrentDataList(owner.platform).add(data);
                                } catch (Exception e) {
                                    BdLog.a(e);
                                }
                            }
                        }
                    }
                    break;
                case 4:
                    if (message.obj instanceof Pair) {
                        Pair pair = (Pair) message.obj;
                        if (pair != null) {
                            BdSailorMonitorEngine.handlePair(owner.platform, (String) pair.first, (String) pair.second);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
