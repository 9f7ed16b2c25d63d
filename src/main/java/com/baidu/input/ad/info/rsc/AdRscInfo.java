/*
 * Holds the text and thumbnail of one ad resource that belongs to an AdInfo. The constructor reads
 * the shared title, content and thumbnail URL from the server JSON through AdInfoParser. It then
 * hands the same JSON to the subclass's parseExtra for style-specific fields. getThumbPath turns
 * the thumbnail URL into a local file path through AdInfoManager, keyed by the owning ad's id,
 * while subclasses supply the thumbnail lists and the notification config.
 */
package com.baidu.input.ad.info.rsc;

import android.text.TextUtils;

import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.notification.ad.AdStyleNotiConfig;

import java.util.ArrayList;

import org.json.JSONObject;

public abstract class AdRscInfo {
    protected AdInfo info = null;

    protected String title;
    protected String content;
    protected String thumb;

    /**
     * 构造函数
     *
     * @param parent 所属的信息
     * @param json   需要载入的资源信息
     */
    public AdRscInfo(AdInfo parent, JSONObject json) {
        // With a null parent or JSON nothing is parsed, so info, title, content and thumb all stay
        // null and every getter returns null.
        if (parent == null || json == null) {
            return;
        }

        this.info = parent;

        // parseInfo calls the abstract parseExtra while this constructor is still running, before
        // subclass field initializers run, so a subclass field with an explicit initializer would
        // overwrite the value parsed into it.
        parseInfo(json);
    }

    /**
     * 获取Thumb图片的本地路径
     *
     * @return 本地路径
     */
    public final String getThumbPath() {
        String thumbUrl = null;
        // An empty or null thumb yields null without reading info, which also covers objects built
        // with a null parent.
        if (!TextUtils.isEmpty(thumb)) {
            // 如果url存在
            AdInfoManager manager = AdInfoManager.getInstance();
            thumbUrl = manager.getLocalPath(info.getAdId(), "rsc_thumb", thumb);
        }

        return thumbUrl;
    }

    /**
     * 取得缩略图的url
     *
     * @return 缩略图的urls的列表
     */
    public abstract ArrayList<String> getThumbUrls();

    /**
     * 提供本地文件的位置
     *
     * @return 本地文件的位置
     */
    public abstract ArrayList<String> getThumbPaths();

    /**
     * 创建此广告的通知展示配置对象
     *
     * @return 生成的通知展示配置对象
     */
    public abstract AdStyleNotiConfig buildNotificationConfig();

    /**
     * 获取缩略图的url
     *
     * @return 缩略图的url
     */
    public final String getThumb() {
        return thumb;
    }

    /**
     * 获取标题
     *
     * @return 标题
     */
    public final String getTitle() {
        return title;
    }

    /**
     * 获取消息内容
     *
     * @return 消息内容
     */
    public final String getContent() {
        return content;
    }

    /*==================================================================*/

    /**
     * 将服务端返回的key-value对应用到本对象的参数上
     *
     * @param json 返回的key-value
     */
    private final void parseInfo(JSONObject json) {
        if (json != null) {
            final AdInfoParser parser = AdInfoParser.getInstance();

            // Without a parser instance neither the shared fields nor the subclass fields are
            // filled in.
            if (parser != null) {
                title = parser.getString(json, "rsc_title");
                content = parser.getString(json, "rsc_content");
                thumb = parser.getUrl(json, "rsc_thumb");

                // 子类的特有信息的parse
                parseExtra(json);
            }
        }
    }

    /**
     * 子类的额外信息内容的Parse方法<br>
     * <p>
     * 1 模块内部包达：ad.info.rsc
     *
     * @param json 返回的key-value
     */
    protected abstract void parseExtra(JSONObject json);
}
