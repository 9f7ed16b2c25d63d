package com.baidu.input.emojis.view;

import android.graphics.Canvas;
import android.widget.RelativeLayout;

import com.baidu.input.common.share.ShareParam;
import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.pub.Global;

public class EmojiShareDelegate extends AbsPopupDelegate {

    /**
     * Video shares (param type 3) leave out type 2. All other shares get the four options.
     */
    private int[] shortTypes = new int[]{1, 3, 6};
    private int[] fullTypes = new int[]{1, 3, 2, 6};

    public EmojiShareDelegate(final KeymapPopupView popupView, final ShareParam param,
                              final CommonShareView.ShareCompletedListener listener) {
        super(popupView);
        int[] shareTypes = chooseTypes(param);
        // Clears any previous popup content, such as a preview, before the share panel is added.
        this.popupView.removeAllViews();
        CommonShareView shareView = new CommonShareView(popupView.getContext(), shareTypes,
                param, null, listener);
        int keymapViewHeight = Global.imeService.getKeymapViewManager().getKeymapHeight();
        int marginTop = 0;
        // In mini-map mode the panel spans from the mini-map bottom to the screen bottom, with the
        // same value as its top margin.
        if (Global.isMiniMapMode()) {
            keymapViewHeight = Global.screenHeight - MiniMapManager.getBottom();
            marginTop = MiniMapManager.getBottom();
        }
        // The width runs from coolDownShort to secondShort, and the right margin takes the rest of
        // the screen. For example, 10, 710 and a screen width of 720 give a width of 700 with
        // margins of 10 and 10.
        RelativeLayout.LayoutParams yinyinlp = new RelativeLayout.LayoutParams(
                Global.secondShort - Global.coolDownShort, keymapViewHeight);
        yinyinlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        yinyinlp.setMargins(Global.coolDownShort, 0, Global.screenWidth - Global.secondShort,
                marginTop);
        this.popupView.addView(shareView, yinyinlp);
    }

    @Override
    protected void initSizes() {
    }

    @Override
    protected void initPaints() {

    }

    private int[] chooseTypes(ShareParam param) {
        // share type 3: video
        if (param.getType() == 3) {
            return shortTypes;
        }
        return fullTypes;
    }

    @Override
    protected void updateLayout() {
    }


    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public int getBottomOffset() {
        return getKeymapHeight() + Global.imeService.getKeymapViewManager().getKeymapTopOffset() -
                getViewHeight();
    }

    @Override
    protected int computeArrowTop(int baseOffsetBottom) {
        return 0;
    }

    /**
     * Any touch-up inside the popup closes it.
     */
    @Override
    protected void onTouchUpAt(int x, int y) {
        Global.keymapPopupView.dismiss();
    }

    private int getKeymapHeight() {
        return Global.imeService.getKeymapViewManager().getKeymapHeight();
    }
}
