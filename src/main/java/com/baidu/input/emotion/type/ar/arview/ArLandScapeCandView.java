/*
 * Empty landscape candidate-bar view: the constructor creates a bare FrameLayout as its root, the
 * create and shown callbacks do nothing, and onDestory detaches the root from whatever parent
 * holds it.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.input.emotion.view.cand.EmotionCandChangedView;

public class ArLandScapeCandView extends EmotionCandChangedView {

    private View rootView;
    private Context context;

    public ArLandScapeCandView(Context context) {
        this.context = context;
        // rootView is always null here because no initializer sets it, so each instance makes its
        // own FrameLayout.
        if (rootView == null) {
            rootView = new FrameLayout(this.context);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {

    }

    @Override
    public void onChangedViewShown() {

    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onDestory() {
        if (rootView != null) {
            ViewGroup prt = (ViewGroup) rootView.getParent();
            if (prt != null) {
                prt.removeView(rootView);
            }
        }
    }
}
