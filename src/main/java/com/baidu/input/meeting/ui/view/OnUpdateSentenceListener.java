package com.baidu.input.meeting.ui.view;

import com.baidu.input.meeting.bean.Sentence;

public interface OnUpdateSentenceListener {
    void onUpdateSentence(Sentence sentence);
}
