/*
 * The default candidate state, which uses the keymap manager's candidate view and keyboard view. A
 * search click enters the search-service state when isSearchCandAvailable holds and otherwise goes
 * to the input event handler. goToSearchService switches states, applies the configuration and
 * sets the video guide. clickFloatTinyVoice records an action, checks the record-audio permission,
 * stops voice input when it is active, and otherwise enters the tiny voice state.
 */
package com.baidu.input.ime.searchservice.frame;

import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.ime.searchservice.animation.VideoGuideAnim;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.mpermissions.IPermissionListener;
import com.baidu.input.mpermissions.PermissionUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.search.SearchboxManager;

/**
 * 标准的候选域。
 *
 */
public class StandardCandState extends AbsCandState {

  public StandardCandState(ImeService imeService) {
    super(imeService);
  }

  @Override
  public int getType() {
    return 2;
  }

  @Override
  public void clickSearch() {
    // When search is unavailable, the click goes to the input event handler instead of a state
    // change.
    if (!isSearchCandAvailable()) {
      service.inputEventHandler.handleSearchClick();
    } else {
      // The configuration carries only the stored search type, so the search-service state applies
      // that type and runs no search.
      goToSearchService(new SearchServiceCandStateConfiguration.Builder()
        .setType(GlobalSetting.getSearchType()).build());
      service.changeCandState(service.getSearchServiceCandState());
    }
  }

  @Override
  public void goToSearchService(SearchServiceCandStateConfiguration configuration) {
    // This does nothing when search is unavailable. The cast relies on getSearchServiceCandState
    // returning a SearchServiceCandState.
    if (isSearchCandAvailable()) {
      updateVideoGuide(configuration);
      service.changeCandState(service.getSearchServiceCandState());
      ((SearchServiceCandState) service.getSearchServiceCandState()).applyConfiguration(configuration);

    }
  }

  /**
   * The video guide is enabled when the content is null or empty and disabled when there is text.
   * A null configuration leaves it as it is.
   */
  private void updateVideoGuide(SearchServiceCandStateConfiguration configuration) {
    if (configuration != null) {
      if (TextUtils.isEmpty(configuration.content)) {
        VideoGuideAnim.setEnabled(true);
      } else {
        VideoGuideAnim.setEnabled(false);
      }
    }
  }


  public boolean isSearchCandAvailable() {
    // All four must hold: search is enabled, miniMapMode is at most 0, there is room for the
    // panel, and matchInstalledApp(null, true) is false.
    return Global.searchEnabled && Global.miniMapMode <= 0
      && hasRoomForSearch() && !SearchboxManager.matchInstalledApp(null, true);
  }

  private boolean hasRoomForSearch() {
    boolean hasRoom = true;
    // The needed height is the card height plus twice the editor height (the shift doubles it),
    // plus the candidate and extra bar heights. For example, card 400, editor 100, bar 120 and
    // extra 0 give 400+200+120 = 720.
    int needHeight = CardUtils
      .getCardHeight(Global.getAppContext()) + (CardUtils.getEditorTotalHeight(Global.getAppContext()) << 1)
      + Global.candBarHeight + Global.extraBarHeight;
    // For one app package on one manufacturer's devices, the visible display frame height plus a
    // dimension-resource margin is used instead of the stored keyboard and display heights.
    if ("com.tencent.mm".equals(Global.getCurrentPackageName()) && "HUAWEI".equals(Build.MANUFACTURER)) {
      Rect r = new Rect();
      Global.imeService.getWindow().getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
      int screenHeight = r.height();
      int extraSpace = Global.getAppContext().getResources().getDimensionPixelSize(R.dimen.search_service_weixin_extra_space);
      if (needHeight + extraSpace >= screenHeight) {
        hasRoom = false;
      }
    } else if (needHeight + Global.keyboardHeight >= Global.displayHeight) {
      hasRoom = false;
    }
    return hasRoom;
  }

  @Override
  public void clickFloatMode() {
    service.changeCandState(service.getFloatCandState());
  }

  @Override
  public void clickHardKeyboard() {
    service.changeCandState(service.getHardKeyboardCandState());
  }

  @Override
  public void clickFloatTinyVoice(boolean resetPosition) {
    // A different action code is recorded depending on whether the position is reset.
    if (resetPosition) {
      ActionLogger.getInstance().record(542);
    } else {
      ActionLogger.getInstance().record(550);
    }
    if (!PermissionUtils.hasRecordAudioPermission()) {
      // The package name is captured before the asynchronous request, so the callback updates the
      // package that was current when the request was made. Without permission, this path only
      // requests it and never changes state.
      final String packageName = Global.getCurrentPackageName();
      PermissionUtils.requestRecordAudioPermission(new IPermissionListener() {
        @Override
        public void onPermissonChecked(boolean[] results, int requestCode) {
          if (PermissionUtils.allTrue(results)) {
            VoiceEntryWLManager.getInstance().updateNotHitPackage(true, packageName);
          }
        }
      });
    } else if (service.inputStat.isVoiceInput()) {
      // When voice input is already active, key 4 is sent and the handler updates instead of
      // entering the tiny voice state.
      service.inputEventHandler.handleKey(4);
      service.inputEventHandler.update();
    } else {
      // The state switches first, then input is reset and input state 53 is set, and the tiny view
      // is requested only on a position reset.
      service.changeCandState(service.getTinyVoiceCandState());
      service.inputEventHandler.resetInput();
      Global.imeService.inputStat.setState((byte) 53);
      if (resetPosition) {
        Global.imeService.requestVoiceTinyView();
      }
    }
  }

  @Override
  protected View getCandidatesView() {
    return service.getKeymapViewManager().getCandidateView();
  }

  @Override
  protected View getInputView() {
    return service.getKeymapViewManager().getKeyboardView();
  }

  @Override
  public boolean isFloatSupported() {
    return true;
  }

  /**
   * This only delegates, and it holds no views of its own to release.
   */
  @Override
  public void onRelease() {
    super.onRelease();
  }

  @Override
  public boolean isVoiceSupported() {
    return true;
  }

  @Override
  public void clickGameFloatMode() {
    service.changeCandState(service.getGameFloatCandState());
  }

  @Override
  public void clickTinyVoice(boolean resetPosition) {
    service.changeCandState(service.getTinyVoiceFloatCandState());
    Global.imeService.inputStat.setState((byte) 53);
    if (resetPosition) {
      Global.imeService.requestVoiceTinyView();
    }
  }
}
