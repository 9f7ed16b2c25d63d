/*
 * Runnable that, when run, uploads the stored emoji through UploadEmojiUtil.uploadEmojiDirect,
 * which hands context, info and callback straight to uploadEmoji; construction only stores them.
 */
package com.baidu.input.emotion.util;

import android.content.Context;

import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;

final class DirectUploadRunnable implements Runnable {
  private Context context;
  private UploadEmojiUtil.UploadCallback callback;
  private AREmojiInfo info;

  DirectUploadRunnable(Context context, AREmojiInfo info, UploadEmojiUtil.UploadCallback callback) {
    this.context = context;
    this.info = info;
    this.callback = callback;
  }

  @Override
  public void run() {
    UploadEmojiUtil.uploadEmojiDirect(context, this.info, this.callback);
  }
}
