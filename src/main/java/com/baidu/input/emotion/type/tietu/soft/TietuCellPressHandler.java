/*
 * Owns one PreviewDialog that is reused for every preview. showPreview builds preview info from a
 * bean's original URL and dimensions and shows it over the keymap view; reset dismisses it. The
 * static applyScale copies the animated "scaleX" and "scaleY" values onto a view for
 * ApplyScaleListener.
 */
package com.baidu.input.emotion.type.tietu.soft;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.widget.dialog.PreviewDialog;

public class TietuCellPressHandler {

    private PreviewDialog previewDialog;
    private Context mContext;

    public TietuCellPressHandler(Context context){
        mContext = context;
        previewDialog = new PreviewDialog(context);
    }

    public void showPreview(View view, EmotionBean imageBean, int previewType, PreviewDialog.PreviewDialogListener listener, int mSubType){
        // The preview uses the bean's original URL, width and height.
        PreviewDialog.PreviewInfo info = new PreviewDialog.PreviewInfo(imageBean.getOriginUrl(), false, imageBean.getOriginWidth(), imageBean.getOriginHeight());

        previewDialog.show(Emotion.getKeymapViewManager().getKeymapView(), previewType, mSubType, info);
        previewDialog.setListener(listener);
    }

    public void reset() {
        previewDialog.dismiss();
    }

    static final void applyScale(View v, ValueAnimator animation) {
        // The animator must carry float values named "scaleX" and "scaleY". A missing name makes
        // getAnimatedValue return null, and unboxing null throws.
        float scaleX = (float)animation.getAnimatedValue("scaleX");
        float scaleY = (float)animation.getAnimatedValue("scaleY");
        v.setScaleX(scaleX);
        v.setScaleY(scaleY);
    }
}
