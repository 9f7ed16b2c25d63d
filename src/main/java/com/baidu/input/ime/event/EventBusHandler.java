/*
 * Forwards the raw payload from the web page to an EventSender and answers with JSON whose
 * "result" field is 0 when the sender accepts the event and -1 when it refuses it.
 */
package com.baidu.input.ime.event;

import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class EventBusHandler implements JSBridgeHandler {

    private EventSender sender;

    public EventBusHandler(EventSender sender) {
        this.sender = sender;
    }

    @Override
    public void handler(String data, CallBackFunction function) {
        JSONObject result = new JSONObject();
        // The sender must be non-null here, because the constructor stores it unchecked.
        if (sender.dispatchEvent(data)) {
            try {
                result.put("result", 0);
            } catch (JSONException e) {
            }
        } else {
            try {
                result.put("result", -1);
            } catch (JSONException e) {
            }
        }
        if (null != function) {
            function.onCallBack(result.toString());
        }
    }

    /**
     * Implemented by the component that owns the events; it returns true when it handled the
     * event.
     */
    public interface EventSender {
        boolean dispatchEvent(String data);
    }
}
