/*
 * Holds one ranking-list cell that shows either a still image (type 257) or a video player, and
 * binds an ArBaseBean to it. Binding first resets the cell to a hidden, disabled state and then
 * starts an image load. Load success enables the media view and shows the controller and gradient
 * overlay, and failure disables it again. Clicking the enabled media opens a detail item in a new
 * container. When that container is dismissed or its paitongkuan listener fires, the cell takes
 * the detail item's bean back and rebinds the praise view. Long clicks go to a problem-report
 * handler created on first use.
 */
package com.baidu.input.emotion.type.ar.arview.rank;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.StatisticsManager2;
import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.common.imageloader.LoadTask;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.UGCProblemHandler;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ARViewContainer;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.arview.ardetailitem.ARSquareDetailItem;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.utils.ARImageLoader;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.type.ar.view.PaiTongKuanBtn;
import com.baidu.input.emotion.type.ar.view.PariseView;

public class ARRankItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderContract, PariseView.PraiseListener{

    private LoadTask loadTask;
    private ArBaseBean baseBean;
    protected int position;
    protected Context context;

    private ImageView imageView;
    private VideoPlayer videoPlayer;
    private RelativeLayout controllerLayout;
    private CheckBox voiceCheckBox;
    private TextView nameView;
    private PariseView praiseView;
    private FrameLayout gradientCover;
    /**
     * True only after the current bean's image has loaded; binding a different bean or a failed
     * load sets it back to false.
     */
    private boolean imageLoaded = false;
    /**
     * Cell kind fixed at construction: 257 means an image cell, and any other value uses the video
     * player.
     */
    private int type;
    /**
     * Created on the first long click that reports a problem.
     */
    private UGCProblemHandler problemHandler;

    public ARRankItemViewHolder(Context context, View itemView, int type) {
        super(itemView);
        this.context = context;
        this.type = type;
        controllerLayout = itemView.findViewById(R.id.ar_item_controller);
        // Only the view that matches the cell kind is looked up and the other stays null, so every
        // later branch on type must pick the same view.
        if (type == 257) {
            imageView = itemView.findViewById(R.id.photo);
            // Kept disabled so clicks do nothing until onResourceReady enables it.
            imageView.setEnabled(false);
            imageView.setOnLongClickListener(v -> {
                reportProblem(v);
                return true;
            });
        } else {
            videoPlayer = itemView.findViewById(R.id.video);
            videoPlayer.setEnabled(false);
            videoPlayer.setOnLongClickListener(v -> {
                reportProblem(v);
                return true;
            });
        }
        voiceCheckBox = controllerLayout.findViewById(R.id.ar_rank_voice);
        // Image cells have no sound, so the voice toggle is hidden for them.
        if (type == 257) {
            voiceCheckBox.setVisibility(View.GONE);
        } else {
            voiceCheckBox.setVisibility(View.VISIBLE);
        }
        nameView = controllerLayout.findViewById(R.id.ar_rank_name);
        praiseView = controllerLayout.findViewById(R.id.ar_rank_zan_container);
        gradientCover = itemView.findViewById(R.id.ar_gradient_cover);

    }

