/*
 * Builds and binds the cells of a three-column grid for managing custom emoji thumbnails. Each
 * cell holds a square thumbnail and a check view. Both are wired to the listener given at
 * construction and tagged with the item's ThumbResInfo, so a click can find its item. The item's
 * size field serves as its grid position, which sets the padding, and its id picks the check
 * marker: none, a plain circle or a tinted circle.
 */
package com.baidu.input.layout.store.emoji.custom;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.layout.store.AbsThumbInflater;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.store.ThumbResInfo;

public class ManageInflater extends AbsThumbInflater {
    private View.OnClickListener mListener;
    private int thumbSize;

    /**
     * Both markers are built once in the constructor and shared by every bound cell.
     */
    private Drawable plainDrawable;
    private Drawable tintedDrawable;

    public ManageInflater(Context packageContext, View.OnClickListener listener) {
        super(packageContext);
        mListener = listener;

        plainDrawable = null;
        tintedDrawable = null;
        plainDrawable = packageContext.getResources().getDrawable(R.drawable.circle_checkbox_false);
        tintedDrawable = createTintedDrawable(packageContext.getResources());
    }

    @Override
    public int getBaseWidth() {
        return 0;
    }

    @Override
    public int getBaseHeight() {
        return 0;
    }

    @Override
    public void setItemWidth(int w) {
        // Rounds the width down to a multiple of 16, then takes seven eighths of it. For w = 100
        // that gives 96, then 672, then 84.
        thumbSize = w / 16 * 16;
        thumbSize *= 7;
        thumbSize /= 8;
    }

    @Override
    public void setItemHeight(int h) {
    }

    @Override
    public View createItemView() {
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.emoji_manage_item,
                null);
        ThumbHolder holder = new ThumbHolder();
        holder.thumbImage = (ImageView) rl.findViewById(R.id.thumb);
        // The thumbnail side is fixed when the cell is created, so setItemWidth has to come before
        // cells are made.
        holder.thumbImage.getLayoutParams().width = thumbSize;
        holder.thumbImage.getLayoutParams().height = thumbSize;
        holder.extraViews = new View[1];
        holder.extraViews[0] = rl.findViewById(R.id.check);
        rl.setTag(holder);
        return rl;
    }

    @Override
    public void bindItemView(View contentView, StoreResInfo info) {
        ThumbHolder holder = (ThumbHolder) contentView.getTag();
        // With three columns, the first two columns get a right padding of 1 and the last gets
        // none. Every row after the first also gets a top padding of 1. Position 4 (row 1, column
        // 1) ends with padding 0, 1, 1, 1.
        if (info.size % 3 == 0) {
            contentView.setPadding(0, 0, 1, 1);
        } else if (info.size % 3 == 1) {
            contentView.setPadding(0, 0, 1, 1);
        } else {
            contentView.setPadding(0, 0, 0, 1);
        }
        if (info.size / 3 >= 1) {
            contentView.setPadding(0, 1, contentView.getPaddingRight(),
                    contentView.getPaddingBottom());
        }
        holder.info = (ThumbResInfo) info;
        // Links the item to its check view so code that holds the item can reach the view.
        holder.info.extra = holder.extraViews[0];
        holder.thumbImage.setOnClickListener(mListener);
        holder.thumbImage.setTag(info);

        holder.extraViews[0].setOnClickListener(mListener);
        holder.extraViews[0].setTag(info);
        // Clears any image left from a recycled cell before the thumbnail load is scheduled.
        holder.thumbImage.setImageBitmap(null);
        scheduleThumbLoad(holder, -1, 300);

        // An id outside 0 to 2 leaves whatever background the recycled cell already had.
        if (info.id == 1) {
            ((ImageView) holder.extraViews[0]).setBackgroundDrawable(plainDrawable);
        } else if (info.id == 2) {
            ((ImageView) holder.extraViews[0]).setBackgroundDrawable(tintedDrawable);
        } else if (info.id == 0) {
            ((ImageView) holder.extraViews[0]).setBackgroundDrawable(null);
        }
    }

    public Drawable createTintedDrawable(Resources res) {
        BitmapDrawable bd = null;
        Bitmap mask = null;
        mask = BitmapFactory.decodeResource(res, R.drawable.circle_checkbox_false);
        bd = new BitmapDrawable(res, mask);
        int color = 0xff2181d9;
        // SRC_IN keeps the bitmap's alpha shape and fills it with the fixed color, giving a solid
        // version of the same circle.
        bd.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return bd;
    }
}
