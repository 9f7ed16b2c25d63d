/*
 * Paints the header area above the candidates for the heterotype candidate handler, picking one of
 * several looks from global input-method state. onDraw passes straight to onPaint, which returns
 * early when the search service is on and the view is not collapsed. When collapsed in mini-map
 * mode, it draws a stretched strip. Otherwise it paints only when candidates exist and the handler
 * reports a positive Y offset. In that case it draws either the theme ornament view or a
 * background with the handler's head and foot.
 */
package com.baidu.input.ime.reconstruction;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.params.HeterotypeCandHandler;
import com.baidu.input.ime.render.util.RenderUtils;
import com.baidu.input.pub.Global;

public class HeterotypeView extends View {
	private HeterotypeCandHandler candHandler;
	private InputEventHandler inputHandler;
	private Paint candPaint;
	private Rect srcRect = new Rect();
	private Rect bgRect = new Rect();
	private Rect clipRect = new Rect();
	public HeterotypeView(Context context) {
		super(context);
		candHandler = Global.imeService.candidateView.heterotypeHandler;
		inputHandler = Global.imeService.inputEventHandler;
		candPaint = new ImeBasePaint();
		// The background spans the screen width and the top-offset height.
		bgRect.set(0, 0, Global.screenWidth , Global.topOffset);
	}

	public HeterotypeView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void onPaint(Canvas c) {
		if (null != Global.imeService && Global.imeService.isSearchServiceOn()
				&& !DraggableManager.isCollapsed()) {
			return;
		}

		// 缩成一行的背景图片
		if (Global.miniMapMode > 0 && DraggableManager.isCollapsed()) {
			clipRect.set(0, 0, Global.screenWidth , 0);
			candHandler.drawStretched(c, candPaint, srcRect, clipRect);
			return;
		}

		boolean selTips = Global.imeService.inputEventHandler.getCandState().hasCandidates()
				&& candHandler.getOffsetY(true) > 0;

		if (selTips) {
			if (ImePref.themeOrnamentEnabled) {
				// The ornament view is drawn only for keyboard type 2 or while the input view is
				// shown, and only if it exists.
				if (Global.keyboardType == 2
						|| Global.imeService.isInputViewShown()) {
					if (null != inputHandler.themeOrnView)
						inputHandler.themeOrnView.draw(c);
				}
			} else {
				// The background is drawn from the origin across the keyboard width, stopping
				// candBarPadding short of topOffset.
				RenderUtils.drawBackground(c, bgRect, 0, 0, Global.keyboardWidth, Global.topOffset - Global.candBarPadding);
				candHandler.drawHeadFoot(c, candPaint);
			}
		}

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		onPaint(canvas);
	}
}
