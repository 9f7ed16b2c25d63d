package com.baidu.input.tab;

/**
 * A banner: an image only.
 */
public class BannerInfo extends BaseInfo {

    private String img;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
