/*
 * Maps language shorthands to positions on two picker wheels and to display names. It keeps the
 * chosen source/target pair in preferences as Gson JSON under one key. Lookup arrays and the name
 * map are filled from resources on first use and then cached. resolveLangSelection combines the
 * stored pair with a translation response. If an automatic source is detected as the target
 * language, the target is swapped and a flag asks the caller to translate again. A missing pair or
 * response falls back to auto to zh.
 */
package com.baidu.input.ime.searchservice.model;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import android.support.v4.util.ArrayMap;
import com.baidu.input.R;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.bean.WheelTransBean;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.ThemeStatLogger;

public class TransCardManager {
    private static final String TAG = TransCardManager.class.getSimpleName();

    /**
     * Shorthand to display name, built on first use by getZhLangMap, with an extra entry for
     * "auto".
     */
    private ArrayMap<String, String> zhLangMap;

    private String[] shorthands;

    /**
     * Source-wheel shorthands: the resource array with "auto" inserted, one entry longer than
     * shorthands.
     */
    private String[] wheelLangShorthands;

    private Context mContext;

    /**
     * Display name stored for the "auto" shorthand in getZhLangMap.
     */
    private String autoName ="自";

    public TransCardManager(Context context) {
        this.mContext = context;
    }

    public int getFromPos(String lng) {
        int pos = 0;
        if (wheelLangShorthands == null) {
            // Built once. Example: the resource [a, b, c, d] becomes [a, b, c, auto, d], so every
            // entry from d on sits one place later than on the target wheel.
            String[] array = mContext.getResources().getStringArray(R.array.WheelLngShorthand);
            // The source-language wheel has an extra "auto" entry at position 3.
            wheelLangShorthands = new String[array.length + 1];
            for (int i = 0; i < wheelLangShorthands.length; i++) {
                if (i == 3) {
                    wheelLangShorthands[i] = "auto";
                } else if (i < 3) {
                    wheelLangShorthands[i] = array[i];
                } else {
                    wheelLangShorthands[i] = array[i - 1];
                }
            }
        }
        // Linear search; an unknown shorthand yields position 0.
        for (int i = 0; i < wheelLangShorthands.length; i++) {
            if (lng.equals(wheelLangShorthands[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public int getToPos(String lng) {
        int pos = 0;
        if (shorthands == null) {
            // Same resource array without the auto slot, so "auto" is not found here and maps to
            // position 0.
            shorthands = mContext.getResources().getStringArray(R.array.WheelLngShorthand);
        }
        for (int i = 0; i < shorthands.length; i++) {
            if (lng.equals(shorthands[i])) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    public ArrayMap<String, String> getZhLangMap() {
        if (CollectionUtil.isEmpty(zhLangMap)) {
            String[] shorthands = mContext.getResources().getStringArray(R.array.WheelLngShorthand);
            String[] zhNames = mContext.getResources().getStringArray(R.array.ZhLangShorthand);
            zhLangMap = new ArrayMap<>();
            // Pairs names by index and ignores the surplus when the two resource arrays differ in
            // length; "auto" is added afterwards.
            int len = Math.min(shorthands.length, zhNames.length);
            for (int i = 0; i < len; i++) {
                zhLangMap.put(shorthands[i], zhNames[i]);
            }
            zhLangMap.put("auto", autoName);
        }
        return zhLangMap;
    }

    public String getZhLangName(String lng) {
        if (CollectionUtil.isEmpty(zhLangMap)) {
            getZhLangMap();
        }
        // Returns null for a shorthand found in neither resource array.
        return zhLangMap.get(lng);
    }

    public WheelLangSelectedBean buildLangSelection(WheelTransBean fromBean, WheelTransBean toBean, int fromPos,
                                                    int toPos) {
        WheelLangSelectedBean bean = null;
        if (fromBean != null && toBean != null) {
            bean = new WheelLangSelectedBean();
            bean.setFrom(fromBean.getShorthand());
            if (fromBean.getLngName() != null && fromBean.getLngName().length() > 0) {
                // Only the first character of the language name is kept as the display name.
                bean.setFromName(fromBean.getLngName().substring(0, 1));
            }
            bean.setFromPos(fromPos);

            bean.setTo(toBean.getShorthand());
            if (toBean.getLngName() != null && toBean.getLngName().length() > 0) {
                bean.setToName(toBean.getLngName().substring(0, 1));
            }
            bean.setToPos(toPos);
        }
        // Null when either wheel bean is null.
        return bean;
    }

    public WheelLangSelectedBean createLangSelection(String from, String to) {
        WheelLangSelectedBean bean = new WheelLangSelectedBean();
        bean.setFrom(from);
        bean.setFromName(getZhLangName(from));
        // Both positions are set to 3 rather than looked up with getFromPos or getToPos.
        bean.setFromPos(3);
        bean.setTo(to);
        bean.setToName(getZhLangName(to));
        bean.setToPos(3);
        return bean;
    }

    public void saveLangSelection(WheelLangSelectedBean bean) {
        IPreference preference = PreferenceManager.mmkvPreference;
        // Stored under the same key loadLangSelection reads; a failed serialization stores null.
        preference.putString("pref_selected_languages", toJson(bean));
        preference.apply();
    }

    public WheelLangSelectedBean loadLangSelection() {
        // Null when nothing is stored or the stored JSON cannot be parsed.
        return fromJson(PreferenceManager.mmkvPreference.getString("pref_selected_languages", null));
    }

    public WheelLangSelectedBean resolveLangSelection(TransResultBean data) {
        WheelLangSelectedBean selectedBean = loadLangSelection();
        // Fallback: a missing response, response target or stored pair gives a new auto-to-zh
        // selection and a log entry. The stored pair is not changed here.
        if (data == null || TextUtils.isEmpty(data.getTo()) || selectedBean == null) {
            ThemeStatLogger.discardLogAlt(1537,
                    "Translate: response is null or SelectedBean is null");
            selectedBean = createLangSelection("auto", "zh");
        } else {
            String from;
            String to;
            if ("auto".equals(selectedBean.getFrom())) {
                from = "auto";
                // Auto detection reported the target as the source, so the target is swapped and
                // needSecond asks the caller to translate again. Example: stored auto and a
                // response from "en" to "en" give target "zh"; from "zh" to "zh" gives "en".
                if (data.getFrom().equals(data.getTo())) {
                    if (data.getTo().equals("zh")) {
                        to = "en";
                    } else {
                        to = "zh";
                    }
                    selectedBean.setNeedSecond(true);
                } else {
                    to = data.getTo();
                    selectedBean.setNeedSecond(false);
                }
            } else {
                // A fixed source keeps the stored pair and ignores the response's languages.
                from = selectedBean.getFrom();
                to = selectedBean.getTo();
                selectedBean.setNeedSecond(false);
            }

            // Positions and names are recomputed from the final pair, overwriting any stored
            // position or name.
            selectedBean.setFrom(from);
            selectedBean.setFromPos(getFromPos(from));
            selectedBean.setTo(to);
            selectedBean.setToPos(getToPos(to));
            selectedBean.setFromName(getZhLangName(from));
            selectedBean.setToName(getZhLangName(to));
        }
        return selectedBean;
    }

    private String toJson(WheelLangSelectedBean selectedBeans) {
        String json = null;
        try {
            // Exceptions from Gson are swallowed and null is returned instead.
            json = new Gson().toJson(selectedBeans);
        } catch (Exception ignored) {
        }
        return json;
    }

    private WheelLangSelectedBean fromJson(String json) {
        WheelLangSelectedBean bean = null;
        try {
            bean = new Gson().fromJson(json, WheelLangSelectedBean.class);
        } catch (Exception ignored) {
        }
        return bean;
    }
}
