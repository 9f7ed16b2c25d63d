/*
 * Holds a notification button's integer theme and its click action, and converts both to and from
 * JSON. Loading goes through fromJson, which both parse entry points call unchanged; the click
 * object is built by the factory that the target NotificationInfo supplies. Export writes the
 * click only when one is set.
 */
package com.baidu.input.noti;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通知按钮：主题与点击行为
 */
public class NotiButton implements IJsonConvert {

    private int theme;
    private AbsNotiClick click;

    /**
     * 返回 theme 的值
     */
    public final int getTheme() {
        return theme;
    }

    /**
     * 返回 click 的值
     */
    public final AbsNotiClick getClick() {
        return click;
    }

    /** 导出 */
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put("theme", theme);
        // The "click" key is left out when no click is set, so reloading such JSON keeps whatever
        // click the instance already had.
        if( click != null ) {
            object.put("click", click.toJson());
        }
        return object;
    }

    /**
     * 载入
     * @param targetInfo 提供工厂，并用于创建 click
     */
    public void fromJson(final JSONObject json, final NotificationInfo targetInfo) {
        // Null input returns early and leaves theme and click exactly as they were.
        if( json == null || targetInfo == null ) {
            return;
        }

        // optInt yields 0 when "theme" is missing or not numeric.
        theme = json.optInt("theme");

        final INotiFactory factory = targetInfo.getFactory();
        final JSONObject clickJson = json.optJSONObject("click");
        // Without a factory or a "click" object, the earlier click value is kept rather than
        // cleared.
        if( factory != null && clickJson != null ) {
            click = factory.createClickByName(clickJson, targetInfo);
        }
    }

    @Override
    public void parseJson(JSONObject json, NotificationInfo info) {
        fromJson(json, info);
    }

    @Override
    public void parseJsonLite(JSONObject json, NotificationInfo info) {
        fromJson(json, info);
    }
}
