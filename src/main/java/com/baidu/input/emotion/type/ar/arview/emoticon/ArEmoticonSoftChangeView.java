/*
 * Hosts the AR emoticon panel in the keyboard area. The constructor attaches an EmoticonPresenter
 * to a new AREmoticonView and keeps only the view's root for getView. onCreate shows the root,
 * calls the static EmoticonPresenter.onShow, registers this observer with LifeManager and logs an
 * event. onDestory hides the root and unregisters, so create and destroy must alternate to keep
 * registration balanced. Life events are received but not acted on.
 */
package com.baidu.input.emotion.type.ar.arview.emoticon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.StatisticsManager2;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeObserver;
import com.baidu.input.emotion.type.ar.presenter.emoticon.EmoticonPresenter;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

public class ArEmoticonSoftChangeView extends EmotionSoftChangedView implements LifeObserver{

    private Context context;

    private View contentView;

    public ArEmoticonSoftChangeView(Context context) {
        this.context = context;
        ArCommonPresenter emoticonPresenter = new EmoticonPresenter(context);
        AREmoticonView arEmoticonView = new AREmoticonView(context);
        emoticonPresenter.attachView(arEmoticonView);
        contentView = arEmoticonView.getPrimaryView();
    }

    @Override
    public View getView() {
        return contentView;
    }

    @Override
    public void onChangedViewShown() {
        // The height becomes DP_399 only when the root already has layout params; the params are
        // changed in place.
        ViewGroup.LayoutParams lp = contentView.getLayoutParams();
        if (lp != null){
            lp.height = ArCommonConfig.DP_399;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        // The root is shown only if not already visible, but onShow, registration and logging run
        // on every call.
        if (contentView != null && contentView.getVisibility() != View.VISIBLE){
            contentView.setVisibility(View.VISIBLE);
        }
        EmoticonPresenter.onShow();
        LifeManager.getInstance().registerObserver(this);

        StatisticsManager2.getInstance().record(50206, "emperorHalf");
    }

    @Override
    public void onDestory() {
        if (contentView != null && contentView.getVisibility() != View.GONE){
            contentView.setVisibility(View.GONE);
        }

        LifeManager.getInstance().unregisterObserver(this);
    }

    /**
     * Every instance shares the same tag: "ArEmoticonSoftChangeView" followed by "ARLIFE" gives
     * "ArEmoticonSoftChangeViewARLIFE".
     */
    @Override
    public String getArTag() {
        return ArEmoticonSoftChangeView.class.getSimpleName() + "ARLIFE";
    }

    @Override
    public void onEvent(EventInterface type, String status, Object extro) {

    }
}
