/*
 * Draws a custom download button in one of two layouts chosen by type: type 0 paints a circular
 * button whose background and percentage ring follow the state, while types 1 and 2 paint an icon
 * with a label, a left-to-right progress fill, or an installing label beside a spinner. Callers
 * drive it through setState, setProgress and the setText overloads, each of which stores the value
 * and posts a redraw. onDraw then reads the shared state, progress, rectangles and single Paint to
 * pick a drawing path. setType must run before any draw, because it creates the Paint and
 * rectangles the draw methods use. setState clears the cached icon and label so the next draw
 * reloads them for the new state.
 */
package com.baidu.input.layout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;

import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.drawable.MaterialProgressDrawable;
import com.baidu.input.pub.Global;

public class DownloadButton extends View {
	protected int entableTextColor;
	protected int entableIcon;
	protected int disabledTextColor;
	protected float textSize;

	protected int roundColor = Color.parseColor("#cdcdcd");
	protected float strokeWidth = (float) (1.5 * Global.density);
	protected int textColor = Color.parseColor("#2181d9");
	protected int pressedTextColor = Color.parseColor("#B32181D9");
	protected int roundProgressColor = Color.parseColor("#2181d9");
	protected int pressedProgressColor = Color.parseColor("#B32181D9");

	protected Paint paint;

	protected String downloadText;
	protected String downloadedText;

	/**
	 * 0 selects the circular drawing path and 1 or 2 the linear one; any other value draws nothing
	 * beyond the superclass.
	 */
	protected byte type;
	/**
	 * 0 and 1 show the idle and finished icon and label, 2 shows progress, and 5 shows the
	 * installing spinner; setState disables the view only for 1.
	 */
	protected int state;

	/**
	 * Treated as a percentage for the ring angle, the fill width and the label; setState resets it
	 * to 0.
	 */
	protected int progress;
	protected int downloadedIconResId;

	/**
	 * Resource id the cached stateDrawable was built from; 0 means none yet, so the first call
	 * with a real id builds the drawable.
	 */
	protected int backgroundResId = 0;

	protected Rect drawRect;
	protected Rect iconRect;
	protected Rect textRect;
	protected Rect progressRect;
	/**
	 * Height of textRect, refreshed by initDrawingRect and used as the side of the spinner's
	 * square.
	 */
	private int textHeight = 0;

	protected StateListDrawable stateDrawable;

	protected Drawable icon;
	protected Drawable foregroundDrawable;

	protected String hint;
	protected int installTextColor;
	protected String installingText;

	/**
	 * Spinner that runs only in state 5 of the linear layouts.
	 */
	protected MaterialProgressDrawable loadingDrawable = new MaterialProgressDrawable(
			getContext(), this);

	/**
	 * setState runs before setType, so its spinner check still sees the default type 0; initTexts
	 * runs last because setState set the content description while the texts were still null.
	 */
	public DownloadButton(Context context, float size, byte type) {
		super(context);
		textSize = size * Global.density;
		setState(0);
		setType(type);
		entableIcon = R.drawable.skin_mark_download;
		downloadedIconResId = R.drawable.theme_mark_downloaded;
		entableTextColor = -1;
		disabledTextColor = 0xff8c8c8c;
		installTextColor = -1;
		initTexts();
	}

	public DownloadButton(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray attr = context.obtainStyledAttributes(attrs,
				R.styleable.DownloadButton);
		// Reads by index into the DownloadButton styleable; the size defaults to 14dp in pixels,
		// and the text colours default to white (-1) and grey.
		textSize = attr.getDimension(0, TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 14, getResources()
						.getDisplayMetrics()));
		entableTextColor = attr.getColor(1, -1);
		disabledTextColor = attr.getColor(2, 0xff8c8c8c);
		entableIcon = attr.getResourceId(3, R.drawable.skin_mark_download);
		downloadedIconResId = attr.getResourceId(4,
				R.drawable.theme_mark_downloaded);
		installTextColor = attr.getColor(5, -1);
		attr.recycle();

