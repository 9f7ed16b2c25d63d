/*
 * Routes clicks to a ControlListener by view id. The play view calls onPlay and the finish view
 * calls onFinish. Any other id does nothing, and so does every click when the listener is null.
 */
package com.baidu.input.meeting.ui.view;

import android.view.View;

import com.baidu.input.R;

public class PlayControlView implements View.OnClickListener {
    private ControlListener listener;

    public PlayControlView(ControlListener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.meeting_edit_play_play: {
                    listener.onPlay();
                    break;
                }

                case R.id.meeting_edit_play_finish: {
                    listener.onFinish();
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Callback that the owner passes to the constructor; it is package-private.
     */
    interface ControlListener {
        void onPlay();

        void onFinish();
    }
}
