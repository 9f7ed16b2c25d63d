/*
 * Builds the views for the detail screen of one of the user's AR emotions: a mask overlay, a media
 * view (a video player or an image), and a row of action buttons chosen by the emotion's source
 * state. The buttons run publish, cancel-publish, delete or send-to-friend. All four share the
 * `busy` flag, so only one action runs at a time. Publish, cancel-publish and delete clear the
 * flag in their async callbacks; send-to-friend clears it only through the share-ready listener.
 * Those three callbacks update the presenter, dispatch life events, hide the loading animation and
 * notify the dismiss listener. `createMaskView` and `getActionView` must run before any button is
 * pressed, because the actions use `loadingView`, `maskView` and `actionView`.
 */
package com.baidu.input.emotion.type.ar.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.airbnb.lottie.LottieAnimationView;
import com.baidu.input.acgfont.ImeTextView;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.EmotionPreferenceKeys;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.common.login.LoginActivity;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.emotion.data.manager.ar.AREmojiManager;
import com.baidu.input.emotion.data.manager.ar.AREmojiResultListener;
import com.baidu.input.emotion.type.ar.arview.square.ArSquareSoftChangeView;
import com.baidu.input.emotion.type.ar.base.baseview.ARCheckBox;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.MyAREmotionBean;
import com.baidu.input.emotion.type.ar.presenter.collect.ARMyEmotionPresenter;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.type.ar.video.VideoPlayerManager;
import com.baidu.input.emotion.type.ar.view.PariseView;
import com.baidu.input.emotion.type.ar.view.RankView;
import com.baidu.input.emotion.util.AvoidDoubleClickUtil;
import com.baidu.input.emotion.util.UploadEmojiUtil;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.StatisticsManager2;

import java.util.List;

public class MyEmotionDetailViewManager {
    private View maskView;
    private View actionView;
    private LottieAnimationView loadingView;
    private Context mContext;
    private int type;
    private int state;
    private VideoPlayer videoPlayer;
    private ImageView imageView;
    private DismissListener dismissListener;
    private MyAREmotionBean bean;
    /**
     * Read once in the constructor and never refreshed, so a login that happens after construction
     * is not seen by this manager.
     */
    private boolean loggedIn = false;
    private ARInputHelper arInputHelper;
    /**
     * Set at the start of each action and cleared when it finishes; `isActioning` exposes it so
     * callers can tell whether an operation is still running.
     */
    private boolean busy = false;
    private ARMyEmotionPresenter presenter;

    public MyEmotionDetailViewManager(MyAREmotionBean bean, Context context, ARMyEmotionPresenter presenter) {
        this.bean = bean;
        this.type = bean.getEmojiType();
        this.state = bean.getSourceType();
        mContext = context;
        this.loggedIn = ARAccountManager.isLogin();
        arInputHelper = new ARInputHelper(context);
        // `sendToFriend` leaves `busy` set, and this listener is the only thing that clears it.
        arInputHelper.setShareReadyListener(() -> busy = false);
        this.presenter = presenter;
    }