		setState(0);
		// Buttons inflated from XML always use the linear type 1 layout.
		setType((byte) 1);
		initTexts();
	}

	/**
	 * The tail shared by both constructors: the three texts, the content description and the
	 * spinner's look.
	 */
	private void initTexts() {
		downloadText = getResources().getString(R.string.bt_download);
		downloadedText = getResources().getString(R.string.skin_downloaded);
		installingText = getResources().getString(R.string.bt_new_installing);
		setContentDescription(downloadText);
		// Sizes the spinner, gives it one colour and full opacity, and hides its arrow, all before
		// the first draw.
		if(loadingDrawable != null){
			loadingDrawable.setSizeParameters(32.0, 32.0, 16.0, 2.0, 0f, 0f);
			loadingDrawable.setColorSchemeColors(0xff478cff);
			loadingDrawable.setAlpha(0xff);
			loadingDrawable.showArrow(false);
		}
	}

	/**
	 * Type 0 keeps the Paint's default text alignment, so drawCircleProgressStatus centres the
	 * text by hand; the other types centre text on its x. With textSize 28px, the icon box is
	 * 28*6/7 = 24px square and the text box is 28*26/7 = 104px wide and 28px high.
	 */
	public final void setType(byte type) {
		this.type = type;
		if (this.type == 0) {
			drawRect = new Rect();
			paint = new ImeBasePaint();
			paint.setTextSize(textSize);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		} else {
			drawRect = new Rect();
			iconRect = new Rect(0, 0, (int) (textSize * 6.0f / 7.0f),
					(int) (textSize * 6.0f / 7.0f));
			textRect = new Rect(0, 0, (int) (textSize * 26.0f / 7.0f),
					(int) textSize);
			progressRect = new Rect();
			paint = new ImeBasePaint();
			paint.setTextSize(textSize);
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setAntiAlias(true);
			paint.setFilterBitmap(true);
		}
		postInvalidate();
	}

	public final void setText(String download, String downloaded) {
		this.downloadText = download;
		this.downloadedText = downloaded;
		postInvalidate();
	}

	public final void setText(int download, int downloaded) {
		this.downloadText = getResources().getString(download);
		this.downloadedText = getResources().getString(downloaded);
		postInvalidate();
	}

	/**
	 * Resizes the Paint and, for linear types (the only ones whose boxes exist), both boxes using
	 * the same 6/7 and 26/7 ratios as setType.
	 */
	public final void setTextSize(float size) {
		paint.setTextSize(size);
		if (iconRect != null && textRect != null) {
			iconRect.set(0, 0, (int) (size * 6.0f / 7.0f),
					(int) (size * 6.0f / 7.0f));
			textRect.set(0, 0, (int) (size * 26.0f / 7.0f), (int) size);
		}
		postInvalidate();
	}

	/**
	 * Every state except 1 leaves the view enabled. The spinner runs only in state 5 and only for
	 * linear types. Clearing icon, hint and progress makes linearDraw reload the drawable and
	 * label for the new state.
	 */
	public void setState(int state) {
		this.state = state;
		super.setEnabled(state != 1);

		if (state == 0)
			setContentDescription(downloadText);
		else
			setContentDescription(downloadedText);

		if(loadingDrawable != null){
			if(type != 0){
				if (state == 5) {
					loadingDrawable.start();
				} else {
					loadingDrawable.stop();
				}
			}
		}
		icon = null;
		hint = null;
		progress = 0;
		postInvalidate();
	}

	public final int getState() {
		return state;
	}

	/**
	 * Redraws only when the value changes, so repeated identical updates post nothing.
	 */
	public final void setProgress(int progress) {
		if (this.progress != progress) {
			this.progress = progress;
			postInvalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (type == 1 || type == 2) {
			linearDraw(canvas);
		} else if (type == 0) {
			circleDraw(canvas);
		}
	}

	/**
	 * The background is chosen on every draw. For state 0, getStateListDrawable returns the same
	 * cached drawable each time. States other than 0, 1 and 2 clear the background.
	 */
	protected void circleDraw(Canvas canvas) {
		initCircleDrawing();
		switch (state) {
		case 0:
			setBackgroundDrawable(getStateListDrawable(R.drawable.download_circle));
			break;
		case 1:
			setBackgroundResource(R.drawable.downloaded_circle);
			break;
		case 2:
			drawCircleProgressStatus(canvas);
			break;
		default:
			setBackgroundDrawable(null);
			break;
		}
	}

	/**
	 * A 4x5 colour matrix that copies red, green and blue unchanged and multiplies alpha by 0.7,
	 * giving a faded copy of the bitmap for the pressed state.
	 */
	protected static final float[] grayscaleMatrix = new float[] { 1f, 0f, 0f,
			0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 0f, 0f, .7f, 0f };

	/** 获得按钮图标 */
	protected Drawable getStateListDrawable(int iconResId) {
		// Builds a new drawable only when asked for a different resource; otherwise it returns the
		// cached one.
		if (backgroundResId != iconResId) {
			backgroundResId = iconResId;
			stateDrawable = new StateListDrawable();

			final Drawable normal = getResources()
					.getDrawable(backgroundResId);
			if (normal != null) {
				final Paint paint = new ImeBasePaint();
				// Requires the resource to decode to a BitmapDrawable for this cast to succeed.
				final Bitmap normalBitmap = ((BitmapDrawable) normal)
						.getBitmap();
				final Bitmap highlightBitmap = Bitmap.createBitmap(
						normalBitmap.getWidth(), normalBitmap.getHeight(),
						Bitmap.Config.ARGB_8888);
				final ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
						grayscaleMatrix);
				paint.setColorFilter(filter);
				final Canvas canvas = new Canvas(highlightBitmap);
				canvas.drawBitmap(normalBitmap, 0, 0, paint);
				final Drawable highlight = new BitmapDrawable(Global.getAppContext().getResources(),
						highlightBitmap);
				// Pressed is added first because StateListDrawable uses the first entry that
				// matches, and the empty state set matches every state.
				stateDrawable.addState(new int[] { android.R.attr.state_pressed },
						highlight);
				stateDrawable.addState(new int[] {}, normal);
			}
		}

		return stateDrawable;
	}

	protected void initCircleDrawing() {
		super.getDrawingRect(drawRect);
	}

	protected void drawCircleProgressStatus(Canvas canvas) {
		final boolean pressed = isPressed();
		final int textColor = pressed ? pressedTextColor
				: this.textColor;
		final int progressColor = pressed ? pressedProgressColor
				: roundProgressColor;

		// Clears any background so that only the ring and the text show.
		setBackgroundResource(0);

		final int centerX = drawRect.centerX();
		final int centerY = drawRect.centerY();
		// Subtracting the stroke keeps the ring inside the view: a 100px wide view with a 3px
		// stroke gets radius (100-3)/2, truncated to 48.
		int radius = (int) ((drawRect.right - drawRect.left - strokeWidth) / 2);

		// The Paint is shared with the rest of the view, so its colour, style and stroke width are
		// saved here and restored at the end.
		final int oldColor = paint.getColor();
		final Paint.Style oldStyle = paint.getStyle();
		final float oldStrokeWidth = paint.getStrokeWidth();

		// 绘制灰色的小圆圈
		paint.setColor(roundColor);// 设置空心小圆圈颜色
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawCircle(centerX, centerY, radius, paint); // 画小圆圈

		// Puts back the original style before drawing the text, so the glyphs are not drawn as
		// outlines.
		paint.setStyle(oldStyle);
		// 百分比文字
		paint.setColor(textColor);// 设置文字颜色
		paint.setTypeface(Typeface.DEFAULT_BOLD); // 设置字体
		float measureTextWidth = paint.measureText(progress + "%");
		// For type 0 the Paint is not centre-aligned, so x is shifted left by half the measured
		// width; adding half the text size lowers the baseline toward the vertical centre.
		canvas.drawText(progress + "%", centerX - measureTextWidth / 2, centerY
				+ textSize / 2, paint); // 画出进度百分比

		// 绘制彩色进度弧线
		paint.setStyle(Paint.Style.STROKE); // 设置空心
		paint.setStrokeWidth(strokeWidth); // 设置弧线宽度
		paint.setColor(progressColor); // 设置弧线颜色
		final RectF oval = new RectF(centerX - radius, centerY - radius, centerX
				+ radius, centerY + radius); // 用于定义的圆弧的形状和大小的界限
		// Integer arithmetic: progress 25 gives 90 degrees. The sweep starts at 270, the top of
		// the circle, and runs clockwise.
		final int progressAngle = progress * 360 / 100;
		canvas.drawArc(oval, 270, progressAngle, false, paint); // 根据进度画圆弧

		paint.setColor(oldColor);
		paint.setStyle(oldStyle);
		paint.setStrokeWidth(oldStrokeWidth);
	}

	public void linearDraw(Canvas canvas) {
		initDrawingRect();
		switch (state) {

		case 0:
		case 1:
			// The icon and label are loaded once per state and reused until setState clears them.
			if (icon == null) {
				icon = getResources().getDrawable(
						state == 0 ? entableIcon
								: downloadedIconResId);
			}
			icon.setFilterBitmap(true);
			icon.setBounds(iconRect);
			icon.draw(canvas);
			if (hint == null)
				hint = state == 0 ? downloadText
						: downloadedText;
			paint.setColor(state == 0 ? entableTextColor
					: disabledTextColor);
			// With centre alignment, x is the centre of the box; placing the baseline a third of
			// the text size below the centre approximates vertical centring.
			canvas.drawText(hint, textRect.centerX(), textRect.centerY()
					+ paint.getTextSize() * 1f / 3, paint);
			break;
		case 2:
			drawProgressStatus(canvas);
			break;
		case 5:
			drawInstallState(canvas);
			break;
		default:
			break;
		}
	}

	/**
	 * Places the icon and text side by side as one group centred in the view. For view centre x
	 * 100, icon width 24 and text width 104, the icon's left edge is 100-64 = 36 and the text's
	 * left edge is 100-40 = 60, which is exactly the icon's right edge. progressRect spans the
	 * full height and progress percent of the width; for example, 40 of 200px gives 80px.
	 */
	public void initDrawingRect() {
		super.getDrawingRect(drawRect);
		iconRect.offsetTo(drawRect.centerX() - (textRect.width() + iconRect.width()) / 2, drawRect.centerY()
				- iconRect.height() / 2);
		textRect.offsetTo(
				drawRect.centerX() - (textRect.width() - iconRect.width()) / 2,
				drawRect.centerY() - textRect.height() / 2);
		progressRect.set(drawRect.left, drawRect.top, drawRect.left
						+ (drawRect.width() * progress) / 100, drawRect.bottom);
		
		textHeight = textRect.bottom - textRect.top;
	}

	/**
	 * Loads the fill drawable once according to type, and type 2 also swaps the background at that
	 * point. Because the fill is bounded by progressRect, it grows from the left edge as progress
	 * rises. The percentage text is centred over the whole view.
	 */
	public void drawProgressStatus(Canvas canvas) {
		if (foregroundDrawable == null) {
		    if(type == 1){
			 foregroundDrawable = getResources().getDrawable(R.drawable.theme_mark_background);
		    } else if(type == 2){
			 foregroundDrawable = getResources().getDrawable(R.drawable.download_button_fore);
			 setBackgroundResource(R.drawable.guide_btef_other);
		    }
		}
		foregroundDrawable.setFilterBitmap(true);
		foregroundDrawable.setBounds(progressRect);
		foregroundDrawable.draw(canvas);
		paint.setColor(0xff1b61a2);
		canvas.drawText(progress + "%", drawRect.centerX(), drawRect.centerY()
				+ paint.getTextSize() * 1f / 3, paint);
	}

	/**
	 * Adds the content description to the event. setState sets that description to the download or
	 * downloaded text.
	 */
	@Override
	public void onPopulateAccessibilityEvent(
			final AccessibilityEvent event) {
		super.onPopulateAccessibilityEvent(event);
		final CharSequence text = getContentDescription();
		if (!TextUtils.isEmpty(text))
			event.getText().add(text);
	}

	/**
	 * Fills the whole view rather than progressRect and writes the installing label in the text
	 * box. The spinner sits in a square of side textHeight to the left of the label, with a 7dp
	 * gap.
	 */
	protected void drawInstallState(Canvas canvas) {
		if(foregroundDrawable==null) {
		    if(type == 1){
			 foregroundDrawable = getResources().getDrawable(R.drawable.theme_mark_background);
		    } else if(type == 2){
			 foregroundDrawable = getResources().getDrawable(R.drawable.download_button_fore);
			 setBackgroundResource(R.drawable.guide_btef_other);
		    }
		}
		foregroundDrawable.setFilterBitmap(true);
		foregroundDrawable.setBounds(drawRect);
		foregroundDrawable.draw(canvas);
		paint.setColor(installTextColor);
		paint.setTextSize(textSize);

		canvas.drawText(installingText, textRect.centerX(),
				textRect.centerY() + paint.getTextSize() * 1f / 3, paint);
		loadingDrawable.setBounds(
				(int) (textRect.left - textHeight - 7 * Global.density), textRect.top,
				(int) (textRect.left - 7 * Global.density), textRect.bottom);
		loadingDrawable.draw(canvas);
		// Requesting another frame from every draw keeps the spinner animating for as long as the
		// state stays 5.
		this.invalidate();
	}
}
