/*
 * List view for AR emoticons, inflated from the full or half layout depending on whether the
 * context is an ARActiivityContract. A SwipeRefreshLayout holding a RecyclerView sits in the
 * container, above send and paiTongKuan buttons. The view switches between the list with buttons
 * and a lazily inflated empty view. setLoadState drives loading: state 0 shows the spinner and
 * arms a 60-second timeout task, and states 1, 3 and 4 stop both. If the timeout fires before
 * state 2 or 3 is reached, it shows the empty view or a toast and notifies timeoutRefreshListener.
 */
package com.baidu.input.emotion.type.ar.arview.emoticon;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.StatisticsManager2;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ARRefreshListener;
import com.baidu.input.emotion.type.ar.base.baseview.ArBaseView;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.view.PaiTongKuanBtn;
import com.baidu.input.emotion.type.ar.view.SendBtn;
import com.baidu.input.emotion.util.HandlerUtils;

public class AREmoticonView extends ArBaseView implements PaiTongKuanBtn
        .PaitongkuanClickListener, SendBtn.SendBtnClickListener {

  private View contentView;
  private FrameLayout container;
  private RecyclerView recyclerView;
  private PaiTongKuanBtn paiTongKuanBtn;
  private SendBtn sendBtn;

  private LinearLayout bottomContainer;

  private View loadingView;


  /**
   * This holds the last value given to setLoadState. The timeout task reads it, and only 2 and 3
   * make that task do nothing.
   */
  private byte state;

  private View emptyPublishView;

  /**
   * This is assigned only in hideEmptyView. Until the empty view has been hidden once,
   * showEmptyView has no animation to play.
   */
  private LottieAnimationView errorAnimation;

  private SwipeRefreshLayout refreshLayout;

  /**
   * This is separate from the inherited refreshListener that pull-to-refresh calls. It is notified
   * only when the loading timeout fires.
   */
  private ARRefreshListener timeoutRefreshListener;

  public AREmoticonView(Context context) {
    super(context);
    initView();
  }

  /**
   * The send button gets the loading view as its progress indicator and this view as its listener.
   */
  private void initView() {
    if (context instanceof ARActiivityContract) {
      contentView = LayoutInflater.from(context).inflate(R.layout.ar_emoticon_full_layout, null);
    } else {
      contentView = LayoutInflater.from(context).inflate(R.layout.ar_emoticon_half_layout, null);
    }

    container = (FrameLayout) contentView.findViewById(R.id.emoticon_container);
    bottomContainer = (LinearLayout) contentView.findViewById(R.id.emoticon_bottom_container);
    loadingView = contentView.findViewById(R.id.ar_loading_animation);

    paiTongKuanBtn = (PaiTongKuanBtn) contentView.findViewById(R.id.ar_emoticon_pai);
    sendBtn = (SendBtn) contentView.findViewById(R.id.ar_emoticon_send);
    sendBtn.attachProgressBar(loadingView);
    sendBtn.setListener(this);
    initRecyclerView();
  }

  /**
   * The layout is inflated against the container without attaching, then added with MATCH_PARENT
   * centered params. A missing RecyclerView fails here rather than on first use.
   */
  private void initRecyclerView() {
    View view = LayoutInflater.from(context).inflate(R.layout.ar_common_recycler, container,
            false);
    recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
    refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.refresh);
    refreshLayout.setEnabled(true);
    if (recyclerView == null) {
      throw new RuntimeException("RecyclerView = Null");
    }
    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams
            (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
    layoutParams.gravity = Gravity.CENTER;
    container.addView(view, layoutParams);
  }

  /**
   * Setting the title also starts loading through state 0. It also replaces the pull-to-refresh
   * listener, which calls the inherited refreshListener and then re-enters state 0, re-arming the
   * timeout.
   */
  @Override
  public void setTitle(String title) {
    super.setTitle(title);
    setLoadState((byte) 0);

    refreshLayout.setOnRefreshListener(
            () -> {
              if (refreshListener != null) {
                refreshListener.onRefresh();
              }
              setLoadState((byte) 0);
            }
    );
  }

  @Override
  public View getPrimaryView() {
    return contentView;
  }

  @Override
  public View getSecondaryView() {
    return recyclerView;
  }


  /**
   * Traced: 0 shows the spinner, 1 and 3 hide it, and 4 toasts a network error and hides it. State
   * 2 is only stored, so a pending timeout stays queued but does nothing when it fires.
   */
  @Override
  public void setLoadState(byte loadState) {

    state = loadState;
    if (loadState == 1) {
      updateRefreshing(false);
    }
    if (loadState == 3) {
      updateRefreshing(false);
    } else if (loadState == 4) {
      ToastUtil.showText(context, context.getString(R.string.ar_net_err_subtitle), Toast
              .LENGTH_SHORT);
      updateRefreshing(false);
    } else if (loadState == 0) {
      updateRefreshing(true);
    }
  }

  public PaiTongKuanBtn getPaiTongKuanBtn() {
    return paiTongKuanBtn;
  }

  public SendBtn getSendBtn() {
    return sendBtn;
  }

  /**
   * The buttons become INVISIBLE here while showEmptyView handles the list. Only on first
   * inflation is the whole bottom container also set to GONE.
   */
  public void showEmptyState() {
    showEmptyView();
    hideBottomButtons();
  }

  public void showNormalState() {
    showBottomButtons();
    hideEmptyView();
  }

  /**
   * INVISIBLE rather than GONE keeps the buttons' layout space.
   */
  private void hideBottomButtons() {
    if (paiTongKuanBtn != null && paiTongKuanBtn.getVisibility() != View.INVISIBLE) {
      paiTongKuanBtn.setVisibility(View.INVISIBLE);
    }
    if (sendBtn != null && sendBtn.getVisibility() != View.INVISIBLE) {
      sendBtn.setVisibility(View.INVISIBLE);
    }
  }

  private void showBottomButtons() {
    if (paiTongKuanBtn != null && paiTongKuanBtn.getVisibility() != View.VISIBLE) {
      paiTongKuanBtn.setVisibility(View.VISIBLE);
    }
    if (sendBtn != null && sendBtn.getVisibility() != View.VISIBLE) {
      sendBtn.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Once the view is cached, the list is hidden but the bottom container is not. The first,
   * inflating call hides both through hideListAndBottom.
   */
  private void showEmptyView() {
    if (emptyPublishView != null) {
      emptyPublishView.setVisibility(View.VISIBLE);
      if(errorAnimation != null && !errorAnimation.isAnimating()){
        errorAnimation.playAnimation();
      }
      if (getSecondaryView() != null) {
        getSecondaryView().setVisibility(View.GONE);
      }
    } else {
      ViewStub viewStub = (ViewStub) contentView.findViewById(R.id.view_emoticon_empty);
      if (viewStub != null) {
        viewStub.inflate();
        hideListAndBottom();
        emptyPublishView = contentView.findViewById(R.id.ll_empty_publish);
        emptyPublishView.setVisibility(View.VISIBLE);
        if(errorAnimation != null && !errorAnimation.isAnimating()){
          errorAnimation.playAnimation();
        }
      }
    }
  }


  /**
   * The animation is looked up and cancelled here, which is what lets later showEmptyView calls
   * replay it. The list and bottom container are always restored, even if the empty view was never
   * inflated.
   */
  private void hideEmptyView() {
    if (emptyPublishView != null) {
      emptyPublishView.setVisibility(View.GONE);
      errorAnimation = (LottieAnimationView) emptyPublishView.findViewById(R.id.iv_ar_net_err);
      if (errorAnimation != null){
        errorAnimation.cancelAnimation();
      }

    }
    showListAndBottom();
  }

  private void hideListAndBottom() {
    if (getSecondaryView() != null && getSecondaryView().getVisibility() != View.GONE) {
      getSecondaryView().setVisibility(View.GONE);
    }

    if (bottomContainer != null && bottomContainer.getVisibility() != View.GONE) {
      bottomContainer.setVisibility(View.GONE);
    }
  }

  private void showListAndBottom() {
    if (getSecondaryView() != null && getSecondaryView().getVisibility() != View.VISIBLE) {
      getSecondaryView().setVisibility(View.VISIBLE);
    }

    if (bottomContainer != null && bottomContainer.getVisibility() != View.VISIBLE) {
      bottomContainer.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Hiding is posted with a 200 ms delay. Showing is posted with no delay, so it still runs after
   * the current message.
   */
  private void updateRefreshing(final boolean isRefreshing) {
    if (refreshLayout != null) {
      // 延迟隐藏加载图标
      if(!isRefreshing){
        refreshLayout.postDelayed(
                () -> refreshLayout.setRefreshing(isRefreshing),
                200);
      }else{
        refreshLayout.postDelayed(
                () -> refreshLayout.setRefreshing(isRefreshing),
                0);
      }


      // Task id 1026 is removed before posting, so at most one timeout is pending and each new
      // load restarts the 60000 ms count. Stopping the spinner cancels it.
      if(isRefreshing){
        // 加载超时后显示空视图或提示网络错误
        HandlerUtils.getExecutor().removeTask(1026);
        HandlerUtils.getExecutor().postTask(() -> {
          // Unless the state reached 2 or 3 by then, stops the spinner and shows the empty view
          // when the adapter has no items, or a toast otherwise. timeoutRefreshListener is then
          // notified. The recycler must have an adapter by this time.
          if(state != 3 && state != 2)
          {

              refreshLayout.setRefreshing(false);
              if (recyclerView.getAdapter().getItemCount() == 0) {
                showEmptyView();
              } else {
                ToastUtil.showText(context, context.getString(R.string.ar_net_err_subtitle), Toast
                        .LENGTH_SHORT);
              }
            if (timeoutRefreshListener != null) {

              timeoutRefreshListener.onRefresh();
            }

          }
          }, 1026, 60000L);
    }else{
    HandlerUtils.getExecutor().removeTask(1026);
  }
  }
  }

  /**
   * A null bean records nothing. Otherwise the item id is logged to both statistics sinks.
   */
  @Override
  public void onSend(ArBaseBean data, View view) {
    if (data != null) {
      StatisticsManager.record(data.getId(), 65);
      StatisticsManager2.getInstance().record(50219, "emperor_" + data.getId());
    }
  }

  /**
   * The clicked view must be a PaiTongKuanBtn, or the cast throws. Its material ids are logged
   * through their toString form.
   */
  @Override
  public void onPaitongkuanClick(View view) {
    StatisticsManager2.getInstance().record(50218, "emperor_" + ((PaiTongKuanBtn) view).getMaterialIds().toString());
  }

  /**
   * This sets only the timeout listener, not the refreshListener used by pull-to-refresh.
   */
  public void setRefreshListener(ARRefreshListener refreshListener){
    this.timeoutRefreshListener = refreshListener;
  }
}
