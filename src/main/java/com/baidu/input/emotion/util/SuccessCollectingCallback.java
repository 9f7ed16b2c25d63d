package com.baidu.input.emotion.util;

import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;

import java.util.List;

/**
 * Adds each successful emoji to successList before passing it to delegate. Failures are
 * only forwarded. Both fields must be non-null.
 */
final class SuccessCollectingCallback implements UploadEmojiUtil.UploadCallback {
        List successList;
        UploadEmojiUtil.UploadCallback delegate;

        @Override
        public void onSuccess(AREmojiInfo emoji) {
            this.successList.add(emoji);
            this.delegate.onSuccess(emoji);
        }

        @Override
        public void onFailure(AREmojiInfo emoji) {
            this.delegate.onFailure(emoji);
        }
    }
