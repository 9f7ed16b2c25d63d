/*
 * Adapter for the AR emoji management grid. It supplies image options that use loading_bg_big as
 * both placeholder and error image and cache on disk, and it inflates ai_ar_emoji_item rows.
 */
package com.baidu.input.emojis.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageOption;

/**
 * ar表情管理的adapter
 */
public class AREmojiAdapter extends AbsARManagerAdapter<ImageView> {
    @Override
    protected ImageOption getImageOption() {
        return new ImageOption.Builder()
                .placeholder(R.drawable.loading_bg_big)
                .cacheOnDisk()
                .error(R.drawable.loading_bg_big)
                .build();
    }

    @Override
    public MyViewHolder<ImageView> createItemViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the context field, which the base onCreateViewHolder sets from the parent
        // just before calling this method.
        return new MyViewHolder<>(LayoutInflater.from(context).inflate(R.layout.ai_ar_emoji_item, parent, false));
    }
}
