/*
 * Hosts a FontSettingLayout inside a ScrollView that the constructor adds to the popup view,
 * bottom-aligned, spanning coolDownShort to secondShort and as tall as the keyboard. In mini map
 * mode the height shrinks by MiniMapManager.getBottom() and the same amount becomes the bottom
 * margin. A touch-up above the keyboard dismisses the popup, and updateLayout may add a split line
 * above the panel.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.baidu.ThemeColors;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.update.FontSettingLayout;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.reconstruction.DraggableManager;
import com.baidu.input.ime.reconstruction.SplitLineView;
import com.baidu.input.pub.Global;

public class FontSettingDelegate extends AbsPopupDelegate {
	private FontSettingLayout settingLayout = null;
	
	public FontSettingDelegate(KeymapPopupView popupView) {
		super(popupView);
		
		settingLayout = new FontSettingLayout(popupView.getContext());

		ScrollView scroll = new ScrollView(popupView.getContext());
		scroll.addView(settingLayout);
		
		int height = Global.keyboardHeight;
		int bottom = 0;
		if (Global.isMiniMapMode()) {
			height = Global.keyboardHeight - MiniMapManager.getBottom();
			bottom = MiniMapManager.getBottom();
		}
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Global.secondShort - Global.coolDownShort, 
				height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// A right margin of screenWidth - secondShort puts the right edge at secondShort, matching
		// the width above.
		params.setMargins(Global.coolDownShort, 0,
				Global.screenWidth - Global.secondShort, bottom);
		scroll.setBackgroundColor(ThemeColors.computeBgColor());
		this.popupView.addView(scroll, params);
	}
	
	@Override
	public boolean isInteractive() {
		// Each call also saves the layout's font size.
		settingLayout.saveFontSize();
		return true;
	}

	@Override
	protected void drawContent(Canvas canvas) {
	}

	@Override
	protected void onTouchDownAt(int x, int y) {
	}

	@Override
	protected void onPointerDown(MotionEvent motionEvent) {
	}

	@Override
	protected void onTouchMoveAt(int x, int y) {
	}

	@Override
	protected void onMultiTouchMove(MotionEvent motionEvent) {
	}

	@Override
	protected void onTouchUpAt(int x, int y) {
		// Dismisses only when the release is at or above the keyboard's top edge, shifted by
		// topOffset.
		if (y <= Global.screenHeight - Global.keyboardHeight + Global.topOffset) {
			Global.keymapPopupView.dismiss();
		}

	}

	@Override
	protected void onPointerUp(MotionEvent motionEvent) {
	}

	@Override
	protected void initSizes() {
		// Keeps popupBounds horizontally in line with the scroll view.
		popupBounds.left = Global.coolDownShort;
		popupBounds.right = Global.secondShort;
	}

	@Override
	protected void initPaints() {
	}

	@Override
	protected void updateLayout() {
		// The split line is added only with a positive top offset, placed so its bottom meets the
		// panel's top within DraggableManager's available height.
		if (Global.topOffset > 0) {
			int height = Global.keyboardHeight;
			if (Global.isMiniMapMode()) {
				height = Global.keyboardHeight - MiniMapManager.getBottom();
			}
			SplitLineView topView = new SplitLineView(Global.getAppContext(), false, fillPaint, null);
			RelativeLayout.LayoutParams topParams = new RelativeLayout.LayoutParams(
					Global.secondShort - Global.coolDownShort,
					topView.getArrowHeight());
			topParams.leftMargin = Global.coolDownShort;
			topParams.topMargin = DraggableManager.getAvailableHeight() - height - topView.getArrowHeight();
			popupView.addView(topView, topParams);
		}
	}

	@Override
	protected int computeArrowTop(int t) {
		return 0;
	}

	@Override
	protected void releaseResources() {
	}
	
	@Override
	protected boolean useAltColors() {
		return true;
	}
}
