/*
 * Emotion type number 1, which saves its last sub type under its own key. It reuses the emoji
 * candidate bar and shows the symbol placeholder panel, both obtained from the shared view
 * factory.
 */
package com.baidu.input.emotion.type.sym;

import com.baidu.input.emotion.type.DefaultEmotionType;
import com.baidu.input.emotion.type.emoji.cand.EmojiCandChangedView;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

public class SymType extends DefaultEmotionType {

  @Override public String getStorageKey() {
    return "last_sym_sub_type";
  }

  @Override public int getType() {
    return 1;
  }

  @Override public EmotionCandChangedView getCandView() {
    return EmotionViewFactory.getInstance().createView(EmojiCandChangedView.class);
  }

  /**
   * subType is ignored, so every sub type gets the same panel.
   */
  @Override public EmotionSoftChangedView getSoftView(int subType) {
    return EmotionViewFactory.getInstance().createView(SymSoftChangedView.class);
  }

}
