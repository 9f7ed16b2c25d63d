package com.baidu.input.ai.anim.empty;

import android.content.Context;
import android.widget.RelativeLayout;

import com.baidu.input.ai.anim.AnimCallback;
import com.baidu.input.ai.anim.IAssistAnim;

/**
 * Stands in for the assistant animation when animations are switched off: nothing is drawn, and
 * ending goes straight back to idle.
 */
public class AssistEmptyAnimViewGroup extends RelativeLayout implements IAssistAnim {

    private AnimCallback callback;

    public AssistEmptyAnimViewGroup(Context context) {
        super(context);
    }

    @Override
    public void startAnimGroup() {
    }

    @Override
    public void endAnimGroup() {
        if (callback != null) {
            callback.onComplete();
        }
    }

    @Override
    public void startAGLoading() {
    }

    @Override
    public void releaseAnim() {
    }

    @Override
    public void setAnimCallback(AnimCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVoiceVolume(int volume) {
    }
}
