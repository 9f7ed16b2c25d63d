/*
 * Detail view for one of the user's own AR emotions. The three-argument constructor reads media
 * and source type from the MyAREmotionBean and creates a MyEmotionDetailViewManager. initView
 * places the media, mask and action views that the manager builds into the inflated layout, takes
 * the manager's image view and video player, and registers as a detail contract with LifeManager.
 * setBaseBean then loads the image or sets up the video, and setFullView enlarges the rounded
 * container. The other constructors do none of this, so they leave the item without child views or
 * a manager.
 */
package com.baidu.input.emotion.type.ar.arview.ardetailitem;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.DensityUtils;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.base.baseview.RoundLayout;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;
import com.baidu.input.emotion.type.ar.presenter.collect.ARMyEmotionPresenter;
import com.baidu.input.emotion.type.ar.utils.MyEmotionDetailViewManager;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

public class ArMyEmotionDetailItem extends FrameLayout implements ViewHolderContract, ARDetailItemLifeContract {

    private ImageView imageView;
    private VideoPlayer videoPlayer;

    private ArBaseBean arBean;
    private Context context;
    private MyEmotionDetailViewManager detailViewManager;
    private int subType;
    /**
     * 257 means photo, as in setBaseBean; it is fixed at construction.
     */
    private int mediaType;

    public ArMyEmotionDetailItem(Context context, MyAREmotionBean myAREmotionBean,
                                 ARMyEmotionPresenter presenter) {
        super(context);
        this.context = context;
        mediaType = myAREmotionBean.getEmojiType();
        subType = myAREmotionBean.getSourceType();
        arBean = myAREmotionBean;

        detailViewManager = new MyEmotionDetailViewManager(myAREmotionBean, context, presenter);
        initView();
    }

    public ArMyEmotionDetailItem(Context context) {
        super(context);
    }

    public ArMyEmotionDetailItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArMyEmotionDetailItem(Context context, AttributeSet attrs,
                                 int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ArMyEmotionDetailItem(Context context, AttributeSet attrs,
                                 int defStyleAttr,
                                 int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public View view;

    /**
     * Returns false only when inflation yields null, and then register is skipped. The manager
     * must build its media view before getImageView and getVideoPlayer are read, so these steps
     * keep this order.
     */
    private boolean initView() {
        view = LayoutInflater.from(context).inflate(
                R.layout.ar_my_emotion_detail_item, this, false);
        if (view == null) {
            return false;
        }

        roundContainer = view.findViewById(R.id.round_container);

        FrameLayout mediaContainer = view.findViewById(R.id.media_container);
        FrameLayout maskContainer = view.findViewById(R.id.mask_view);
        FrameLayout actionButtonContainer = view.findViewById(R.id.action_button_container);

        mediaContainer.addView(detailViewManager.createMediaView());
        maskContainer.addView(detailViewManager.createMaskView());
        actionButtonContainer.addView(detailViewManager.getActionView());
        addView(view);

        imageView = detailViewManager.getImageView();
        videoPlayer = detailViewManager.getVideoPlayer();
        register();

        return true;
    }

    public ImageView getImageView() {
        return imageView;
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    /**
     * The photo-or-video choice uses mediaType from construction, not the new bean's type. A photo
     * is stretched with FIT_XY to fill its view.
     */
    @Override
    public void setBaseBean(ArBaseBean ArBaseBean, int position) {
        arBean = ArBaseBean;
        // 257 is the photo type, anything else is played as video
        if (mediaType == 257) {
            ImageOption option = new ImageOption.Builder().setScaleType(ImageView.ScaleType.FIT_XY).build();

            ImageLoader.with(context).load(arBean.getImageUrl()).apply(option).into(imageView);
        } else {
            videoPlayer.setTag(position);
            videoPlayer.setUp(ArBaseBean, null);
            videoPlayer.setTabTag(280);
        }

    }

    /**
     * Always the "KEY_CAND" container, whatever the context.
     */
    public IViewContainer getViewContainer() {
        return ViewContainer.getViewContainer("KEY_CAND");
    }

    @Override
    public void onResourceReady() {
    }

    public void onResourceError() {
    }

    @Override
    public void onFocus(int position) {

    }

    @Override
    public void onUnFocus(int position) {

    }

    /**
     * Always true, so callers rebind on every update.
     */
    public boolean preUpdate(ArBaseBean ArBaseBean) {
        return true;
    }

    public ArBaseBean getArBaseBean() {
        return arBean;
    }

    public void setDismissListener(MyEmotionDetailViewManager.DismissListener dismissListener) {
        detailViewManager.setDismissListener(dismissListener);
    }

    public void register() {
        LifeManager.getInstance().addDetailContract(this);
    }

    @Override
    public View getRegisterView() {
        // The parent view is returned, which is null while the item is not attached.
        return (View) getParent();
    }

    /**
     * Set only by initView, so it stays null for the constructors that skip it.
     */
    RoundLayout roundContainer;

    /**
     * Passing true sets the container to 278 by 372 dp; passing false leaves the current size as
     * it is. The cast requires the container's parent to be a LinearLayout.
     */
    public void setFullView(boolean full) {

        if (full) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) roundContainer.getLayoutParams();
            layoutParams.height = DensityUtils.dipToPx(372.0f);
            layoutParams.width = DensityUtils.dipToPx(278.0f);
            roundContainer.setLayoutParams(layoutParams);
        }

    }

    /**
     * Delegates to the manager, so it answers only for items built with the three-argument
     * constructor.
     */
    public boolean isActioning() {
        return detailViewManager.isActioning();
    }

}