    /**
     * Inflates the overlay and assigns `maskView` and `loadingView`, which the action methods need
     * later. For example, state 2 shows the rank view, praise view and overlay and hides the
     * denied layout, while state 0 hides all four.
     */
    public View createMaskView() {
        maskView = LayoutInflater.from(mContext).inflate(R.layout.ar_my_detail_mask_view, null);
        ARCheckBox arCheckBox = maskView.findViewById(R.id.ar_item_voice);
        RankView rankView = maskView.findViewById(R.id.ar_item_rank);
        PariseView pariseView = maskView.findViewById(R.id.praise_container);
        FrameLayout deniedLayout = maskView.findViewById(R.id.access_denied_view);
        View overlay = maskView.findViewById(R.id.overlay);
        loadingView = maskView.findViewById(R.id.ar_loading_animation);
        arInputHelper.setLoadingView(loadingView);
        // type 258 is a video emotion; state 0 = local only, 1 = access denied, 2 = published
        arCheckBox.setVisibility(type == 258 ? View.VISIBLE : View.GONE);
        rankView.setVisibility(state != 0 ? View.VISIBLE : View.GONE);
        pariseView.setVisibility(state == 2 ? View.VISIBLE : View.GONE);
        deniedLayout.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
        overlay.setVisibility(state == 0 ? View.GONE : View.VISIBLE);
        rankView.bindData(bean);
        pariseView.bindData(bean);
        // When the praise view is hidden (state 0 or 1), the voice checkbox is pinned to the
        // parent's bottom to take its place; the cast requires the layout to give the checkbox
        // RelativeLayout params.
        if (pariseView.getVisibility() == View.GONE) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arCheckBox.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            arCheckBox.setLayoutParams(lp);
        }
        rankView.setClickListener(new RankView.IRankViewClickListener() {
            @Override
            public void onRankOpened(RankView v) {
                // The same event id is logged with a prefix that depends on whether the host
                // context is an Activity, so the two hosts can be told apart.
                if (Macro.ACTION_LOG_ENABLED) {
                    if (mContext instanceof Activity) {
                        StatisticsManager2.getInstance().logEvent(50209, "myDetailFull_" + bean.getMaterialIds().toString());
                    } else {
                        StatisticsManager2.getInstance().logEvent(50209, "myDetailHalf_" + bean.getMaterialIds().toString());
                    }
                }
            }

            @Override
            public void onRankClosed(RankView v) {

            }
        });
        // The toggle has an effect only once `createMediaView` has built a video player; for image
        // emotions `videoPlayer` stays null.
        arCheckBox.setVoiceListener(isChecked -> {
            if (videoPlayer != null) {
                videoPlayer.setVoiceState(isChecked);
            }
        });
        return maskView;
    }

    /**
     * Inflates a fresh button row on every call and overwrites `actionView`; any state other than
     * 0, 1 or 2 yields null. `publish` uses `actionView` as the notice's parent, so this must be
     * called first.
     */
    public View getActionView() {
        switch (state) {
            case 0: {
                actionView = LayoutInflater.from(mContext).inflate(R.layout.ar_my_detail_buttons_local, null);
                ImeTextView publish = actionView.findViewById(R.id.ar_square_send);
                FrameLayout forward = actionView.findViewById(R.id.send_to_friend);
                // The button itself is passed as the trigger so the publish notice can replay its
                // click after it is confirmed.
                publish.setOnClickListener(v -> publish(publish));
                forward.setOnClickListener(v -> sendToFriend());

                break;
            }
            case 2: {
                actionView = LayoutInflater.from(mContext).inflate(R.layout.ar_my_detail_buttons_assessed, null);
                ImeTextView cancelPublish = actionView.findViewById(R.id.publish_cancel);
                FrameLayout forward = actionView.findViewById(R.id.send_to_friend);
                cancelPublish.setOnClickListener(v -> cancelPublish());
                forward.setOnClickListener(v -> sendToFriend());
                break;
            }
            case 1: {
                actionView = LayoutInflater.from(mContext).inflate(R.layout.ar_my_detail_buttons_assess_denied, null);
                ImeTextView deleteEmotion = actionView.findViewById(R.id.delete);
                deleteEmotion.setOnClickListener(v -> deleteEmotion());
                break;
            }
            default: {
                actionView = null;
            }
        }
        return actionView;
    }

    private void notifyDismiss() {
        if (dismissListener != null) dismissListener.dismiss();
    }

    /**
     * The emotion type is fixed in the constructor, so only one of `videoPlayer` and `imageView`
     * is ever assigned and the other getter keeps returning null.
     */
    public View createMediaView() {
        View view;
        if (type == 258) {
            videoPlayer = new VideoPlayer(mContext);
            videoPlayer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            videoPlayer.setUp(bean, null);
            videoPlayer.setTabTag(280);
            // The player starts with the globally stored voice setting rather than the checkbox
            // state.
            videoPlayer.setVoiceState(VideoPlayerManager.isVoiceEnabled());
            view = videoPlayer;
        } else {
            imageView = new ImageView(mContext);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            ImageOption displayOption = new ImageOption.Builder().scaleType(ImageView.ScaleType.FIT_XY).build();
            ImageLoader.with(mContext).load(bean.getImageUrl()).option(displayOption).into(imageView);
            view = imageView;
        }
        return view;
    }

    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public void setDismissListener(DismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public interface DismissListener {
        void dismiss();
    }

    /**
     * If the user is not logged in, opens the login screen and finishes the host Activity. If
     * logged in but the notice preference is unset, only shows the notice. Otherwise uploads the
     * emotion. Confirming the notice sets the preference and clicks the button again, so the
     * second pass goes straight to the upload.
     */
    private void publish(TextView view) {
        if (busy) return;
        busy = true;
        if (loggedIn) {
            if (!PreferenceManager.defaultPreference.getBoolean(EmotionPreferenceKeys.PUBLISH_NOTICE_SHOWN, false)) {
                Utils.showPublishNotice(actionView, view);
                // Cleared here so that the replayed click from the notice is not rejected by the
                // `busy` guard.
                busy = false;
            } else {
                showLoading();
                UploadEmojiUtil.uploadEmoji(mContext, bean.getEmojiInfo(), new UploadEmojiUtil.UploadCallback() {
                    @Override
                    public void onSuccess(AREmojiInfo entity) {
                        // `addBean` runs on the background executor and is not ordered against the
                        // refresh below.
                        RxUtils.getExecutor().execute(() -> presenter.addBean(bean));
                        // The success toast, the events, dismissal and the `busy` reset all wait
                        // for the presenter's refresh callback, so the list is refreshed before
                        // the detail view closes.
                        presenter.refresh(() -> {
                            ToastUtil.showTextRes(mContext, R.string.emotion_upload_sucess, Toast.LENGTH_SHORT);
                            // Posting to `loadingView` runs `hideLoading` on the view's
                            // message-queue thread, whichever thread delivers the callback.
                            loadingView.post(() -> hideLoading());
                            LifeManager.getInstance().dispatchEventWithData(LifeEvent.AREvent.PUBLISH, ArSquareSoftChangeView.class.getSimpleName() + "ARLIFE", entity);
                            LifeManager.getInstance().dispatchEvent(LifeEvent.AREvent.PUBLISH);
                            notifyDismiss();
                            busy = false;
                        });

                    }

                    @Override
                    public void onFailure(AREmojiInfo entity) {
                        //上传失败
                        ToastUtil.showTextRes(mContext, R.string.emotion_upload_failure, Toast.LENGTH_SHORT);
                        loadingView.post(() -> hideLoading());
                        notifyDismiss();
                        busy = false;
                    }
                });
            }
        } else {
            Intent intent = new Intent(mContext, LoginActivity.class);
            intent.putExtra("jump_login_type", 3);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Reset before leaving for the login screen, because this manager is not told when
            // login finishes.
            busy = false;
            mContext.startActivity(intent);
            if (mContext instanceof Activity) {
                ((Activity) mContext).finish();
            }
        }

    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        loadingView.cancelAnimation();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        loadingView.playAnimation();
    }

    /**
     * Deletes the online copy by cache key and uid. On success it re-adds the bean and queries
     * local records by id, then removes each match from the presenter on the UI thread. Hiding the
     * loading view, dismissing and resetting `busy` happen as soon as the query is started,
     * without waiting for its result.
     */
    private void cancelPublish() {
        if (busy) return;
        busy = true;
        showLoading();

        AREmojiManager.getInstance(mContext).deleteOnlineEmojis(bean.getCacheKey(), ARAccountManager.getUid(), b -> {
            if (b) {
                RxUtils.getExecutor().execute(() -> presenter.addBean(bean));
                AREmojiManager.getInstance(mContext).queryEmojiById((int) bean.getId(), new AREmojiResultListener<AREmojiInfo>() {
                    @Override
                    public void onResult(List<AREmojiInfo> infos) {
                        for (AREmojiInfo info : infos) {
                            MyAREmotionBean bean = new MyAREmotionBean(info);
                            maskView.post(() -> presenter.removeBean(bean));
                        }
                        // Dispatched only after every matching bean has been queued for removal.
                        LifeManager.getInstance().dispatchEvent(LifeEvent.AREvent.CANCEL_PUBLISH);
                        ToastUtil.showTextRes(mContext, R.string.cancel_publish_success_tip, Toast.LENGTH_SHORT);
                    }
                });

            } else {
                ToastUtil.showTextRes(mContext, R.string.cancel_publish_fail_tip, Toast.LENGTH_SHORT);
            }
            loadingView.post(() -> hideLoading());
            notifyDismiss();
            busy = false;
        });
    }

    /**
     * Same online deletion as cancel-publish. On success it also deletes the local record, whose
     * id is the cache key parsed as an int; a non-numeric key makes `parseInt` throw a
     * NumberFormatException inside the callback.
     */
    private void deleteEmotion() {
        if (busy) return;
        busy = true;
        showLoading();
        AREmojiManager.getInstance(mContext).deleteOnlineEmojis(bean.getCacheKey(), ARAccountManager.getUid(), b -> {
            if (b) {
                ToastUtil.showTextRes(mContext, R.string.delete_success_tip, Toast.LENGTH_SHORT);
                LifeManager.getInstance().dispatchEvent(LifeEvent.AREvent.CANCEL_PUBLISH);
                AREmojiManager.getInstance(mContext).deleteEmojiById(Integer.parseInt(bean.getCacheKey()));
                RxUtils.getExecutor().execute(() -> presenter.addBean(bean));
            } else {
                ToastUtil.showTextRes(mContext, R.string.delete_failed_tip, Toast.LENGTH_SHORT);
            }
            loadingView.post(() -> hideLoading());
            notifyDismiss();
            busy = false;
        });
    }

    /**
     * Guarded twice, by the double-click check and by `busy`. Video emotions share their preview
     * URL and all others share their image URL, and a watermark is enabled only for editable
     * emotions.
     */
    private void sendToFriend() {
        if (AvoidDoubleClickUtil.isDoubleClick()) return;
        if (busy) return;
        busy = true;
        String path = bean.getEmojiType() == 258 ? bean.getPreviewUrl() : bean.getImageUrl();
        arInputHelper.setWatermarkEnabled(bean.isEditable());
        arInputHelper.shareWithPopup(maskView, path, bean.getEmojiType());
    }

    public boolean isActioning() {
        return busy;
    }
}
