/*
 * A RelativeLayout that shows a centred spinner while an image loads, then shows the image full
 * size and hides the spinner. Both children are created on first use and reused afterwards. loaded
 * records whether the last image set was non-null, which isLoadBmp reports.
 */
package com.baidu.input.layout.store.boutique;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.baidu.input.common.imageloader.ImeView;
import com.baidu.input.layout.widget.recycling.RecyclingImageView;
import com.baidu.input.pub.Global;

/**
 * 自定义带有进度条影子的imageview
 *
 */
public class ProgressImageView extends RelativeLayout implements ImeView {
  private Context mContext;
  private ProgressBar progressBar;
  private ImageView imageView;

  private boolean loaded;

  /**
   * @param context
   *          上下文环境
   * @param attr
   *          属性值
   */
  public ProgressImageView(Context context, AttributeSet attr) {
    super(context, attr);
    mContext = context;
    // Stays false until a non-null bitmap or drawable is set.
    loaded = false;
  }

  /**
   * 显示进度条
   */
  public void showProgressBar() {
    if (progressBar == null) {
      progressBar = new ProgressBar(mContext);
      // The spinner is 20 density units square, and the cast truncates: density 1.5 gives 30 px
      // and density 2.0 gives 40 px.
      LayoutParams params = new LayoutParams((int) (Global.screenDensity * 20f),
          (int) (Global.screenDensity * 20f));
      params.addRule(RelativeLayout.CENTER_IN_PARENT);
      addView(progressBar, params);
    }
    // The spinner is made visible on every call, including when it already exists, but the image
    // view is not hidden.
    progressBar.setVisibility(View.VISIBLE);
  }

  /**
   * 图片是否加载完成
   *
   * @return true加载完成
   */
  public boolean isLoadBmp() {
    return loaded;
  }

  /**
   * 设置图片
   *
   * @param bitmap
   *          图片
   */
  public void setImageBitmap(Bitmap bitmap) {
    if (imageView == null) {
      imageView = new RecyclingImageView(mContext);
      // FIT_XY stretches the image to fill the layout without keeping its aspect ratio.
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    imageView.setImageBitmap(bitmap);
    // A null bitmap clears the image and sets loaded to false, but the spinner is still hidden.
    loaded = bitmap != null;
    imageView.setVisibility(View.VISIBLE);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void setImage(Drawable drawable) {
    // This creates the image view the same way setImageBitmap does, so whichever is called first
    // creates it.
    if (imageView == null) {
      imageView = new RecyclingImageView(mContext);
      imageView.setScaleType(ImageView.ScaleType.FIT_XY);
      addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
    imageView.setImageDrawable(drawable);
    // As with bitmaps, a null drawable leaves loaded false and hides the spinner.
    loaded = drawable != null;
    imageView.setVisibility(View.VISIBLE);
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }
}
