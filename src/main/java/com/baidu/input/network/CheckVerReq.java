/*
 * Requests a version check for a type and sub-id pair and reports the outcome to a listener under
 * the code given at construction. requestVersion subscribes to the fetch; on success the JSON
 * body's "status" and "msg" are parsed. Request failures and exceptions while reading or parsing
 * report null args.
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;

import org.json.JSONObject;

public final class CheckVerReq {
    /**
     * The value starts at 4 and is replaced by the core's gram category version when the class
     * loads; CheckWareReq sends it as "vtype".
     */
    public static int cateVersion = 4;

    static {
        // Locks on Global.imeCore, so that object must be non-null when this class is first
        // loaded.
        synchronized (Global.imeCore) {
            cateVersion = Global.imeCore.PlGetGramCateVersion();
        }
    }

    private int typeId;
    private int subId;
    private ISubscription subscription;
    private INetListener listener;
    private int mCode;

    public CheckVerReq(INetListener listener, byte code, int typeId, int subId) {
        this.listener = listener;
        this.mCode = code;
        this.typeId = typeId;
        this.subId = subId;
    }

    public void requestVersion() {
        subscription = APIWrapper.fetchByPair(typeId, subId)
                .subscribe(new Callback<ResponseBody>() {
                    @Override
                    public void onFail(int code, String msg) {
                        if (listener != null) {
                            listener.toUI(mCode, null);
                        }
                    }

                    @Override
                    public void onSuc(ResponseBody res) {
                        try {
                            byte[] data = null;
                            if (res != null) {
                                // A null body leaves data null; parseResponse then throws building
                                // the String (when a listener is set), and the catch reports null.
                                data = res.bytes();
                            }
                            parseResponse(data);
                        } catch (Exception e) {
                            if (listener != null) {
                                listener.toUI(mCode, null);
                            }
                        }
                    }
                });
    }

    // Reports "T" when the status is positive, otherwise "F" with the server message.
    protected final void parseResponse(byte[] body) throws Exception {
        if (listener != null) {
            JSONObject jobj = new JSONObject(new String(body));
            String[] args = null;
            if (jobj != null) {
                args = new String[2];
                int sttus;
                String stts = jobj.getString("status");
                // A missing "status" or a non-numeric one throws, and the caller reports null.
                // Status "1" gives {"T", null}; status "0" with msg "busy" gives {"F", "busy"}.
                sttus = Integer.parseInt(stts);
                args[0] = (sttus > 0) ? "T" : "F";
                if (sttus <= 0) {
                    args[1] = jobj.getString("msg");
                }
            }
            listener.toUI(mCode, args);
        }
    }

}
