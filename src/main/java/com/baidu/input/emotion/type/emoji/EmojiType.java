package com.baidu.input.emotion.type.emoji;

import com.baidu.input.emotion.type.DefaultEmotionType;
import com.baidu.input.emotion.type.emoji.cand.EmojiCandChangedView;
import com.baidu.input.emotion.type.emoji.soft.EmojiSoftChangedView;
import com.baidu.input.emotion.view.EmotionViewFactory;
import com.baidu.input.emotion.view.cand.EmotionCandChangedView;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

/**
 * The emoji panel: group icons in the candidate bar, all groups side by side in the soft area.
 */
public class EmojiType extends DefaultEmotionType {

    @Override
    public String getStorageKey() {
        return "last_emoji_sub_type";
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public EmotionCandChangedView getCandView() {
        EmojiCandChangedView candView = EmotionViewFactory.getInstance().createView(EmojiCandChangedView.class);
        candView.setSelectedGroup(selectedIndex);
        return candView;
    }

    /**
     * position is the emoji group to scroll to.
     */
    @Override
    public EmotionSoftChangedView getSoftView(int position) {
        EmojiSoftChangedView softView = EmotionViewFactory.getInstance().createView(EmojiSoftChangedView.class);
        softView.scrollToGroup(position);
        return softView;
    }
}
