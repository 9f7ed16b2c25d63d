/*
 * A candidate state with no real candidate bar. It gives the service's placeholder views as both
 * the candidate and input views, reports the bar as not shown, and turns off float and voice
 * support. Starting it quiets the idle timer, skin, keyboard, particle, easter-egg and logo
 * animations and releases smart reply before the base start runs. Stopping it asks smart reply
 * about its bar after the base stop. Search and mock clicks leave this state.
 */
package com.baidu.input.ime.searchservice.frame;

import android.view.View;

import com.baidu.ServiceLocator3;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.logoanim.LogoAnimManager;
import com.baidu.input.ime.paneleasteregg.PanelEasterEggHandler;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.params.anim.KeyboardAnimationUtil;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.pub.Global;

/**
 * 这是一个空的候选域。
 */
public class MockCandState extends AbsCandState {

  public MockCandState(ImeService imeService) {
    super(imeService);
  }

  @Override
  public View getCandidatesView() {
    // The primary placeholder view stands in as the candidate area, and the secondary one stands
    // in as the input area.
    return service.fakeSoftViewPrimary;
  }

  @Override
  protected boolean isCandViewShown() {
    return false;
  }

  @Override
  public View getInputView() {
    return service.fakeSoftViewSecondary;
  }

  @Override
  public int getType() {
    // Type code 4 tells this state apart from standard (2), search service (3) and tiny voice (5).
    return 4;
  }

  @Override
  public void clickSearch() {
    // The boolean overload of changeCandState is called first, and then the state switches to the
    // search-service state.
    service.changeCandState(true);
    service.changeCandState(service.getSearchServiceCandState());
  }

  @Override
  public void clickMock() {
    service.changeCandState(true);
    service.changeCandState(service.getStandardCandState());
  }

  @Override
  public boolean isMockOn() {
    return true;
  }

  @Override
  public boolean isFloatSupported() {
    return false;
  }

  @Override
  public void start() {
    // The idle timer is stopped only when the service exists and skin key state 1 is set.
    if (Global.imeService != null &&
        Global.imeService.skinStatus.checkKeyState(1)) {
      ServiceLocator3.getIdleTimer().stop();
    }
    if (Global.imeService.candidateView != null) {
      SkinAnimationUtil skinAnimationUtil = Global.imeService.candidateView.skinAnimation;
      // The skin animation is paused only if it is enabled.
      if (skinAnimationUtil.isAnimationEnabled()) {
        skinAnimationUtil.pause();
      }
    }
    KeyboardAnimationUtil.setEnabled(false);

    ParticleSystemManager.stopAll();
    PanelEasterEggHandler.getInstance().resetEggs(true);
    LogoAnimManager.getInstance().introShowing = false;
    LogoAnimManager.getInstance().cancelAnimations();

    SmartReplyManager.getInstance().release();
    // The base start runs last, after every animation and smart reply have been released.
    super.start();
  }

  @Override
  public void stop(boolean isFgRelatedStart) {
    super.stop(isFgRelatedStart);
    // Smart reply is consulted only after the base stop has finished.
    SmartReplyManager.getInstance().shouldShowBar();
  }

  @Override
  public boolean isVoiceSupported() {
    return false;
  }

}
