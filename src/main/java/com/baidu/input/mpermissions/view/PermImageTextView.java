/*
 * Compound view that inflates one of two layouts into itself and fills two PermTextViews and a
 * left icon from XML attributes. Attributes are read into fields first, then copied onto the
 * inflated children. Text sizes fall back to 16dp and 11dp; colors fall back to fixed opaque
 * grays.
 */
package com.baidu.input.mpermissions.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.imebase.R;
import com.baidu.input.mpermissions.PermissionManager;

public class PermImageTextView extends RelativeLayout {

	private Context mContext;
	private String text1;
	private String text2;
	private int text1Size;
	private int text2Size;
	private int text1Color;
	private int text2Color;
	private Drawable image;

	public PermImageTextView(Context context) {
		this(context, null, 0);
	}

	public PermImageTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * parseAttributes must run before initViews, since initViews only copies the fields parsed
	 * here onto the inflated views.
	 */
	public PermImageTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		parseAttributes(attrs);
		initViews();
	}

	/**
	 * The AI-mode flag is read once at construction, so a later mode change does not re-inflate
	 * existing views. Both layouts must provide text1, text2 and left_icon ids.
	 */
	private void initViews() {
		if (PermissionManager.getInstance().isAiMode()) {
			inflate(mContext, R.layout.ai_permission_image_text_layout, this);
		} else {
			inflate(mContext, R.layout.permission_image_text_layout, this);
		}
		PermTextView tv1 = (PermTextView) findViewById(R.id.text1);
		PermTextView tv2 = (PermTextView) findViewById(R.id.text2);
		ImageView iv = (ImageView) findViewById(R.id.left_icon);

		tv1.setText(text1);
		// Sizes are already in pixels from getDimensionPixelSize or applyDimension, so
		// COMPLEX_UNIT_PX prevents scaling them a second time.
		tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, text1Size);
		tv1.setTextColor(text1Color);
		tv2.setText(text2);
		tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, text2Size);
		tv2.setTextColor(text2Color);
		iv.setImageDrawable(image);

	}

	private void parseAttributes(AttributeSet attrs) {
		TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.PermImageTextView);
		// The dp defaults are converted with the display density; e.g. at density 2.0, 16dp
		// becomes 32px and 11dp becomes 22px.
		int defaultText1Size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 16, mContext.getResources().getDisplayMetrics());
		int defaultText2Size = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 11, mContext.getResources().getDisplayMetrics());

		// Missing text attributes yield null, and the image yields null when unset, leaving the
		// text or icon empty.
		text1 = a.getString(R.styleable.PermImageTextView_text1);
		text2 = a.getString(R.styleable.PermImageTextView_text2);
		text1Size = a.getDimensionPixelSize(
				R.styleable.PermImageTextView_text1_size,
				defaultText1Size);
		text2Size = a.getDimensionPixelSize(
				R.styleable.PermImageTextView_text2_size,
				defaultText2Size);
		text1Color = a.getColor(R.styleable.PermImageTextView_text1_color, 0xff646464);
		text2Color = a.getColor(R.styleable.PermImageTextView_text2_color, 0xff909090);
		image = a.getDrawable(R.styleable.PermImageTextView_image);

		// The TypedArray is recycled only after every value is copied into fields, since reading
		// it after recycle is not allowed.
		a.recycle();
	}
}
