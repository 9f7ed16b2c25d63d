/*
 * Turns a JSON string with a "list" array into LogoBitmapReplaceBean objects, choosing for each
 * entry the image URL that matches the keyboard width. It returns null when the text does not
 * parse or the list is missing or empty. Entries that fail are skipped.
 */
package com.baidu.input.ime.logoanim;

import com.baidu.input.pub.Global;
import com.baidu.input.pub.IParser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LogoReplaceBitmapParser implements IParser{
    @Override
    public Object parseData(Object data) {
        // A non-String argument fails the cast with ClassCastException.
        return parse((String) data);
    }

    public List<LogoBitmapReplaceBean> parse(String json) {
        JSONObject jsonObject = null;
        List<LogoBitmapReplaceBean> logoBitmapReplaceBeanList = null;
        // A parse failure is swallowed and leaves jsonObject null, so parse returns null.
        try {
            jsonObject = new JSONObject(json);
        } catch (JSONException e) {
        }
        if(jsonObject != null) {
            JSONArray jsonArray = jsonObject.optJSONArray("list");
            if(jsonArray == null || jsonArray.length() == 0) {
                return null;
            }
            logoBitmapReplaceBeanList = new ArrayList<LogoBitmapReplaceBean>();
            for(int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject originalObj = jsonArray.getJSONObject(i);
                    LogoBitmapReplaceBean logoBitmapReplaceBean = new LogoBitmapReplaceBean();
                    logoBitmapReplaceBean.setStartTime(originalObj.optLong("begin_time"));
                    logoBitmapReplaceBean.setEndTime(originalObj.optLong("end_time"));
                    logoBitmapReplaceBean.setId(originalObj.optInt("id"));
                    // Only an exact value of 1 turns color wash on; missing or any other value
                    // means false.
                    logoBitmapReplaceBean.setColorWash(originalObj.optInt("is_color_wash", 0) == 1);
                    // The width comes from the current orientation. For example, 1080 selects
                    // img_logo_1080, 1440 selects img_logo_2x, and anything above 2560 selects
                    // img_logo_3x.
                    short logoWidth = (short) (Global.isPortrait ? Global.keyboardWidthDefault : Global.keyboardWidthLandscape);
                    String imgLogo;
                    if (logoWidth <= 480) {
                        // getString throws when the chosen key is missing, and the catch below
                        // drops that entry.
                        imgLogo = originalObj.getString("img_logo_480");
                    } else if (logoWidth <= 720) {
                        imgLogo = originalObj.getString("img_logo_720");
                    } else if (logoWidth <= 1080) {
                        imgLogo = originalObj.getString("img_logo_1080");
                    } else if (logoWidth <= 2560) {
                        imgLogo = originalObj.getString("img_logo_2x");
                    } else {
                        imgLogo = originalObj.getString("img_logo_3x");
                    }
                    logoBitmapReplaceBean.setImageUrl(imgLogo);
                    logoBitmapReplaceBeanList.add(logoBitmapReplaceBean);
                } catch (JSONException e) {
                    continue;
                }
            }
        }
        // Can be an empty list when every entry was skipped.
        return logoBitmapReplaceBeanList;
    }
}
