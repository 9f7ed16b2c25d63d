package com.baidu.input.tab;

/**
 * A banner: an image only.
 */
public class BannerInfo extends BaseInfo {

    private String img;

    public BannerInfo() {
    }

    public BannerInfo(String id, String type, String tabName, String path, String img, int index,
            long expiredTime, long delay) {
        super(id, type, tabName, path, index, expiredTime, delay);
        this.img = img;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
