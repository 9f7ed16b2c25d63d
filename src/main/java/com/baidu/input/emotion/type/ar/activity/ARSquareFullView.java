/*
 * Shows a single AR emoji item in a square layout. The constructor builds a SquarePresenter and an
 * ArCommonView inflated from ar_square_layout, attaches the view to the presenter and keeps the
 * view's primary view as the content. Both show() and the presenter's refresh callback go through
 * loadCurrentItem. That method pulls a pending object from the LifeManager singleton and, when it
 * is an AREmojiInfo, wraps it and pushes it into the presenter.
 */
package com.baidu.input.emotion.type.ar.activity;

import android.content.Context;
import android.view.View;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArItemDetailBean;
import com.baidu.input.emotion.type.ar.presenter.square.SquarePresenter;

public class ARSquareFullView implements IARFullView {
    private View contentView;
    private SquarePresenter presenter;
    private ArItemDetailBean detailBean;

    public ARSquareFullView(Context context) {
        initView(context);
    }

    public void initView(final Context context) {
        presenter = new SquarePresenter(context);
        // Presenter refreshes are routed to loadCurrentItem, the same path show() uses to pick up
        // a pending item.
        presenter.setRefreshListener(() -> loadCurrentItem());

        ArCommonView commonView = new ArCommonView(context, null, R.layout.ar_square_layout);
        presenter.attachView(commonView);
        contentView = commonView.getPrimaryView();
    }

    public void hide() {
        if (contentView != null && contentView.getVisibility() != View.GONE) {
            contentView.setVisibility(View.GONE);
        }
    }

    public void show() {
        // The item is loaded before the view becomes visible, so the presenter already holds it
        // when the view appears.
        loadCurrentItem();
        if (contentView != null && contentView.getVisibility() != View.VISIBLE) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    public View getContentView() {
        return contentView;
    }

    private void loadCurrentItem() {
        Object object = LifeManager.getInstance().takePendingObject();
        // Anything other than an AREmojiInfo, including null, leaves both the presenter and
        // detailBean unchanged.
        if (object instanceof AREmojiInfo) {
            detailBean = new ArItemDetailBean((AREmojiInfo) object);
            // The publish state is set on the presenter before the same bean is inserted into it.
            presenter.setPublishState(true, detailBean);
            presenter.insertBean(detailBean);
        }
    }
}
