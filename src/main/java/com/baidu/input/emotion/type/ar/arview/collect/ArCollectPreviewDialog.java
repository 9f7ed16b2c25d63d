/*
 * Wraps a PopupWindow that shows a preview at absolute window coordinates. location[0] is x and
 * location[1] is y, measured from the top-left. ShowPreviewRunnable calls showPreview so the call
 * can be deferred.
 */
package com.baidu.input.emotion.type.ar.arview.collect;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

public class ArCollectPreviewDialog {

    private PopupWindow popupWindow;

    public ArCollectPreviewDialog(Context context) {
        popupWindow = new PopupWindow(context);
    }








    final void showPreview(View anchorView, int[] location){
        popupWindow.showAtLocation(anchorView, Gravity.LEFT | Gravity.TOP,
                location[0], location[1]);
    }


}
