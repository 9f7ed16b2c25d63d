package com.baidu.input.ai.anim.empty;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.R;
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
        // The touch area the assistant looks up in its animation group (assistant_anim_controller).
        View controller = new View(context);
        controller.setId(R.id.assistant_anim_controller);
        addView(controller, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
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
