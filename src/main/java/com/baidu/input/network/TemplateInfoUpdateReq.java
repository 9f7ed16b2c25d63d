/*
 * Sends the installed search template versions to the update service as soon as it is constructed,
 * and passes the raw reply text to the listener under task 122. The query body is a JSON object
 * holding the template set version, the frm version and a data array of {tplid, tpl_version}. It
 * is Base64-encoded and sent as "query=<text>".
 */
package com.baidu.input.network;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.ime.searchservice.card.TemplateWrapper;
import com.baidu.input.network.manager.CheckUpdateManager;
import com.baidu.util.Base64Encoder;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateInfoUpdateReq {

    private long searchTplVersion;
    private Map<String, TemplateWrapper> templates;
    private String frmVersion;

    public TemplateInfoUpdateReq(final INetListener listener, String frmVersion,
                                 long searchTplVersion,
                                 Map<String, TemplateWrapper> templates) {
        this.frmVersion = frmVersion;
        this.searchTplVersion = searchTplVersion;
        this.templates = templates;
        // The fields must be assigned first, because buildQueryBody reads them here.
        CheckUpdateManager.uploadBytes(buildQueryBody(), new Callback<ResponseBody>() {
            @Override
            public void onSuc(ResponseBody t) {
                String responseStr = null;
                try {
                    // If the body cannot be read, the listener gets {null}, an array unlike the
                    // plain null that onFail sends.
                    responseStr = new String(t.bytes(), "UTF-8");
                } catch (Exception e) {

                }
                if (listener != null) {
                    String[] result = new String[1];
                    result[0] = responseStr;
                    listener.toUI(122, result);
                }
            }

            @Override
            public void onFail(int retCode, String err) {
                if (listener != null) {
                    listener.toUI(122, null);
                }
            }

        });


    }

    protected byte[] buildQueryBody() {
        JSONObject queryBody = new JSONObject();

        byte[] data = null;
        try {
            queryBody.put("search_tpl_version", searchTplVersion);
            queryBody.put("frm_version", frmVersion);

            // A null map leaves out "data"; an empty map sends an empty array.
            if (templates != null) {

                JSONArray datas = new JSONArray();
                JSONObject ele = null;
                // Map keys are ignored; each tplid comes from the wrapper itself.
                for (Map.Entry<String, TemplateWrapper> entry : templates.entrySet()) {

                    TemplateWrapper temp = entry.getValue();
                    ele = new JSONObject();
                    ele.put("tplid", temp.getId());
                    ele.put("tpl_version", temp.getVersion());
                    datas.put(ele);


                }
                queryBody.put("data", datas);

            }

            String ret = Base64Encoder.B64Encode(queryBody.toString(), "UTF-8");

            // The prefixed string is encoded in the platform default charset.
            data = ("query=" + ret).getBytes();

        } catch (JSONException e) {
            // On a JSON error the method returns null as the body.
            e.printStackTrace();
        }

        return data;
    }

}
