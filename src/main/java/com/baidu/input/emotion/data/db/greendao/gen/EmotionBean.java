/*
 * Describes one emotion image: original and thumbnail URLs, their sizes, a keyword and the time it
 * was collected. It serves as the row type of EmotionBeanDao and as a Gson and Java-serializable
 * model. parseFromJson builds one by hand from a server JsonObject, reading the same keys as the
 * @SerializedName annotations. It returns null if any key is missing or has the wrong type.
 */
package com.baidu.input.emotion.data.db.greendao.gen;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.common.Macro;

import java.io.Serializable;

public class EmotionBean implements Serializable{

    /**
     * A fixed serialVersionUID keeps previously serialized instances readable after compatible
     * field changes to this class.
     */
    private static final long serialVersionUID = 6573443689896832679L;

    @SerializedName("emoji_id")
    private String id;// Emoji图片id
    @SerializedName("original_pic")
    private String originUrl;// 原图下载地址
    @SerializedName("o_width")
    private int originWidth;// 原图宽
    @SerializedName("o_height")
    private int originHeight;// 原图高
    @SerializedName("pic")
    private String thumbUrl;// Emoji图片下载地址
    @SerializedName("width")
    private int width;// Emoji图片宽
    @SerializedName("height")
    private int height;// Emoji图片高
    @SerializedName("keyword")
    private String keyword;// 图片对应关键词
    private long collectTime;

    public EmotionBean(String id, String originUrl, int originWidth, int originHeight, String
            thumbUrl, int width, int height, String keyword, long collectTime) {
        this.id = id;
        this.originUrl = originUrl;
        this.originWidth = originWidth;
        this.originHeight = originHeight;
        this.thumbUrl = thumbUrl;
        this.width = width;
        this.height = height;
        this.keyword = keyword;
        this.collectTime = collectTime;
    }

    public EmotionBean() {
    }

    /**
     * Emojiid
     */
    public String getId() {
        return id;
    }

    public String getOriginUrl() {
        return originUrl;
    }

    public int getOriginWidth() {
        return originWidth;
    }

    public int getOriginHeight() {
        return originHeight;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getKeyword() {
        return keyword;
    }

    public long getCollectTime() {
        return collectTime;
    }

    public void setCollectTime(long collectTime) {
        this.collectTime = collectTime;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setOriginUrl(String originUrl) {
        this.originUrl = originUrl;
    }

    public void setOriginWidth(int originWidth) {
        this.originWidth = originWidth;
    }

    public void setOriginHeight(int originHeight) {
        this.originHeight = originHeight;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    /**
     *
     * @param item json item
     * @return null if there is an error
     */
    public static EmotionBean parseFromJson(JsonObject item) {
        // For a missing key, get returns null and the chained getAs call then throws; the catch
        // turns any such failure, or a value of the wrong type, into a null result instead of a
        // partial bean.
        EmotionBean ret = new EmotionBean();
        try {
            ret.id = item.get("emoji_id").getAsString();
            ret.originUrl = item.get("original_pic").getAsString();
            ret.originWidth = item.get("o_width").getAsInt();
            ret.originHeight = item.get("o_height").getAsInt();
            ret.thumbUrl = item.get("pic").getAsString();
            ret.width = item.get("width").getAsInt();
            ret.height = item.get("height").getAsInt();
            ret.keyword = item.get("keyword").getAsString();
        } catch (Exception e) {
            if (Macro.DEBUG) {
                BDLog.d(e);
            }
            // A bean is returned only when all eight fields parsed; for example, an item lacking
            // keyword yields null even though the other seven succeeded.
            ret = null;
        }
        return ret;
    }

}
