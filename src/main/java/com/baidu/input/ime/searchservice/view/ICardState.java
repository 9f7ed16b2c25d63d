package com.baidu.input.ime.searchservice.view;

import android.graphics.Rect;
import android.view.View;

import org.json.JSONObject;

/**
 * State of one search result card: parsed from JSON, bound to a view, and measured.
 */
public interface ICardState {
  boolean isExpandable();
  boolean isExpanded();
  void attachView(View view);
  int parse(JSONObject jsonObject, int localId);
  int getState();
  Rect getContentRect();
  int getCardHeight();
  int getCardType();
  int getMinHeight();
  String getCardId();
  boolean checkWorkIcon(String workIcon);
}
