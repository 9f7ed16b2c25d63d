/*
 * Recycler view holder for one cell of the square grid, showing a photo or video preview, the
 * uploader name and a praise control. setBaseBean hides the controller and gradient cover and
 * disables the media view until the image loads or the video is prepared, and onResourceReady then
 * shows them and enables taps; a failed image load hides them again. Tapping the media builds an
 * ARSquareDetailItem for the square page (278) and shows it in a new ARViewContainer. When that
 * detail is dismissed or its paitongkuan button is used, the holder takes the detail's bean back
 * and rebinds its praise view.
 */
package com.baidu.input.emotion.type.ar.arview.ardetailitem;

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
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.utils.ARImageLoader;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.type.ar.view.PaiTongKuanBtn;
import com.baidu.input.emotion.type.ar.view.PariseView;

public class ARSquareItemViewHolder extends RecyclerView.ViewHolder
        implements ViewHolderContract, PariseView.PraiseListener {

    private FrameLayout coverLayout;
    private ImageView photoView;
    private VideoPlayer videoPlayer;
    private PariseView praiseView;
    private RelativeLayout controllerLayout;
    private TextView nameView;

    protected Context context;

    private ArBaseBean arBean;

    protected int position;
    private LoadTask loadTask;
    private UGCProblemHandler problemHandler;

    private int type;

    /**
     * Reset whenever a different bean object is bound, and set by the image load callbacks.
     */
    private boolean resourceReady = false;

    /**
     * The media view starts disabled, and the voice checkbox is hidden for photos (257) and shown
     * otherwise.
     */
    public ARSquareItemViewHolder(Context context, View itemView, int type) {
        super(itemView);

        this.context = context;
        this.type = type;

        controllerLayout = itemView.findViewById(R.id.ar_item_controller);
        // 257 is the photo type, anything else is shown as video
        if (type == 257) {
            photoView = itemView.findViewById(R.id.photo);
            // A disabled view does not deliver clicks, so the photo cannot open a detail before
            // its image is ready.
            photoView.setEnabled(false);
        } else {
            videoPlayer = itemView.findViewById(R.id.video);
            videoPlayer.setPlaceholder(R.drawable.ar_placeholder_layer);
            videoPlayer.setEnabled(false);
        }
        CheckBox voiceCheckBox = controllerLayout.findViewById(R.id.ar_square_item_voice);
        if (type == 257) {
            voiceCheckBox.setVisibility(View.GONE);
        } else {
            voiceCheckBox.setVisibility(View.VISIBLE);
        }

        nameView = controllerLayout.findViewById(R.id.ar_square_item_name);
        praiseView = controllerLayout.findViewById(R.id.ar_square_zan_container);
        praiseView.setPraiseListener(this);

        coverLayout = itemView.findViewById(R.id.ar_gradient_cover);
    }

    @Override
    public void setBaseBean(ArBaseBean bean, int position) {
        // This is an identity check, not isSameAs, so binding the same object again keeps the
        // current flag.
        if (arBean != bean) {
            resourceReady = false;
        }

        arBean = bean;
        this.position = position;

        nameView.setText(bean.getUserName());
        praiseView.bindData(bean);

        // A recycled holder may still be enabled from its previous bean, so the media view is
        // disabled again until the new resource is ready.
        if (type == 257) {
            photoView.setEnabled(false);
        } else {
            videoPlayer.setEnabled(false);
        }
        bindClickListeners();

        // The controller and cover stay hidden until onResourceReady shows them.
        if (controllerLayout != null && controllerLayout.getVisibility() != View.GONE) {
            controllerLayout.setVisibility(View.GONE);
        }

        if (coverLayout != null && coverLayout.getVisibility() != View.GONE) {
            coverLayout.setVisibility(View.GONE);
        }

        // This branch follows the bean's own type, while the view lookups in the constructor
        // follow the holder's type field.
        if (bean.getType() != 258) {
            loadTask = ARImageLoader.loadImage(bean, photoView, new ImageLoadListener() {
                        @Override
                        public void onLoadSuccess(Drawable drawable) {
                            resourceReady = true;
                            onResourceReady();
                        }

                        @Override
                        public void onLoadFailed(Drawable drawable) {
                            resourceReady = false;
                            onResourceError();
                        }
                    }, false);
        } else {
            videoPlayer.setUp(bean, null);
            // Only readiness is reported for video, so a video cell has no path that hides its
            // controls again.
            videoPlayer.setPreparedListener(new VideoPlayer.onVideoPreparedListener() {
                @Override
                public void onPrepared() {
                    onResourceReady();
                }
            });
        }
    }

    public ImageView getImageView() {
        return photoView;
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * Called on every bind; the listeners call methods that read the arBean field at click time,
     * so they always act on the current bean.
     */
    private void bindClickListeners() {
        if (arBean == null) {
            return;
        }

        if (type == 257 && photoView != null) {
            photoView.setOnClickListener(v -> onPhotoClicked());

            photoView.setOnLongClickListener(v -> {
                reportProblem(v);
                return true;
            });
        } else if (videoPlayer != null) {
            videoPlayer.setOnClickListener(v -> onVideoClicked());

            videoPlayer.setOnLongClickListener(v -> {
                reportProblem(v);
                return true;
            });
        }
    }

    /**
     * Skipped when the bean reports isVisible; otherwise a lazily created handler receives the
     * view, the bean id and the full-screen flag.
     */
    private void reportProblem(View v) {
        if (arBean.isVisible()) {
            return;
        }

        if (problemHandler == null) {
            problemHandler = new UGCProblemHandler();
        }

        problemHandler.handleLongClick(v, arBean.getId(), isFullScreen());
    }

    private boolean isFullScreen() {
        return context instanceof ARActiivityContract;
    }

    // 278: the detail view is opened from the square page
    private void onPhotoClicked() {
        showDetail(new ARSquareDetailItem(context, type, 278));
    }

    private void onVideoClicked() {
        showDetail(new ARSquareDetailItem(context, type, 278));
    }

    /**
     * The container is handed to the detail before setPaitongkuanListener so that a paitongkuan
     * click can dismiss it. The bean is bound before the view is shown. Dismissal from the
     * container or from the rank view both lead to refreshBean.
     */
    private void showDetail(final ARSquareDetailItem detailItem) {
        ARViewContainer viewContainer = new ARViewContainer(context);
        detailItem.setArViewContainer(viewContainer);
        viewContainer.setDismissListener(v -> refreshBean(detailItem));
        detailItem.setPaitongkuanListener(v -> {
            refreshAfterPaitongkuan(detailItem);
            StatisticsManager2.getInstance().record(50218, "squareDetail_" + ((PaiTongKuanBtn) v).getMaterialIds().toString());
        });
        detailItem.setBaseBean(arBean, position);
        detailItem.setDismissListener(item -> {
            viewContainer.dismissDetailView();
            refreshBean(item);
        });

        viewContainer.showDetailView(detailItem);
        // Records 18 against the bean id each time a detail is opened.
        StatisticsManager.record(arBean.getId(), 18);
    }

    /**
     * The detail may have changed the bean, for example its praise state, so the holder adopts the
     * detail's bean and rebinds praise. A 258 cell also has its voice turned off.
     */
    private void refreshBean(ARSquareDetailItem item) {
        arBean = item.getArBaseBean();
        praiseView.bindData(arBean);
        if (type == 258) {
            videoPlayer.setVoiceState(false);
        }
    }

    private void refreshAfterPaitongkuan(ARSquareDetailItem item) {
        refreshBean(item);
    }

    /**
     * Enables taps and shows the controller and cover; the visibility checks avoid redundant
     * setVisibility calls.
     */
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

        if (coverLayout != null && coverLayout.getVisibility() != View.VISIBLE) {
            coverLayout.setVisibility(View.VISIBLE);
        }
    }

    public void onResourceError() {
        resetResourceState();
    }

    @Override
    public void onFocus(int position) {

    }

    @Override
    public void onUnFocus(int position) {

    }

    private void resetResourceState() {
        if (type == 257) {
            getImageView().setEnabled(false);
        } else {
            getVideoPlayer().setEnabled(false);
        }

        if (controllerLayout != null && controllerLayout.getVisibility() != View.GONE) {
            controllerLayout.setVisibility(View.GONE);
        }

        if (coverLayout != null && coverLayout.getVisibility() != View.GONE) {
            coverLayout.setVisibility(View.GONE);
        }
    }

    /**
     * arBean is set in setBaseBean before praiseView is bound, so a praise change always has a
     * bean here. A praise records with both managers, an unpraise only with the older one.
     */
    @Override
    public void onPraiseChanged(boolean isPraised) {
        if (isPraised) {
            StatisticsManager.record(arBean.getId(), 35);
            StatisticsManager2.getInstance().record(50217, "square_" + arBean.getId());
        } else {
            StatisticsManager.record(arBean.getId(), 51);
        }
    }
}
