/*
 * Opens a tab of the app's main screen. It reads a "tab" string from JSON, converts it with
 * AppTabList.parseTabIndex into a main and sub index, and starts the main screen through
 * IntentManager. Main index values outside 0 to 4 are rejected. Every outcome answers the page
 * with null.
 */
package com.baidu.input.ime.event;

import android.content.Context;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.pub.AppTabList;
import com.baidu.input.pub.IntentManager;
import com.baidu.input.tab.TabIndex;

import org.json.JSONObject;

public class OpenImeAppMainHandler implements JSBridgeHandler {
    private TabIndex tab;
    private Context mContext;

    public OpenImeAppMainHandler(Context context) {
        this.mContext = context;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject object = new JSONObject(data);
            parseParams(object);
            // Bounds are inclusive: main 0 through 4 pass, and 5 or -1 throw. If parseTabIndex
            // gives null, the field access throws and is swallowed the same way.
            if (tab.main < 0 || tab.main > 4) {
                throw new IllegalArgumentException("param Tab is illegal");
            }
            // The sub index is passed through unchecked.
            IntentManager.startAppMain(mContext, tab.main, tab.sub, null);
        } catch (Exception e) {

        } finally {
            if (null != function) {
                function.onCallBack(null);
            }
        }
    }

    private void parseParams(JSONObject jsonObject) {
        String tabStr = jsonObject.optString("tab");
        tab = AppTabList.parseTabIndex(tabStr);
    }
}
