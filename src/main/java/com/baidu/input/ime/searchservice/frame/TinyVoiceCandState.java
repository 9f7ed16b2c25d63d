/*
 * The candidate state used while the tiny voice ball is up. Its candidate area is the primary
 * placeholder view, hidden, and its input view is the keyboard. It reports voice as showing but
 * not supported. clickFloatTinyVoice leaves the state: it restores the last input type, restarts
 * voice input when the position is reset, and then returns to the reset state, or to the standard
 * state if there is none.
 */
package com.baidu.input.ime.searchservice.frame;

import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.pub.Global;

/**
 * 语音小球所依赖的候选域。
 *
 */
public class TinyVoiceCandState extends AbsCandState {

  public TinyVoiceCandState(ImeService imeService) {
    super(imeService);
  }

  @Override
  public int getType() {
    return 5;

  }

  @Override
  public void clickFloatTinyVoice(boolean resetPosition) {
    ActionLogger.getInstance().record(548);
    // The reset state is read before the input type is restored and before any state change.
    ICandState candState = Global.imeService.getResetCandState();
    InputStatMac inputStat = Global.imeService.inputStat;
    inputStat.setType(inputStat.lastType);
    if (resetPosition) {
      // On a position reset, voice input starts, input is reset and the voice view is flagged as
      // requested before the handler updates.
      inputStat.startVoiceInput();
      Global.imeService.inputEventHandler.resetInput();
      Global.imeService.keymapState.voiceViewRequested = true;
      service.inputEventHandler.update();
    }
    if (candState != null) {
      Global.imeService.changeCandState(candState);
    } else {
      // With no reset state stored, the fallback is the standard state.
      Global.imeService.changeCandState(Global.imeService.getStandardCandState());
    }
  }

  @Override
  public boolean isFloatSupported() {
    return true;
  }

  @Override
  protected View getCandidatesView() {
    // The placeholder is set to GONE each time the view is requested, so no candidate area takes
    // space.
    service.fakeSoftViewPrimary.setVisibility(View.GONE);

    return service.fakeSoftViewPrimary;
  }

  @Override
  protected View getInputView() {
    return service.getKeymapViewManager().getKeyboardView();
  }

  @Override
  public boolean isVoiceSupported() {
    return false;
  }

  @Override
  public boolean isVoiceShowing() {
    return true;
  }

  @Override
  public void start() {
    super.start();
    // Particle systems are stopped after the base start.
    ParticleSystemManager.stopAll();

  }

  @Override
  public void clickGameFloatMode() {
    service.changeCandState(service.getGameFloatCandState());
  }

  @Override
  public void clickTinyVoice(boolean resetPosition) {
    service.changeCandState(service.getTinyVoiceFloatCandState());
    // Switching to the float variant sets input state 53 and never requests the tiny voice view,
    // whatever resetPosition is.
    Global.imeService.inputStat.setState((byte) 53);


  }
}
