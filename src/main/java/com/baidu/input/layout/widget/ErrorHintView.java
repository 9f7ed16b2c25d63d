/*
 * A LinearLayout that shows a placeholder image, a hint text and an optional button, finding each
 * child view by id the first time it is needed. showADWithZone shows the cached ad image for a
 * zone, or falls back to a default drawable. The init overloads set a drawable and hint, and
 * either hide the button or show it with a click handler. That handler reads the zone and adInfo
 * stored by showADWithZone to record ad clicks, gated by loadingFailed. The text styling setters
 * use hintText, so a show or init call must come first.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.ad.AdInfoManager;
import com.baidu.input.ad.info.AdInfo;
import com.baidu.input.pub.Global;
import com.baidu.LabelRecorder;
import com.baidu.ActionLogger;

public class ErrorHintView extends LinearLayout{

	private ImageView imageView;
	protected TextView hintText;
	private boolean loadingFailed;
	protected Button button;
	
	/**
	 * Starts at -1, which matches no case in the click switch, so no action is counted until
	 * showADWithZone stores a zone.
	 */
	private byte zone =  -1;

	/**
	 * Once set, this is reused by later showADWithZone calls, even ones passing a different zone.
	 */
	private AdInfo adInfo;
	
	public ErrorHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void showADWithZone(byte zone){
		showADWithZone(zone, R.drawable.loading, getContext().getString(R.string.net_loading));
	}
	
	public void showADWithZone(final byte zone, int defaltImage, String hint){
		this.zone = zone;
		
		AdInfoManager ai = AdInfoManager.getInstance();
		// Only looks up an ad when none is cached, so a null result is retried on the next call.
		if(adInfo == null){
			adInfo = ai.getAdInfo(zone);
		}

		if(adInfo == null){
			init(false, defaltImage, hint);
		}else{
			showAdContent(false, adInfo.getImagePath(), hint);
		}
	}
	
	private void showAdContent(boolean loadingFailed, String imagePath, String hint) {
		this.loadingFailed = loadingFailed;
		
		if(imageView == null) imageView = (ImageView) findViewById(R.id.imageView); 
		
		if (imagePath != null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, this decode only fills outHeight and outWidth and
			// allocates no bitmap.
			BitmapFactory.decodeFile(imagePath, option);
			int h = option.outHeight;
			int w = option.outWidth;
			// downsample until the image fits within the keyboard area
			if (h > Global.keyboardHeightDefault || w > Global.keyboardWidthDefault) {
				// Example: keyboard height 600 and an image 2400 tall gives h = 1200, which still
				// exceeds 600, so times doubles once to 2 and becomes inSampleSize.
				h = h / 2;
				w = w / 2;
				int times = 1;
				while (h / times > Global.keyboardHeightDefault || w / times> Global.keyboardWidthDefault) {
					times *= 2;
				}
				if (times >= 1)
					option.inSampleSize = times;
				else 
					option.inSampleSize = 1;
			} else {
				option.inSampleSize = 1;
			}
			option.inJustDecodeBounds = false;
			// The second decode returns a real bitmap at the chosen sample size.
			imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath, option));
		}
		
		if(hintText == null) hintText = (ImeTextView)findViewById(R.id.hintText);
		if (hint != null)
			hintText.setText(hint);
		hintText.setVisibility(VISIBLE);
		
		if(button == null) button = (Button)findViewById(R.id.btn);
		// Ad content never shows the button.
		button.setVisibility(GONE);
		
	}

	public void init(boolean loadingFailed, int imageRes, String hint, String btnText, final View.OnClickListener listener){
		this.loadingFailed = loadingFailed;
		
		if(imageView == null) imageView = (ImageView) findViewById(R.id.imageView); 
		if(imageRes > 0)
			imageView.setImageResource(imageRes);
		imageView.setVisibility(VISIBLE);
		
		if(hintText == null) hintText = (ImeTextView)findViewById(R.id.hintText);
		if (hint != null)
			hintText.setText(hint);
		hintText.setVisibility(VISIBLE);
		
		if(button == null) button = (Button)findViewById(R.id.btn);
		if (listener != null)
			button.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Recording and counting happen only while this view is visible and loading
					// has not failed; the caller's listener runs either way.
					if(ErrorHintView.this.getVisibility() == VISIBLE && !ErrorHintView.this.loadingFailed){
						
						if(adInfo != null){
							LabelRecorder.getInstance().record(1, adInfo.getAdZone(), adInfo.getPosId(),
							adInfo.getAdId(), null);
						}
						// Only zones 7, 9, 13 and 16 map to a counter id; any other zone counts
						// nothing.
						switch(zone){
							case 7:
								ActionLogger.getInstance().count(90);
								break;
							case 9:
								ActionLogger.getInstance().count(12);
								break;
							case 13:
								ActionLogger.getInstance().count(16);
								break;
							case 16:
								ActionLogger.getInstance().count(42);
								break;
						}
					}
					
					listener.onClick(v);
				}
			});
		if (btnText != null)
			button.setText(btnText);
		button.setVisibility(VISIBLE);
	}
	
	/**
	 * Unlike the five-argument overload, this one leaves loadingFailed unchanged and hides the
	 * button.
	 */
	public void init(boolean loadingFailed, int imageRes, String hint){
		if(imageView == null) imageView = (ImageView) findViewById(R.id.imageView); 
		if(imageRes > 0)
			imageView.setImageResource(imageRes);
		imageView.setVisibility(VISIBLE);
		
		if(hintText == null) hintText = (ImeTextView)findViewById(R.id.hintText);
		if (hint != null)
		hintText.setText(hint);
		hintText.setVisibility(VISIBLE);
		
		if(button == null) button = (Button)findViewById(R.id.btn);
		button.setVisibility(GONE);
		
	}
	
	/**
	 * Looks the view up afresh and replaces its layout params, with the width and height in
	 * pixels.
	 */
	public void setImageView(int topMargin, int w, int h){
		LayoutParams lp = new LayoutParams(w, h);
		lp.topMargin = topMargin;
		ImageView imageView = (ImageView) findViewById(R.id.imageView);
		imageView.setLayoutParams(lp);
	}
	
	/**
	 * hintText is null until an init or show call has looked it up.
	 */
	public void setTextPadding(int left, int top, int right, int bottom){
		hintText.setPadding(left, top, right, bottom);
	}
	
	public void setTextSize(int size){
		// The size is taken in dip, not pixels.
		hintText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, size);
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException for a string it cannot parse.
	 */
	public void setTextColor(String color){
		hintText.setTextColor(Color.parseColor(color));
	}
	
	public void setBackground(String color){
		this.setBackgroundColor(Color.parseColor(color));
	}

	public AdInfo getAdInfo() {
		return adInfo;
	}

	public boolean isLoadingFailed() {
		return loadingFailed;
	}

	public void setLoadingFailed(boolean loadingFailed) {
		this.loadingFailed = loadingFailed;
	}
}
