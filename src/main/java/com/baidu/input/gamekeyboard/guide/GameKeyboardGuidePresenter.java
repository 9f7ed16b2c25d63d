/*
 * Moves content from an IGuideModel into an IGuideView in one present call: title with highlights,
 * then summary, then size. The dialog view shows itself inside setSize, so the texts are already
 * set by then.
 */
package com.baidu.input.gamekeyboard.guide;

import com.baidu.input.pub.Global;

public class GameKeyboardGuidePresenter {
    private IGuideModel model;
    private IGuideView view;

    public GameKeyboardGuidePresenter(IGuideModel iGuideModel, IGuideView iGuideView) {
        this.model = iGuideModel;
        this.view = iGuideView;
    }

    public void present() {
        view.setTitleHighlight(model.getTitle(),
                model.getHighlightWords(), model.getHighlightColor());
        view.setSummary(model.getSummary());
        // Scales each side and truncates it, so 300 at a screenScale of 2.5 gives 750.
        view.setSize((int) (model.getWidth() * Global.screenScale),
                (int) (model.getHeight() * Global.screenScale));
    }
}
