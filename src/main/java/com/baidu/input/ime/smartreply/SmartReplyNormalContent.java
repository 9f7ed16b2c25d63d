package com.baidu.input.ime.smartreply;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.input.pub.Global;

public class SmartReplyNormalContent implements ISmartReplyContent {
	String text;
	private String mType;

	public SmartReplyNormalContent(String text, String type) {
		this.text = text;
		mType = type;
	}

	@Override
	public void onClick() {
		if (Global.imeService.inputEventHandler != null) {
			Global.imeService.inputEventHandler.commitText(text);
		}
	}

	@Override
	public boolean isVisible() {
		return true;
	}

	@Override
	public int measureWidth(Paint paint, int margin) {
		// Returns the text width only; margin is not used.
		return (int) paint.measureText(text);
	}

	@Override
	public void draw(Canvas canvas, Paint textPaint, int left, int top, Rect drawRect, Rect reservedRect,
			int textPadding, int padding) {
		// Insets the reserved cell by textPadding on both sides, then shifts it by (left, top).
		// For example, [0,0,100,40] with padding 8 and left 10 becomes [18,0,102,40].
		drawRect.set(reservedRect);
		drawRect.left += textPadding;
		drawRect.right -= textPadding;
		drawRect.offset(left, top);
		int x = reservedRect.left + textPadding + left;
		// >> binds looser than +, so this is (height + padding) / 2. For example, (40 + 4) >> 1 =
		// 22, before the baseline offset is subtracted.
		int y = (reservedRect.height() + padding >> 1) - Global.textBaselineOffset + top;
		canvas.drawText(text, x, y, textPaint);
	}

	@Override
	public String getContent() {
		return text;
	}

	@Override
	public void reset() {
	}

	@Override
	public String getType() {
		return mType;
	}
}
