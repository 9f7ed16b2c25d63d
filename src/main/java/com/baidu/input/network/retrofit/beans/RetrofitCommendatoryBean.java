/*
 * Gson model for recommended-word responses, one object per query type. Each carries tags, free
 * fill words, "ssql" strings and a pm_data block of up to four positioned words; the Tag class
 * repeats the same four positions and has its own fill words. CommendationHotWordFunction reads
 * these through the getters, and it builds a PmData through the setters from a Tag's positions so
 * both can go through one slot-filling routine.
 */
package com.baidu.input.network.retrofit.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Api response for the retrofit network model.
 */
public class RetrofitCommendatoryBean {
    /**
     * The list initialisers here and below survive when a key is absent, because Gson builds the
     * object through the no-argument constructor, but an explicit JSON null replaces them with
     * null.
     */
    @Expose
    @SerializedName("tags")
    private List<Tag> tags = new ArrayList<>();
    @Expose
    @SerializedName("tab_name")
    private String tabName;
    @Expose
    @SerializedName("fill_data")
    private List<String> fillData = new ArrayList<>();
    /**
     * Boxed and without a default, so a response lacking "qt" leaves it null.
     */
    @Expose
    @SerializedName("qt")
    private Integer queryType;
    @Expose
    @SerializedName("ssql")
    private List<String> ssql = new ArrayList<>();
    /**
     * No initialiser: a response without "pm_data" leaves this null.
     */
    @Expose
    @SerializedName("pm_data")
    private PmData pmData;

    public List<Tag> getTags() {
        return tags;
    }

    public List<String> getFillData() {
        return fillData;
    }

    public Integer getQueryType() {
        return queryType;
    }

    public List<String> getSsql() {
        return ssql;
    }

    public PmData getPmData() {
        return pmData;
    }

    /**
     * The label reads CommendatoryHotwordBean rather than this class's name, so searches in logs
     * must use that text.
     */
    @Override
    public String toString() {
        return "CommendatoryHotwordBean{" +
                "tags=" + tags +
                ", tabName='" + tabName + '\'' +
                ", fillData=" + fillData +
                ", qt=" + queryType +
                ", ssql=" + ssql +
                ", pmData=" + pmData +
                '}';
    }

    /**
     * One vertical category entry; its ids arrive as strings and are parsed into ints by the
     * converter, which substitutes 1 for a bad svc_id and 0 for a bad or empty sug_id.
     */
    public static class Tag {
        @Expose
        @SerializedName("icon")
        private String icon;
        @Expose
        @SerializedName("svc_id")
        private String svcId;
        /**
         * The pos_N fields hold words pinned to a slot; Gson matches them by key name, so JSON key
         * order does not matter, and the converter reads them as pos1 through pos4.
         */
        @Expose
        @SerializedName("pos_2")
        private String pos2;
        @Expose
        @SerializedName("pos_1")
        private String pos1;
        @Expose
        @SerializedName("prefix")
        private String prefix;
        @Expose
        @SerializedName("pos_4")
        private String pos4;
        @Expose
        @SerializedName("hint")
        private String hint;
        @Expose
        @SerializedName("pos_3")
        private String pos3;
        @Expose
        @SerializedName("sug_id")
        private String sugId;
        /**
         * Words used to fill whichever of pos_1 to pos_4 are empty, in list order.
         */
        @Expose
        @SerializedName("fill_data")
        private List<String> fillData = new ArrayList<>();
        @Expose
        @SerializedName("prefix_full")
        private String prefixFull;

        public String getIcon() {
            return icon;
        }

        public String getSvcId() {
            return svcId;
        }

        public String getPos2() {
            return pos2;
        }

        public String getPos1() {
            return pos1;
        }

        public String getPrefix() {
            return prefix;
        }

        public String getPos4() {
            return pos4;
        }

        public String getHint() {
            return hint;
        }

        public String getPos3() {
            return pos3;
        }

        public String getSugId() {
            return sugId;
        }

        public List<String> getFillData() {
            return fillData;
        }

        public String getPrefixFull() {
            return prefixFull;
        }

        @Override
        public String toString() {
            return "Tag{" +
                    "icon='" + icon + '\'' +
                    ", svcId='" + svcId + '\'' +
                    ", pos2='" + pos2 + '\'' +
                    ", pos1='" + pos1 + '\'' +
                    ", prefix='" + prefix + '\'' +
                    ", pos4='" + pos4 + '\'' +
                    ", hint='" + hint + '\'' +
                    ", pos3='" + pos3 + '\'' +
                    ", sugId='" + sugId + '\'' +
                    ", fillData=" + fillData +
                    ", prefixFull='" + prefixFull + '\'' +
                    '}';
        }
    }

    /**
     * Four positioned words matching Tag's pos fields; setters exist so the converter can build
     * one from a Tag.
     */
    public static class PmData {
        @Expose
        @SerializedName("pos_2")
        private String pos2;
        @Expose
        @SerializedName("pos_1")
        private String pos1;
        @Expose
        @SerializedName("pos_4")
        private String pos4;
        @Expose
        @SerializedName("pos_3")
        private String pos3;

        public String getPos2() {
            return pos2;
        }

        public void setPos2(String pos2) {
            this.pos2 = pos2;
        }

        public String getPos1() {
            return pos1;
        }

        public void setPos1(String pos1) {
            this.pos1 = pos1;
        }

        public String getPos4() {
            return pos4;
        }

        public void setPos4(String pos4) {
            this.pos4 = pos4;
        }

        public String getPos3() {
            return pos3;
        }

        public void setPos3(String pos3) {
            this.pos3 = pos3;
        }

        @Override
        public String toString() {
            return "PmData{" +
                    "pos2='" + pos2 + '\'' +
                    ", pos1='" + pos1 + '\'' +
                    ", pos4='" + pos4 + '\'' +
                    ", pos3='" + pos3 + '\'' +
                    '}';
        }
    }
}
