/*
 * Landscape soft-keyboard view inflated once per instance from ar_landscape_layout. Each time it
 * is shown, its height is reset to Global.scrollOffsetUnit if it already has layout params. On
 * destroy, the parent class's cleanup runs before the root is detached from its parent.
 */
package com.baidu.input.emotion.type.ar.arview;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

public class ArLandScapeSoftView extends EmotionSoftChangedView {

    private View rootView;

    public ArLandScapeSoftView(Context context) {
        if (rootView == null) {
            rootView = LayoutInflater.from(context).inflate(R.layout.ar_landscape_layout, null);
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {

    }

    @Override
    public void onChangedViewShown() {
        //reset height
        if (rootView != null) {
            ViewGroup.LayoutParams lp = rootView.getLayoutParams();
            // A root inflated without a parent has no params until it is attached, so the reset is
            // skipped then.
            if (lp != null) {
                lp.height = Global.scrollOffsetUnit;
            }
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        if (rootView != null) {
            ViewGroup prt = (ViewGroup) rootView.getParent();
            if (prt != null) {
                prt.removeView(rootView);
            }
        }
    }
}
