package com.baidu.input.ime.voicerecognize;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.input.ime.voicerecognize.command.BaseVoiceCardCommand;

/**
 * The one item of a search or weather card: the spoken keyword. A tap is handed to the card's
 * command.
 */
public class SearchVoiceCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final String keyword;
    private final BaseVoiceCardCommand command;

    public SearchVoiceCardAdapter(Context context, String keyword, BaseVoiceCardCommand command) {
        this.context = context;
        this.keyword = keyword;
        this.command = command;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TextView text = (TextView) holder.itemView;
        text.setText(keyword);
        text.setOnClickListener(v -> command.onCardClicked());
    }

    @Override
    public int getItemCount() {
        return keyword == null ? 0 : 1;
    }
}
