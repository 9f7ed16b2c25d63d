/*
 * RecyclerView holder for one MyAREmotionBean, shown in photoView for type 257 or in a VideoPlayer
 * otherwise, with a voice checkbox made visible only for type 258. setBaseBean stores the bean and
 * position, binds praise, sets overlay visibility from the bean's source type and installs click
 * listeners. A click toggles the bean's checked state when the holder is editable; otherwise it
 * opens an ArMyEmotionDetailItem inside a new ARViewContainer, and dismissing that container
 * rebinds this holder. The focus and resource-ready callbacks do nothing.
 */
package com.baidu.input.emotion.type.ar.arview.ardetailitem;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ARViewContainer;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;
import com.baidu.input.emotion.type.ar.presenter.collect.ARMyEmotionPresenter;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.type.ar.view.PariseView;

public class ARMyEmotionItemViewHolder extends RecyclerView.ViewHolder implements ViewHolderContract {
    protected View itemView;
    protected ImageView photoView;
    protected Context context;
    protected int position;
    protected int type;
    protected ArBaseBean bean;
    protected PariseView praiseView;
    protected VideoPlayer videoPlayer;
    protected CheckBox voiceCheckBox;
    private FrameLayout deniedView;
    private CheckBox checkIcon;
    private View overlayView;
    /**
     * Set by setEditable and read at click time, so changing it takes effect without rebinding.
     */
    private boolean editable = false;

    private ARMyEmotionPresenter presenter;

    public ARMyEmotionItemViewHolder(Context context, View view, int type,
                                     ARMyEmotionPresenter presenter) {
        super(view);
        this.presenter = presenter;
        initViews(context, view, type);
    }

    private void initViews(Context context, View itemView, int type) {
        this.context = context;
        this.itemView = itemView;
        this.type = type;

        if (type == 257) {
            photoView = (ImageView) itemView.findViewById(R.id.photo);
        } else {
            videoPlayer = (VideoPlayer) itemView.findViewById(R.id.video);
            videoPlayer.setPlaceholder(R.drawable.ar_my_emotion_placeholder);
        }

        if (type == 258) {
            voiceCheckBox = (CheckBox) itemView.findViewById(R.id.ar_myshow_item_voice);
            voiceCheckBox.setVisibility(View.VISIBLE);
        }

        praiseView = (PariseView) itemView.findViewById(R.id.ar_myshow_zan_container);
        deniedView = (FrameLayout) itemView.findViewById(R.id.access_denied_view);
        checkIcon = (CheckBox) itemView.findViewById(R.id.check_icon);
        overlayView = itemView.findViewById(R.id.overlay);
    }

    public CheckBox getCheckIcon() {
        return checkIcon;
    }

    public ImageView getImageView() {
        return photoView;
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    protected void bindClickListeners(int type) {
        // Listeners are installed only when a bean is bound. Photo and video clicks behave the
        // same way.
        if (bean != null) {

            if (photoView != null) {
                photoView.setOnClickListener(view -> {
                    if (editable) {
                        toggleChecked();
                    } else {
                        openDetailFromPhoto(type);
                    }
                });
            }

            if (videoPlayer != null) {
                videoPlayer.setOnClickListener(view -> {
                    if(editable) {
                        toggleChecked();
                    } else {
                        openDetailFromVideo(type);
                    }
                });
            }
        }
    }

    private void toggleChecked() {
        // Flips the flag on the bean itself and mirrors it on checkIcon. The cast throws
        // ClassCastException if the bound bean isn't a MyAREmotionBean.
        boolean checked = ((MyAREmotionBean) bean).isChecked();
        ((MyAREmotionBean) bean).setChecked(!checked);
        checkIcon.setChecked(!checked);
    }

    private void openDetailFromPhoto(final int type) {
        showDetail(new ArMyEmotionDetailItem(context, (MyAREmotionBean) bean, presenter));

    }

    private void openDetailFromVideo(int type) {
        showDetail(new ArMyEmotionDetailItem(context, (MyAREmotionBean) bean, presenter));
    }

    private void showDetail(ArMyEmotionDetailItem item) {
        showDetailContainer(item);
    }

    private void showDetailContainer(final ArMyEmotionDetailItem item) {
        final ARViewContainer container = new ARViewContainer(context);
        // Dismissing the container rebinds this holder with the item's bean at the stored
        // position, which refreshes praise, visibility and listeners.
        container.setDismissListener(view -> setBaseBean(item.getArBaseBean(), position));
        // Contexts implementing ARActiivityContract also get a full-view item. Both branches post
        // the container dismissal through item.post, so it runs later rather than inside the
        // item's callback.
        if (context instanceof ARActiivityContract) {
            item.setFullView(true);
            item.setDismissListener(() -> item.post(() -> container.dismissDetailView()));
        } else {
            item.setDismissListener(() -> item.post(() -> container.dismissDetailView()));
        }

        container.showDetailView(item);
    }

    @Override
    public void setBaseBean(ArBaseBean bean, int position) {
        // Unlike the emoticon holder, this rebinds unconditionally with no sameness check.
        this.bean = bean;
        this.position = position;
        praiseView.bindData(this.bean);
        updateVisibility();
        bindClickListeners(274);
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void updateVisibility() {
        if (bean != null) {
            // Source type 2 shows praise, 1 shows the denied view, and any non-zero value shows
            // the overlay. For example, 1 gives denied and overlay without praise, while 0 hides
            // all three.
            int sourceType = ((MyAREmotionBean) bean).getSourceType();
            praiseView.setVisibility(sourceType == 2 ? View.VISIBLE : View.GONE);
            deniedView.setVisibility(sourceType == 1 ? View.VISIBLE : View.GONE);
            overlayView.setVisibility(sourceType != 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onResourceReady() {

    }

    @Override
    public void onFocus(int position) {

    }

    @Override
    public void onUnFocus(int position) {

    }
}
