/*
 * RecyclerView holder that shows one ArBaseBean either as an image in photoView or as a clip in a
 * VideoPlayer, with the choice fixed by the holder type at construction. setBaseBean binds the
 * rank, name and praise views, hides the controller and cover, then loads the media. Position 0
 * loads at once and, when done, drains the emoticon helper's queue of pending tasks; positions 1
 * and 2 are queued in that helper while it is enabled; any other position loads directly.
 * onResourceReady reveals the controller and cover, while onResourceError disables the media view
 * and hides them. onFocus and onUnFocus start and pause the video or animated drawable and keep
 * the focused flag, which the image-load callback reads when an animation arrives late.
 */
package com.baidu.input.emotion.type.ar.arview.ardetailitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.drawable.Animatable;
import com.baidu.StatisticsManager2;
import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.UGCProblemHandler;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.base.baseview.ARCheckBox;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.presenter.emoticon.EmoticonPresenter;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.utils.ARImageLoader;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.type.ar.view.PariseView;
import com.baidu.input.emotion.type.ar.view.RankView;
import com.baidu.input.emotion.util.HandlerUtils;

public class AREmoticonItemViewHolder extends RecyclerView.ViewHolder
        implements ViewHolderContract, PariseView.PraiseListener,
        RankView.IRankViewClickListener {

    /**
     * True from onFocus or onRankClosed until onUnFocus. setBaseBean resets it to false. The
     * image-load callback reads it to decide whether a drawable that finishes loading later should
     * start or stop.
     */
    private boolean focused = false;

    private Context context;
    private int type;
    private ImageView photoView;
    private TextView nameView;
    private FrameLayout coverView;
    private int position;
    private View itemView;
    private ArBaseBean bean;
    private PariseView praiseView;
    private RankView rankView;
    private ARCheckBox voiceCheckBox;
    public View controllerView;
    private VideoPlayer videoPlayer;
    /**
     * Created on the first qualifying long press and then reused.
     */
    private UGCProblemHandler problemHandler;
    /**
     * Last Animatable delivered by loadResourceOnly. For beans of type 259, onFocus starts it and
     * onUnFocus stops it.
     */
    private Animatable gifDrawable;

    public AREmoticonItemViewHolder(Context context, View itemView, int type) {
        super(itemView);
        this.context = context;
        this.itemView = itemView;
        this.type = type;

        controllerView = itemView.findViewById(R.id.ar_item_controller);
        // Hidden at first; it becomes visible only once onResourceReady runs.
        controllerView.setVisibility(View.INVISIBLE);

        // Holder type 257 uses photoView and leaves videoPlayer null; every other type uses
        // videoPlayer and leaves photoView null. Both listeners consume the long press by
        // returning true.
        if (type == 257) {
            photoView = (ImageView) itemView.findViewById(R.id.photo);
            photoView.setOnLongClickListener(view -> {
                showProblemHandler(view);
                return true;
            });
        } else {
            videoPlayer = (VideoPlayer) itemView.findViewById(R.id.video);
            videoPlayer.setPlaceholder(R.drawable.ar_layer_emoticon);
            videoPlayer.setOnLongClickListener(view -> {
                showProblemHandler(view);
                return true;
            });
        }

        initVoiceBox();

        rankView = (RankView) itemView.findViewById(R.id.ar_item_rank);
        rankView.setClickListener(this);

        nameView = (TextView) itemView.findViewById(R.id.ar_item_name);

        praiseView = (PariseView) itemView.findViewById(R.id.zan_container);
        praiseView.setPraiseListener(this);

        coverView = (FrameLayout) itemView.findViewById(R.id.ar_gradient_cover);
    }

    @Override
    public void setBaseBean(ArBaseBean bean, final int position) {
        // Focus is cleared on every bind, even when preUpdate then skips the rest because the bean
        // is unchanged.
        this.focused = false;
        // Skips all rebinding and reloading when the holder already shows an equivalent bean, so
        // the same item isn't loaded twice.
        if (preUpdate(bean)) {
            this.bean = bean;
            this.position = position;
            rankView.bindData(bean).bindItemViewHolder(this, position);
            nameView.setText(this.bean.getUserName());
            praiseView.bindData(bean);
            // Controller and cover stay hidden until onResourceReady. The media views are
            // re-enabled because showErrorState may have disabled them for an earlier bean.
            if (controllerView != null && controllerView.getVisibility() != View.GONE) {
                controllerView.setVisibility(View.GONE);
            }

            if (coverView != null && coverView.getVisibility() != View.GONE) {
                coverView.setVisibility(View.GONE);
            }
            resetVoiceIcon();
            if (photoView != null) {
                photoView.setEnabled(true);
            }
            if (videoPlayer != null) {
                videoPlayer.setEnabled(true);
            }
            // Loading is staged by position. Binding positions 0, 1 and 2 queues 1 and 2, which
            // run once position 0's video prepares or its image loads or fails. After onFocus at
            // position 3 or beyond disables the helper, positions 1 and 2 load directly instead.
            if (position == 0) {    // 第一个元素离焦点最近 直接加载
                loadResource(bean, position);
            } else if (position <= 2
                    && LifeManager.getInstance().getEmoticonHelper().isEnabled()) {

                LifeManager.getInstance().getEmoticonHelper().addTask(position, () -> loadResourceOnly(bean, position));
            } else {
                loadResourceOnly(bean, position);
            }
        }
    }

    public boolean preUpdate(ArBaseBean bean) {
        // True when nothing is bound yet or isSameAs reports a different bean.
        return this.bean == null || !this.bean.isSameAs(bean);
    }

    /**
     * 加载资源 收到资源加载成功后 通知下一position加载
     */
    private void loadResource(ArBaseBean bean, final int position) {
        // Reads this.bean, which setBaseBean has just set to the same bean. The video path also
        // tags the player with the position, gives it focus and registers it with LifeManager.
        // Both paths call scheduleNext when they finish, and the image path does so on failure
        // too, so queued positions are never left waiting.
        if (bean.getType() == 258) {
            videoPlayer.setTag(position);
            videoPlayer.setPause(false);
            videoPlayer.setFocus(true);
            videoPlayer.setUp(this.bean, null);

            LifeManager.getInstance().setVideoPlayer(videoPlayer);
            videoPlayer.setPreparedListener(() -> {
                onResourceReady();
                scheduleNext();
            });
        } else {
            ARImageLoader.loadImage(this.bean, photoView, new ImageLoadListener() {
                @Override
                public void onLoadSuccess(Drawable drawable) {
                    onResourceReady();
                    scheduleNext();
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    onResourceError();
                    scheduleNext();
                }
            });
        }
    }

    private void scheduleNext() {
        // Drains the helper's pending tasks on the HandlerUtils executor rather than inside the
        // load callback.
        HandlerUtils.getExecutor().execute(() -> LifeManager.getInstance().getEmoticonHelper().runPendingTasks());
    }

    /**
     * 仅加载
     */
    private void loadResourceOnly(ArBaseBean bean, final int position) {
        // Unlike loadResource, this sets no tag or focus, does no LifeManager registration and
        // calls no scheduleNext, so it never releases queued tasks.
        if (bean.getType() == 258) {
            videoPlayer.setPause(false);
            videoPlayer.setUp(this.bean, null);

            videoPlayer.setPreparedListener(() -> onResourceReady());
        } else {
            ARImageLoader.loadImage(this.bean, photoView, new ImageLoadListener() {

                @Override
                public void onLoadSuccess(Drawable drawable) {
                    // Focus may change while the image loads, so an animated drawable is saved in
                    // gifDrawable and started or stopped to match focused as it arrives.
                    // Exceptions from start or stop are printed and swallowed, so onResourceReady
                    // still runs.
                    if(drawable instanceof Animatable) {
                        gifDrawable = (Animatable) drawable;
                        try {
                            if(focused) {
                                ((Animatable) drawable).start();
                            } else {
                                ((Animatable) drawable).stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    onResourceReady();
                }

                @Override
                public void onLoadFailed(Drawable drawable) {
                    onResourceError();
                }
            });
        }
    }

    private void initVoiceBox() {
        // Only type 258 holders get a voice checkbox, and toggling it forwards the open state to
        // videoPlayer. Other types leave voiceCheckBox null, which resetVoiceIcon and onFocus
        // check for.
        if (type == 258) {
            voiceCheckBox = (ARCheckBox) itemView.findViewById(R.id.ar_item_voice);
            if (voiceCheckBox != null) {
                voiceCheckBox.setVoiceListener(open -> {
                    if (videoPlayer != null) {
                        videoPlayer.setVoiceState(open);
                    }
                });
            }
        }
    }

    /**
     * 当前Item数据发生变化（数据更新，显示在下一个）时，重置声音icon
     */
    public void resetVoiceIcon() {
        if (voiceCheckBox != null) {
            voiceCheckBox.resetIcon();
        }
    }

    public ImageView getImageView() {
        return photoView;
    }

    @Override
    public VideoPlayer getVideoPlayer() {
        return videoPlayer;
    }

    @Override
    public void onResourceReady() {
        // Visibility is changed only when it differs from the target.
        if (controllerView != null && controllerView.getVisibility() != View.VISIBLE) {
            controllerView.setVisibility(View.VISIBLE);
        }
        if (coverView != null && coverView.getVisibility() != View.VISIBLE) {
            coverView.setVisibility(View.VISIBLE);
        }
    }

    public void onResourceError() {
        showErrorState();
    }

    /**
     * Item获取focus
     */
    @Override
    public void onFocus(int position) {
        this.focused = true;
        //滑动到新item时，重置声音icon
        if (voiceCheckBox != null) {
            voiceCheckBox.resetIcon();
        }
        // Focus at position 3 or beyond disables the emoticon helper, so later binds at positions
        // 1 and 2 load immediately instead of queuing.
        if (position >= 3) {
            LifeManager.getInstance().getEmoticonHelper().setEnabled(false);
        }
        switch (bean.getType()) {
            case 258:
                // Video focus first drains pending tasks, then starts playback and makes this the
                // player LifeManager tracks.
                LifeManager.getInstance().getEmoticonHelper().runPendingTasks();
                if (videoPlayer != null) {
                    videoPlayer.start();
                    LifeManager.getInstance().setVideoPlayer(videoPlayer);
                }
                break;
            case 259:
                try{
                    if(gifDrawable != null) {
                        gifDrawable.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 257:
                break;
            default:
                break;
        }
    }

    /**
     * Item要离开focus
     */
    @Override
    public void onUnFocus(int position) {
        this.focused = false;
        // Pauses the video and removes it from LifeManager. For animated images it stops
        // gifDrawable, and focused being false makes any drawable that arrives later stop as well.
        switch (bean.getType()) {
            case 258:
                if (videoPlayer != null) {
                    videoPlayer.pause();
                    LifeManager.getInstance().clearVideoPlayer(videoPlayer);
                }
                break;
            case 259:
                try {
                    if(gifDrawable != null) {
                        gifDrawable.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();;
                }
                break;
            case 257:
                break;
            default:
                break;
        }
    }

    /**
     * Disables the view by holder type and hides controller and cover. setBaseBean re-enables it
     * when the holder is bound to another item.
     */
    private void showErrorState() {
        if (type == 257) {
            getImageView().setEnabled(false);
        } else {
            getVideoPlayer().setEnabled(false);
        }
        if (controllerView != null && controllerView.getVisibility() != View.GONE) {
            controllerView.setVisibility(View.GONE);
        }

        if (coverView != null && coverView.getVisibility() != View.GONE) {
            coverView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPraiseChanged(boolean praised) {
        // Praise and unpraise record different codes with the bean id. Only praise also sends a
        // StatisticsManager2 event keyed "emperor_" plus the id.
        if (praised) {
            StatisticsManager.record(bean.getId(), 33);
            StatisticsManager2.getInstance().recordEvent(50217, "emperor_" + bean.getId());
        } else {
            StatisticsManager.record(bean.getId(), 49);
        }
    }

    private void showProblemHandler(View view) {
        // The problem handler is offered only for beans whose isVisible is false.
        if (!bean.isVisible()) {
            if (problemHandler == null) {
                problemHandler = new UGCProblemHandler();
            }
            problemHandler.handleLongClick(view, bean.getId(), isFullScreen());
        }
    }

    private boolean isFullScreen() {
        // Full screen means the hosting context implements ARActiivityContract.
        return context instanceof ARActiivityContract;
    }

    @Override
    public void onRankOpened(RankView view) {
        // Opening the rank view on a video holder registers the player with LifeManager and hides
        // the emoticon presenter. The event key prefix uses the same full-screen test as
        // isFullScreen.
        if (bean != null) {
            if (type == 258 && videoPlayer != null) {
                LifeManager.getInstance().setVideoPlayer(videoPlayer);
                EmoticonPresenter.onHide();
            }

            if (context instanceof ARActiivityContract) {
                StatisticsManager2.getInstance().recordEvent(50209, "emperorFull_" + bean.getMaterialIds().toString());
            } else {
                StatisticsManager2.getInstance().recordEvent(50209, "emperorHalf_" + bean.getMaterialIds().toString());
            }
        }
    }

    @Override
    public void onRankClosed(RankView view) {
        // Closing the rank view marks the holder focused again, resets the voice icon and shows
        // the presenter.
        focused = true;
        if (voiceCheckBox != null) {
            voiceCheckBox.resetIcon();
        }
        EmoticonPresenter.onShow();
    }
}
