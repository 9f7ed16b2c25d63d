/*
 * Holds one skin's share settings parsed from server JSON: a share type, picture, background and
 * QR code URLs, a commonContent block and named per-platform ShareContent blocks. parseFrom fills
 * the fields, commonContent and platformContents from the "data" object. getContentByPlatform
 * picks an entry by name. ShareContent is a plain record of texts, links and image URLs, reset to
 * platform "common" and null fields, that can be copied for reuse under another platform name.
 */
package com.baidu.input.theme;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分享换肤数据。
 *
 */
public class ShareSkinData {
    /**
     * 分享类型。
     */
    public int shareType;
    /**
     * 皮肤预览图片。
     */
    public String sharePicUrl;
    /**
     * 分享背景图片。
     */
    public String shareBgPicUrl;
    /**
     * 二维码。
     */
    public String shareQrcodeUrl;
    /**
     * 公用内容。
     */
    public ShareContent commonContent;

    /**
     * 各个平台内容。
     */
    public List<ShareContent> platformContents;

    /**
     * 创建ShareSkinData的实例。
     *
     */
    public ShareSkinData() {
        // Both collections must exist before reset, because reset resets commonContent and walks
        // platformContents.
        commonContent = new ShareContent();
        platformContents = new ArrayList<ShareContent>();

        reset();
    }

    /**
     * 解析JSON数据进入。
     *
     * @param shareSkinJSON 分享数据
     * @return 若传入null，返回null
     */
    public ShareSkinData parseFrom(JSONObject shareSkinJSON) {
        ShareSkinData result = this;

        if (shareSkinJSON != null) {
            // share_type must be an integer string; a missing key gives "", and parseInt then
            // throws NumberFormatException, which is not caught here.
            shareType = Integer.parseInt(shareSkinJSON.optString("share_type"));
            sharePicUrl = shareSkinJSON.optString("share_pic");
            shareBgPicUrl = shareSkinJSON.optString("share_bg_pic");
            shareQrcodeUrl = shareSkinJSON.optString("share_qrcode");
            JSONObject shareRootJSON = shareSkinJSON.optJSONObject("share");

            commonContent.parseFrom(shareRootJSON);

            JSONArray platformsJA = shareRootJSON.optJSONArray("platform");
            if (platformsJA != null && platformsJA.length() > 0) {
                for (int i = 0; i < platformsJA.length(); i++) {
                    JSONObject pcJSON = platformsJA.optJSONObject(i);

                    // 只有平台名称才有效
                    if (pcJSON != null) {
                        // Non-object entries and entries without a name are skipped; an entry with
                        // no "content" object is still added with only its platform set.
                        String pName = pcJSON.optString("name");
                        if (!TextUtils.isEmpty(pName)) {
                            ShareContent sc = new ShareContent();
                            sc.platform = pName;

                            JSONObject contentJSON = pcJSON
                                    .optJSONObject("content");
                            if (contentJSON != null) {
                                sc.parseFrom(contentJSON);
                            }

                            // Entries are appended in array order, so duplicate names are all kept
                            // and getContentByPlatform returns the first.
                            platformContents.add(sc);
                        }
                    }
                }
            }
        } else {
            result = null;
        }

        return result;
    }

    /**
     * 重置状态。
     */
    public void reset() {
        shareType = 0;

        sharePicUrl = null;
        shareBgPicUrl = null;
        shareQrcodeUrl = null;

        commonContent.reset();

        // Platform entries are reset in place, not removed, so a later parseFrom appends after
        // them.
        for (ShareContent sc : platformContents) {
            sc.reset();
        }
    }

    /**
     * 按平台名称返回分享内容。
     *
     * @param platform
     *            平台名称。
     * @return 若不存在，返回null。
     */
    public ShareContent getContentByPlatform(String platform) {
        if (platformContents != null) {
            for (ShareContent sc : platformContents) {
                // Parsed entries always have a non-empty platform and copies are named "common" or
                // a target name, so equals is called on a non-null string.
                if (sc.platform.equals(platform)) {
                    return sc;
                }
            }
        }

        return null;
    }

    /**
     * 分享内容。
     *
     */
    public static class ShareContent implements Cloneable{
        /**
         * 所属平台。
         */
        public String platform;

        /**
         * 标题。
         */
        public String title;
        /**
         * 描述。
         */
        public String description;
        /**
         * 分享链接。
         */
        public String url;
        /**
         * 默认图片。
         */
        public String image;
        /**
         * 略图。
         */
        public String thumb;
        /**
         * 视频路径
         */
        public String videoUrl;

        @Override
        public Object clone() throws CloneNotSupportedException {
            return copy();
        }

        /**
         * 创建ShareContent的实例。
         *
         */
        public ShareContent() {
            this.reset();
        }

        /**
         * 解析JSON数据进入。
         *
         * @param contentJSON 内容数据
         * @return 当前实例
         */
        public ShareContent parseFrom(JSONObject contentJSON) {
            if (contentJSON != null) {
                // Only the six known keys are read, with "video_url" stored as videoUrl. Empty
                // values never overwrite a field, so {"title":"","url":"u"} sets url and keeps the
                // old title.
                Iterator<String> it = contentJSON.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    if (!TextUtils.isEmpty(key)) {
                        String value = contentJSON.optString(key);

                        // 有可能为空值
                        if (!TextUtils.isEmpty(value)) {
                            if ("title".equals(key)) {
                                title = value;
                            } else if ("description".equals(key)) {
                                description = value;
                            } else if ("url".equals(key)) {
                                url = value;
                            } else if ("image".equals(key)) {
                                image = value;
                            } else if ("thumb".equals(key)) {
                                thumb = value;
                            } else if ("video_url".equals(key)) {
                                videoUrl = value;
                            }
                        }
                    }
                }

            }

            return this;
        }

        /**
         * 重置状态。
         */
        public void reset() {
            // "common" is the default name, so a new or reset instance reads as the shared
            // content.
            platform = "common";
            title = null;
            description = null;
            url = null;
            image = null;
            thumb = null;
            videoUrl = null;
        }

        public ShareContent copy() throws CloneNotSupportedException{
            // The five text fields are copied onto a fresh instance; its platform stays "common"
            // and videoUrl stays null from the constructor, and clone returns the same result.
            ShareContent sd = new ShareContent();
            sd.title = title;
            sd.description = description;
            sd.url = url;
            sd.image = image;
            sd.thumb = thumb;
            return sd;
        }
    }
}
