/*
 * Shows an empty placeholder panel with a loading overlay while asking the emotion manager to open
 * another type. onCreate adds the overlay to the view container registered as "KEY_INPUT" and
 * creates the FrameLayout only once, but calls loadEmotions every time. onDestory removes the
 * overlay again.
 */
package com.baidu.input.emotion.type.ar.arview.make;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.cocomodule.ArSubType;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

public class ArMakeEmptySoftChangeView extends EmotionSoftChangedView {

    private View rootView;

    private Context context;

    private RelativeLayout loadingView;

    public ArMakeEmptySoftChangeView(Context context) {
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The null check means the overlay is added only on the first onCreate, so repeated
        // creates do not stack overlays.
        if (rootView == null) {
            addLoadingView();
            rootView = new FrameLayout(context);
        }
        loadEmotions();
    }

    @Override
    public void onChangedViewShown() {
        // The height is set only when layout parameters already exist, which for the new
        // FrameLayout means after it has been added to a parent.
        if (rootView != null) {
            ViewGroup.LayoutParams params = rootView.getLayoutParams();
            if (params != null) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ArCommonConfig.DP_399;
            }
        }
    }

    @Override
    public void onDestory() {
        super.onDestory();
        removeLoadingView();
    }

    @Override
    public View getView() {
        return rootView;
    }

    private void loadEmotions() {
        Emotion.getManager().openType(3, ArSubType.toPosition(3), false,
                null);
    }

    private void addLoadingView() {
        IViewContainer container = ViewContainer.getViewContainer("KEY_INPUT");
        LayoutInflater inflater = LayoutInflater.from(context);
        // The overlay is inflated without a parent, so the MATCH_PARENT parameters given to
        // addView decide its size.
        loadingView = (RelativeLayout) inflater.inflate(R.layout.aremotion_loading_popupwindow, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        container.addView(loadingView, layoutParams);
    }

    private void removeLoadingView() {
        IViewContainer container = ViewContainer.getViewContainer("KEY_INPUT");
        // The field is kept after removal, so a later onDestory asks the container to remove the
        // same view again.
        if (loadingView != null) {
            container.removeView(loadingView);
        }
    }
}
