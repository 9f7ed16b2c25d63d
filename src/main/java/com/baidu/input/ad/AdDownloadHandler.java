package com.baidu.input.ad;

import com.baidu.input.ad.info.click.AdClickInfo4Web;
import com.baidu.input.ime.event.IOperatingCallback;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;

/**
 * Takes the page's download request: an ad page opened from a web click finishes that click,
 * any other page hands it to the operating service.
 */
public class AdDownloadHandler implements JSBridgeHandler {
    private final IOperatingCallback operatingCallback;

    public AdDownloadHandler(IOperatingCallback operatingCallback) {
        this.operatingCallback = operatingCallback;
    }

    @Override
    public void handler(String data, CallBackFunction callBack) {
        AdClickInfo4Web pending = AdClickInfo4Web.getPendingWebClick();
        if (pending != null) {
            AdClickInfo4Web.clearPendingWebClick();
            pending.onDownloadCallback(data);
        } else if (operatingCallback != null) {
            operatingCallback.onOperatingResult(data);
        }
        if (callBack != null) {
            callBack.onCallBack(null);
        }
    }
}
