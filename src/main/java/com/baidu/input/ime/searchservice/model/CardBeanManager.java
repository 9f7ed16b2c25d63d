/*
 * Fetches search result cards and translation cards through APIWrapper and hands them to a
 * Callback<CardBean[]>. Paging merges newly fetched cards behind cards the caller already holds.
 * translate can run the response through the TransCardManager given to setTransCardManager. That
 * manager picks and persists a language pair, the editor bar is updated, and a second translation
 * may be requested. Each translation result is delivered as a single card whose JSON comes from
 * buildTransJson.
 */
package com.baidu.input.ime.searchservice.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.ime.searchservice.bean.TransTempBean;
import com.baidu.input.ime.searchservice.bean.WheelLangSelectedBean;
import com.baidu.input.ime.searchservice.frame.SearchServiceCandState;
import com.baidu.input.network.UrlConstants;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.pub.Global;
import com.baidu.ThemeStatLogger;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardBeanManager {
    /**
     * Optional; while null, translate skips language resolution and delivers the first response
     * directly.
     */
    private TransCardManager transCardManager;

    public void setTransCardManager(TransCardManager transCardManager) {
        this.transCardManager = transCardManager;
    }

    public void loadCards(int start, int requestCount, String keyword, boolean isHistory, boolean isLocalSearch,
                          final Callback<CardBean[]> callback) {
        // Passing null source beans makes srcCount 0, so this call always takes the plain,
        // non-merging fetch path.
        loadMoreCards(start, requestCount, keyword, isHistory, isLocalSearch, null, callback);
    }

    public void loadMoreCards(final int start, final int requestCount, final String candidate, boolean isHistory, final boolean isLocalSearch,
                              final List<CardBean> srcBeans, final Callback<CardBean[]> callback) {
        String historyStr = isHistory ? "1" : "0";
        // Counts every source bean except the last one, so a null, empty or single-element list
        // gives 0 and takes the plain path below. Example: five held beans give srcCount 4.
        final int srcCount = CollectionUtil.isEmpty(srcBeans) ? 0 : srcBeans.size() - 1;
        if (srcCount > 0) {
            final List<CardBean> merged = new ArrayList<>();
            merged.addAll(srcBeans);
            // The fetch gets the negated count as its third argument, here -4 for five held beans,
            // where the plain path passes 0.
            APIWrapper.fetchSearchCards(start, requestCount, 0 - srcCount, candidate, historyStr, isLocalSearch).subscribe(new Callback<CardBean[]>() {
                @Override
                public void onSuc(CardBean[] data) {
                    handleBeans(data);
                }

                @Override
                public void onFail(int code, String error) {
                    // On failure the caller still gets a success call holding only the held beans,
                    // so this path never reports an error.
                    callback.onSuc(merged.toArray(new CardBean[0]));
                }

                public void handleBeans(CardBean[] data) {
                    if (!CollectionUtil.isNullOrEmpty(data)) {
                        // Copies the response minus its last srcCount + 1 entries, then appends
                        // the final response entry. Example: srcCount 4 and 10 fetched cards copy
                        // cards 0 to 4, then card 9. With 3 fetched cards, Math.max copies none
                        // and only card 2 is appended.
                        merged.addAll(Arrays.asList(data)
                                .subList(0, Math.max(0, data.length - srcCount - 1)));
                        merged.add(data[data.length - 1]);
                    }
                    callback.onSuc(merged.toArray(new CardBean[0]));
                }
            });
        } else {
            APIWrapper.fetchSearchCards(start, requestCount, 0, candidate, historyStr, isLocalSearch).subscribe(new Callback<CardBean[]>() {
                @Override
                public void onSuc(CardBean[] data) {
                    handleBeans(data);
                }

                @Override
                public void onFail(int code, String error) {
                    // Unlike the merge path, a failure here is forwarded to the caller.
                    callback.onFail(code, error);
                }

                public void handleBeans(CardBean[] data) {
                    callback.onSuc(data);
                }
            });
        }
    }

    public void translate(final String text, String from, String to, final Callback<CardBean[]> callback) {
        APIWrapper.fetchTranslation(text, from, to).subscribe(new Callback() {
            @Override
            public void onSuc(Object data) {
                onTranslated((TransResultBean) data);
            }

            @Override
            public void onFail(int code, String error) {
                callback.onFail(code, error);
            }

            public void onTranslated(TransResultBean data) {
                if (data == null) {
                    // A null response is reported as success with a null array and then logged.
                    callback.onSuc(null);
                    ThemeStatLogger.discardLogAlt(1539, "Translate: response is null");
                } else {
                    if (transCardManager != null) {
                        // The resolver returns a bean in every branch, falling back to auto to zh.
                        // That bean is stored and shown in the editor bar before its needSecond
                        // flag is checked.
                        WheelLangSelectedBean updatedSelectedBean = transCardManager.resolveLangSelection(data);
                        transCardManager.saveLangSelection(updatedSelectedBean);
                        applyLanguageSelection(updatedSelectedBean);

                        if (updatedSelectedBean.isNeedSecond()) {
                            // Re-requests with the resolved pair; translateAgain does not resolve
                            // again, so one call makes at most two requests.
                            translateAgain(text, updatedSelectedBean.getFrom(), updatedSelectedBean.getTo(), callback);
                        } else {
                            deliverTranslation(data, callback);
                        }
                    } else {
                        deliverTranslation(data, callback);
                    }
                }
            }
        });
    }

    private void translateAgain(String text, String from, String to, final Callback<CardBean[]> callback) {
        APIWrapper.fetchTranslation(text, from, to).subscribe(new Callback() {
            @Override
            public void onSuc(Object data) {
                onTranslated((TransResultBean) data);
            }

            @Override
            public void onFail(int code, String error) {
                callback.onFail(code, error);
            }

            public void onTranslated(TransResultBean data) {
                if (data == null) {
                    callback.onSuc(null);
                    ThemeStatLogger.discardLogAlt(1539, "Translate: response is null");
                } else {
                    deliverTranslation(data, callback);
                }
            }
        });
    }

    private void deliverTranslation(TransResultBean data, Callback<CardBean[]> callback) {
        JSONObject json = buildTransJson(data);
        // The card's type string matches the template id set in buildTransJson; json is null when
        // reparsing failed.
        callback.onSuc(new CardBean[]{new CardBean("1026", json)});
    }

    public void applyLanguageSelection(WheelLangSelectedBean updatedSelectedBean) {
        // Returns quietly when any link from the bean to the editor bar is missing, including when
        // there is no IME service.
        if (isSelectionInvalid(updatedSelectedBean)) {
            return;
        }
        ((SearchServiceCandState) Global.imeService.getSearchServiceCandState()).getEditorBar()
                .updateTranslateType(
                        updatedSelectedBean.getFromName(),
                        updatedSelectedBean.getToName());
    }

    public boolean isSelectionInvalid(WheelLangSelectedBean updatedSelectedBean) {
        return updatedSelectedBean == null
                || Global.imeService == null
                || Global.imeService.getSearchServiceCandState() == null
                || ((SearchServiceCandState) Global.imeService.getSearchServiceCandState()).getEditorBar() == null;
    }

    private JSONObject buildTransJson(TransResultBean data) {
        TransTempBean transTempBean = new TransTempBean();
        transTempBean.setTplid("1026");
        transTempBean.setQuery(data.getSrc());
        transTempBean.setKeyword(data.getSrc());
        transTempBean.setDisplay("visible");
        transTempBean.setTranslatedText(data.getDst());
        transTempBean.setBodyContent(data.getDst());

        String srcText = "";
        if (!TextUtils.isEmpty(data.getSrc())) {
            // The one-argument URLEncoder.encode uses the platform default charset and turns
            // spaces into '+'. Those become %20, while a literal '+' in the text is already %2B
            // and is left alone. Example: "a b+c" becomes "a%20b%2Bc".
            srcText = URLEncoder.encode(data.getSrc());
            if (!TextUtils.isEmpty(srcText)) {
                srcText = srcText.replace("+", "%20");
            }
        }
        // The template receives the source language, the target language and the encoded text, in
        // that order.
        transTempBean.setUrl(String.format(UrlConstants.translateUrlTemplate, data.getFrom(), data.getTo(), srcText));
        Gson jsonParser = new Gson();
        String jsonStr = jsonParser.toJson(transTempBean, TransTempBean.class);
        JSONObject json = null;
        // Serialising with Gson and reparsing converts the bean into an org.json object; a
        // JSONException leaves json null.
        if (jsonStr != null) {
            try {
                json = new JSONObject(jsonStr);
            } catch (JSONException ignored) {
            }
        }
        return json;
    }
}
