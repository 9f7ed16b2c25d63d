/*
 * Hosts the search panel as the candidate area. A vertical root layout holds a frame, and the
 * frame holds a panel with the card layout above the editor bar. The keymap candidate view is
 * appended below when Global.topOffset is nonzero. activate builds the views the first time. start
 * posts InputConnectionEvent(1), turns search mode on and focuses the editor, and stop posts event
 * 0 and turns search mode off. onRelease tears the views down unless the last stop was
 * foreground-related. The editor's text feeds the card layout and is the result of getResult.
 */
package com.baidu.input.ime.searchservice.frame;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import android.support.v4.content.ContextCompat;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeColors;
import com.baidu.aiboard.ImeService;
import com.baidu.input.R;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.front.ShadowView;
import com.baidu.input.ime.front.floatwindow.FloatWindowManager;
import com.baidu.input.ime.searchservice.bean.VerticalCategoryBean;
import com.baidu.input.ime.searchservice.editor.SearchEditorBar;
import com.baidu.input.ime.searchservice.event.CommendationChangeEvent;
import com.baidu.input.ime.searchservice.task.IResultFunction;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.ime.searchservice.utils.DrawableUtils;
import com.baidu.input.ime.searchservice.utils.GlobalSetting;
import com.baidu.input.ime.searchservice.utils.SearchEditorUtils;
import com.baidu.input.ime.searchservice.view.CardLayout;
import com.baidu.input.ime.smartreply.SmartReplyManager;
import com.baidu.input.inputconnection.InputConnectionEvent;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

/**
 * 问搜十统一容器
 *
 */
