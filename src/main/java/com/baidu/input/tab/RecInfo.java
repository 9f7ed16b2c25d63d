package com.baidu.input.tab;

/**
 * A recommendation: title, description and image.
 */
public class RecInfo extends BaseInfo {

    private String title;
    private String desc;
    private String img;

    public RecInfo() {
    }

    public RecInfo(String id, String title, String desc, String img, String type, String tabName,
            String path, int index, long expiredTime, long delay) {
        super(id, type, tabName, path, index, expiredTime, delay);
        this.title = title;
        this.desc = desc;
        this.img = img;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
