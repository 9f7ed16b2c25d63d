package com.baidu.input.emotion.data.db.greendao.gen;

/**
 * A server emoji returned for a fight keyword.
 */
public class ARFightBean {
    public String name;
    public String url;
    public String icon;
    public String keyword;
    public int width;
    public int height;
}
