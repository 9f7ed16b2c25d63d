/*
 * Declares what a search card style supplies: sizes, padding, corners, background, tap and
 * long-press switches, template checks and its error and not-found texts.
 */
package com.baidu.input.ime.searchservice.view;

import android.graphics.Rect;
import android.view.View;

import org.json.JSONObject;

public interface ICardState {
  int getCardWidth(JSONObject data, int dataSize);
  int getDefaultWidth();
  int getCardHeight();
  Rect getPadding();
  int getCornerRadius();
  void applyBackground(View itemView);
  boolean isTapEnabled();
  boolean isLongPressEnabled();
  boolean isSpecialTemplate(String templateId);
  String getErrorMessage();
  String getNotFoundTip();
  int getMarginTop();
}
