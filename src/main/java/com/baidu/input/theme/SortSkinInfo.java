/*
 * Holds one skin entry in a category listing, and toString shows only its name, category and
 * picture URL.
 */
package com.baidu.input.theme;

import com.baidu.input.ad.info.AdInfo;

public class SortSkinInfo {
    public String picUrl;
    public String cateId;
    public int rank;
    public int commentCount;
    public int likes;
    public int downloads;
    public String name;
    public AdInfo adInfo;

    @Override
    public String toString() {
        return "SortSkinInfo [name=" + this.name + ", cateID=" + this.cateId
                + ", picUrl=" + this.picUrl + "]";
    }
}