public class SearchServiceCandState extends AbsCandState
  implements IResultFunction<String> {

  private LinearLayout rootLayout;
  private FrameLayout contentFrame;
  private ShadowView shadowView;

  private CardLayout cardLayout;
  private SearchEditorBar editorBar;

  /**
   * This copies the flag from the last stop call. While it is true, onRelease keeps the view tree
   * and the stored search keyword, so the next activate reuses them.
   */
  private boolean stayAlive = false;

  public SearchServiceCandState(ImeService imeService) {
    super(imeService);
  }

  /**
   * This is synchronized like activate and onRelease, so a build cannot overlap a teardown. Dark
   * mode uses a fixed light grey, and other modes use the layered theme background.
   */
  private synchronized void initViews() {
    rootLayout = new LinearLayout(service);
    rootLayout.setOrientation(LinearLayout.VERTICAL);
    LinearLayout searchPanel = new LinearLayout(service);
    searchPanel.setOrientation(LinearLayout.VERTICAL);
    if (isDarkMode()) {
      DrawableUtils.setViewBackground(searchPanel,
          new ColorDrawable(0xffeeeff1));
    } else {
      applyBackground(searchPanel);
    }
    RelativeLayout relativeLayout = new RelativeLayout(service);
    // The card area has a fixed height from CardUtils, and the editor bar below it wraps its
    // content.
    searchPanel.addView(relativeLayout, LayoutParams.MATCH_PARENT,
        CardUtils.getCardHeight(service.getApplicationContext()));
    cardLayout = new CardLayout(service, this);
    relativeLayout.addView(cardLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

    editorBar = new SearchEditorBar(service);
    // The card layout is registered as a listener of the editor bar, so search updates from the
    // editor reach the cards.
    editorBar.addSearchUpdateLisner(cardLayout);
    LinearLayout.LayoutParams editorBarLayoutParams = new LinearLayout.LayoutParams(
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    searchPanel.addView(editorBar, editorBarLayoutParams);
    contentFrame = new FrameLayout(service);
    contentFrame.addView(searchPanel, LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);
    rootLayout.addView(contentFrame, LayoutParams.MATCH_PARENT,
        LayoutParams.WRAP_CONTENT);

    // The shadow starts out visible only in night mode.
    setShadowVisible(ImePref.nightMode);
  }

  /**
   * The shadow view is created lazily on its first show and is never created just to be hidden.
   * Its height is the card height plus the total editor height, so it covers the whole panel.
   */
  private void setShadowVisible(boolean show) {
    if (show) {
      if (shadowView == null) {
        shadowView = new ShadowView(service);
        // It is added to the frame after the panel, so the FrameLayout draws it on top.
        contentFrame.addView(shadowView, LayoutParams.MATCH_PARENT,
            CardUtils.getCardHeight(service.getApplicationContext())
                + CardUtils.getEditorTotalHeight(service.getApplicationContext()));
      }
      shadowView.setVisibility(View.VISIBLE);
    } else {
      if (shadowView != null) {
        shadowView.setVisibility(View.GONE);
      }
    }
  }

  private boolean isDarkMode() {
    return ServiceLocator3.getState().isDarkMode();
  }

  /**
   * This builds a two-layer background: a theme color at the bottom, shifted to its day-mode form
   * when night mode is on, under the search-area drawable.
   */
  private void applyBackground(final View view) {
    int bgColor = ThemeColors.computeBgColor();
    Drawable colorDrawable = new ColorDrawable(
        ImePref.nightMode ? GraphicsLibrary.changeToDayMode(bgColor) : bgColor);
    Drawable bgDrawable = ContextCompat.getDrawable(view.getContext(),
        R.drawable.search_area_background);
    Drawable[] layers = new Drawable[]{colorDrawable, bgDrawable};
    LayerDrawable layerDrawable = new LayerDrawable(layers);
    DrawableUtils.setViewBackground(view, layerDrawable);
  }

  @Override
  public int getType() {
    return 3;
  }

  @Override
  public void clickSearch() {
    // Clicking search again returns to the standard state.
    service.changeCandState(service.getStandardCandState());
  }

  @Override
  public void goToSearchService(
      final SearchServiceCandStateConfiguration configuration) {
    // If returnToStandard is set, the state leaves the search service. Otherwise the configuration
    // is applied here and no state switch happens.
    if (configuration.returnToStandard) {
      service.changeCandState(service.getStandardCandState());
    } else {
      applyConfiguration(configuration);
    }
  }

  @Override
  public void clickFloatMode() {
    service.changeCandState(service.getFloatCandState());
  }

  @Override
  public void clickGameFloatMode() {
    service.changeCandState(service.getGameFloatCandState());
  }

  @Override
  public void clickTinyVoice(boolean resetPosition) {
    // The state switches to the tiny voice float state and sets input state 53. It asks for the
    // tiny voice view only when resetPosition is true.
    service.changeCandState(service.getTinyVoiceFloatCandState());
    Global.imeService.inputStat.setState((byte) 53);
    if (resetPosition) {
      Global.imeService.requestVoiceTinyView();
    }
  }

  @Override
  public void clickMock() {
    service.changeCandState(service.getMockCandState());
  }

  @Override
  public boolean isSearchServiceOn() {
    return true;
  }

  @Override
  public View getCandidatesView() {
    return rootLayout;
  }

  @Override
  public synchronized void activate() {
    // The views are built on the first activation and again after onRelease has nulled them.
    if (rootLayout == null) {
      initViews();
    }
    // The keymap candidate view is detached from its current parent first, because Android refuses
    // to add a view that already has a parent.
    if (hasPendingKeymap()) {
      attachKeymapView();
    }
    super.activate();
  }

  private void attachKeymapView() {
    removeViewFromParent(service.getKeymapViewManager().getCandidateView());
    rootLayout.addView(service.getKeymapViewManager().getCandidateView(),
        LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
  }

  private boolean hasPendingKeymap() {
    return Global.topOffset != 0;
  }

  @Override
  public View getInputView() {
    return service.getKeymapViewManager().getKeyboardView();
  }

  @Override
  public void start() {
    // The base start runs first, and then the input connection event and search mode follow.
    super.start();
    InnerEventBus.getInstance().post(
        new InputConnectionEvent(1));
    SearchEditorUtils.setSearchMode(true);
    if (editorBar != null) {
      editorBar.requestFocus();
    }
    // When the float window has no content shown, its icon and hotspot are hidden.
    ensureFloatWindow();
    SmartReplyManager.getInstance().release();
  }

  private void ensureFloatWindow() {
    if (!FloatWindowManager.getInstance(service).isContentShown()) {
      FloatWindowManager.getInstance(service).hideIcon();
      FloatWindowManager.getInstance(service).hideHotspot();
    }
  }

  @Override
  public void stop(boolean isFgRelatedStart) {
    // The flag is recorded before the base stop because onRelease reads it later to decide whether
    // to tear down.
    stayAlive = isFgRelatedStart;
    super.stop(isFgRelatedStart);
    InnerEventBus.getInstance().post(
        new InputConnectionEvent(0));
    SmartReplyManager.getInstance().shouldShowBar();
    SearchEditorUtils.setSearchMode(false);
  }

  public SearchEditorBar getEditorBar() {
    return editorBar;
  }

  public SearchEditorBar getSearchView() {
    return editorBar;
  }

  @Override
  public void notifyVoiceState(boolean isShowing) {
    super.notifyVoiceState(isShowing);
    // The shadow follows voice visibility: it is shown while voice is showing and hidden
    // otherwise.
    setShadowVisible(isShowing);
  }

  @Override
  public boolean isVoiceSupported() {
    return false;
  }

  @Override
  public synchronized void onRelease() {
    super.onRelease();
    // removeAllViews also detaches the keymap candidate view, so it can be attached elsewhere. The
    // editor and card layout are released before their references are dropped, and the search
    // keyword is cleared.
    if (!stayAlive) {
      if (rootLayout != null) {
        rootLayout.removeAllViews();
        rootLayout = null;
      }
      if (contentFrame != null) {
        contentFrame.removeAllViews();
        contentFrame = null;
      }

      if (editorBar != null) {
        editorBar.release();
        editorBar = null;
      }
      if (cardLayout != null) {
        cardLayout.release();
        cardLayout = null;
      }
      shadowView = null;
      GlobalSetting.clearSearchKeyword();
    }
  }

  @Override
  public boolean isFloatSupported() {
    return true;
  }

  public void updateCommendation(final String keyword) {
    // The keyword is stored globally before the event is posted, so it is already in place when
    // the event goes out.
    GlobalSetting.setSearchKeyword(keyword);
    InnerEventBus.getInstance().post(new CommendationChangeEvent());
  }

  @Override
  public String getResult() {
    // This never returns null. It returns an empty string when the views are not built or the
    // editor text is null.
    String result = "";
    if (editorBar != null) {
      result = editorBar.getText() == null ? "" : editorBar.getText()
          .toString();
    }
    return result;
  }

  public VerticalCategoryBean findCategoryByEditorContent() {
    // This returns null while the card layout does not exist.
    return cardLayout == null ? null : cardLayout
        .findCategoryByEditorContent();
  }

  public void applyConfiguration(
      SearchServiceCandStateConfiguration configuration) {
    // A type of 0 is the builder default, so nothing is applied. A missing content value changes
    // only the search type and runs no search.
    if (cardLayout == null || configuration == null || configuration.type == 0) {
      return;
    }
    cardLayout.changeSearchType(configuration.type);
    if (configuration.content != null) {
      cardLayout.searchWithType(configuration.content, configuration.type);
    }
  }

  public boolean closeLargeImageWindow() {
    // This returns false when the card layout does not exist. Otherwise it returns whatever
    // closing the large image reports.
    return cardLayout != null && cardLayout.closeLargeImage();
  }
}
