/*
 * Fills in an already inflated loading layout by looking up its image and hint views by id. The
 * image is set only for a positive resource id, and the text only when it is non-null.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;

public class NetLoadingView extends LinearLayout {
	protected TextView hintView;
	protected String text;
	
	public NetLoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int resId, String text) {
		ImageView loadingImg = (ImageView)findViewById(R.id.imageView);
		if (resId > 0) 
			loadingImg.setImageResource(resId);
		// Stored even when null, while the hint view then keeps its current text.
		this.text = text;
		hintView = (ImeTextView)findViewById(R.id.hintText);
		if (text != null)
			hintView.setText(text);
	}
}
