/*
 * Sends a check request from the constructor. Query parameters carry the type, the sp code and a
 * per-type lga/lgc pair. The body is a multipart form holding the logs buffered by the two error
 * handlers, under the parts "ve" and "me". After a reply or a failure, resetLogBuffers clears both
 * buffers if flag 1839 is still on. With flag 1839 off, getBody returns null and no request is
 * made.
 */
package com.baidu.input.network;

import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.bean.CheckWifiBean;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.input.pub.Global;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

public final class WifiCheckReq {

    public WifiCheckReq(byte type) {
        this(type, null);
    }

    public WifiCheckReq(byte type, String para) {
        Map<String, String> autoPara = new HashMap<>();

        autoPara.put("type", String.valueOf(type));
        autoPara.put("sp", String.valueOf(Global.spCode));

        switch (type) {
            case 2: {
                // Type 2 turns bits 0 and 1 of option 1804 into two characters; the value 2 gives
                // "01".
                if (Global.option != null) {
                    autoPara.put("lga", "mt");

                    byte apptptc = Global.option.getByte(1804);
                    String lgc = (apptptc & 0x1) == 0 ? "0" : "1";
                    lgc += (apptptc & 0x2) == 0 ? "0" : "1";
                    autoPara.put("lgc", lgc);

                    // The option is cleared before the request is sent, so these bits are reported
                    // only once even if the request fails.
                    Global.option.setByte(1804, 0);
                }
            } break;
            case 3: {
                autoPara.put("lga", "ci");
                autoPara.put("lgc", "wx");
            } break;
            // Types 4 to 7 send para as lgc; the one-argument constructor passes null there.
            case 4: {
                autoPara.put("lga", "apshowid");
                autoPara.put("lgc", para);
            }break;
            case 5: {
                autoPara.put("lga", "stinst");
                autoPara.put("lgc", para);
            }break;
            case 6: {
                autoPara.put("lga", "stinstl");
                autoPara.put("lgc", para);
            }break;
            case 7: {
                autoPara.put("lga", "runsetting");
                autoPara.put("lgc", para);
            }break;
            default:break;
        }

        byte[] data = getBody();
        if (data != null) {
            CheckUpdateManager.checkWifi(autoPara, data,
                    "6261696475696D65", new Callback() {
                @Override
                public void onSuc(Object t) {
                    handleCheckResult((CheckWifiBean) t);
                }

                @Override
                public void onFail(int retCode, String err) {
                    // A failure also resets the log buffers, so those logs are not kept for a
                    // later request.
                    handleCheckResult(null);
                }

                public void handleCheckResult(CheckWifiBean result) {
                    resetLogBuffers(result);
                }
            });
        }
    }

    protected final byte[] getBody() {
        byte[] uploadedData = null;

        boolean upload = true;

        // upload is always true at this point; only flag 1839 decides.
        if (upload) {
            upload = Global.option.getFlag(1839);
        }

        if (upload) {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();

            if (Global.errHandlerA != null) {
                byte[] logVe = Global.errHandlerA.getData();
                if (logVe != null) {
                    appendFormPart(logVe, outStream, "ve");
                }
            }
            if (Global.errHandlerB != null) {
                byte[] logMe = Global.errHandlerB.getData();
                if (logMe != null) {
                    appendFormPart(logMe, outStream, "me");
                }
            }
            // The closing boundary is written only after at least one part, so with no logs an
            // empty array is sent.
            if (outStream.size() > 0) {
                byte[] endBytes = ("--" + "6261696475696D65" + "--\r\n").getBytes();
                outStream.write(endBytes, 0, endBytes.length);
            }
            uploadedData = outStream.toByteArray();
        }

        return uploadedData;
    }

    protected final void resetLogBuffers(CheckWifiBean result) {
        // The flag is checked again at reply time; if it is off, the buffers are left as they are.
        if (Global.option.getFlag(1839)) {
            if (Global.errHandlerA != null) {
                Global.errHandlerA.reset();
            }
            if (Global.errHandlerB != null) {
                Global.errHandlerB.reset();
            }
        }
    }

    /**
     * Writes one part; getBody closes the body with the final boundary. An exception is swallowed
     * and may leave a partial part in out.
     */
    private void appendFormPart(byte[] data, ByteArrayOutputStream out, String filename) {
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("--");
            sb.append("6261696475696D65");
            sb.append("\r\n");
            sb.append("Content-Disposition: form-data;");
            sb.append("name=\"");
            sb.append(filename);
            sb.append("\";");
            sb.append("filename=\"");
            sb.append(filename);
            sb.append("\"\r\n");
            sb.append("Content-Type: application/octet-stream\r\n\r\n");
            byte[] headBytes = sb.toString().getBytes();
            out.write(headBytes);
            out.write(data);

            sb = new StringBuilder();
            sb.append("\r\n");
            byte[] tailBytes = sb.toString().getBytes();
            out.write(tailBytes);
        } catch (Exception ex) {

        }

    }
}
