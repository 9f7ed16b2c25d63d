/*
 * Saved-emotion list view inflated from ar_my_emotion_recycler, with two toggles. The first is an
 * edit mode, shown as a bottom bar whose delete and cancel buttons callers reach through the
 * getters. The second is an empty state, inflated lazily from a ViewStub, that hides the list and
 * offers a record button. The editMode flag and the bar's visibility are kept in step by
 * setEditMode and the two bar helpers.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.view.ARFullRecordActivity;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ArCandLinearChangedView;
import com.baidu.input.emotion.type.ar.arview.make.ArMakeSoftChangeView;
import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;

/**
 * Describe ：自定义表情
 */

public class ARMyEmotionView extends ArCommonView {

  private LinearLayout bottomContainer;
  private TextView delButton;
  private TextView cancelButton;
  /**
   * This starts false, so the constructor's setEditMode(false) returns at once and the bar keeps
   * the visibility given in the layout.
   */
  private boolean editMode = false;

  private View emptyPublishView;

  public ARMyEmotionView(Context context,
      ViewGroup viewGroup) {
    super(context, viewGroup, R.layout.ar_my_emotion_recycler);

    bottomContainer = (LinearLayout) view.findViewById(R.id.ar_collect_bottom_container);
    delButton = (TextView) view.findViewById(R.id.ar_bottom_del);
    cancelButton = (TextView) view.findViewById(R.id.ar_bottom_cancel);

    setEditMode(false);
  }

  /**
   * The bar is shown only from GONE; an INVISIBLE bar is left as is. Raising editMode here keeps
   * the flag true even if this runs without setEditMode.
   */
  private void showBottomBar() {
    if (bottomContainer != null && bottomContainer.getVisibility() == View.GONE) {
      bottomContainer.setVisibility(View.VISIBLE);
    }
    if (!editMode) {
      editMode = true;
    }
  }

  private void hideBottomBar() {
    if (bottomContainer != null && bottomContainer.getVisibility() == View.VISIBLE) {
      bottomContainer.setVisibility(View.GONE);
    }
    if (editMode) {
      editMode = false;
    }
  }

  /**
   * The first call inflates the stub, caches ll_empty_publish and wires start_record. After
   * inflation the stub leaves the hierarchy and its id no longer resolves, so later calls rely on
   * the cached view. If neither the stub nor the cache exists, nothing changes.
   */
  public void showEmptyPublishView() {
    if (emptyPublishView != null) {
      emptyPublishView.setVisibility(View.VISIBLE);
      getSecondaryView().setVisibility(View.GONE);
    } else {
      ViewStub viewStub = (ViewStub) view.findViewById(R.id.view_my_emotion_empty);
      if (viewStub != null) {
        viewStub.inflate();
        getSecondaryView().setVisibility(View.GONE);
        emptyPublishView = view.findViewById(R.id.ll_empty_publish);
        emptyPublishView.setVisibility(View.VISIBLE);
        //开始拍摄
        view.findViewById(R.id.start_record).setOnClickListener(v -> startRecord());

      }
    }
  }

  /**
   * In an activity context this starts ARFullRecordActivity from the application context, which
   * needs FLAG_ACTIVITY_NEW_TASK. It does so only when the AR permission check passes; otherwise
   * nothing happens. In the keyboard context it selects tab 4 on the candidate-bar view the
   * factory returns.
   */
  private void startRecord() {
    if (context instanceof ARActiivityContract) {
      if (ArMakeSoftChangeView.checkArPermission()) {
        Intent intent = new Intent();
        intent.setClass(Emotion.getAppContext(), ARFullRecordActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Emotion.getAppContext().startActivity(intent);
      }
    } else {
      EmotionCandChangedView emotionSoftChangedView = EmotionViewFactory
              .getInstance().createView(ArCandLinearChangedView.class);
      if (emotionSoftChangedView != null) {
        ((ArCandLinearChangedView) emotionSoftChangedView).selectTab(4);
      }

    }
  }

  /**
   * The list is made visible even when the empty view was never inflated.
   */
  public void hideEmptyPublishView() {
    if (emptyPublishView != null) {
      emptyPublishView.setVisibility(View.GONE);
    }
    getSecondaryView().setVisibility(View.VISIBLE);
  }

  public boolean getEditMode() {
    return editMode;
  }

  /**
   * Setting the current value returns at once. A real change goes through the bar helpers and then
   * stores the new value.
   */
  public void setEditMode(boolean editMode) {
    if (editMode) {
      if (this.editMode) {
        return;
      }
      showBottomBar();
    } else {
      if (!this.editMode) {
        return;
      }
      hideBottomBar();
    }
    this.editMode = editMode;
  }

  public TextView getDelButton() {
    return delButton;
  }

  public TextView getCancelButton() {
    return cancelButton;
  }


}
