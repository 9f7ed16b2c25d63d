/*
 * A JS bridge handler that registers a page callback for one of two lifecycle notifications named
 * in the "noti" field. It keeps at most one callback per notification in lists owned by the
 * caller, which sees each registration through the shared references.
 */
package com.baidu.input.ime.event;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterNotificationHandler implements JSBridgeHandler {

    private List<CallBackFunction> didBecomeActiveCallbacks;
    private List<CallBackFunction> willResignActiveCallbacks;

    public RegisterNotificationHandler(List<CallBackFunction> didBecomeActiveCallbacks,
            List<CallBackFunction> willResignActiveCallbacks) {
        this.didBecomeActiveCallbacks = didBecomeActiveCallbacks;
        this.willResignActiveCallbacks = willResignActiveCallbacks;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        try {
            JSONObject oj = new JSONObject(data);
            // getString throws when "noti" is absent. The exception is swallowed, so nothing is
            // registered, and unknown names are likewise ignored.
            String noti = oj.getString("noti");
            if (noti.equals("didBecomeActive")) {
                // Clearing first means only the most recent registration is kept.
                didBecomeActiveCallbacks.clear();
                didBecomeActiveCallbacks.add(function);
            } else if (noti.equals("willResignActive")) {
                willResignActiveCallbacks.clear();
                willResignActiveCallbacks.add(function);
            }
        } catch (JSONException e) {}
    }
}
