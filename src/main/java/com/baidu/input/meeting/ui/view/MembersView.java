/*
 * Horizontal list of a note's members; each item shows a nickname and an online mark, and taps are
 * reported through a listener. bindData decides whether the strip is visible and hands the note to
 * the adapter. Member updates from polling replace only the adapter's list, while the note still
 * decides the online-mark rule and which member is drawn as selected.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.meeting.NoteUtils;
import com.baidu.input.meeting.bean.Member;
import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.bean.Sentence;
import com.baidu.input.meeting.bean.VoicePrintGroup;
import com.baidu.input.meeting.poll.PollView;

import java.util.List;

public class MembersView extends RecyclerView implements PollView {

    private MeetingMembersAdapter adapter = new MeetingMembersAdapter();

    public MembersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    private void init() {
        setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        setAdapter(adapter);
    }

    public void bindData(NoteInfo noteInfo) {
        int noteStat = noteInfo.getStatus();
        int noteCategory = noteInfo.getCategory();
        // Hidden by default; the strip is shown only in the single case checked below.
        setVisibility(GONE);
        // Requires status 5 and category 1, and then exactly two members.
        if (noteStat == 5 && noteCategory == 1) {
            boolean twoMembers = true;
            List<Member> members = noteInfo.getMemberList();
            if (members != null && members.size() == 2) {
                // shown only when every member is the local user or the merged result
                for (Member m : members) {
                    String uid = m.getUid();
                    if (!(NoteUtils.getUserId().equals(uid)
                            || NoteUtils.getMergeResultTag().equals(uid))) {
                        twoMembers = false;
                        break;
                    }
                }
                if (twoMembers) {
                    setVisibility(VISIBLE);
                }
            }
        }

        // The adapter receives the note even when the strip stays hidden.
        adapter.setNoteInfo(noteInfo);
    }

    public void updateData(List<Member> members) {
        adapter.updateData(members);
    }

    public void setOnMemberSelected(OnMemberSelected memberSelected) {
        adapter.setOnMemberSelected(memberSelected);
    }

    /**
     * Reads the selection from the bound note, so bindData must have run first.
     */
    public String getSelectedMemberId() {
        return adapter.getSelectedMemberId();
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
    public void onMemberChanged(List<Member> members) {
        // Of the poll callbacks, only member changes affect this view.
        updateData(members);
    }

    @Override
    public void onSelectedMemberSentenceChanged(String memberId, List<Sentence> sentences) {

    }

    @Override
    public void onRequestMemberSentences(String memberId, List<Sentence> sentences) {

    }

    @Override
    public void onFinishNoteSuc(NoteInfo noteInfo) {

    }

    @Override
    public void onPCSyncSucc() {

    }

    @Override
    public void onPollError(int eCode) {

    }

    @Override
    public void onVoicePrintUpdate(List<VoicePrintGroup> list) {

    }

    @Override
    public void onNotePaused(NoteInfo info) {

    }

    @Override
    public void onTitleChanged(String title) {

    }

    public interface OnMemberSelected {
        void onMemberSelected(String id);
    }

    static class MeetingMembersViewHolder extends RecyclerView.ViewHolder {
        public TextView nicknameView;
        public ImageView onlineMarkView;

        public MeetingMembersViewHolder(View itemView) {
            super(itemView);

            nicknameView = (TextView) itemView.findViewById(R.id.nickname);
            onlineMarkView = (ImageView) itemView.findViewById(R.id.online_mark);
        }
    }

    /**
     * Holds the note and a member list that can be replaced separately; nothing is bound until
     * both are set.
     */
    static class MeetingMembersAdapter extends RecyclerView.Adapter {

        private List<Member> members;
        private NoteInfo noteInfo;
        private OnMemberSelected memberSelectedListener;

        private MeetingMembersAdapter() {}

        public void setNoteInfo(NoteInfo noteInfo) {
            this.noteInfo = noteInfo;
            // The list starts as the note's own member list; updateData may later replace it.
            members = noteInfo.getMemberList();
            notifyDataSetChanged();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MeetingMembersViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public MeetingMembersViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.view_meeting_memeber_item, parent, false);
            return new MeetingMembersViewHolder(itemView);
        }

        public void bindHolder(MeetingMembersViewHolder holder, int position) {
            // getItemCount is zero in this same case, so the guard only matters if binding happens
            // anyway.
            if (noteInfo == null || members == null) {
                return;
            }

            final Member member = members.get(position);
            // Status 5 hides the online mark; otherwise the mark's enabled state follows the
            // member's online flag.
            holder.onlineMarkView.setVisibility(5 == noteInfo
                    .getStatus() ? GONE : VISIBLE);
            holder.onlineMarkView.setEnabled(member.isOnline());
            String nickname = member.getNickname();
            // The local user's item shows a fixed string resource instead of its nickname.
            String localNickName = NoteUtils.getUserId().equals(member.getUid())
                    ? holder.itemView.getContext().getString(R.string.meeting_local_result) : nickname;
            holder.nicknameView.setText(localNickName);
            // A new listener is created on each bind, capturing this position's member.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (memberSelectedListener != null) {
                        memberSelectedListener.onMemberSelected(member.getUid());
                    }
                    // The adapter stores no selection itself; rebinding re-reads the note's
                    // selected member id for every item.
                    notifyDataSetChanged();
                }
            });

            // An item is selected when its uid equals the note's selected member id.
            holder.itemView.setSelected(member.getUid().equals(noteInfo.getSelectedMemberId()));
        }

        @Override
        public int getItemCount() {
            return noteInfo == null || members == null ? 0 : members.size();
        }

        public String getSelectedMemberId() {
            return noteInfo.getSelectedMemberId();
        }

        public void setOnMemberSelected(OnMemberSelected memberSelected) {
            memberSelectedListener = memberSelected;
        }

        public void updateData(List<Member> members) {
            // Replaces the list but keeps the note, so items bind against the new list under the
            // same status and selection.
            this.members = members;
            notifyDataSetChanged();
        }
    }
}
