/*
 * A title bar whose setters look up their child views by id on first use, cache them, and then
 * update the heading text, banner image or back button listener. The back button also gets a
 * background and a state-list image whose pressed state is a more transparent copy of the back
 * icon. The lookups need the child views to be inflated already; before that, the heading and
 * image setters do nothing.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.acgfont.ImeTextView;

public class ActivityTitle extends LinearLayout {
  private StateListDrawable backgroundDrawable;
  /**
   * A 4x5 ColorMatrix that keeps red, green and blue and multiplies alpha by 0.7, so the pressed
   * icon is drawn at 70% opacity.
   */
  private final static float[] colorMatrix = new float[] { 1.0f, 0, 0, 0, 0, 0,
          1.0f, 0, 0, 0, 0, 0, 1.0f, 0, 0, 0, 0, 0, 0.7f, 0 };

  private ImageView backButton;
  private ImageView bannerImage;
  private TextView headingText;
  private Context mContext;

  public ActivityTitle(Context mContext,
                   AttributeSet attributes) {
    super(mContext, attributes);
    this.mContext = mContext;
  }

  /**
   * Built once and cached; if the resource is null, an empty StateListDrawable is cached and
   * returned on every later call.
   */
  private Drawable getBackgroundDrawable(Context context) {
    if (backgroundDrawable == null) {
      backgroundDrawable = new StateListDrawable();
      Drawable drawable = context.getResources().getDrawable(R.drawable.activity_title_back);
      if (drawable != null) {
        Paint paint = new ImeBasePaint();
        // The cast requires the resource to be bitmap-backed.
        Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        // The filter is applied by drawing into a new ARGB_8888 bitmap, so the original bitmap is
        // left unchanged.
        Bitmap mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(),
                Bitmap.Config.ARGB_8888);
        paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));
        Canvas canvas = new Canvas(mutableBitmap);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        Drawable pressDrawable = new BitmapDrawable(context.getResources(), mutableBitmap);
        // StateListDrawable picks the first matching state and an empty set matches any state, so
        // the pressed state must be added first.
        backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, pressDrawable);
        backgroundDrawable.addState(new int[] {}, drawable);
      }
    }
    return backgroundDrawable;
  }

  public void setHeading(String text) {
    // A null lookup is not cached, so it is retried on the next call.
    if (this.headingText == null) {
      this.headingText = (ImeTextView) findViewById(R.id.banner_heading);
    }
    if (this.headingText != null) {
      this.headingText.setText(text);
    }
  }

  public void setImage(int imageId) {
    if (this.bannerImage == null) {
      this.bannerImage = (ImageView) findViewById(R.id.banner_imageview);
    }
    if (this.bannerImage != null) {
      this.bannerImage.setImageResource(imageId);
    }
  }

  public void setListener(View.OnClickListener listener) {
    // The button is styled only on the first call; later calls only replace the listener.
    if (this.backButton == null) {
      this.backButton = (ImageView) findViewById(R.id.banner_back);
      this.backButton.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.activity_back));
      this.backButton.setImageDrawable(getBackgroundDrawable(mContext));
      this.backButton.setScaleType(ImageView.ScaleType.CENTER);
    }
    if (this.backButton != null) {
      this.backButton.setOnClickListener(listener);
    }
  }
}
