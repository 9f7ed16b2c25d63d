/*
 * Turns one JSON object from the stored config array into an AppConfig. The keys name, package,
 * auto_call, priority, black, logo, link, ver and desc map onto its fields.
 */
package com.baidu;

import com.baidu.browser.core.util.BdLog;

import org.json.JSONObject;

/**
 * 解析配置
 *
 */
public final class ConfigParser {

    public static AppConfig parseConfig(JSONObject json) {
        AppConfig config = new AppConfig();
        try {
            // A missing key becomes an empty string, and values are read as strings, so a numeric
            // priority such as 3 arrives as "3".
            config.name = json.has("name")
                    ? json.getString("name") : "";
            config.packageName = json.has("package")
                    ? json.getString("package") : "";
            config.autoCall = json.has("auto_call")
                    ? json.getString("auto_call") : "";
            config.priority = json.has("priority")
                    ? json.getString("priority") : "";
            config.blacklisted = json.has("black")
                    ? json.getString("black") : "";
            config.logoUrl = json.has("logo")
                    ? json.getString("logo") : "";
            config.linkUrl = json.has("link")
                    ? json.getString("link") : "";
            config.version = json.has("ver")
                    ? json.getString("ver") : "";
            config.description = json.has("desc")
                    ? json.getString("desc") : "";
        }
        catch (Exception e) {
            // A failure is logged and the partly filled object is still returned, with the fields
            // after the failing key left null.
            BdLog.e(e.toString());
        }
        return config;
    }
}
