/*
 * Shows a GameCorpusLayout as the popup's content: the constructor calls showLayout(0), which
 * clears the popup view, adds the layout bottom-aligned at wrap-content size and starts it at item
 * 0. Popup size comes from GameCorpusPresenter, and releaseResources clears the children again.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.baidu.input.gamekeyboard.GameCorpusPresenter;
import com.baidu.input.gamekeyboard.corpus.GameCorpusLayout;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.pub.FLauncherManager;
import com.baidu.input.pub.Global;

public class GameCorpusDelegate extends AbsPopupDelegate {

	private final Context mContext;
	
	private GameCorpusLayout corpusLayout;

	public GameCorpusDelegate(KeymapPopupView popupView) {
		super(popupView);
		mContext = popupView.getContext();
		corpusLayout = new GameCorpusLayout(mContext);
		showLayout(0);
	}
	
	private void showLayout(int itemId) {
        
        // Clearing first lets the same corpusLayout be added again, since an Android view can have
        // only one parent.
        popupView.removeAllViews();
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        
        if (corpusLayout != null) {
            popupView.addView(corpusLayout, mLayoutParams);
            corpusLayout.start(itemId);
        }
        
    }

	@Override
	public boolean isInteractive() {
		// When the service is in its game float candidate state, each call also places the
		// launcher's second icon.
		if (Global.imeService != null 
				&& Global.imeService.getCurentState() == Global.imeService.getGameFloatCandState()) {
			FLauncherManager.getInstance().placeSecondIcon();
		}
		return true;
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
	}
	
	@Override
	protected int getViewHeight() {
		return GameCorpusPresenter.getPopupWidth();
	}
	
	@Override
	protected int getViewWidth() {
		return GameCorpusPresenter.getPopupHeight();
	}

	@Override
	protected int computeArrowTop(int t) {
		return 0;
	}

	@Override
	protected void releaseResources() {
		popupView.removeAllViews();
	}

}
