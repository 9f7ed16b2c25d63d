/*
 * Shows an inflated game keyboard tip whose toggle turns the game keyboard on or off through
 * GameKeyboardManager. updateLayout sets popupBounds to the keyboard area and adds the tip there
 * with the theme background colour; onTouchUpAt dismisses the popup for any release outside those
 * bounds.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.ToggleButton;

import com.baidu.ThemeColors;
import com.baidu.input.R;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public class GameKeyBoardTipDelegate  extends AbsPopupDelegate {
	
	private ToggleButton toggleButton;
	
	public GameKeyBoardTipDelegate(KeymapPopupView popupView) {
		super(popupView);
	}

	@Override
	public boolean isInteractive() {
		return false;
	}

	@Override
	protected void drawContent(Canvas canvas) {
	}

	@Override
	protected void initSizes() {
	}

	@Override
	protected void initPaints() {
	}

	@Override
	protected void updateLayout() {
		popupBounds.left = Global.coolDownShort;
		popupBounds.right = Global.secondShort;
		popupBounds.top = Global.screenHeight - Global.keyboardHeight;
		// In mini map mode the bottom stops MiniMapManager.getBottom() above the screen edge.
		if (Global.miniMapMode > 0) {
			popupBounds.bottom = (Global.screenHeight - MiniMapManager.getBottom());
		} else {
			popupBounds.bottom = Global.screenHeight;	
		}
		
		View tip = LayoutInflater.from(Global.getAppContext()).inflate(R.layout.game_keyboard_tip, null);
		toggleButton = (ToggleButton) tip.findViewById(R.id.toggleBtn);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		
        // Margins and width copy popupBounds so the tip covers that area.
        params.leftMargin = popupBounds.left;
        params.topMargin = popupBounds.top;
        params.width = popupBounds.right - popupBounds.left;
        params.bottomMargin = Global.screenHeight - popupBounds.bottom;
        popupView.addView(tip, params);
        tip.setBackgroundColor(ThemeColors.computeBgColor());
        // The toggle gets the current state before the listener is attached, so this setChecked
        // does not write back to the manager.
        toggleButton.setChecked(GameKeyboardManager.getInstance().isGameKeyboardOpen());
        toggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				GameKeyboardManager.getInstance().setGameKeyboardOpen(isChecked);
			}
		});
	}

	@Override
	protected int computeArrowTop(int t) {
		return 0;
	}

	@Override
	protected void releaseResources() {
	}
	
	@Override
	protected void onTouchUpAt(int x, int y) {
		if (!popupBounds.contains(x, y)) {
			Global.keymapPopupView.dismiss();
		}
	}

}