    @Override
    public void setBaseBean(ArBaseBean baseBean, int position) {
        // This is an identity check: rebinding the same bean object keeps the loaded flag, and a
        // different object clears it.
        if (this.baseBean != baseBean) {
            imageLoaded = false;
        }
        this.baseBean = baseBean;
        this.position  = position;
        nameView.setText(baseBean.getUserName());
        praiseView.bindData(baseBean);
        // Each bind starts disabled with the controller and gradient hidden, so a recycled cell
        // never shows the previous item's overlay before its own load finishes.
        if (type == 257) {
            imageView.setEnabled(false);
        } else {
            videoPlayer.setEnabled(false);
        }
        // The lambdas read the fields when clicked, so a click always uses the bean and position
        // bound last.
        setClickListeners();
        if (controllerLayout != null && controllerLayout.getVisibility() != View.GONE) {
            controllerLayout.setVisibility(View.GONE);
        }
        if (gradientCover != null && gradientCover.getVisibility() != View.GONE) {
            gradientCover.setVisibility(View.GONE);
        }
        // Beans of type 258 skip the image load, so their cell stays disabled and hidden until
        // onResourceReady is called from elsewhere.
        if (baseBean.getType() != 258) {
            loadTask = ARImageLoader.loadImage(baseBean, imageView, new ImageLoadListener() {
                @Override
                public void onLoadSuccess(Drawable drawable) {
                    imageLoaded = true;
                    onResourceReady();
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    imageLoaded = false;
                    onResourceError();
                }
            }, false);
        }
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * A listener is installed only once a bean is bound; image cells get the image handler, and
     * otherwise the video handler is used if the player exists.
     */
    private void setClickListeners() {
        if (baseBean != null) {
            if (type == 257 && imageView != null) {
                imageView.setOnClickListener(v -> openDetailFromImage());
            } else if (videoPlayer != null) {
                videoPlayer.setOnClickListener(v -> openDetailFromVideo());
            }
        }
    }

    private void openDetailFromImage() {
        ARSquareDetailItem item = new ARSquareDetailItem(context, type, 279);
        showDetail(item);
    }

    private void openDetailFromVideo() {
        ARSquareDetailItem item = new ARSquareDetailItem(context, type, 279);
        showDetail(item);
    }

    /**
     * The paitongkuan listener and the bean are set on the detail item before it is shown. A fresh
     * container is made for each opening, and its dismissal refreshes this cell. The view is
     * recorded with code 21 after the detail is shown.
     */
    private void showDetail(ARSquareDetailItem item) {
        item.setPaitongkuanListener(v -> {
            onDetailPraised(item);
            // The clicked view is cast to PaiTongKuanBtn, so any other view type here would throw
            // ClassCastException.
            StatisticsManager2.getInstance().addRecord(50218, "rankDetail_"
                    + ((PaiTongKuanBtn)v).getMaterialIds().toString());
        });
        item.setBaseBean(baseBean, position);
        ARViewContainer arViewContainer = new ARViewContainer(context);
        item.setArViewContainer(arViewContainer);
        arViewContainer.setDismissListener(v -> refreshFromItem(item));
        arViewContainer.showDetailView(item);
        StatisticsManager.record(baseBean.getId(), 21);
    }

    /**
     * The cell keeps the detail item's bean from now on. Only type 258 cells have their sound
     * switched off; other non-image types keep their sound state.
     */
    private void refreshFromItem(ARSquareDetailItem item) {
        baseBean = item.getArBaseBean();
        praiseView.bindData(baseBean);
        if (type == 258) {
            videoPlayer.setVoiceState(false);
        }
    }

    private void onDetailPraised(ARSquareDetailItem item) {
        refreshFromItem(item);
    }

    @Override
    public void onResourceReady() {
        if (type == 257) {
            getImageView().setEnabled(true);
        } else {
            getVideoPlayer().setEnabled(true);
        }
        if (controllerLayout != null && controllerLayout.getVisibility() != View.VISIBLE) {
            controllerLayout.setVisibility(View.VISIBLE);
        }
        if (gradientCover != null && gradientCover.getVisibility() != View.VISIBLE) {
            gradientCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A failed load disables the media and hides the controller.
     */
    public void onResourceError() {
        resetResourceState();
    }

    /**
     * Focus changes need no handling in this cell.
     */
    @Override
    public void onFocus(int position) {

    }

    @Override
    public void onUnFocus(int position) {

    }

    /**
     * Unlike setBaseBean, this leaves the gradient cover as it is.
     */
    private void resetResourceState() {
        if (type == 257) {
            getImageView().setEnabled(false);
        } else {
            getVideoPlayer().setEnabled(false);
        }
        if (controllerLayout != null) {
            controllerLayout.setVisibility(View.GONE);
        }
    }


    @Override
    public void onPraiseChanged(boolean state) {
        if (state) {
            StatisticsManager.record(baseBean.getId(), 36);
            StatisticsManager2.getInstance().addRecord(50217, "rank_" + baseBean.getId());
        } else {
            StatisticsManager.record(baseBean.getId(), 52);
        }
    }

    private void reportProblem(View view) {
        // Reporting is offered only for beans not marked visible; long clicks on visible beans are
        // still consumed but do nothing.
        if (!baseBean.isVisible()) {
            if (problemHandler == null)
                problemHandler = new UGCProblemHandler();
            problemHandler.handleLongClick(view, baseBean.getId(), isFullScreen());
        }
    }

    /**
     * The cell counts as full screen when its context implements the AR activity contract.
     */
    private boolean isFullScreen() {
        return (context instanceof ARActiivityContract);
    }
}
