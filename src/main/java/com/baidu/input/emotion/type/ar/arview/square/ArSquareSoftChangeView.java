/*
 * Secondary keyboard panel that shows the AR square list. The constructor builds a presenter and a
 * common view, attaches the view to the presenter, keeps the common view's primary view as the
 * panel root, and registers as a life observer. Lifecycle callbacks show or hide that root and log
 * an open event. Publish events addressed to this panel's tag become new detail beans that are
 * inserted through the presenter.
 */
package com.baidu.input.emotion.type.ar.arview.square;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.StatisticsManager2;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.type.ar.base.ArCommonConfig;
import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeObserver;
import com.baidu.input.emotion.type.ar.model.ArItemDetailBean;
import com.baidu.input.emotion.type.ar.presenter.square.SquarePresenter;
import com.baidu.input.emotion.view.soft.EmotionSoftChangedView;

/**
 * 广场表情2级界面
 */
public class ArSquareSoftChangeView extends EmotionSoftChangedView implements LifeObserver {
    private View rootView;
    private Context context;
    private SquarePresenter presenter;
    private ArCommonView commonView;
    public ArSquareSoftChangeView(Context context) {
        this.context  = context;
        presenter = new SquarePresenter(context);
        commonView = new ArCommonView(context, null, R.layout.ar_square_layout);
        presenter.attachView(commonView);
        // This root is what getView returns and what the lifecycle callbacks show and hide.
        rootView = commonView.getPrimaryView();
        LifeManager.getInstance().registerObserver(this);
    }

    @Override
    public void onChangedViewShown() {
        // If the root has no layout params yet, its height stays unchanged.
        ViewGroup.LayoutParams params = rootView.getLayoutParams();
        if (params != null) {
            params.height = ArCommonConfig.DP_399;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        if (rootView != null && rootView.getVisibility() != View.VISIBLE) {
            rootView.setVisibility(View.VISIBLE);
        }
        LifeManager.getInstance().registerObserver(this);
        StatisticsManager2.getInstance().addRecord(50207, "squareHalf");
    }

    @Override
    public void onDestory() {
        // Destroy only hides the root; the presenter and view remain, so a later onCreate can show
        // it again.
        if (rootView != null && rootView.getVisibility() != View.GONE) {
            rootView.setVisibility(View.GONE);
        }
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public String getArTag() {
        // The tag is the simple class name followed by "ARLIFE", and publish events must carry
        // exactly this tag to be handled.
        return ArSquareSoftChangeView.class.getSimpleName() + "ARLIFE";
    }

    @Override
    public void onEvent(EventInterface eventType, String tag, Object data) {
        if (eventType == LifeEvent.AREvent.PUBLISH) {
            // Both a matching tag and an AREmojiInfo payload are required; any other publish event
            // is ignored.
            if (tag.equals(getArTag()) && data instanceof AREmojiInfo) {
                //发布成功，处理数据
                ArItemDetailBean bean = new ArItemDetailBean((AREmojiInfo) data);
                if (presenter != null) {
                    presenter.setPublishState(true, bean);
                    presenter.insertBean(bean);
                }
            }
        }
    }
}
