/*
 * Callbacks through which the voice area's UI follows recognition stages: idle, preparing,
 * listening, recognizing, canceling, finished and error, plus error reset and an overlay-tap
 * cancel.
 */
package com.baidu.input.ime.voicerecognize.ui;

public interface IVoiceAreaUIState {

    /** 更新语音待机状态UI */
  public void onUpdateInitialUIState(boolean isError);

  /** 更新语音准备状态UI */
  public void onUpdatePreparingUIState();

  public void onUpdateListeningUIState();

  /**
   * Listening variant that also receives the current audio level and time, for UIs that animate
   * while listening.
   */
  public void onUpdateListeningUIState(int currentAudioLevel, int currentTime);
  /** 更新语音识别状态UI */
  public void onUpdateRecognizingUIState(boolean lastResultIsEmpty);

  /** 更新取消状态UI */
  public void onUpdateCancelingUIState();

  /** 更新完成状态UI */
  public void onUpdateFinishStateUI();

  /** 更新错误UI */
  public void onUpdateErrorStateUI(String errorString);

  /**结束错误状态*/
  public void onUpdateErrorResetUIState();

  /** 取消状态，点击蒙层执行语音取消实现重置状态UI */
  public void onUpdateCancelImplemented();

}
