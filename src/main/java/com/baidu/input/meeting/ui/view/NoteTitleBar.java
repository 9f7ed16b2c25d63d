package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.meeting.NickNameHelper;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintGroup;
import com.baidu.input.meeting.poll.PollView;

import java.util.List;

/**
 * Title bar of an open note: back (action 0), the editable title, the nick name, share (action 3)
 * for a finished note and save (action 4) while a meeting of several devices records.
 */
public class NoteTitleBar extends LinearLayout implements PollView, View.OnClickListener,
        View.OnFocusChangeListener {

    public interface OnNoteTitleBarEvent extends NickNameHelper.OnNickNameEdit {
        void onNoteTitleBarClick(int action);

        void onNoteTitleChanged(String title);
    }

    private final TextView backView;
    private final EditText titleView;
    private final TextView nickView;
    private final TextView shareView;
    private final TextView saveView;
    private final NickNameHelper nickNameHelper = new NickNameHelper();
    private OnNoteTitleBarEvent listener;
    private OnTitleFocusListener titleFocusListener;
    private String savedTitle;

    public NoteTitleBar(Context context) {
        this(context, null);
    }

    public NoteTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        backView = addButton(R.string.bt_back);
        titleView = new EditText(context);
        titleView.setSingleLine(true);
        titleView.setOnFocusChangeListener(this);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nickView = new TextView(context);
        nickView.setOnClickListener(this);
        addView(nickView);
        shareView = addButton(R.string.bt_share);
        saveView = addButton(R.string.bt_save);
    }

    private TextView addButton(int textId) {
        TextView button = new TextView(getContext());
        button.setText(textId);
        button.setOnClickListener(this);
        addView(button);
        return button;
    }

    public void setOnNoteTitleBarEvent(OnNoteTitleBarEvent listener) {
        this.listener = listener;
    }

    public void setOnTitleFocusListener(OnTitleFocusListener listener) {
        this.titleFocusListener = listener;
    }

    public void bindData(NoteInfo noteInfo) {
        savedTitle = noteInfo.getTitle();
        titleView.setText(savedTitle);
        // with no nick name set the entry shows the default one, as the edit dialog does
        String nick = nickNameHelper.getNickName();
        nickView.setText(TextUtils.isEmpty(nick) ? getContext().getString(R.string.note_defalut_user_nick) : nick);
        boolean finished = noteInfo.getStatus() == 5;
        shareView.setVisibility(finished ? VISIBLE : GONE);
        saveView.setVisibility(!finished && noteInfo.getMemberNum() > 1 ? VISIBLE : GONE);
    }

    public String getTitle() {
        return titleView.getText().toString();
    }

    /**
     * Hands a changed, non-empty title to the listener; an empty one falls back to the saved title.
     */
    public void saveNewTitle() {
        String title = getTitle().trim();
        if (TextUtils.isEmpty(title)) {
            titleView.setText(savedTitle);
            return;
        }
        if (!TextUtils.equals(title, savedTitle)) {
            savedTitle = title;
            if (listener != null) {
                listener.onNoteTitleChanged(title);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }
        if (v == backView) {
            listener.onNoteTitleBarClick(0);
        } else if (v == shareView) {
            listener.onNoteTitleBarClick(3);
        } else if (v == saveView) {
            listener.onNoteTitleBarClick(4);
        } else if (v == nickView) {
            nickNameHelper.showEditDialog(getContext(), new NickNameHelper.OnNickNameEdit() {
                @Override
                public void onNickNameEdit(String memberId, String memberName) {
                    nickView.setText(memberName);
                    if (listener != null) {
                        listener.onNickNameEdit(memberId, memberName);
                    }
                }
            });
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            saveNewTitle();
        }
        if (titleFocusListener != null) {
            titleFocusListener.onTitleFocusChange(hasFocus);
        }
    }

    @Override
    public void onTitleChanged(String title) {
        if (!titleView.hasFocus()) {
            savedTitle = title;
            titleView.setText(title);
        }
    }

    @Override
    public void onCreateNoteSuc(NoteInfo noteInfo) {
    }

    @Override
    public void onJoinMeetingSuc(NoteInfo noteInfo) {
    }

    @Override
    public void onOpenNoteSuc(NoteInfo noteInfo) {
    }

    @Override
    public void onNotePaused(NoteInfo noteInfo) {
    }

    @Override
    public void onFinishNoteSuc(NoteInfo noteInfo) {
    }

    @Override
    public void onMemberChanged(List<Member> members) {
    }

    @Override
    public void onRequestMemberSentences(String memberId, List<Sentence> sentences) {
    }

    @Override
    public void onSelectedMemberSentenceChanged(String memberId, List<Sentence> sentences) {
    }

    @Override
    public void onVoicePrintUpdate(List<VoicePrintGroup> groups) {
    }

    @Override
    public void onPCSyncSucc() {
    }

    @Override
    public void onPollError(int errorCode) {
    }
}
