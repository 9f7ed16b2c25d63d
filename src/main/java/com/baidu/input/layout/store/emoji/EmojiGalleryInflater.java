/*
 * Inflates and binds gallery thumbnail cells for emoji store items. The item width and height must
 * be set before createItemView, which sizes each thumbnail and stores a ThumbHolder as the view
 * tag. bindItemView later reads that tag back to attach the item and schedule its thumbnail load.
 */
package com.baidu.input.layout.store.emoji;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.layout.store.AbsThumbInflater;
import com.baidu.input.layout.store.StoreResInfo;
import com.baidu.input.layout.store.ThumbResInfo;

public class EmojiGalleryInflater extends AbsThumbInflater {
	int itemHeight;
	int itemWidth;

	/**
	 * @param context
	 *            上下文
	 */
	public EmojiGalleryInflater(Context context) {
		super(context);
	}

	@Override
	public int getBaseWidth() {
		// Both base dimensions are 0, so sizing comes only from setItemWidth and setItemHeight.
		return 0;
	}

	@Override
	public int getBaseHeight() {
		return 0;
	}

	@Override
	public void setItemWidth(int width) {
		itemWidth = width;
	}

	@Override
	public void setItemHeight(int height) {
		itemHeight = height;
	}

	@Override
	public View createItemView() {
		RelativeLayout view = (RelativeLayout) inflater.inflate(R.layout.emoji_gallery, null);

		ThumbHolder holder = new ThumbHolder();

		holder.thumbImage = (ImageView) view.findViewById(R.id.thumb);
		holder.thumbImage.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// The size is applied once at creation, so later changes to itemWidth do not resize
		// existing views.
		holder.thumbImage.getLayoutParams().width = itemWidth;
		holder.thumbImage.getLayoutParams().height = itemHeight;

		holder.progressBar = (ProgressBar) view.findViewById(R.id.progress);
		// The progress bar's container is made transparent so that the thumbnail behind it shows
		// through.
		if (holder.progressBar.getParent() instanceof ViewGroup) {
			((ViewGroup) holder.progressBar.getParent())
					.setBackgroundColor(Color.TRANSPARENT);
		}
		view.setTag(holder);
		return view;
	}

	@Override
	public void bindItemView(View view, StoreResInfo info) {
		// The view must come from createItemView, since its tag is cast to ThumbHolder, and the
		// info must be a ThumbResInfo.
		ThumbHolder holder = (ThumbHolder) view.getTag();
		holder.info = (ThumbResInfo) info;
		// The previous bitmap is cleared so that a recycled cell does not show another item's
		// thumbnail while the new one loads.
		holder.thumbImage.setImageBitmap(null);
		scheduleThumbLoad(holder, -1, 300);
	}
}
