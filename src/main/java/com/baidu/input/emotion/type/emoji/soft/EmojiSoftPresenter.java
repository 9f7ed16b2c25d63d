package com.baidu.input.emotion.type.emoji.soft;

import android.view.inputmethod.InputConnection;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.data.db.greendao.gen.EmojiBean;
import com.baidu.input.emotion.data.manager.emoji.AbsEmojiPicsManager;
import com.baidu.input.emotion.data.tab.SubtypeBean;

import java.util.Collections;
import java.util.List;

/**
 * Serves the emoji groups to the panel and types the emoji the user picks.
 * <p>
 * A group's grid is as wide as its content, so it binds all its cells while the group row is
 * bound: the cells read the group bound last.
 */
public class EmojiSoftPresenter implements EmojiSoftContract.Presenter {

    private final AbsEmojiPicsManager manager = AbsEmojiPicsManager.getInstance();
    private final List<SubtypeBean> groups = manager.buildSubtypes();
    private List<EmojiBean> boundGroup = Collections.emptyList();

    @Override
    public int getNestItemCount() {
        return groups.size();
    }

    @Override
    public void bindNestItemView(EmojiSoftContract.NestItemView view, int position) {
        List<EmojiBean> emojis = manager.getEmojisForSubtype(groups.get(position));
        boundGroup = emojis != null ? emojis : Collections.emptyList();
        view.setItems(boundGroup);
    }

    /**
     * Every group after the first is set off from the one before by a cell's width.
     */
    @Override
    public boolean needLeftPadding(int position) {
        return position > 0;
    }

    @Override
    public void bindItemView(EmojiSoftContract.ItemView view, int position) {
        if (position < boundGroup.size()) {
            view.showEmoji(boundGroup.get(position));
        }
    }

    @Override
    public void onEmojiClick(EmojiBean bean) {
        String text = manager.getEmojiName(bean.getId(), (byte) 0);
        InputConnection ic = Emotion.getInputConnection();
        if (text != null && ic != null) {
            ic.commitText(text, 1);
            manager.addRecentEmoji(bean);
        }
    }
}
