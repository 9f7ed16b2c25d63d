/*
 * Recycler adapter over the shared static list IPassiveHitVoiceMemoData.HIT_MEMO_LIST that shows
 * each voice memo's sentence with a cancel icon and an add button. Cancelling drops the memo from
 * the list. Adding first saves it through VoiceMemoBeanManager and then drops it. When the list
 * runs empty, the owning AssistantFragment is switched back to its initial state.
 */
package com.baidu.input.ai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.ai.bean.IPassiveHitVoiceMemoData;
import com.baidu.input.ai.view.AssistantFragment;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.pub.KeyboardToastCompat;
import com.baidu.ActionLogger;

public class PassiveHitCreateMemoAdapter extends RecyclerView.Adapter<PassiveHitCreateMemoAdapter.VH> {
    private final Context mContext;
    private final AssistantFragment fragment;

    public PassiveHitCreateMemoAdapter(AssistantFragment fragment, Context context) {
        mContext = context;
        this.fragment = fragment;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.assistant_page_add_voice_memo_layout, parent, false);
        return new VH(itemView);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        // A null entry leaves the row's views and listeners as they were from whatever was bound
        // to it before.
        final VoiceMemoBean bean = IPassiveHitVoiceMemoData.HIT_MEMO_LIST.get(position);
        if (bean != null) {
            String sentence = bean.getRealSentence();
            holder.text.setText(sentence);
            // The click handlers capture position at bind time, so removeMemo has to get later
            // rows rebound to keep their captured positions correct.
            holder.cancelIcon.setOnClickListener(v -> {
                // Records an action id with ActionLogger before the memo is removed.
                ActionLogger.getInstance().record(932);
                removeMemo(position);
            });
            holder.addButton.setOnClickListener(v -> {
                ActionLogger.getInstance().record(934);
                KeyboardToastCompat.show(mContext.getString(R.string.voice_memo_add_tip), false);
                new VoiceMemoBeanManager().insert(bean);
                removeMemo(position);
            });
        }
    }

    private void removeMemo(int position) {
        IPassiveHitVoiceMemoData.HIT_MEMO_LIST.remove(position);
        notifyItemRemoved(position);
        // Rebinds every row from the removed position to the end so their handlers capture the
        // shifted positions. For example, removing position 1 from four memos leaves three and
        // rebinds positions 1 and 2.
        notifyItemRangeChanged(position, IPassiveHitVoiceMemoData.HIT_MEMO_LIST.size() - position);
        if (IPassiveHitVoiceMemoData.HIT_MEMO_LIST.isEmpty()) {
            fragment.showInitialState();
        }
    }

    @Override
    public int getItemCount() {
        return IPassiveHitVoiceMemoData.HIT_MEMO_LIST.size();
    }


    static class VH extends RecyclerView.ViewHolder {
        TextView text;
        ImageView cancelIcon;
        TextView addButton;

        public VH(View itemView) {
            super(itemView);
            text = (TextView) itemView.findViewById(R.id.assistant_page_add_memo_tv);
            cancelIcon = (ImageView) itemView.findViewById(R.id.assistant_page_add_memo_cancel_iv);
            addButton = (TextView) itemView.findViewById(R.id.assistant_page_memo_add_button_tv);
        }
    }
}
