package com.baidu.input.ime.front.smartclipboard.bean;

import java.util.List;

/**
 * The word segmentation answer as parsed by Gson: each data entry holds the segmented items, and
 * each item its text and the basic words it splits into.
 */
public class WordSegBean {

    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private List<ItemsBean> items;

        public List<ItemsBean> getItems() {
            return items;
        }

        public static class ItemsBean {

            private String item;
            private List<String> basic_words;

            public String getItem() {
                return item;
            }

            public List<String> getBasic_words() {
                return basic_words;
            }
        }
    }
}
