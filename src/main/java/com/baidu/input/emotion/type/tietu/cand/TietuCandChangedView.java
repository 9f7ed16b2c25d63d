/*
 * Candidate bar for the tietu type: a RelativeLayout holding a sub type switch with a search
 * button to its right. The constructor builds the switch, then the button, then binds a
 * TietuSubTypeAdapter with two fixed sub types to the switch. setSubType later marks which sub
 * type is selected. Tapping a sub type posts a fab state change on RxBus and asks the switch to
 * select that sub type under type 2.
 */
package com.baidu.input.emotion.type.tietu.cand;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.hwangjr.rxbus.RxBus;
import android.support.v4.util.ArrayMap;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.type.tietu.cand.adapter.TietuSubTypeAdapter;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.tab.subtype.DefaultSubTypeSwitchView;
import com.baidu.input.emotion.widget.fabmenu.FabStateChangeMsg;
import com.baidu.ActionLogger;

public class TietuCandChangedView extends EmotionCandChangedView {
  private Context mContext;

  private RelativeLayout rootLayout;

  DefaultSubTypeSwitchView subTypeSwitchView;

  private ImageView searchButton;

  private TietuSubTypeAdapter subTypeAdapter;

  /**
   * This is zero when initData runs, so the adapter starts with selected type 0 until setSubType
   * is called.
   */
  private int subType;

  public TietuCandChangedView(Context context) {
    this.mContext = context;
    rootLayout = new RelativeLayout(context);
    initSubTypeSwitch();
    initSearchButton();
    initData();
  }

  private void initSubTypeSwitch() {
    subTypeSwitchView = new DefaultSubTypeSwitchView(mContext);
    RelativeLayout.LayoutParams layoutParams =
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    layoutParams.leftMargin = PixelUtils.dip2px(mContext, 2);
    rootLayout.addView(subTypeSwitchView.getView(), layoutParams);
  }

  private void initSearchButton() {
    searchButton = new ImageView(mContext);
    searchButton.setImageDrawable(mContext.getResources().getDrawable(R.drawable.search_icon));
    searchButton.setOnClickListener(view -> {
      Emotion.getInstance().openSearch();
      // The action is logged only when Macro.ACTION_LOG_ENABLED is set.
      if (Macro.ACTION_LOG_ENABLED) ActionLogger.getInstance().record(820);
    });
    searchButton.setPadding(PixelUtils.dip2px(mContext, 2), PixelUtils.dip2px(mContext, 10),
        PixelUtils.dip2px(mContext, 2), PixelUtils.dip2px(mContext, 10));
    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(PixelUtils.dip2px(mContext, 20),
        Global.screenWidth);
    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
    // The button is placed by id, so the rule works only if the switch view carries
    // R.id.default_sub_type_id.
    layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.default_sub_type_id);
    rootLayout.addView(searchButton, layoutParams);
  }

  private void initData() {
    if (subTypeAdapter == null) {
      // Keys are sub type codes and values are labels; ArrayMap orders Integer keys by hash, which
      // is the value itself, so position 0 maps to 11 and position 1 to 22.
      ArrayMap subTypes = new ArrayMap<>();
      subTypes.put(11, mContext.getString(R.string.recommend));
      subTypes.put(22, mContext.getString(R.string.collection));
      subTypeAdapter = new TietuSubTypeAdapter(mContext);
      subTypeAdapter.setSelectedType(subType);
      subTypeAdapter.setSubTypes(subTypes);
      subTypeAdapter.setOnItemClickListener((view, position) -> {
        RxBus.get().post("fab_state_change", new FabStateChangeMsg(false, true));
        // keyAt turns the clicked position back into its code; 2 matches the type number returned
        // by TietuType.getType.
        subTypeSwitchView.selectItem(2, (Integer) subTypes.keyAt(position));
      });
    }
    subTypeSwitchView.setAdapter(subTypeAdapter);
  }

  @Override public void onChangedViewShown() {
    // Layout params exist only after the root is attached to a parent, so before that the height
    // is left as it is.
    if (rootLayout.getLayoutParams() != null) rootLayout.getLayoutParams().height = Global.screenWidth;
  }

  public void setSubType(int subType) {
    this.subType = subType;
    // subTypeAdapter is created in the constructor, so it is non-null here.
    subTypeAdapter.setSelectedType(subType);
    subTypeAdapter.notifyDataSetChanged();
  }

  @Override public void onDestory() {

  }

  @Override public View getView() {
    return rootLayout;
  }

}
