/*
 * Builds a floating preview bubble for an emoji, sized and positioned relative to the on-screen
 * rectangle of the item being previewed. The constructor lays out a background container above the
 * anchor with a centered image inside it, and setPreviewDrawable fills that image.
 */
package com.baidu.input.layout.store.emoji;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.R;
import com.baidu.input.pub.Global;

/**
 * 特情详情预览
 */
public class EmojiDetailDialogPreview extends RelativeLayout {
  private RelativeLayout container;
  private ImageView imageView;

  /**
   * 特情预览View
   * @param context
   * @param anchorRect
   */
  public EmojiDetailDialogPreview(Context context,Rect anchorRect) {
    super(context);
    imageView = new ImageView(context);
    container = new RelativeLayout(context);
    container.setBackgroundResource(R.drawable.emoji_preview);

    // 特情预览图片
    int imageWidth = (int) (anchorRect.width() * 2.2f);
    int imageHeight = (int) (anchorRect.height() * 2.2f);
    RelativeLayout.LayoutParams imageParams =
        new RelativeLayout.LayoutParams(imageWidth, imageHeight);
    imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
    imageParams.setMargins(0, (int) ((anchorRect.height() * 0.4f - 6 * Global.density) / 2), 0, 0);
    container.addView(imageView, imageParams);

    // container
    int width = (int) (anchorRect.width() * 2.6f);
    int height = (int) (anchorRect.height() * 2.6f);
    // The container is centered horizontally on the anchor and ends 3dp below the anchor's top.
    // For example, an anchor at left 200, top 500, 100x100, at density 2 gives a 260px container
    // at x=120 and y=246.
    int x = anchorRect.left + anchorRect.width() / 2 - width / 2;
    int y = (int) (anchorRect.top - height + 3 * Global.density);
    RelativeLayout.LayoutParams containerParams =
        new RelativeLayout.LayoutParams(width, height);
    containerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    containerParams.setMargins(x, y, 0, 0);
    EmojiDetailDialogPreview.this.addView(container, containerParams);
  }

  public void setPreviewDrawable(Drawable drawable, boolean isAnimation) {
    imageView.setImageDrawable(drawable);
    if(isAnimation) {
      // Registering the ImageView as the drawable's callback lets animated frames invalidate and
      // redraw it, and an animated preview requires a non-null drawable.
      drawable.setCallback(imageView);
    }
  }
}
