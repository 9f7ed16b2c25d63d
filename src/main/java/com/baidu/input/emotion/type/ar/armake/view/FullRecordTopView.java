/*
 * A top bar for the full-screen AR recorder that inflates its layout into itself and forwards taps
 * on five cells to the presenter. Each update method swaps icons and visibility in place. The
 * pick-image and live-photo-anchor cells share one position, and the update methods show exactly
 * one of them. A popup hint can be anchored below the pick-image icon and dismissed later.
 */
package com.baidu.input.emotion.type.ar.armake.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.baidu.input.emotion.R;
import com.baidu.input.emotion.type.ar.armake.presenter.IRecordPresenter;

public class FullRecordTopView extends LinearLayout implements View.OnClickListener, IRecordTopView {

    /**
     * Must be set before any tap arrives, because onClick calls it without a null check.
     */
    private IRecordPresenter presenter;

    /**
     * The icon views inside the cells; only their images change.
     */
    private ImageView pickImageIcon;
    private ImageView livePhotoAnchorIcon;
    private ImageView effectChangeIcon;
    private ImageView flipCameraIcon;
    private ImageView closeIcon;

    /**
     * The tappable cells; the click listener is attached to these rather than to the icons, so the
     * whole cell is the touch target.
     */
    private RelativeLayout pickImageLayout;
    private RelativeLayout livePhotoAnchorLayout;
    private RelativeLayout effectChangeLayout;
    private RelativeLayout flipCameraLayout;
    private RelativeLayout closeLayout;

    /**
     * Kept so dismissSelectImgHint can close the popup; it is reset to null once dismissed.
     */
    private PopupWindow selectImgHintPopup;

    public FullRecordTopView (Context context) {
        super(context);
        init();
    }

    public FullRecordTopView(Context context, AttributeSet attrs){
        super(context, attrs);
        init();
    }

