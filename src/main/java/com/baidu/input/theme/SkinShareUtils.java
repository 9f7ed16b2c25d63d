/*
 * Starts sharing a theme through a share handler and records the event. share first checks
 * connectivity, then picks an online handler for store themes with a token or a local handler
 * otherwise, and passes it the listener and share type. It then appends a line to a share record
 * file and reports statistics, including the token with a suffix for the channel. The handler is
 * kept so that cancel can act on the last share started. hasThumbnail is an independent check on a
 * theme's thumbnail source.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.StatisticsManager2;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class SkinShareUtils extends AbsStoreShareUtils {

    private AbsShareSkinHandler shareHandler;

    /**
     * @param shareType 分享的类型 微信, QQ, 微博, 更多
     */
    public void share(final Context context,
            final OnShareListener listener, final ThemeInfo tag, byte shareType) {
        if (!checkShareReady(context) || tag == null) {
            return;
        }
        // A theme with a token that is not custom is shared as a store theme; a theme with no
        // token, or a custom one, is shared locally.
        if (tag.token != null && !tag.isCustomTheme()) {
            // 在线商店主题
            shareHandler = new ShareOnlineSkinHandler(context, tag);
        } else {
            // 个性化界面下的主题
            shareHandler = new ShareLocalSkinHandler(context, tag);
        }

        shareHandler.setShareListener(listener);
        shareHandler.setShareType(shareType);
        recordShare(tag);

        // Type 6 is left out of this integer stat but still gets a suffix in the string stat
        // below.
        if (shareType != 6) {
            StatisticsManager2.getInstance().addIntStat(50039, shareType);
        }

        // 记录主题分享的统计信息
        String tokenStr;
        // For example, token "abc" with shareType 6 gives "abc_System". A missing token is written
        // as "null", and a type outside 1 to 6 adds no suffix.
        StringBuilder sb = new StringBuilder();
        if (tag.token == null) {
            sb.append("null");
        } else {
            sb.append(tag.token);
        }
        switch (shareType) {
            case 1:
                sb.append("_Weixin");
                break;
            case 2:
                sb.append("_WeixinTimeline");
                break;
            case 3:
                sb.append("_QQ");
                break;
            case 4:
                sb.append("_QZone");
                break;
            case 5:
                sb.append("_Weibo");
                break;
            case 6:
                sb.append("_System");
                break;
        }
        tokenStr = sb.toString();
        StatisticsManager2.getInstance().addStringStat(50089, tokenStr);
    }

    private boolean checkShareReady(Context context) {
        NetworkStateUtils.updateNetworkStateQuick(context);
        // A network type of 0 or below counts as offline; a toast is shown and the share does not
        // start.
        if (Global.networkType <= 0) {
            ToastUtil.showText(context, StrGroup.infoNames[40], Toast.LENGTH_SHORT);
            return false;
        }
        return true;
    }

    /**
     * Acts on the handler from the most recent share; does nothing if no share has started.
     */
    public void cancel() {
        if (shareHandler != null) {
            shareHandler.prepareShareData();
        }
    }

    /**
     * 是否有缩略图
     */
    public static boolean hasThumbnail(ThemeInfo tag) {
        // Types 3, 6 and 1 never count as having a thumbnail. For other types, a non-empty
        // thumbUrl is enough; otherwise thumbPath must name an existing regular file.
        if (tag != null &&
                tag.type != 3 &&
                tag.type != 6 &&
                tag.type != 1) {
            if (tag.thumbUrl != null && !TextUtils.isEmpty(tag.thumbUrl)) {
                return true;
            } else if (tag.thumbPath != null) {
                File file = new File(tag.thumbPath);
                if (file.exists() && file.isFile()) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Appends one line of the form flag,token,millis to a record file, creating the file first if
     * needed. For example, a type 4 theme with token "abc" writes "0,abc," and then the current
     * time; any other type writes 1. I/O errors are ignored so that sharing goes on.
     */
    private void recordShare(ThemeInfo info) {
        File file = new File(FilesManager.getInstance().getFilePath("share_skin_data"));
        try {
            if (!file.exists()) {
                file.createNewFile();
            }
            FileWriter writer = new FileWriter(file, true);
            try {
                writer.write((info.type == 4 ? 0 : 1) +
                        "," + info.token + "," + System.currentTimeMillis() + "\n");
            } finally {
                // Closed in finally so that a failed write does not leave the file handle open.
                writer.close();
            }
        } catch (IOException e) {
        }
    }
}
