/*
 * Supplies the image cells for the emoji grid on the AR management page. Each list item is a local
 * file path string, which getImagePath wraps in the file scheme. Every cell is an ImageView
 * inflated from an item layout and loaded center-cropped, using the same loading drawable for the
 * placeholder and the error image.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.emotion.R;

import java.util.List;

public class AREmojiAdapter extends AbsARManagerAdapter<ImageView> {
    public AREmojiAdapter(Context context, List paths) {
        super(context, paths);
    }

    @Override
    public MyViewHolder<ImageView> newViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        return new MyViewHolder<>(inflater.inflate(R.layout.ai_ar_emoji_item, parent, false));
    }

    @Override
    protected String getImagePath(int position, List items) {
        // The raw list element is cast to String, so the list passed to the constructor must hold
        // path strings; a non-String element throws ClassCastException here.
        return Scheme.FILE.wrap((String) items.get(position));
    }

    @Override
    protected ImageOption createImageOption() {
        return new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).scaleType(ImageView.ScaleType.CENTER_CROP)
                .error(R.drawable.loading_bg_big).build();
    }
}
