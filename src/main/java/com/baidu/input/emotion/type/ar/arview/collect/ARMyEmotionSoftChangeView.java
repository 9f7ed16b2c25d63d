/*
 * Hosts the saved-emotion panel in the keyboard area. The constructor builds a presenter and an
 * ARMyEmotionView, attaches them, and keeps the view's root as what getView returns. onCreate
 * loads data only when the root was not already visible, then shows it and logs an event if action
 * logging is on. onDestory hides the root, so the next onCreate loads data again.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.StatisticsManager2;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.type.ar.presenter.collect.ARMyEmotionPresenter;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

public class ARMyEmotionSoftChangeView extends EmotionSoftChangedView {

  private Context context;

  private ARMyEmotionPresenter presenter;
  private ARMyEmotionView myEmotionView;

  private View contentView;
  public ARMyEmotionSoftChangeView(Context context) {
    this.context = context;
    presenter = new ARMyEmotionPresenter(this.context);
    myEmotionView = new ARMyEmotionView(this.context, null);
    presenter.attachView(myEmotionView);
    contentView = myEmotionView.getPrimaryView();
  }

  @Override
  public View getView() {
    return contentView;
  }

  @Override
  public void onChangedViewShown() {
    ViewGroup.LayoutParams lp = contentView.getLayoutParams();
    if (lp != null){
      // Only the height field of the existing params changes; no relayout is requested here.
      // Nothing happens if the view has no params yet.
      lp.height = ArCommonConfig.DP_399;
    }
  }

  @Override
  public void onCreate(Bundle bundle) {
    // The visibility check stops initData from running again while the panel is already showing.
    if (contentView != null && contentView.getVisibility() != View.VISIBLE){
      if (presenter != null){
        presenter.initData();
      }
      contentView.setVisibility(View.VISIBLE);
    }

    if (Macro.ACTION_LOG_ENABLED){
      StatisticsManager2.getInstance().record(50208, "half");
    }
  }

  @Override
  public void onDestory() {
    if (contentView != null && contentView.getVisibility() != View.GONE){
      contentView.setVisibility(View.GONE);
    }

  }
}