    public FullRecordTopView (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public FullRecordTopView (Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /**
     * All four constructors end here. The layout must be inflated into this view before the
     * findViewById lookups below can succeed.
     */
    private void init() {
        inflate(getContext(), R.layout.ar_full_record_top_layout, this);

        pickImageIcon = (ImageView) findViewById(R.id.iv_pickimage);
        livePhotoAnchorIcon = (ImageView) findViewById(R.id.iv_livephotoanchor);
        effectChangeIcon = (ImageView) findViewById(R.id.iv_effectchange);
        flipCameraIcon = (ImageView) findViewById(R.id.iv_flipcamera);
        closeIcon = (ImageView) findViewById(R.id.iv_close);

        pickImageLayout = (RelativeLayout) findViewById(R.id.rlyt_pickimage);
        livePhotoAnchorLayout = (RelativeLayout) findViewById(R.id.rlyt_livephotoanchor);
        effectChangeLayout = (RelativeLayout) findViewById(R.id.rlyt_effectchange);
        flipCameraLayout = (RelativeLayout) findViewById(R.id.rlyt_flipcamera);
        closeLayout = (RelativeLayout) findViewById(R.id.rlyt_close);

        pickImageLayout.setOnClickListener(this);
        livePhotoAnchorLayout.setOnClickListener(this);
        effectChangeLayout.setOnClickListener(this);
        flipCameraLayout.setOnClickListener(this);
        closeLayout.setOnClickListener(this);
    }

    public void setPresenter(IRecordPresenter presenter){
        this.presenter = presenter;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by cell id: pick image calls onRecordPressed, anchor calls
        // changeLivePhotoAnchor, effect calls updateEffectView, flip camera calls
        // onRecordReleased, and close calls close.
        int vId = v.getId();
        if(vId == R.id.rlyt_pickimage){
            presenter.onRecordPressed();
        }else if(vId == R.id.rlyt_livephotoanchor){
            presenter.changeLivePhotoAnchor();
        }else if(vId == R.id.rlyt_effectchange){
            presenter.updateEffectView();
        }else if(vId == R.id.rlyt_flipcamera){
            presenter.onRecordReleased();
        }else if(vId == R.id.rlyt_close){
            presenter.close();
        }
    }


    @Override
    public void updateActionIconSelectPicture() {
        // Hides the anchor cell so the pick cell takes the shared slot, with the normal icon and
        // taps enabled.
        livePhotoAnchorLayout.setVisibility(GONE);
        pickImageLayout.setVisibility(VISIBLE);
        pickImageIcon.setImageResource(R.drawable.ar_pick_image_full);
        pickImageLayout.setClickable(true);
    }

    /**
     * Same slot swap as above, but with the disabled icon and taps turned off on the cell.
     */
    public void updateActionIconSelectPictureDisable() {
        livePhotoAnchorLayout.setVisibility(GONE);
        pickImageLayout.setVisibility(VISIBLE);
        pickImageIcon.setImageResource(R.drawable.ar_pick_image_disable_full);
        pickImageLayout.setClickable(false);
    }

    @Override
    public void updateActionIconBack() {
        // Reuses the pick cell with a back icon; the tap still goes to onRecordPressed.
        livePhotoAnchorLayout.setVisibility(GONE);
        pickImageLayout.setVisibility(VISIBLE);
        pickImageIcon.setImageResource(R.drawable.ar_pick_image_back);
        pickImageLayout.setClickable(true);
    }

    @Override
    public void updateActionIconLivePhoto() {
        // Shows the anchor cell in the shared slot and hides the pick cell.
        livePhotoAnchorLayout.setVisibility(VISIBLE);
        pickImageLayout.setVisibility(GONE);
        livePhotoAnchorIcon.setImageResource(R.drawable.ar_maodian_full);
        pickImageLayout.setClickable(true);
    }

    /**
     * The effect methods change only the image; they leave clickability alone.
     */
    public void updateEffectIconDisable() {
        effectChangeIcon.setImageResource(R.drawable.ar_effect_change_disable_full);
    }

    @Override
    public void updateEffectIconNormal() {
        effectChangeIcon.setImageResource(R.drawable.ar_effect_change_full);
    }

    public void updateEffectIconSelected() {
        effectChangeIcon.setImageResource(R.drawable.ar_effect_change_selected_full);
    }

    @Override
    public void updateCameraIconDisable() {
        // Changes clickability on the icon view, while taps are handled on flipCameraLayout.
        flipCameraIcon.setImageResource(R.drawable.ar_flip_camera_disable_full);
        flipCameraIcon.setClickable(true);
    }

    @Override
    public void updateCameraIconEnable() {
        flipCameraIcon.setImageResource(R.drawable.ar_flip_camera_full);
        flipCameraIcon.setClickable(false);
    }

    @Override
    public void close() {
    }

    @Override
    public void showTopView() {
        // These toggle the whole bar: GONE frees its layout space, unlike INVISIBLE.
        setVisibility(VISIBLE);
    }

    @Override
    public void hideTopView() {
        setVisibility(GONE);
    }

    /**
     * Builds a new popup on each call, so dismissSelectImgHint can reach only the latest one.
     */
    public void showSelectImgHint() {
        RelativeLayout contentView = (RelativeLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.aremotion_pick_image_hint_popupwindow, null);

        selectImgHintPopup = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // With clipping off, the popup may extend past the screen edges.
        selectImgHintPopup.setClippingEnabled(false);
        int[] location = new int[2];
        pickImageIcon.getLocationOnScreen(location);
        // x is the icon's left edge plus half its width, minus 20 dp. Example: left 0, width 96,
        // density 2 gives 48 - 40 = 8. y is the icon's screen top plus its height, placing the
        // popup just below it.
        selectImgHintPopup.showAtLocation(pickImageIcon, Gravity.TOP | Gravity.LEFT,
                (int) (pickImageIcon.getLeft() + pickImageIcon.getWidth() / 2 - 20 * getResources().getDisplayMetrics().density),
                location[1] + pickImageIcon.getHeight());
    }

    /**
     * Does nothing when no popup exists or it is not showing. A popup that was created but is not
     * showing keeps its reference.
     */
    public void dismissSelectImgHint() {
        if(selectImgHintPopup != null && selectImgHintPopup.isShowing()){
            selectImgHintPopup.dismiss();
            selectImgHintPopup = null;
        }
    }
}
