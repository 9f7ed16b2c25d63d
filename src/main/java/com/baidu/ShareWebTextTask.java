package com.baidu;

import com.baidu.browser.sailor.BdSailor;
import com.baidu.browser.sailor.platform.BdSailorPlatform;

import org.json.JSONException;
import org.json.JSONObject;

class ShareWebTextTask implements Runnable {
    final JsUtilsFeature owner;
    final String json;

    ShareWebTextTask(final JsUtilsFeature owner, final String json) {
        this.owner = owner;
        this.json = json;
    }

    @Override
    public void run() {
        String content = "";
        String url = "";
        try {
            JSONObject jsonObject = new JSONObject(json);
            content = jsonObject.getString("content");
            url = jsonObject.getString("url");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        BdSailor.getInstance().getSailorClient().onShareWebText(
                BdSailorPlatform.getInstance().getAppContext(), content, url, "");
    }
}
