/*
 * Resource info for the details-page style: besides the shared fields it reads a version string, a
 * package size and an image list from the same JSON, and reads the content key again. The
 * thumbnail-list and notification-config methods here return null, so this style supplies no
 * thumbnails or notification. getFirstImage and getSecondImage give bounds-checked access to the
 * first two images.
 */
package com.baidu.input.ad.info.rsc;

import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.notification.ad.AdStyleNotiConfig;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 详情页展示style的资源信息 <br>
 * <p>
 * 1.  模块名称：Advertising - 广告资源信息<br>
 * 2.  模块内部包达：ad.info.rsc<br>
 * 3.  使用方法：属于adInfo中的一部分，不应该被单独使用<br>
 * 4.  提供的接口：
 * * {@link AdRscInfo#getTitle()}
 * * {@link AdRscInfo#getContent()}
 */
public class AdRscInfo4Details extends AdRscInfo {
    // 当前详情信息的版本
    protected String version;
    // 包的文件大小
    protected long size;
    // 包对应的图片的资源路径
    protected String[] images;

    /* =========================广告的构造函数=======================================*/

    /**
     * 构造函数
     *
     * @param root 所属的广告信息
     * @param json 广告的内容信息
     */
    public AdRscInfo4Details(AdInfo root, JSONObject json) {
        super(root, json);
    }

    /* ================== 读取广告资源的额外信息 =================================================*/
    @Override
    protected void parseExtra(JSONObject json) {
        final AdInfoParser parser = AdInfoParser.getInstance();

        // Runs from inside the AdRscInfo constructor, so these fields are filled by the time the
        // constructor returns.
        if (json != null && parser != null) {
            content = parser.getString(json, "rsc_content");
            version = parser.getString(json, "rsc_version");
            size = parser.getLong(json, "rsc_size");
            // images may be null or hold fewer than two entries; the image getters below check
            // both before indexing.
            images = parser.getStringArray(json, "rsc_image");
        }
    }

    /**
     * 取得缩略图的url
     *
     * @return 缩略图的urls的列表
     */
    @Override
    public ArrayList<String> getThumbUrls() {
        // Null for this style, so callers must handle a missing list.
        return null;
    }

    /**
     * 提供本地文件的位置
     *
     * @return 本地文件的位置
     */
    @Override
    public ArrayList<String> getThumbPaths() {
        return null;
    }

    /**
     * 创建此广告的通知展示配置对象
     *
     * @return 生成的通知展示配置对象
     */
    @Override
    public AdStyleNotiConfig buildNotificationConfig() {
        return null;
    }

    /*=====================不同的信息获取===================================================*/

    /**
     * 获取当前描述信息的版本信息
     *
     * @return 返回当前版本的描述信息
     */
    public String getVersion() {
        return version;
    }

    /**
     * 获取当前描述对应的资源文件
     *
     * @return 返回当前资源包文件的大小
     */
    public long getSize() {
        return size;
    }

    /**
     * 获取第一个大图的资源
     *
     * @return 第一个大图的资源
     */
    public String getFirstImage() {
        // For example, with a one-element images array this returns that element while
        // getSecondImage returns null.
        if (images != null && images.length > 0) {
            return images[0];
        }

        return null;
    }

    /**
     * 获取第二个大图的资源
     *
     * @return 第二个大图的资源
     */
    public String getSecondImage() {
        if (images != null && images.length > 1) {
            return images[1];
        }

        return null;
    }
}
