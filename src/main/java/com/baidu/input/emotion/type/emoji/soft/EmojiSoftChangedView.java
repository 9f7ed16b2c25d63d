package com.baidu.input.emotion.type.emoji.soft;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.baidu.input.emotion.type.emoji.soft.adapter.EmojiNestAdapter;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

/**
 * Soft area of the emoji panel: the emoji groups side by side, scrolling sideways.
 */
public class EmojiSoftChangedView extends EmotionSoftChangedView {

    private final RecyclerView groupList;
    private final LinearLayoutManager layoutManager;

    public EmojiSoftChangedView(Context context) {
        groupList = new RecyclerView(context);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        groupList.setLayoutManager(layoutManager);
        groupList.setAdapter(new EmojiNestAdapter(context, new EmojiSoftPresenter()));
    }

    public void scrollToGroup(int position) {
        if (position >= 0 && position < groupList.getAdapter().getItemCount()) {
            layoutManager.scrollToPositionWithOffset(position, 0);
        }
    }

    @Override
    public View getView() {
        return groupList;
    }
}
