package com.baidu.input.emotion.type.emoji.soft;

import com.baidu.input.emotion.data.db.greendao.gen.EmojiBean;

import java.util.List;

/**
 * Contract between the emoji panel's nested grids and its presenter: the outer list has one row per
 * emoji group, each row a grid of emoji.
 */
public interface EmojiSoftContract {

    interface Presenter {

        int getNestItemCount();

        void bindNestItemView(NestItemView view, int position);

        /**
         * Whether the group's grid is indented by one cell.
         */
        boolean needLeftPadding(int position);

        void bindItemView(ItemView view, int position);

        void onEmojiClick(EmojiBean bean);
    }

    interface NestItemView {
        void setItems(List<EmojiBean> items);
    }

    interface ItemView {
        void showEmoji(EmojiBean bean);
    }
}
