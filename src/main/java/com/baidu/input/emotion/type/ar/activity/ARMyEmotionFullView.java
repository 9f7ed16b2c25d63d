/*
 * Full-screen wrapper for the AR collection page. It attaches an ARMyEmotionPresenter in
 * full-screen mode to an ARMyEmotionView and exposes the view's primary View. Unlike the emoticon
 * page, reshowing a hidden page reloads data through presenter.initData, while hiding only changes
 * visibility.
 */
package com.baidu.input.emotion.type.ar.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.input.emotion.type.ar.arview.collect.ARMyEmotionView;
import com.baidu.input.emotion.type.ar.presenter.collect.ARMyEmotionPresenter;

/**
 * AR我的收藏页面.
 */

public class ARMyEmotionFullView implements IARFullView {

    private ARMyEmotionView myEmotionView;
    private ARMyEmotionPresenter presenter;
    private View contentView;

    public ARMyEmotionFullView(Context context) {
        init(context);
    }

    public void init(Context context) {
        presenter = new ARMyEmotionPresenter(context);
        myEmotionView = new ARMyEmotionView(context, null);
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
            }
        }, 500);

        // The view is attached before full-screen mode is set and before the primary View is read.
        presenter.attachView(myEmotionView);
        presenter.setFullScreen(true);
        contentView = myEmotionView.getPrimaryView();
    }

    public void hide() {
        if (contentView != null) {
            if (contentView.getVisibility() != View.GONE) {
                contentView.setVisibility(View.GONE);
            }
        }
    }

    public void show() {
        if (contentView != null) {
            // initData runs only when the page goes from not visible to visible, so repeated show
            // calls do not reload data.
            if (contentView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.VISIBLE);
                presenter.initData();
            }
        }
    }

    public View getContentView() {
        return contentView;
    }

}
