/*
 * Lists drawable resource ids for the emoji panel: seven tab icons, the last two the same
 * drawable, and nine category icons. An array's index matches a tab or category position.
 */
package com.baidu.input.emotion.data.manager;

import com.baidu.input.emotion.R;

public class EmotionConstant {
    public static final int[] emojiTabIcons = {R.drawable.emoji_list_clock, R.drawable.emoji_list_emoji, R.drawable.emoji_list_flower, R.drawable.emoji_list_notice,
            R.drawable.emoji_list_car, R.drawable.emoji_list_fuhao, R.drawable.emoji_list_fuhao};
    public static final int[] emojiCategoryIcons = {R.drawable.emoji_list_clock, R.drawable.emoji_list_emoji,
            R.drawable.emoji_bear, R.drawable.emoji_food,
            R.drawable.emoji_activity,R.drawable.emoji_travel,
            R.drawable.emoji_object,R.drawable.emoji_list_fuhao,
            R.drawable.emoji_flag};
}
