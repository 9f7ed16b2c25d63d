/*
 * Key map that hands panel actions to the emotion module. Hiding switches the candidate view to
 * the emotion candidate view, showing switches the soft view to the emotion soft view, and
 * detaching calls detach on the emotion service.
 */
package com.baidu.input.ime.keymap.emoji;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.emotion.cocomodule.IEmotion;
import com.baidu.input.ime.keymap.KeyMap;

public class AIKeyMapEmotion extends KeyMap {
  public AIKeyMapEmotion(byte type) {
    super(type);
  }

  @Override
  public void hidePanel() {
    // The panel service is looked up again on every call rather than kept in a field.
    IPanel panel = ServiceLocator2.getService(IPanel.class);
    panel.getViewSwitchManager().switchCandView(IEmotion.class, "cand/emotion", null);
  }

  @Override
  public void showPanel() {
    IPanel panel = ServiceLocator2.getService(IPanel.class);
    panel.getViewSwitchManager().switchSoftView(IEmotion.class, "soft/emotion", null);
  }

  @Override
  public void onDetach() {
    IEmotion emotion = ServiceLocator2.getService(IEmotion.class);
   emotion.detach();
  }
}
