/*
 * Holds one app's settings as read from a JSON config entry. Every field is a string, so the
 * priority and the blacklist flag stay text until a consumer converts them.
 */
package com.baidu;

/**
 * 配置bean
 */
public class AppConfig {

    public String name; // app名称

    public String packageName; // app包名

    public String autoCall;

    public String priority; // 优先级

    public String blacklisted; // 黑名单

    public String logoUrl; // logo

    public String linkUrl;

    public String version; // 版本号

    public String description; // 描述信息

    @Override
    public String toString() {
        // Fields are joined in declaration order, each followed by ';', so a null field appears as
        // the text null.
        StringBuilder sb = new StringBuilder();
        sb.append(name).append(";");
        sb.append(packageName).append(";");
        sb.append(autoCall).append(";");
        sb.append(priority).append(";");
        sb.append(blacklisted).append(";");
        sb.append(logoUrl).append(";");
        sb.append(linkUrl).append(";");
        sb.append(version).append(";");
        sb.append(description).append(";");
        return sb.toString();
    }
}
