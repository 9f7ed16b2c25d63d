package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.player.PlayerView;
import com.baidu.input.meeting.record.VoiceStatusChangeView;

import java.util.List;

/**
 * Bottom buttons of a note. While recording: start (2), pause (3), resume (4) and finish (5).
 * For a finished note (status 5): play (6), pause playing (7), share (8) and record more (9).
 */
public class MediaBottomBar extends LinearLayout implements PlayerView, VoiceStatusChangeView,
        View.OnClickListener {

    public interface OnMediaBtnClick {
        void onMediaBtnClick(int action);
    }

    private final TextView recordView;
    private final TextView finishView;
    private final TextView playView;
    private final TextView shareView;
    private final TextView recordMoreView;
    private OnMediaBtnClick listener;
    private int recordAction = 2;
    private boolean playing;

    public MediaBottomBar(Context context) {
        this(context, null);
    }

    public MediaBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        recordView = addButton(R.string.note_recording);
        finishView = addButton(R.string.bt_finish);
        playView = addButton(R.string.note_play);
        shareView = addButton(R.string.bt_share);
        recordMoreView = addButton(R.string.note_recording);
    }

    private TextView addButton(int textId) {
        TextView button = new TextView(getContext());
        button.setText(textId);
        button.setOnClickListener(this);
        addView(button, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public void setOnMediaBtnClick(OnMediaBtnClick listener) {
        this.listener = listener;
    }

    public void bindData(NoteInfo noteInfo) {
        boolean finished = noteInfo.getStatus() == 5;
        recordView.setVisibility(finished ? GONE : VISIBLE);
        finishView.setVisibility(finished ? GONE : VISIBLE);
        playView.setVisibility(finished ? VISIBLE : GONE);
        shareView.setVisibility(finished ? VISIBLE : GONE);
        recordMoreView.setVisibility(finished ? VISIBLE : GONE);
    }

    public void setPlayDisable() {
        playView.setEnabled(false);
    }

    private void setRecordAction(int action) {
        recordAction = action;
        recordView.setText(action == 3 ? R.string.note_pause : R.string.note_recording);
    }

    private void setPlaying(boolean playing) {
        this.playing = playing;
        playView.setText(playing ? R.string.note_pause : R.string.note_play);
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == recordView) {
            listener.onMediaBtnClick(recordAction);
        } else if (v == finishView) {
            listener.onMediaBtnClick(5);
        } else if (v == playView) {
            listener.onMediaBtnClick(playing ? 7 : 6);
        } else if (v == shareView) {
            listener.onMediaBtnClick(8);
        } else if (v == recordMoreView) {
            listener.onMediaBtnClick(9);
        }
    }

    @Override
    public void onNoteRecordStatusChange(int status) {
        switch (status) {
            case 1:
                setRecordAction(3);
                break;
            case 4:
            case 5:
                setRecordAction(4);
                break;
            case 6:
                setRecordAction(2);
                break;
            default:
                break;
        }
    }

    @Override
    public void onGetVolumes(List<Integer> volumes) {
    }

    @Override
    public void onPlayerPrepared(int duration) {
        playView.setEnabled(true);
    }

    @Override
    public void onPlayerStart() {
        setPlaying(true);
    }

    @Override
    public void onPlayerPause() {
        setPlaying(false);
    }

    @Override
    public void onPlayerComplete() {
        setPlaying(false);
    }

    @Override
    public void onPlayerPostion(long position, float progress) {
    }

    @Override
    public void onPlayerError(int errorType) {
        setPlaying(false);
    }

    @Override
    public void onSeekComplete(long position, float progress) {
    }
}
