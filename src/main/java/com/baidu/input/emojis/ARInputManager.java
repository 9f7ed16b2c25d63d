/*
 * Shows AR emoji suggestions in a bubble for the current keyword. updateKeyword queries
 * AREmojiManager with no cap on results, and its callback either shows the matches or dismisses
 * the bubble when none come back. clearBubbles resets the keyword and dismisses the bubble.
 */
package com.baidu.input.emojis;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.emojis.ui.ArEmojiBubbleView;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.ar.AREmojiResultListener;
import com.baidu.input.pub.Global;

import java.util.ArrayList;
import java.util.List;

public class ARInputManager {
    private final Context context;
    private ArEmojiBubbleView bubbleView;

    private volatile String keyword;

    public ARInputManager(Context context) {
        this.context = context;
        bubbleView = new ArEmojiBubbleView(context);
    }

    public void updateKeyword(String keyword) {
        // Queries again when the keyword changes, and also whenever the stored keyword is empty,
        // so repeated empty or cleared keywords still query. An unchanged nonempty keyword is
        // skipped.
        if (!TextUtils.equals(this.keyword, keyword) || TextUtils.isEmpty(this.keyword)) {
            this.keyword = keyword;
            // 查询 AR 表情
            AREmojiManager.getInstance(Global.getAppContext()).queryEmojisByCategory(Integer.MAX_VALUE, keyword, new AREmojiResultListener<AREmojiInfo>() {
                @Override
                public void onResult(List<AREmojiInfo> result) {
                    // Copies the results into a new list and swallows any exception while copying,
                    // so a failed copy counts as no results and dismisses the bubble.
                    final List<AREmojiInfo> list = new ArrayList<>();
                    try {
                        if (!CollectionUtil.isEmpty(result)) {
                            list.addAll(result);
                        }
                    } catch (Exception ignored) {
                    }
                    if (CollectionUtil.isEmpty(list)) {
                        bubbleView.dismissIfAllowed();
                    } else {
                        AREmojiInfo[] array = list.toArray(new AREmojiInfo[]{});
                        bubbleView.showEmojis(array);
                    }
                }
            });
        }
    }

    public void release() {
        bubbleView.updatePosition();
    }

    public void clearBubbles() {
        // Setting the keyword to null makes the next updateKeyword call query again, even for the
        // same keyword.
        keyword = null;
        bubbleView.dismissIfAllowed();
    }
}
