/*
 * Shows a share panel built by SearchShareHandler. It is laid out over the keyboard in the
 * constructor, while the layout hooks stay empty. Closing depends on cardMode: outside card mode
 * the shared popup is dismissed, and in card mode only the registered OnPointReleaseListener is
 * told. getViewHeight and getBottomOffset also branch on cardMode, so the popup position follows
 * the same flag.
 */
package com.baidu.input.ime.editor.popupdelegate;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.baidu.input.ime.editor.KeymapPopupView;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.searchservice.utils.CardUtils;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.SearchShareHandler;

public class SearchShareDelegate extends AbsPopupDelegate {

    public interface OnPointReleaseListener {
        void onClick();
    }

    private SearchShareHandler shareHandler = new SearchShareHandler();
    private OnPointReleaseListener pointReleaseListener;
    private boolean cardMode;
    private View shareView;

    public SearchShareDelegate(KeymapPopupView view, ShareInfo shareInfo, boolean cardMode) {
        super(view);
        // Clears any earlier children before the new panel is added.
        popupView.removeAllViews();
        updateShareInfo(shareInfo);
        setCardMode(cardMode);
        shareHandler.setSearchMode(cardMode);
        shareHandler.setShareInfo(shareInfo);
        // Passing this::dismiss lets controls inside the panel close it by the same cardMode rule
        // as a touch up.
        shareView = shareHandler.createSharePopup(cardMode, popupView, this::dismiss);

        int layoutHeight = getKeymapOffset() + Global.imeService.getKeymapViewManager().getKeymapHeight();
        int layoutMargin = 0;
        // In mini-map mode the panel is lifted by MiniMapManager's bottom value and shortened by
        // it.
        if(Global.isMiniMapMode()){
            layoutMargin = MiniMapManager.getBottom();
            layoutHeight = Global.keymapHeight - layoutMargin;
        }
        // The panel spans from x = coolDownShort to x = secondShort. With coolDownShort 20,
        // secondShort 700 and displayWidth 720, it is 680 wide with 20 on each side.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Global.secondShort - Global.coolDownShort, layoutHeight);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.setMargins(Global.coolDownShort, 0, Global.displayWidth-Global.secondShort, layoutMargin);
        popupView.addView(shareView, params);
    }

    private int getKeymapOffset() {
        return Global.imeService.getKeymapViewManager().getTopOffset();
    }

    public void updateShareInfo(ShareInfo shareInfo) {
        shareHandler.setShareInfo(shareInfo);
    }

    public void setCardMode(boolean cardMode) {
        this.cardMode = cardMode;
    }

    /**
     * In card mode, a null listener means dismiss does nothing.
     */
    public void setOnPointReleaseListener(OnPointReleaseListener pointReleaseListener) {
        this.pointReleaseListener = pointReleaseListener;
    }

    @Override
    public boolean isInteractive() {
        return false;
    }

    @Override
    protected void drawContent(Canvas canvas) {

    }

    @Override
    protected void onTouchDownAt(int x, int y) {

    }

    @Override
    protected void onPointerUp(MotionEvent event) {

    }

    @Override
    protected void onPointerDown(MotionEvent event) {

    }

    @Override
    protected void onTouchMoveAt(int x, int y) {

    }

    @Override
    protected void onMultiTouchMove(MotionEvent event) {

    }

    @Override
    protected void onTouchUpAt(int x, int y) {
        // A touch released anywhere on this popup closes it.
        dismiss();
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
    protected int computeArrowTop(int bitmapHeight) {
        return 0;
    }

    @Override
    protected void releaseResources() {
    }

    @Override
    protected int getViewHeight() {
        if (cardMode) {
            return CardUtils.getEditorTotalHeight(Global.getContext()) + Global.candBarHeight + getKeymapOffset();
        } else {
            return super.getViewHeight();
        }
    }

    @Override
    public int getBottomOffset() {
        // For example, a keymap offset of 30, topOffset 10 and view height 500 give an offset of
        // -460.
        return getKeymapOffset() + Global.topOffset - getViewHeight();
    }

    private void dismiss() {
        if (!cardMode) {
            Global.keymapPopupView.dismiss();
        } else {
            if (pointReleaseListener != null) {
                pointReleaseListener.onClick();
            }
        }
    }

}
