/*
 * Shares an image file according to the current editor's package name. Two known packages send the
 * file directly through Sharer, with platform ids 3 and 1. Before sending, auto-send is started
 * only if the checker is available. For any other editor, a placeholder ImageView is handed to the
 * ShareDialog callback instead.
 */
package com.baidu.input.emotion.type.tietu.soft;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.baidu.AcsServiceClient;
import com.baidu.AutoSendController;
import com.baidu.input.common.share.ShareListener;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.pub.ImeBaseGlobal;

public class SubmitPicHelper {
    private Context mContext;

    private AcsServiceClient checker;

    public SubmitPicHelper(Context context) {
        mContext = context;
    }

    public interface ShareDialog{
        void onViewReady(View view);
    }

    /**
     * The package checks run in order. If neither package matches and dialog is null, nothing
     * happens.
     */
    final void shareByApp(final String imagePath, ShareDialog dialog) {
        if (ImeBaseGlobal.getEditorPackageName().equals("com.tencent.mobileqq"))
            shareToQq(imagePath);
        else if (ImeBaseGlobal.getEditorPackageName().equals("com.tencent.mm"))
            shareToWechat(imagePath);
        else if (dialog != null)
            dialog.onViewReady(createPlaceholderView());
    }


    private void shareToQq(String path) {
        // Auto-send needs a non-null, available checker, but the file is shared either way.
        if (isCheckPassed())
            AutoSendController.startAutoSend();
        shareFile(3, path);
    }

    private void shareToWechat(String path){
        if (isCheckPassed())
            AutoSendController.startAutoSend();
        shareFile(1, path);
    }

    private void shareFile(int platformId, String path) {
        // All three listener callbacks are empty, so the share's outcome is not acted on.
        Sharer.getInstance(mContext).shareFile(platformId, path, new ShareListener() {
            @Override
            public void onShareStart() {
            }

            @Override
            public void onShareFailed(int code) {
            }

            @Override
            public void onShareSuccess() {
            }
        });
    }

    private boolean isCheckPassed() {
        return checker != null && checker.isAvailable();
    }

    private View createPlaceholderView() {
        return new ImageView(mContext);
    }
}
