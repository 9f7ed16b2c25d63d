package com.baidu.input.emotion.type.emoji.cand;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.emotion.data.tab.SubtypeBean;
import com.baidu.input.emotion.util.PixelUtils;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.tab.subtype.DefaultSubTypeSwitchView;

import java.util.List;

/**
 * Candidate bar of the emoji panel: one icon per emoji group; picking one reopens the panel at
 * that group.
 */
public class EmojiCandChangedView extends EmotionCandChangedView {

    private final DefaultSubTypeSwitchView switchView;
    private final GroupAdapter adapter;

    public EmojiCandChangedView(Context context) {
        switchView = new DefaultSubTypeSwitchView(context);
        adapter = new GroupAdapter(context, AbsEmojiPicsManager.getInstance().buildSubtypes());
        adapter.setOnItemClickListener((view, position) -> switchView.selectItem(0, position));
        switchView.setAdapter(adapter);
    }

    public void setSelectedGroup(int position) {
        adapter.selected = position;
        adapter.notifyDataSetChanged();
    }

    @Override
    public View getView() {
        return switchView.getView();
    }

    private static class GroupAdapter extends AbsRecyclerViewAdapter<RecyclerView.ViewHolder> {

        private final Context context;
        private final List<SubtypeBean> groups;
        private int selected;

        GroupAdapter(Context context, List<SubtypeBean> groups) {
            this.context = context;
            this.groups = groups;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ImageView icon = new ImageView(context);
            int size = PixelUtils.dip2px(context, 40);
            icon.setLayoutParams(new RecyclerView.LayoutParams(size, ViewGroup.LayoutParams.MATCH_PARENT));
            int padding = PixelUtils.dip2px(context, 8);
            icon.setPadding(padding, padding, padding, padding);
            return new RecyclerView.ViewHolder(icon) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ImageView icon = (ImageView) holder.itemView;
            icon.setImageResource(groups.get(position).getResourceId());
            icon.setSelected(position == selected);
            icon.setAlpha(position == selected ? 1f : 0.5f);
            icon.setOnClickListener(v -> {
                if (clickListener != null) {
                    clickListener.onItemClick(v, position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return groups.size();
        }
    }
}
