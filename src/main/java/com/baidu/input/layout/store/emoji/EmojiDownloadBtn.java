/*
 * Download button variant for emoji items that draws an icon followed by a text label, centered
 * together, with separate colours and icons for state 0 and state 1 and a progress bar in state 2.
 * The draw step fills in icon and hint, then initDrawingRect measures them, so the draw step must
 * run first.
 */
package com.baidu.input.layout.store.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;

import com.baidu.input.R;
import com.baidu.input.layout.widget.DownloadButton;
import com.baidu.input.pub.Global;

public class EmojiDownloadBtn extends DownloadButton {
	private int enableTextColor = Color.parseColor("#2181d9"); // 新特情可用颜色
	private int disableTextColor = 0xFF8C8C8C; // 新特情不可用颜色
	private int enableIconId = R.drawable.emoji_mark_download;	// 可用标识
	private int disableIconId = R.drawable.theme_mark_downloaded;	// 不可用标识
	/**
	 * When false, state 1 is drawn as text only, because the icon is cleared on every draw.
	 */
	private boolean displayDisableIcon = false;	// 是否显示disable

	public EmojiDownloadBtn(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 是否显示不可显示的按钮
	 * 
	 * @param displayDisableIcon
	 */
	public void setDisplayDisableIcon(boolean displayDisableIcon) {
		this.displayDisableIcon = displayDisableIcon;
	}

	/**
	 * 设置禁用状态下的文字颜色
	 * 
	 * @param color
	 */
	public void setmDisableTextColor(int color) {
		this.disableTextColor = color;
	}
	
	/**
	 * 设置可使用状态下的图标
	 * @param resid
	 */
	public void setEnableIconId(int resid){
		this.enableIconId = resid;
	}
	
	/**
	 * 设置不可使用状态下的图标
	 * @param resid
	 */
	public void setDisableIconId(int resid){
		this.disableIconId = resid;
	}
	
	/**
	 * 设置可使用状态下的文字颜色
	 * @param color
	 */
	public void setEnableTextColor(int color){
		this.enableTextColor = color;
	}

	@Override
	public void linearDraw(Canvas canvas) {
		// 初始化控件的各个状态
		switch (state) {
		case 0:
		case 1: {
			// In state 1 without displayDisableIcon the icon is dropped. Otherwise the icon and
			// the hint are resolved from the state only while they are still null, so a value
			// already set carries over across state changes.
			if (state == 1 && displayDisableIcon == false) {
				icon = null;
			} else if (icon == null) { // 图标为空
				icon = getResources().getDrawable(
						state == 0 ? enableIconId : disableIconId);
			}
			if (hint == null) {
				hint = state == 0 ? downloadText : downloadedText;
			}
		}
			break;
		default:
			break;
		}

		// This runs after the icon and hint are resolved because the rectangle sizes are measured
		// from them.
		initDrawingRect();

		switch (state) {
		case 0: // 初始状态
		case 1: { // 完成 (状态1)
			if (icon != null) {
				icon.setFilterBitmap(true);
				icon.setBounds(iconRect); // 设置图片显示范围，超过显示区域不显示
				icon.draw(canvas);
			}
			paint.setColor(state == 0 ? enableTextColor
					: disableTextColor);
			// Adding a third of the text size to the center y approximates a baseline that centers
			// the text vertically.
			canvas.drawText(hint, textRect.centerX(), textRect.centerY() + paint
					.getTextSize() * 1/3, paint);
		}
			break;
		case 2:
			drawProgressStatus(canvas);
			break;
		default:
			break;
		}
	}

	@Override
	public void initDrawingRect() {

		// 绘制的区域，即整个控件区域
		super.getDrawingRect(drawRect);
		initIconRect(type);

		// The icon and text are centered as one block. For example, a 200px-wide button with a
		// 30px icon and 90px text starts the icon at x=40 and the text at x=70.
		int width = iconRect.width() + textRect.width();
		int length = (drawRect.width() - width) >> 1;
		iconRect.offsetTo(length, drawRect.centerY() - iconRect.height() / 2);
		length += iconRect.width();
		textRect.offsetTo(length, drawRect.centerY() - textRect.height() / 2);
		// The progress bar fills progress percent of the width. For example, 45 percent of 200px
		// gives 90px, with the multiplication done before the integer division.
		progressRect.set(drawRect.left, drawRect.top, drawRect.left
				+ drawRect.width() * progress / 100, drawRect.bottom);
	}
	
	public final void initIconRect(byte type) {// 图片
		// 下载按钮背景尺寸计算
		if (this.type == 1 && 
				(state == 0 || state == 1)) {
			if (icon != null) {
				iconRect.set(0, 0, icon.getIntrinsicWidth(),
						icon.getIntrinsicHeight());
			} else {
				iconRect.set(0, 0, 0, 0);
			}
			// The text box is the measured hint width plus 10dp of padding, and its height is the
			// text size.
			textRect = new Rect(0, 0, (int) paint.measureText(hint) + (int) (10 * Global.density),
					(int) textSize);
		}
	}

}
