/*
 * Merges the translation entries of a service response into one TransResultBean: entries with a
 * template id have their source and target texts concatenated in order, and the first such entry
 * supplies the language pair.
 */
package com.baidu.input.network.retrofit.function;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.ime.searchservice.bean.TransResultBean;

import org.json.JSONArray;
import org.json.JSONObject;

public class TransBeanFunction implements Function {

    @Override
    public Object apply(Object o) throws Exception {
        BaseBean<JsonArray> bean = (BaseBean<JsonArray>) o;
        return toTransResult(bean);
    }

    public TransResultBean toTransResult(BaseBean<JsonArray> bean) {
        // Created up front so every outcome, including a null bean or an empty array, returns a
        // bean rather than null.
        TransResultBean resultBean = new TransResultBean();
        if (bean == null) {
            return resultBean;
        }

        try {
            Gson jsonParser = new Gson();
            JSONArray jsonArray = new JSONArray(jsonParser.toJson(bean.data));
            if (jsonArray == null || jsonArray.length() == 0) {
                return resultBean;
            }

            StringBuilder sbSrc = new StringBuilder();
            StringBuilder sbDst = new StringBuilder();
            String from = null;
            String to = null;
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String tplId = jsonObject.optString("tplid");
                if (!TextUtils.isEmpty(tplId)) {
                    // A missing src, dst, from or to makes getString throw; because the setters
                    // run only after the loop, the caught exception leaves the bean with nothing
                    // set.
                    sbSrc.append(jsonObject.getString("src"));
                    sbDst.append(jsonObject.getString("dst"));

                    // getString never returns null, so the first matching entry fixes from and to.
                    // Example: entries (src "a", from "en") and (src "b", from "fr") give src "ab"
                    // and from "en".
                    if (from == null) {
                        from = jsonObject.getString("from");
                    }
                    if (to == null) {
                        to = jsonObject.getString("to");
                    }
                }
            }

            resultBean.setFrom(from);
            resultBean.setTo(to);
            resultBean.setSrc(sbSrc.toString());
            resultBean.setDst(sbDst.toString());

        } catch (Exception ignored) {
        }
        return resultBean;
    }


}
