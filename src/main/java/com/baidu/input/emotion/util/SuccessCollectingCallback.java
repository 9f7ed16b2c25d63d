package com.baidu.input.emotion.util;

import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;

import java.util.List;

/**
 * Adds each successful emoji to val$successList before passing it to val$delegate. Failures are
 * only forwarded. Both fields must be non-null.
 */
final class SuccessCollectingCallback implements UploadEmojiUtil.UploadCallback {
        List val$successList;
        UploadEmojiUtil.UploadCallback val$delegate;

        @Override
        public void onSuccess(AREmojiInfo emoji) {
            this.val$successList.add(emoji);
            this.val$delegate.onSuccess(emoji);
        }

        @Override
        public void onFailure(AREmojiInfo emoji) {
            this.val$delegate.onFailure(emoji);
        }
    }
