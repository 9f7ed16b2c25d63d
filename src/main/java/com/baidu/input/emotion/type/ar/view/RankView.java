/*
 * An image that, when tapped, opens a rank panel for its bound bean and tears it down again. The
 * tap builds a RankPresenter and an ArCommonView from the rank layout. It then wires the panel's
 * close button, a back-key listener registered with LifeManager and a PaiTongKuanBtn inside the
 * panel, and adds the panel through a new ARViewContainer. On close it reads the possibly updated
 * bean back from LifeManager and pushes it to the bound view holder at the stored position.
 * bindData must be called before a tap.
 */
package com.baidu.input.emotion.type.ar.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.baidu.StatisticsManager2;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ARViewContainer;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.base.baseview.ArCommonView;
import com.baidu.input.emotion.type.ar.lifemonitor.ARKeyDownListener;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.presenter.rank.RankPresenter;
import com.baidu.input.emotion.type.ar.utils.Utils;
import com.baidu.input.view.container.ViewContainer;

public class RankView extends AppCompatImageView implements View.OnClickListener {
    private Context context;
    private ArBaseBean bean;
    private ARActiivityContract activityContract;
    private IRankViewClickListener clickListener;
    private ARViewContainer viewContainer;
    private int position;
    private ViewHolderContract viewHolderContract;
    private ARKeyDownListener keyDownListener;
    private ImageView closeButton;
    private boolean canPerformClose;

    public RankView(Context context) {
        super(context);
        init(context);
    }

    public RankView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RankView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOnClickListener(this);
        // Set only when the context implements ARActiivityContract; a null value later selects the
        // KEY_CAND clean-up path for the in-panel button.
        if (context instanceof ARActiivityContract){
            activityContract = (ARActiivityContract) context;
        }
        canPerformClose = true;
    }

    public RankView bindData(ArBaseBean bean) {
        this.bean = bean;
        return this;
    }

    /**
     * Returns this so binding calls can be chained; the holder and position are used only when the
     * panel closes.
     */
    public RankView bindItemViewHolder(ViewHolderContract contract, int position) {
        this.viewHolderContract = contract;
        this.position = position;
        return this;
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onRankOpened(this);
        }
        RankPresenter presenter = new RankPresenter(context, bean.getId());
        ArCommonView view = new ArCommonView(context, null, R.layout.ar_rank_recycler);
        presenter.attachView(view);
        View recyclerView = view.getPrimaryView();
        closeButton = recyclerView.findViewById(R.id.rank_close);
        // Widens the close button's hit area by 30 so it is easier to tap.
        Utils.expandTouchArea(closeButton, 30);
        viewContainer = new ARViewContainer(context);
        closeButton.setOnClickListener(closeView -> {
            viewContainer.removeViewIfPresent(recyclerView);
            LifeManager.getInstance().removeKeyDownListener(keyDownListener);
            // Without a bound holder, closing only removes the panel and the key listener.
            // onRankClosed is sent only when canPerformClose is true, and a bean missing from
            // LifeManager leaves the holder untouched.
            if (viewHolderContract != null) {
                ArBaseBean updatedBean = LifeManager.getInstance().getBean(bean.getId());
                if (clickListener != null && canPerformClose) {
                    clickListener.onRankClosed(this);
                }
                if (updatedBean != null) {
                    viewHolderContract.setBaseBean(updatedBean, position);
                }
            }
        });
        presenter.bindViews(recyclerView, this);
        // Back presses go through the close button so they share its clean-up; the listener
        // returns 1 when it consumed the key and 0 otherwise.
        keyDownListener = ((keyCode, event) -> {
            boolean processed = false;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                closeButton.performClick();
                processed = true;
            }
            return processed ? 1 : 0;
        });
        LifeManager.getInstance().addKeyDownListener(keyDownListener);
        PaiTongKuanBtn paitongkuanBtn = recyclerView.findViewById(R.id.rank_paitongkuan);
        paitongkuanBtn.setMaterialId(bean.getMaterialIds(), bean.getMaterialConfig());
        // Without an activity contract, tapping the in-panel button clears the KEY_CAND container
        // and logs a statistics event tagged with the material ids; with one, it removes only this
        // panel from the activity's container.
        if (activityContract == null) {
            paitongkuanBtn.setListener(paitongkuanClicker -> {
                ViewContainer.getViewContainer("KEY_CAND").removeAllViews();
                StatisticsManager2.getInstance().addEvent(50218, "rank_" + ((PaiTongKuanBtn) paitongkuanClicker).getMaterialIds().toString());
            });
        } else {
            paitongkuanBtn.setListener(paitongkuanClicker -> activityContract.getContainer().removeView(recyclerView));
        }
        viewContainer.addViewToContainer(recyclerView);
    }

    public void onRankPaitongkuanClose(View target) {
        // viewContainer is created on the first tap, so before any tap this does nothing.
        if (viewContainer != null) {
            viewContainer.removeViewIfPresent(target);
        }
    }

    public void setCanPerformCloseListener(boolean toggle) {
        canPerformClose = toggle;
    }

    public void setClickListener(IRankViewClickListener listener) {
        this.clickListener = listener;
    }

    public interface IRankViewClickListener {
        void onRankOpened(RankView target);
        void onRankClosed(RankView target);
    }
}
