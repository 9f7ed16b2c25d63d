/*
 * Callback reporting whether an AI emotion association query is currently running.
 */
package com.baidu.input.ime.voicerecognize;

/**
 * AI 表情联想状态变化回调
 *
 */
public interface AIEmotionAssociationListener {
  void onAssociationStateChanged(boolean isQuerying);
}
