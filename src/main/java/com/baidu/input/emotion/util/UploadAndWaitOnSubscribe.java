/*
 * Observable source that, on each subscription, runs UploadEmojiUtil.uploadEmojiAndWait with the
 * stored context, emoji, one-element result array and latch, blocking up to ten seconds before
 * emitting one Boolean. The latch is shared by all subscriptions, so once it reaches zero, later
 * subscriptions stop waiting at once.
 */
package com.baidu.input.emotion.util;

import android.content.Context;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;

import java.util.concurrent.CountDownLatch;

final class UploadAndWaitOnSubscribe implements ObservableOnSubscribe {
  private Context context;
  private boolean[] results;
  private CountDownLatch latch;
  private AREmojiInfo info;

  UploadAndWaitOnSubscribe(Context context, AREmojiInfo info, boolean[] results, CountDownLatch latch) {
    this.context = context;
    this.info = info;
    this.results = results;
    this.latch = latch;
  }

  @Override
  public void subscribe(ObservableEmitter emitter) throws Exception {
    UploadEmojiUtil.uploadEmojiAndWait(this.context, this.info, this.results, this.latch, emitter);
  }
}
