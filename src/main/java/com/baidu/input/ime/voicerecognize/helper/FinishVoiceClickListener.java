/*
 * Click listener that asks the helper's logic controller to finish voice input; the helper field
 * must be set first.
 */
package com.baidu.input.ime.voicerecognize.helper;

import android.view.View;

class FinishVoiceClickListener implements View.OnClickListener {
    BasicVoiceAreaHandlerHelper helper;

    @Override
    public void onClick(View v) {
        helper.logicController.finishVoice();
    }
}
