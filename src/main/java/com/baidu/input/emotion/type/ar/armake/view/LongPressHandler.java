/*
 * Delivers the delayed long-press message 111 from ArEmotionViewAdapter back to its
 * handleLongPress; other message codes are ignored.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.os.Handler;
import android.os.Message;

/**
 * Handler to judge long click
 */
class LongPressHandler extends Handler {

  /**
   * Must be set before a message arrives; the adapter sets it in its instance initializer.
   */
  ArEmotionViewAdapter adapter;

  @Override
  public void handleMessage(Message msg) {
    switch (msg.what) {
      case 111:
        adapter.handleLongPress();
        break;
    }
  }
}
