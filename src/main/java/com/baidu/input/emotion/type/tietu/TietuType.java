/*
 * Emotion type number 2, which also starts voice wake-up through the AR adapter service when it is
 * created. initViews builds one candidate bar and one soft panel bound to the IME service and
 * stores them by class. getCandView and getSoftView fetch those same instances and update their
 * sub type before returning them, so the casts there rely on initViews having run.
 */
package com.baidu.input.emotion.type.tietu;

import com.baidu.ServiceLocator2;
import com.baidu.input.cocomodule.aradapter.IARAdapter;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.type.DefaultEmotionType;
import com.baidu.input.emotion.type.tietu.cand.TietuCandChangedView;
import com.baidu.input.emotion.type.tietu.soft.TietuSoftChangedView;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;
import com.baidu.input.modular.ObservableImeService;

public class TietuType extends DefaultEmotionType {

  @Override public String getStorageKey() {
    return "last_tietu_sub_type";
  }

  @Override public int getType() {
    return 2;
  }

  @Override public void onCreate() {
    // The parent's creation steps run before wake-up is started.
    super.onCreate();
    ServiceLocator2.get(IARAdapter.class).startWakeUpVoice();
  }

  @Override public void initViews() {
    ObservableImeService observableImeService = Emotion.getIme();
    putView(TietuCandChangedView.class, new TietuCandChangedView(observableImeService));
    putView(TietuSoftChangedView.class, new TietuSoftChangedView(observableImeService));
  }

  @Override public EmotionCandChangedView getCandView() {
    TietuCandChangedView candView = (TietuCandChangedView) getView(TietuCandChangedView.class);
    // The candidate bar gets the inherited selectedIndex, while the soft panel below takes the sub
    // type passed by the caller.
    candView.setSubType(selectedIndex);
    return candView;
  }

  @Override public EmotionSoftChangedView getSoftView(int subType) {
    TietuSoftChangedView softView = (TietuSoftChangedView) getView(TietuSoftChangedView.class);
    softView.setSubType(subType);
    return softView;
  }
}
