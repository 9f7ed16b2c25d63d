/*
 * Draws the text itself so that every line except the last is stretched to the view's measured
 * width. onDraw walks the layout's lines and advances a shared baseY by a whole-pixel line height.
 * Each line that does not end in a newline goes to drawJustifiedLine, which draws the characters
 * one by one with an equal extra gap. The last line and newline-terminated lines are drawn plainly
 * from the left.
 */
package com.baidu.input.imgclssify.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatTextView;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * 实现双端对齐  末行左对齐
 *
 */
public class JustifyTextView   extends AppCompatTextView {

	//文本控件 行的宽度
	private int measuredWidth;
	//文本控件行 y坐标，依次累加
	private int baseY;

	public JustifyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}


	protected void onDraw(Canvas canvas) {
		TextPaint paint =   getPaint();
		paint.setColor(this.getCurrentTextColor());
		paint.drawableState = this.getDrawableState();
		//获取文本所占控件的宽度,文本行的总长度
		measuredWidth = this.getMeasuredWidth();
		//获得文本内容
		String text = this.getText().toString();
		//设定控件文本行,y轴坐标 -> 依次累加
		baseY = 0;
		// The first baseline is taken as one text size below the top, not as the layout's own
		// baseline.
		baseY += this.getTextSize();
		//当前绘制的行号
		int lineCount = 0;
		//获得控件的Layout属性对象
		Layout layout = this.getLayout();
		if (layout != null) {
			//获得控件的文本对象Paint属性
			Paint.FontMetrics fm = getPaint().getFontMetrics();
			//获取一行文本的高度
			float textHeight = (float) Math.ceil(fm.descent - fm.ascent);
			//为每行文本添加额外距离
			textHeight = textHeight * layout.getSpacingMultiplier() + layout.getSpacingAdd();
			// Truncated to whole pixels, so every line moves baseY down by the same integer step.
			textHeight = (int) textHeight;
			//依次遍历所有行，根据每行情况.对非末尾文本添加两端对齐处理
			while (lineCount < layout.getLineCount()) {
				//获取某一行的起始坐标
				int lineStart = layout.getLineStart(lineCount);
				//获取某一行的结束坐标
				int lineEnd = layout.getLineEnd(lineCount);
				//获取某一行的文本宽度
				float lineWidth1 = StaticLayout.getDesiredWidth(text, lineStart, lineEnd, this.getPaint());
				//获取某一行的文本内容
				String line = text.substring(lineStart, lineEnd);
				//除了末行外，对其余行进行两端对齐显示
				if (lineCount < layout.getLineCount()-1) {
					// A line ending in a newline closes a paragraph, so it keeps its natural
					// spacing.
					if (needsJustify(line)) {
						drawJustifiedLine(canvas, lineStart, line, lineWidth1);
					}
					else {
						canvas.drawText(line, 0, baseY, paint);
					}
				}
				//最后一行，左对齐处理
				else {
					canvas.drawText(line, 0, baseY, paint);
				}
				//baseY 累加已经完成行 y轴的距离
				baseY += textHeight;
				lineCount ++;
			}
		}
	}

	/**
	 * 两端对齐的处理函数,(由onDraw()调用)
	 * @param canvas - 画布对象
	 * @param lineStart - 文本行的起始位置
	 * @param line - 文本行
	 * @param lineWidth - 文本行宽度
	 */
	private void drawJustifiedLine(Canvas canvas, int lineStart, String line, float lineWidth) {
		// On lines longer than three characters, a leading two-space indent is drawn as it is and
		// cut off, so it gets no extra gap.
		float x = 0;
		if (hasIndent(lineStart, line)) {
			String space = "  ";
			canvas.drawText(space, x, baseY, this.getPaint());
			float width = StaticLayout.getDesiredWidth(space, this.getPaint());
			x += width;
			line = line.substring(2);
		}

		int startPos = 0;
		int len = line.length();

		int endPos = 0;
		endPos = len - 1;
		// Two leading ideographic spaces (U+3000) are likewise drawn as an unstretched indent and
		// skipped by the loop below.
		if (len >2 && line.charAt(0)=='　'  && line.charAt(1)=='　') {
			String indent = line.substring(0,2);
			float width = StaticLayout.getDesiredWidth(indent, this.getPaint());
			canvas.drawText(indent, x, baseY, this.getPaint());
			x += width;
			startPos = 2;
		}
		// Spreads the leftover width over len - 1 gaps. With measuredWidth 300, lineWidth 280 and
		// 11 characters, each character is followed by 2 extra pixels.
		float d = (measuredWidth - lineWidth) / endPos;
		for (int i = startPos; i < len; i++) {
				String currentChar = String.valueOf(line.charAt(i));
				float currentCharWidth = StaticLayout.getDesiredWidth(currentChar, this.getPaint());
				canvas.drawText(currentChar, x, baseY, this.getPaint());
				x += (currentCharWidth + d);
		}
	}

	/**
	 * 行首是否是2格缩进
	 */
	private boolean hasIndent(int lineStart, String line) {
		int len = line.length();
		if (len > 3) {
			if (line.charAt(0) == ' ' && line.charAt(1) == ' ') {
				return true;
			}
		}
		return false;
	}

	/**
	 * 以换行符结尾的行不作两端对齐处理
	 */
	private boolean needsJustify(String line) {
		// Null or empty lines are drawn without stretching.
		if (line == null || line.length() == 0) {
			return false;
		}
		if (line.charAt(line.length() - 1) == '\n') {
			return false;
		}
		return true;
	}

}
