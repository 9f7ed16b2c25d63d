/*
 * Turns a service response whose data is a JSON array into an array of card beans, one per entry
 * with a template id; toCardBeans returns an empty array rather than null on each failure path.
 */
package com.baidu.input.network.retrofit.function;

import android.text.TextUtils;

import com.google.gson.JsonArray;
import com.google.gson.Gson;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.ime.searchservice.bean.CardBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Converts the response data into card beans; entries without a "tplid" are skipped
 * and any parsing error yields an empty array.
 */
public class CardBeanFunction implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        // Only the raw BaseBean type is checked here, and a wrong argument throws from apply,
        // outside the catch in toCardBeans.
        BaseBean<JsonArray> bean = (BaseBean<JsonArray>) o;
        return toCardBeans(bean);
    }

    public CardBean[] toCardBeans(BaseBean<JsonArray> bean) {
        try {
            if (bean == null) {
                return emptyCardArray();
            }
            Gson jsonParser = new Gson();
            // Re-serialises the Gson tree to text so org.json can walk it and CardBean can receive
            // a JSONObject.
            JSONArray jsonArray = new JSONArray(jsonParser.toJson(bean.data));
            if (jsonArray == null || jsonArray.length() == 0) {
                return emptyCardArray();
            }
            List<CardBean> cardBeanList = new ArrayList<>();
            for (int i = 0; i < jsonArray.length(); i++) {
                // An element that is not an object throws, and the catch then discards any cards
                // already collected.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String cardId = jsonObject.optString("tplid");
                if (!TextUtils.isEmpty(cardId)) {
                    cardBeanList.add(new CardBean(cardId, jsonObject));
                }
            }
            if (cardBeanList.size() > 0) {
                return cardBeanList.toArray(new CardBean[cardBeanList.size()]);
            }
        } catch (Exception ignored) {
        }
        return emptyCardArray();
    }

    private CardBean[] emptyCardArray() {
        return new CardBean[0];
    }
}
