/*
 * A static store shared with the model's listener. It holds the live volume percents and corpus
 * numbers for the current session, cleared at each asr.ready, and their copies taken when a
 * session ends. The getters report on those copies, except getCorpusNo and getCorpusNos, which
 * return the live values.
 */
package com.baidu.input.voice.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceInfo {
    static List<Integer> volumes = new ArrayList<>();
    /**
     * null until the first session ends.
     */
    static List<Integer> lastVolumes;
    public static String getCorpusNo() {
        return corpusNo;
    }

    public static List<String> getCorpusNos() {
        return corpusNos;
    }

    public static List<String> getLastCorpusNos() {
        return lastCorpusNos;
    }

    /**
     * Every number is followed by a comma, including the last, so [a, b] gives "a,b,"; a null or
     * empty list gives "".
     */
    public static String getLastCorpusNosJoined() {
        String nosStr = "";
        if (lastCorpusNos != null && !lastCorpusNos.isEmpty()) {
            StringBuilder stringBuilder = new StringBuilder();
            for (String corpusNo : lastCorpusNos) {
                stringBuilder.append(corpusNo).append(",");
            }
            nosStr = stringBuilder.toString();
        }
        return nosStr;
    }

    static String corpusNo;
    static List<String> corpusNos = new ArrayList<>();
    static List<String> lastCorpusNos;

    public static String getAverageVolume() {
        String result = "";
        if (lastVolumes != null && !lastVolumes.isEmpty()) {
            Integer sum = 0;
            for (int i = 0; i < lastVolumes.size(); i++) {
                sum += lastVolumes.get(i);
            }
            // Integer division truncates, so 10, 20 and 25 average to 18.
            result = String.valueOf(sum / lastVolumes.size());
        }
        return result;
    }

    /**
     * Returns "" unless both last-session lists are non-empty, so volumes recorded without any
     * corpus number give no maximum.
     */
    public static String getMaxVolume() {
        if (lastCorpusNos != null && !lastCorpusNos.isEmpty()
                && lastVolumes != null && !lastVolumes.isEmpty()) {
            return String.valueOf(Collections.max(lastVolumes));
        } else {
            return "";
        }
    }
}
