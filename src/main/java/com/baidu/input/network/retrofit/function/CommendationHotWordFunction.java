/*
 * Converts a list of recommended-word responses into one CommendatoryHotWordBean holding three
 * maps keyed by query type: fill words, non-empty ssql strings and vertical category arrays. For
 * each response and each of its tags, collectPmWords merges the four positioned words with the
 * free fill words through fillEmptySlots, so positioned words keep their slots and fill words plug
 * the gaps. A null or empty input list gives null instead of a bean.
 */
package com.baidu.input.network.retrofit.function;

import android.text.TextUtils;

import com.baidu.input.common.function.Function;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.network.retrofit.beans.RetrofitCommendatoryBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CommendationHotWordFunction implements Function {
    @Override
    public Object apply(Object o) throws Exception {
        return toCommendatoryBean((List<RetrofitCommendatoryBean>) o);
    }

    public CommendatoryHotWordBean toCommendatoryBean(List<RetrofitCommendatoryBean> beanList) {
        if (CollectionUtil.isEmpty(beanList)) {
            return null;
        }
        // Keyed by qt; a later response with the same qt replaces the earlier entry, and a qt with
        // nothing to store gets no key at all.
        Map<Integer, String[]> fillDataMap = new HashMap<>();
        Map<Integer, String[]> ssqlMap = new HashMap<>();
        Map<Integer, VerticalCategoryBean[]> tagsMap = new HashMap<>();

        for (int i = 0; i < beanList.size(); i++) {
            RetrofitCommendatoryBean bean = beanList.get(i);
            final int qt = bean.getQueryType();

            List<String> pmfillData = collectPmWords(bean.getPmData(), bean.getFillData());
            if (pmfillData.size() > 0) {
                fillDataMap.put(qt, toStringArray(pmfillData));
            }

            List<String> ssql = bean.getSsql();
            if (!CollectionUtil.isEmpty(ssql)) {
                // Empty and null strings are dropped; if all of them are, no ssql entry is made
                // for this qt.
                List<String> ssqlFiltered = new ArrayList<>();
                for (int j = 0; j < ssql.size(); j++) {
                    String ssqlItem = ssql.get(j);
                    if (!TextUtils.isEmpty(ssqlItem)) {
                        ssqlFiltered.add(ssqlItem);
                    }
                }
                if (ssqlFiltered.size() > 0) {
                    ssqlMap.put(qt, toStringArray(ssqlFiltered));
                }
            }

            List<RetrofitCommendatoryBean.Tag> tags = bean.getTags();
            if (!CollectionUtil.isEmpty(tags)) {
                List<VerticalCategoryBean> verticalCategoryBeans = new ArrayList<>();
                for (int j = 0; j < tags.size(); j++) {
                    RetrofitCommendatoryBean.Tag tagItem = tags.get(j);
                    if (tagItem != null) {
                        // Defaults to 1: a null or non-numeric svc_id makes parseInt throw, and
                        // the catch keeps the default.
                        int svcId = 1;
                        try {
                            svcId = Integer.parseInt(tagItem.getSvcId());
                        } catch (NumberFormatException e) {
                        }
                        String hint = tagItem.getHint();
                        String prefix = tagItem.getPrefix();
                        String prefixFull = tagItem.getPrefixFull();
                        // Defaults to 0 when sug_id is empty or not a number.
                        int sugId = 0;
                        try {
                            if (!TextUtils.isEmpty(tagItem.getSugId())) {
                                sugId = Integer.parseInt(tagItem.getSugId());
                            }
                        } catch (NumberFormatException e) {

                        }
                        String icon = tagItem.getIcon();
                        List<String> tagFilldata = tagItem.getFillData();

                        // Copies the tag's four positions into a PmData so the same slot-filling
                        // routine serves both tags and the response-level block.
                        RetrofitCommendatoryBean.PmData pmData = new RetrofitCommendatoryBean.PmData();
                        pmData.setPos1(tagItem.getPos1());
                        pmData.setPos2(tagItem.getPos2());
                        pmData.setPos3(tagItem.getPos3());
                        pmData.setPos4(tagItem.getPos4());
                        List<String> posFillData = collectPmWords(pmData, tagFilldata);
                        // A tag with no words at all still gets a category, with an empty word
                        // array.
                        verticalCategoryBeans.add(new VerticalCategoryBean(svcId, prefix, prefixFull, hint, sugId, icon, toStringArray(posFillData)));
                    }
                }
                if (!CollectionUtil.isEmpty(verticalCategoryBeans)) {
                    tagsMap.put(qt, verticalCategoryBeans.toArray(new VerticalCategoryBean[0]));
                }
            }

        }

        return new CommendatoryHotWordBean(fillDataMap, ssqlMap, tagsMap);
    }

    private String[] toStringArray(List<String> list) {
        return CollectionUtil.isEmpty(list) ? new String[0] : list.toArray(new String[0]);
    }

    /**
     * Works on a copy of the fill list, and the slot order pos1, pos2, pos3, pos4 fixes the output
     * order.
     */
    private List<String> collectPmWords(RetrofitCommendatoryBean.PmData pmData,
                                        List<String> fillData) {
        String pos1 = pmData.getPos1();
        String pos2 = pmData.getPos2();
        String pos3 = pmData.getPos3();
        String pos4 = pmData.getPos4();
        List<String> fillDataList = new ArrayList<>();
        if (!CollectionUtil.isEmpty(fillData)) {
            for (int i = 0; i < fillData.size(); i++) {
                fillDataList.add(fillData.get(i));
            }
        }
        String[] slots = new String[]{pos1, pos2, pos3, pos4};
        Iterator<String> fillDataItr = fillDataList.iterator();
        return fillEmptySlots(slots, fillDataItr);
    }

    // fill empty slots with available entries in iterator
    private List<String> fillEmptySlots(String[] slots, Iterator<String> itrRef) {
        // Each empty slot consumes fill entries until one non-empty word is found; the iterator is
        // shared, so a word used once is never reused. Example: slots {"a", null, "", "d"} with
        // fill ["", "x"] skip "", take "x" for the second slot, find nothing left for the third,
        // and give ["a", "x", "d"]. The result has at most four words, and fill words left after
        // the last empty slot are dropped.
        List<String> result = new ArrayList<>();
        for (String slot : slots) {
            if (TextUtils.isEmpty(slot)) {
                while (itrRef.hasNext()) {
                    String remain = itrRef.next();
                    if (!TextUtils.isEmpty(remain)) {
                        result.add(remain);
                        break;
                    }
                }
            } else {
                result.add(slot);
            }
        }
        return result;
    }

}
