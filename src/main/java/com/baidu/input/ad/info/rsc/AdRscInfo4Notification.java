/*
 * Resource info for the notification style: besides the shared fields it reads a layout, a theme
 * and a close text, and buildNotificationConfig turns them into an AdStyleNotiConfig. The config
 * carries the decoded thumbnail bitmap, the text fields, the owning ad's priority and up to two
 * action buttons derived from the ad's click infos. A listener maps request codes coming back from
 * the notification onto info.performClickAt. A tap on the body fires click info 0, and the two
 * action buttons fire click infos 1 and 2.
 */
package com.baidu.input.ad.info.rsc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.baidu.input.R;
import com.baidu.input.ad.AdInfoParser;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.ad.info.click.AdClickInfo;
import com.baidu.input.notification.ad.AdStyleNotiConfig;
import com.baidu.input.notification.ad.AdStyleNotiConfig.AdNotificationAction;
import com.baidu.input.notification.ad.AdStyleNotiConfig.AdNotificationListener;
import com.baidu.input.notification.ad.AdStyleNotiConfig.Builder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 通知栏展示的广告信息<br>
 * <p>
 * 1. 模块名称：Advertising - 广告资源信息<br>
 * 2. 模块内部包达：ad.info.rsc<br>
 * 3. 使用方法：属于adInfo中的一部分，不应该被单独使用<br>
 * 4. 提供的接口：
 * * {@link AdRscInfo4Notification#getTitle()}
 * * {@link AdRscInfo4Notification#getContent()}
 */
public class AdRscInfo4Notification extends AdRscInfo {
    // 使用的布局样式
    protected int layout;
    // 使用的展示主题
    protected int theme;
    // 关闭时使用的文字
    protected String closeTitle;

    /* =========================广告的构造函数=======================================*/

    /**
     * 构造函数
     *
     * @param root 所属的广告信息
     * @param json 广告的内容信息
     */
    public AdRscInfo4Notification(AdInfo root, JSONObject json) {
        super(root, json);
    }

    /* ================== 读取广告资源的额外信息 =================================================*/
    @Override
    protected void parseExtra(JSONObject json) {
        final AdInfoParser parser = AdInfoParser.getInstance();

        if (json != null && parser != null) {
            // These ints go unchanged to the builder as style and theme, and closeTitle becomes
            // the ticker text.
            layout = parser.getInt(json, "rsc_layout");
            theme = parser.getInt(json, "rsc_theme");
            closeTitle = parser.getString(json, "rsc_close_title");
        }
    }

    /**
     * 取得缩略图的url
     *
     * @return 缩略图的urls的列表
     */
    @Override
    public ArrayList<String> getThumbUrls() {
        ArrayList<String> urls = null;
        // Returns a one-element list holding the thumbnail URL, or null when there is none.
        if (!TextUtils.isEmpty(thumb)) {
            urls = new ArrayList<String>();
            urls.add(thumb);
        }

        return urls;
    }

    /**
     * 提供本地文件的位置
     *
     * @return 本地文件的位置
     */
    @Override
    public ArrayList<String> getThumbPaths() {
        ArrayList<String> thumbPaths = null;
        // 如果url存在的话
        if (!TextUtils.isEmpty(thumb) && this.info != null) {
            thumbPaths = new ArrayList<String>();
            // The info check above matters because getThumbPath reads the owning ad's id; the list
            // then holds that single local path.
            thumbPaths.add(getThumbPath());
        }

        return thumbPaths;
    }

    /**
     * 创建此广告的通知展示配置对象
     */
    @Override
    public AdStyleNotiConfig buildNotificationConfig() {
        // Decodes the locally cached thumbnail whose path getThumbPath looks up, and the builder
        // receives the result as is.
        final Bitmap bitmap = BitmapFactory.decodeFile(getThumbPath());

        // 创建第一个builder
        final Builder builder = new Builder(bitmap, R.drawable.ad_noti_icon);
        // 创建listener
        final AdNotificationListener listener = new AdNotificationListener() {
            @Override
            public void onAction(int requestCode) {
                // Request codes keep the action number from bit 24 upward: 0 is the body tap, 1 <<
                // 24 = 16777216 is action 1 and 2 << 24 = 33554432 is action 2. Any other code is
                // ignored.
                switch (requestCode) {
                    case 0:
                        // 用户手动点击通知
                        info.performClickAt(0);
                        break;
                    case 1 << 24:
                        // 点击Action1
                        info.performClickAt(1);
                        break;
                    case 2 << 24:
                        // 点击Action2
                        info.performClickAt(2);
                        break;
                    default:
                        break;
                }
            }
        };

        builder.setListener(listener).setContent(content)
                .setStyle(layout).setTheme(theme).setTickerText(closeTitle)
                .setTitle(title).setPriority(info.getPriority()).setAdInfo(info);

        // 开始处理Action
        List<AdNotificationAction> actions = new ArrayList<AdNotificationAction>();

        // 从1开始，跳过0，0是整个通知的点击
        final AdClickInfo[] clickInfos = info.getClickInfos();
        // Index 0 is the whole-notification click, so actions.get(0) describes click info 1 and
        // actions.get(1) describes click info 2. A null entry means that slot gets no button.
        for (int i = 1; i < clickInfos.length; i++) {
            if (clickInfos[i] == null) {
                actions.add(null);
            } else {
                // Click type 1 maps to an action built with 1, types 3 and 4 map to one built with
                // 2, and types 0, 2 and any other value give no action. For example, click infos
                // [x, type 1, type 4] give actions [action(1), action(2)].
                switch (clickInfos[i].getClickType()) {
                    case 0:
                        actions.add(null);
                        break;
                    case 1:
                        actions.add(new AdNotificationAction(1));
                        break;
                    case 2:
                        actions.add(null);
                        break;
                    case 3:
                        actions.add(new AdNotificationAction(2));
                        break;
                    case 4:
                        actions.add(new AdNotificationAction(2));
                        break;
                    default:
                        actions.add(null);
                        break;
                }
            }
        }

        // 然后填写Action
        builder.setAction1(actions.get(0));
        // Only the first two entries are read, so the ad must carry at least three click infos
        // (indexes 0 to 2) for both reads to succeed. Entries past index 2 do not reach the
        // builder.
        builder.setAction2(actions.get(1));

        return builder.build();
    }
}
