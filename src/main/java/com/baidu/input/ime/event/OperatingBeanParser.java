/*
 * Turns a JSON string into OperatingBean objects. It reads the "activities" array and then the
 * "skin_activities" array and appends both to one list in that order. Each array item becomes one
 * bean, with its four-slot URL arrays, its chunks and its flags filled in place through the bean's
 * getters. A malformed item is skipped without affecting the others.
 */
package com.baidu.input.ime.event;

import android.text.TextUtils;

import com.baidu.input.pub.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 运营平台角标JSON数据解析类。
 */

public class OperatingBeanParser implements IParser {
    @Override
    public Object parseData(Object o) {
        // Any input that is not a String throws ClassCastException here.
        return parse((String) o);
    }

    /**
     * 解析角标数据。
     * 
     * @param src 包含角标数据的JSONObject串。
     * @return 解析后的角标数据链表。
     */
    public List<OperatingBean> parse(String src) {
        // Stays null when the text is not valid JSON or both arrays are missing or empty. Callers
        // must handle null as well as a list.
        List<OperatingBean> list = null;

        JSONObject jobj = null;
        try {
            jobj = new JSONObject(src);
        } catch (JSONException e) {
            // ignore
        }

        if (jobj != null) {
            JSONArray json = jobj.optJSONArray("activities");
            JSONArray jsonArray = jobj.optJSONArray("skin_activities");
            if ((json != null && json.length() != 0) || 
                    (jsonArray != null && jsonArray.length() != 0)) {
                list = new ArrayList<OperatingBean>();
                // parseBeans appends to and returns the same list, so these reassignments keep a
                // single list.
                list = parseBeans(list, json);
                list = parseBeans(list, jsonArray);
            }
        }

        return list;
    }
    
    /**
     * Returns results unchanged for a null array. An item whose getJSONObject or skin_token access
     * throws JSONException is left out entirely.
     */
    private List<OperatingBean> parseBeans(List<OperatingBean> results, JSONArray json) {
        if (json == null) {
            return results;
        }
        final int size = json.length();
        for (int i = 0; i < size; i++) {
            try {
                JSONObject item = json.getJSONObject(i);
                OperatingBean bean = new OperatingBean();
                bean.setId(item.optInt("id"));
                bean.setName(item.optString("name"));
                bean.setDesc(item.optString("desc"));
                bean.getIconUrls()[0] = item.optString("icon_url");
                bean.getIconUrls()[1] = item.optString("icon480");
                bean.getIconUrls()[2] = item.optString("icon720");
                bean.getIconUrls()[3] = item.optString("icon1080");
                bean.getIconXUrls()[0] = item.optString("icon_url_x");
                bean.getIconXUrls()[1] = item.optString("icon480_x");
                bean.getIconXUrls()[2] = item.optString("icon720_x");
                bean.getIconXUrls()[3] = item.optString("icon1080_x");
                bean.setActivityUrl(item.optString("activity_url"));
                bean.getTimes()[0] = item.optLong("begin");
                bean.getTimes()[2] = item.optLong("end");
                bean.getTimes()[1] = item.optLong("mdate");// modified
                // A missing show_type becomes 1, while a missing id or sort becomes 0 through
                // optInt's default.
                bean.setType(item.optInt("show_type", 1));
                bean.setCandidateWord(item.optString("candidate_word"));
                // Priority is the index within its own array, so the first item of "activities"
                // and the first of "skin_activities" both get 0.
                bean.setPriority(i);
                // A missing key counts as "1"; any other string, such as "0" or "true", turns
                // color wash off.
                String isColorWashNeeded = item.optString("is_color_wash", "1");
                if (isColorWashNeeded.equals("1")) {
                    bean.setNeedColorWash(true);
                } else {
                    bean.setNeedColorWash(false);
                }
                bean.getBackUrls()[0] = item.optString("background");
                bean.getBackUrls()[1] = item.optString("background480");
                bean.getBackUrls()[2] = item.optString("background720");
                bean.getBackUrls()[3] = item.optString("background1080");

                // 缩放信息
                String[] keys = {
                        "scale_string", "scale_string480", "scale_string720", "scale_string1080"
                };
                int[] pros = {
                        0, 1, 2, 3
                };
                int iter = 0;
                while (iter < pros.length) {
                    String scaleStr = item.optString(keys[iter]);
                    if (!TextUtils.isEmpty(scaleStr)) {
                        // A scale string splits on runs of commas or pipes and needs exactly six
                        // integers. For example, "10,20|5,15,30,25" gives x1=10, x2=20, y1=5,
                        // y2=15, w=30, h=25. A wrong count or a non-number leaves that chunk slot
                        // null.
                        String[] scales = scaleStr.split("[,|]+");
                        if (scales != null && 6 == scales.length) {
                            try {
                                int x1 = Integer.parseInt(scales[0].trim());
                                int x2 = Integer.parseInt(scales[1].trim());
                                int y1 = Integer.parseInt(scales[2].trim());
                                int y2 = Integer.parseInt(scales[3].trim());
                                int w = Integer.parseInt(scales[4].trim());
                                int h = Integer.parseInt(scales[5].trim());
                                bean.getChunks()[pros[iter]] = new OperatingBean.Chunk(x1, x2, y1, y2, w, h);
                            } catch (NumberFormatException ne) {
                                // ignore the chunk
                            }
                        }
                    }
                    ++iter;
                }

                // A missing draw_type becomes -1, which is also what OperatingCandidateGlobal
                // reports when there is no current bean.
                bean.setDrawType(item.optInt("draw_type", -1));
                bean.setCandiateTitle(item.optString("candiate_title"));
                bean.setClickType(item.optString("action_type"));
                bean.setTabUrl(item.optString("tab_address"));
                bean.setWebUrl(item.optString("web_address"));
                bean.setPosition(item.optInt("sort"));
                bean.setCmdIntent(item.optString("tab_address_for_lite"));
                bean.setMenuShowType(item.optInt("switch"));
                bean.setOpenInstant(item.optInt("open_immediately"));
                // Slots 0 and 3 both take voice_img_1080, and slots 1 and 2 take the 480 and 720
                // images.
                bean.getBannerUrls()[0] = item.optString("voice_img_1080");
                bean.getBannerUrls()[1] = item.optString("voice_img_480");
                bean.getBannerUrls()[2] = item.optString("voice_img_720");
                bean.getBannerUrls()[3] = item.optString("voice_img_1080");
                JSONArray skinSet = item.optJSONArray("skin_token");
                if (skinSet != null && skinSet.length() != 0) {
                    ArrayList<String> skinList = new ArrayList<String>();

                    for (int jj = 0; jj < skinSet.length(); ++jj) {
                        skinList.add(skinSet.getString(jj));
                    }
                    bean.setSkinToken(skinList);
                } else {
                    // A missing or empty skin_token array leaves the field null, not an empty
                    // list.
                    bean.setSkinToken(null);
                }

                results.add(bean);
            } catch (JSONException e) {
                // skip this item
            }
        }
        return results;
    }
}
