/*
 * TextView that always draws with the typeface from TypefaceUtils while keeping the style (bold,
 * italic) the XML gave it. The style is captured once at construction and reapplied whenever the
 * window gains focus or refreshStyle is called. This lets a changed shared typeface take effect.
 */
package com.baidu.input.mpermissions.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.baidu.input.common.utils.TypefaceUtils;

public class PermTextView extends TextView {

	private int style = Typeface.NORMAL;

	public PermTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The style is taken from the typeface set by XML attributes during super(); without it
		// the shared typeface would replace bold or italic text with normal weight.
		if (getTypeface() != null) {
			style = getTypeface().getStyle();
		}
		setTypeface(TypefaceUtils.getInstance().getTypeface(), style);
	}

	public PermTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PermTextView(Context context) {
		this(context, null);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

   @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
		if (hasWindowFocus) {
			setTypeface(TypefaceUtils.getInstance().getTypeface(), style);
		}
        super.onWindowFocusChanged(hasWindowFocus);
    }

	public void refreshStyle() {
		setTypeface(TypefaceUtils.getInstance().getTypeface(), style);
	}
}
