/*
 * Turns a weather-domain JSON entry into a clickable weather suggestion and runs a search for it
 * when clicked. parseWeatherContents builds a content only for the "show_entrance" intent. It uses
 * the region plus 天气 as the query and fills the label, icon, intent and domain fields inherited
 * from SmartReplyIntentContent. onClick sends that query either to the browser or to the
 * in-keyboard search service, and getType supplies the type string used in click statistics.
 */
package com.baidu.input.ime.smartreply;

import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.cocomodule.browser.BrowseParam;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandStateConfiguration;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.IntentManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 天气
 */
public class SmartReplyWeatherContent extends SmartReplyIntentContent {
    private String query;

    public SmartReplyWeatherContent(String query) {
        this.query = query;
    }

    /**
     * Any other intent yields an empty list. getJSONObject throws JSONException when "object" is
     * missing; an "object" with no region gives the query 天气 alone.
     */
    public static List<ISmartReplyContent> parseWeatherContents(JSONObject jsonObject)
            throws JSONException {
        List<ISmartReplyContent> contents = new ArrayList<>();
        String intent = jsonObject.optString("intent");
        switch (intent) {
            case "show_entrance":
                JSONObject objectJson = jsonObject.getJSONObject("object");
                StringBuilder sb = new StringBuilder();
                if (objectJson != null) {
                    String region = objectJson.optString("region");
                    sb.append(TextUtils.isEmpty(region) ? "" : region);
                }
                sb.append("天气");
                SmartReplyWeatherContent weatherContent = new SmartReplyWeatherContent(sb.toString());
                weatherContent.label = Global.imeService.getString(R.string.smart_reply_weather);
                weatherContent.icon = BitmapFactory.decodeResource(
                        Global.imeService.getResources(), R.drawable.smart_reply_weather);
                weatherContent.intent = "show_entrance";
                weatherContent.domain = "weather";
                contents.add(weatherContent);
                break;
            default:
                break;
        }
        return contents;
    }

    @Override
    public void onClick() {
        // Does nothing for an empty query.
        if (!TextUtils.isEmpty(query)) {
            // The browser opens only when neither search candidates nor the search service are
            // available. Otherwise the search service opens with the query, type 1 and no auto
            // focus.
            if (!Global.imeService.isSearchCandAvailable()
                    && !Global.imeService.isSearchServiceOn()) {
                // 浏览器搜索
                BrowseParam.Builder builder = new BrowseParam.Builder(0)
                        .setKeyword(query)
                        .setName(Global.appName);
                IntentManager.startBrowse(Global.imeService, builder.build());
            } else {
                // 搜索服务
                Global.imeService.goToSearchService(new SearchServiceCandStateConfiguration
                        .Builder()
                        .setContent(query)
                        .setType(1)
                        .setAutoFocus(false)
                        .build());
            }
        }
    }

    @Override
    public String getType() {
        // Example: a content parsed from "show_entrance" reports weather_show_entrance.
        return "weather_" + intent;
    }
}
