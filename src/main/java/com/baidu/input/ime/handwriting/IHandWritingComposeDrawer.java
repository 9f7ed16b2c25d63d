/*
 * Contract for the component that draws handwriting composing text over a swappable holder view.
 * It receives selection updates, key down/up events and composing strings, and it is shown,
 * dismissed or redrawn on request.
 */
package com.baidu.input.ime.handwriting;

import android.view.View;

public interface IHandWritingComposeDrawer {
	/**
	 * Attach and detach callbacks receive the concrete HandWritingComposeDrawer. getView supplies
	 * the view the drawer works with.
	 */
	interface DrawHolder {

		void onAttached(HandWritingComposeDrawer composeDrawer);

		void onDetached(HandWritingComposeDrawer composeDrawer);

		View getView();
	}

	/**
	 * 更新绘制
	 */
	void updateDraw();

	/**
	 * 重置绘制DrawHolder
	 */
	void setDrawHolder(DrawHolder holder);

	/**
	 * 显示
	 */
	void show();

	/**
	 * 隐藏
	 */
	void dismiss();

	/**
	 * 编辑框选区改变的回调
	 */
	void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
			int newSelEnd, int candidatesStart, int candidatesEnd);

	/**
	 * 键盘事件处理
	 */
	boolean handleKeyDown(int keyCode);

	/**
	 * 键盘事件处理
	 */
	boolean handleKeyUp(int keyCode);

	/**
	 * 显示组合串
	 */
	void showComposing(String composing, boolean showCaret);
}
