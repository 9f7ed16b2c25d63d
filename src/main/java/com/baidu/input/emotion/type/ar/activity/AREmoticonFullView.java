/*
 * Full-screen wrapper for the AR emoticon page. It wires an EmoticonPresenter to an AREmoticonView
 * and exposes the view's primary View, pairing visibility changes with the presenter's static
 * onShow and onHide hooks. show and hide act only on a real visibility change, so repeated calls
 * never fire a hook twice.
 */
package com.baidu.input.emotion.type.ar.activity;

import android.content.Context;
import android.view.View;

import com.baidu.input.emotion.type.ar.arview.emoticon.AREmoticonView;
import com.baidu.input.emotion.type.ar.base.basepresenter.ArCommonPresenter;
import com.baidu.input.emotion.type.ar.presenter.emoticon.EmoticonPresenter;

public class AREmoticonFullView implements IARFullView {

    private View contentView;

    public AREmoticonFullView(Context context) {
        init(context);
    }

    public void init(Context context) {
        ArCommonPresenter presenter = new EmoticonPresenter(context);
        AREmoticonView emoticonView = new AREmoticonView(context);
        // The presenter is attached before the primary view is taken, so the returned View is
        // already bound to it.
        presenter.attachView(emoticonView);
        contentView = emoticonView.getPrimaryView();
        //因为首次进入只处理了布局的展示 专门处理首次逻辑
        EmoticonPresenter.onShow();
    }

    public void hide() {
        if (contentView != null) {
            // Compared with GONE rather than "not visible", so an INVISIBLE view is still hidden
            // and still triggers onHide.
            if (contentView.getVisibility() != View.GONE) {
                contentView.setVisibility(View.GONE);
                EmoticonPresenter.onHide();
            }
        }
    }

    public void show() {
        if (contentView != null) {
            if (contentView.getVisibility() != View.VISIBLE) {
                contentView.setVisibility(View.VISIBLE);
                EmoticonPresenter.onShow();
            }
        }
    }

    public View getContentView() {
        return contentView;
    }
}
