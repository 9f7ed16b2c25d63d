/*
 * Recycler adapter that lists saved voice memos, each showing its replacement phrase and real
 * sentence. Tapping a row opens that memo through IntentManager with its id in a JSON string. In
 * delete mode a delete control appears, and tapping it removes the memo from the list and from the
 * database. A footer layout shows only under the last row, and the hosting activity is told when
 * the list becomes empty.
 */
package com.baidu.input.ai.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.VoiceMemoDisplayActivity;
import com.baidu.input.db.greendao.table.VoiceMemoBean;
import com.baidu.input.db.greendao.table.VoiceMemoBeanManager;
import com.baidu.input.pub.IntentManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VoiceMemoDisplayRecyclerViewAdapter extends RecyclerView.Adapter<VoiceMemoDisplayRecyclerViewAdapter.VH> {


    private Context mContext;
    private List<VoiceMemoBean> memos;
    private boolean isDeleteMode = false;


    public VoiceMemoDisplayRecyclerViewAdapter(Context mContext, List<VoiceMemoBean> memos) {
        this.mContext = mContext;
        this.memos = memos;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mContext)
                .inflate(R.layout.voice_memo_display_recycler_view_item, parent, false);

        return new VH(itemView);
    }


    @Override
    public void onBindViewHolder(VH holder, int position) {
        int size = memos.size();
        VoiceMemoBean bean = memos.get(position);
        long id = bean.getId();
        String phrase = bean.getReplacePhrase();
        String sentence = bean.getRealSentence();
        holder.phraseView.setText(phrase);
        holder.sentenceView.setText(sentence);

        holder.topLine.setVisibility(View.VISIBLE);
        //最后一项
        if (position == size - 1) {
            // Only the last row shows the bottom layout. With three memos, position 2 shows it and
            // positions 0 and 1 hide it, and the else branch resets recycled rows.
            holder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(view -> {
            // 打开这条备忘详情
            openMemo(id);
        });

        // Giving the bottom layout its own listener makes it clickable, so taps on it stop there
        // instead of reaching the row's open handler.
        holder.bottomLayout.setOnClickListener(view -> {

        });
        //删除按钮
        if (isDeleteMode()) {
            holder.deleteLayout.setVisibility(View.VISIBLE);

            // Captures position and id at bind time; deleteMemo's range rebind refreshes the
            // captured positions of the rows after it.
            holder.deleteLayout.setOnClickListener(v -> {
                // 删除该item
                deleteMemo(position, id);
            });
            // Must come after setOnClickListener above, which turns clickability back on, so that
            // in delete mode tapping the row itself does not open the memo.
            holder.itemView.setClickable(false);
        } else {
            holder.deleteLayout.setVisibility(View.INVISIBLE);
            holder.itemView.setClickable(true);
        }
    }


    @Override
    public int getItemCount() {
        return memos.size();
    }

    private void openMemo(long id) {
        JSONObject object = new JSONObject();
        try {
            // The target receives a JSON string such as {"key_id":42} that identifies the memo to
            // show.
            object.put("key_id", id);
        } catch (JSONException e) {
        }
        IntentManager.startTarget(mContext, (byte) 98, object.toString());
    }

    private void deleteMemo(int position, long id) {
        // Removes the memo from the in-memory list first and then notifies the view. Once the list
        // is empty it calls the hosting activity, so the context must be a
        // VoiceMemoDisplayActivity. The database row is deleted last.
        memos.remove(position);
        notifyItemRemoved(position);
        // For example, deleting position 0 from three memos rebinds the new positions 0 and 1, so
        // their handlers and the last-row footer update.
        notifyItemRangeChanged(position, memos.size() - position);
        //显示空状态页面
        if (memos.isEmpty()) {
            ((VoiceMemoDisplayActivity)mContext).checkIsEmpty(memos);
        }
        //删除数据库中的该条
        new VoiceMemoBeanManager().deleteById(id);
    }

    /**
     * 是否为删除模式
     *
     * @return 是否为删除模式
     */
    public boolean isDeleteMode() {
        return isDeleteMode;
    }

    /**
     * 设置删除模式
     *
     * @param deleteMode 是否为删除模式
     */
    public void setDeleteMode(boolean deleteMode) {
        // Does not notify the adapter; rows already on screen keep their delete-control state
        // until they are bound again.
        isDeleteMode = deleteMode;
    }

    static class VH extends RecyclerView.ViewHolder {

        View topLine;
        TextView phraseView;
        TextView sentenceView;
        LinearLayout deleteLayout;
        LinearLayout bottomLayout;

        public VH(View itemView) {
            super(itemView);
            topLine = itemView.findViewById(R.id.top_line);
            phraseView = (TextView) itemView.findViewById(R.id.replace_phrase_tv);
            sentenceView = (TextView) itemView.findViewById(R.id.real_sentence);
            deleteLayout = (LinearLayout) itemView.findViewById(R.id.voice_memo_delete_iv_ll);
            bottomLayout = (LinearLayout) itemView.findViewById(R.id.bottom_ll);
        }
    }
}
