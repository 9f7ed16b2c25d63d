/*
 * Share module for card content. It shows a share popup in the keyboard's popup view and sends
 * ShareInfo to social apps. The card's share methods parse a JSON argument into ShareInfo and
 * install a SearchShareDelegate over the keymap view. closeShareView removes that popup. The
 * listener set through setOnPointReleaseListener is read whenever a popup is built, so it must be
 * set before the share call to take effect.
 */
package com.baidu.input.ime.searchservice.card.module;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.Arguments;
import com.baidu.Callback2;
import com.baidu.input.common.utils.CollectionUtil;
import com.baidu.input.ime.editor.popupdelegate.CommonShareDelegate;
import com.baidu.input.ime.editor.popupdelegate.SearchShareDelegate;
import com.baidu.input.ime.searchservice.card.ICardSharer;
import com.baidu.input.ime.searchservice.parser.ShareParamParser;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.pub.Global;
import com.baidu.input.theme.SearchShareHandler;

public class Sharer extends BaseNativeModule implements ICardSharer {
    public final static int IMAGE_SHARE = 1;
    public final static int GIF_SHARE = 2;
    private SearchShareDelegate.OnPointReleaseListener pointReleaseListener;
    private CommonShareDelegate.OnDismissListener dismissListener;

    public Sharer(Context context) {
        super(context);
    }

    @Override
    public String getName() {
        return "Sharer";
    }

    @Override
    public void shareInImage(Callback2<Arguments> callback) {
        shareWithParams(callback, true);
    }

    public void showShareBoard(Callback2<Arguments> callback) {
        shareWithParams(callback, false);
    }

    @Override
    public void shareVideo(String shareInfo) {
        showShareDialog(shareInfo, true);
    }

    /**
     * The JSON is parsed before the popup check, so it is parsed even when no popup view exists
     * and nothing is shown.
     */
    private void showShareDialog(String shareInfo, boolean isImg) {
        ShareInfo info = new ShareParamParser().parse(shareInfo);
        if (Global.keymapPopupView == null) {
            return;
        }
        // Any current popup is dismissed first, so the share popup replaces it instead of
        // stacking.
        Global.keymapPopupView.dismiss();
        SearchShareDelegate popupHandler = new SearchShareDelegate(Global.keymapPopupView, info, isImg);
        // Only image-mode popups get the point-release listener; other modes clear it explicitly
        // so an earlier listener does not carry over.
        if (isImg) {
            popupHandler.setOnPointReleaseListener(pointReleaseListener);
        } else {
            popupHandler.setOnPointReleaseListener(null);
        }
        Global.keymapPopupView.setPopupHandler(popupHandler);
        Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
    }

    /**
     * Needs at least one argument, the share JSON; a null callback or empty arguments shows
     * nothing.
     */
    private void shareWithParams(Callback2<Arguments> callback, boolean isImg) {
        if (callback == null || CollectionUtil.isEmpty(callback.getArgs())) {
            return;
        }
        String jsonStr = Arguments.asString(callback.getArgs()[0]);
        showShareDialog(jsonStr, isImg);
    }

    @Override
    public void closeShareView() {
        // Does nothing when the popup is hidden or shows something other than a share delegate, so
        // unrelated popups stay open.
        if (Global.keymapPopupView == null || !Global.keymapPopupView.isShowing()){
            return;
        }
        if (Global.keymapPopupView.getPopupHandler() instanceof CommonShareDelegate){
            Global.keymapPopupView.dismiss();
        }else if (Global.keymapPopupView.getPopupHandler() instanceof SearchShareDelegate){
            Global.keymapPopupView.dismiss();
        }
    }

    public void setOnPointReleaseListener(SearchShareDelegate.OnPointReleaseListener pointReleaseListener) {
        this.pointReleaseListener = pointReleaseListener;
    }

    public void setOnDismissListener(CommonShareDelegate.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void shareToQQ(ShareInfo shareInfo) {
        SearchShareHandler shareHandler = new SearchShareHandler();
        shareHandler.shareToQq(Global.imeService, shareInfo);
    }

    public void shareToWX(ShareInfo shareInfo) {
        SearchShareHandler shareHandler = new SearchShareHandler();
        // A non-empty image is committed as text into the current editor rather than shared
        // through the share handler.
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            Global.imeService.getSysConnection().commitText(shareInfo.getImage(), 1);
        } else {
            shareHandler.shareToWeixin(shareInfo);
        }
    }

    public void shareVideoToQQ(ShareInfo shareInfo) {
        SearchShareHandler shareHandler = new SearchShareHandler();
        shareHandler.setShareInfo(shareInfo);
        shareHandler.shareVideo(1);

    }

    public void shareVideoToWX(ShareInfo shareInfo) {
        SearchShareHandler shareHandler = new SearchShareHandler();
        shareHandler.setShareInfo(shareInfo);
        shareHandler
                .shareVideo(0);
    }
}
