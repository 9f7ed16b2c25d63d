/*
 * Full-size detail view for one square or rank entry. The constructor inflates a photo or video
 * layout chosen by type, wires the child widgets to this item as their listener, and registers
 * with LifeManager as both a detail contract and an observer. setBaseBean fills the widgets from a
 * bean and records a view statistic keyed by page source and by whether the context is an
 * ARActiivityContract. Praise, send and rank callbacks record further statistics. PAUSE and RESUME
 * events carrying this item's tag pause or start the video, and detaching from the window removes
 * the detail contract.
 */
package com.baidu.input.emotion.type.ar.arview.ardetailitem;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.StatisticsManager2;
import com.baidu.input.common.imageloader.ImageLoadListener;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.UGCProblemHandler;
import com.baidu.input.emotion.type.ar.arview.ARActiivityContract;
import com.baidu.input.emotion.type.ar.arview.ARViewContainer;
import com.baidu.input.emotion.type.ar.arview.ViewHolderContract;
import com.baidu.input.emotion.type.ar.base.baseview.ARCheckBox;
import com.baidu.input.emotion.type.ar.lifemonitor.EventInterface;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeEvent;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeManager;
import com.baidu.input.emotion.type.ar.lifemonitor.LifeObserver;
import com.baidu.input.emotion.type.ar.model.ArBaseBean;
import com.baidu.input.emotion.type.ar.presenter.rank.RankPresenter;
import com.baidu.input.emotion.type.ar.statistics.StatisticsManager;
import com.baidu.input.emotion.type.ar.utils.ARImageLoader;
import com.baidu.input.emotion.type.ar.video.VideoPlayer;
import com.baidu.input.emotion.type.ar.view.PaiTongKuanBtn;
import com.baidu.input.emotion.type.ar.view.PariseView;
import com.baidu.input.emotion.type.ar.view.RankView;
import com.baidu.input.emotion.type.ar.view.SendBtn;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

/**
 * The item implements the praise, rank and send listener interfaces itself, so every child widget
 * reports back to this one object.
 */
public class ARSquareDetailItem extends FrameLayout implements ViewHolderContract, ARDetailItemLifeContract,
        LifeObserver, PariseView.PraiseListener, RankView.IRankViewClickListener, SendBtn.SendBtnClickListener {
    private ImageView photoView;
    private VideoPlayer videoPlayer;
    private TextView nameView;
    private PariseView praiseView;
    private PaiTongKuanBtn paitongkuanBtn;
    private SendBtn sendBtn;
    private ARViewContainer viewContainer;
    private UGCProblemHandler problemHandler;
    private RankView rankView;
    private View loadingView;

    private ArBaseBean arBean;
    private Context context;
    /**
     * Media type from the creator: 257 picks the photo layout and photo loading, and the voice
     * checkbox is shown only for 258.
     */
    private int type;
    /**
     * 279 or 278 as described in initView; any other value leaves the rank view visible and
     * records no statistics.
     */
    private int pageSource;

    private IDetailViewDismissListener dismissListener;

    /**
     * Inflation and registration happen here, so the item is known to LifeManager from
     * construction onward, before any bean is bound.
     */
    public ARSquareDetailItem(Context c, int type, int pageSource) {
        super(c);
        context = c;
        this.type = type;
        this.pageSource = pageSource;

        initView();
    }

    public View view;

    /**
     * Returns false only when inflation yields null, and then no child is bound and register is
     * skipped; the constructor ignores the result.
     */
    private boolean initView() {
        // 257 is the photo type, anything else is shown as video
        if (type == 257) {
            view = LayoutInflater.from(context).inflate(R.layout.ar_square_detail_item, this, false);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.ar_square_detail_item_video, this, false);
        }

        if (view == null)
            return false;

        if (type == 257) {
            photoView = view.findViewById(R.id.photo);
            // Returning true consumes the long press so it does not also end up as a click.
            photoView.setOnLongClickListener(v -> {
                reportProblem(v);
                return true;
            });
        } else {
            videoPlayer = view.findViewById(R.id.video);
            videoPlayer.setOnLongClickListener(v -> {
                reportProblem(v);
                return true;
            });
        }

        // setupVoiceBox reads the view field, so it must run after inflation.
        setupVoiceBox();

        rankView = view.findViewById(R.id.ar_item_rank);
        // 279: opened from the rank page, 278: opened from the square page
        if (pageSource == 279) {
            rankView.setVisibility(GONE);
        } else {
            rankView.setVisibility(VISIBLE);
            rankView.setClickListener(this);
        }

        loadingView = view.findViewById(R.id.ar_loading_animation);

        nameView = view.findViewById(R.id.ar_item_name);
        paitongkuanBtn = view.findViewById(R.id.ar_square_paitongkuan);
        praiseView = view.findViewById(R.id.zan_container);
        praiseView.setPraiseListener(this);

        sendBtn = view.findViewById(R.id.ar_square_send);
        sendBtn.setListener(this);
        sendBtn.attachProgressBar(loadingView);

        // The layout was inflated with attachToRoot false, so it is added explicitly here after
        // all children are found.
        addView(view);

        // Registration comes last so LifeManager only ever sees a fully built item.
        register();
        return true;
    }

    public void setArViewContainer(ARViewContainer viewContainer) {
        this.viewContainer = viewContainer;
    }

    private void setupVoiceBox() {
        if (type == 258) {
            ARCheckBox checkBox = view.findViewById(R.id.ar_item_voice);
            checkBox.setVisibility(VISIBLE);
            // The checkbox only forwards its on/off state to the video player; for type 258
            // initView has already looked up the player by this point.
            checkBox.setVoiceListener(isOn -> {
                if (videoPlayer != null) {
                    videoPlayer.setVoiceState(isOn);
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

    @Override
    public void setBaseBean(ArBaseBean bean, int position) {
        // When the stored bean isSameAs the new one, the whole rebind is skipped, so repeating the
        // call does not set up the video again or record a second view statistic.
        if (preUpdate(bean)) {
            arBean = bean;
            if (pageSource != 279) {
                // The rank view is only bound where initView made it visible.
                rankView.bindData(arBean).bindItemViewHolder(this, position);
            }
            if (type == 257) {
                // Both load callbacks are empty, so this item does not react to whether the photo
                // loads.
                ARImageLoader.loadImage(bean, photoView, new ImageLoadListener() {
                    @Override
                    public void onLoadSuccess(Drawable drawable) {
                    }

                    @Override
                    public void onLoadFailed(Drawable drawable) {
                    }
                });
            } else {
                // The player is tagged with the adapter position before being set up with the
                // bean.
                videoPlayer.setTag(position);
                videoPlayer.setUp(bean, null);
            }
            if (nameView != null) {
                nameView.setText(arBean.getUserName());
            }
            if (praiseView != null) {
                praiseView.bindData(arBean);
            }
            if (paitongkuanBtn != null) {
                paitongkuanBtn.setMaterialId(bean.getMaterialIds(), bean.getMaterialConfig());
            }
            if (sendBtn != null) {
                sendBtn.setBaseBean(this, bean);
            }

            // Example: bean id 42 on the square page (278) with an ARActiivityContract context
            // records 50210 with "squareDetailFull_42"; with any other context it records
            // "squareDetailHalf_42".
            if (pageSource == 279) {
                if (context instanceof ARActiivityContract) {
                    StatisticsManager2.getInstance().record(50211, "rankDetailFull_" + arBean.getId());
                } else {
                    StatisticsManager2.getInstance().record(50211, "rankDetailHalf_" + arBean.getId());
                }
            } else if (pageSource == 278) {
                if (context instanceof ARActiivityContract) {
                    StatisticsManager2.getInstance().record(50210, "squareDetailFull_" + arBean.getId());
                } else {
                    StatisticsManager2.getInstance().record(50210, "squareDetailHalf_" + arBean.getId());
                }
            }
        }
    }

    /**
     * A full-screen activity context is used as the container directly; otherwise the container
     * registered under "KEY_CAND" is looked up.
     */
    public IViewContainer getViewContainer() {
        if (context instanceof ARActiivityContract) {
            return (IViewContainer) context;
        } else {
            return ViewContainer.getViewContainer("KEY_CAND");
        }
    }

    /**
     * Call after construction, since paitongkuanBtn is found in initView. A click first dismisses
     * the detail view if a container was set, then dispatches AR_RANK_PAITONGKUAN to observers
     * tagged with RankPresenter's simple name plus "ARLIFE", and only then calls the given
     * listener, which may be null.
     */
    public void setPaitongkuanListener(PaiTongKuanBtn.PaitongkuanClickListener listener) {
        if (paitongkuanBtn != null) {
            paitongkuanBtn.setListener(v -> {
                if (viewContainer != null) {
                    viewContainer.dismissDetailView();
                }
                LifeManager.getInstance().dispatchEventByTag(LifeEvent.AREvent.AR_RANK_PAITONGKUAN, RankPresenter.class.getSimpleName() + "ARLIFE");
                if (listener != null) {
                    listener.onPaitongkuanClick(v);
                }
            });
        }
    }

    public ArBaseBean getArBaseBean() {
        return arBean;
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

    /**
     * True on the first bind, when arBean is still null, or when the new bean is not isSameAs the
     * stored one.
     */
    public boolean preUpdate(ArBaseBean bean) {
        return arBean == null || !arBean.isSameAs(bean);
    }

    public void register() {
        LifeManager.getInstance().addDetailContract(this);
        LifeManager.getInstance().registerObserver(this);
    }

    @Override
    public View getRegisterView() {
        // The parent view is returned, which is null while the item is not attached.
        return (View) getParent();
    }

    public void setDismissListener(IDetailViewDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * A praise is recorded with both statistics managers and an unpraise only with the older one.
     * Nothing is recorded before a bean is bound or when pageSource is neither 279 nor 278.
     */
    @Override
    public void onPraiseChanged(boolean isPraised) {
        if (arBean != null) {
            if (pageSource == 279) {
                if (isPraised) {
                    StatisticsManager.record(arBean.getId(), 37);
                    StatisticsManager2.getInstance().record(50217, "rankDetail_" + arBean.getId());
                } else {
                    StatisticsManager.record(arBean.getId(), 53);
                }
            } else if (pageSource == 278) {
                if (isPraised) {
                    StatisticsManager.record(arBean.getId(), 34);
                    StatisticsManager2.getInstance().record(50217, "squareDetail_" + arBean.getId());
                } else {
                    StatisticsManager.record(arBean.getId(), 50);
                }
            }
        }
    }

    /**
     * The bean passed in by the send button is used here, not the stored arBean.
     */
    @Override
    public void onSend(ArBaseBean bean, View v) {
        if (bean != null) {
            if (pageSource == 279) {
                StatisticsManager.record(bean.getId(), 69);
                StatisticsManager2.getInstance().record(50219, "rankDetail_" + bean.getId());
            } else if (pageSource == 278) {
                StatisticsManager.record(bean.getId(), 66);
                StatisticsManager2.getInstance().record(50219, "squareDetail_" + bean.getId());
            }
        }
    }

    /**
     * The owner's dismiss listener runs before the statistic is recorded; the statistic is
     * recorded only on the square page and carries the material ids' string form.
     */
    @Override
    public void onRankOpened(RankView view) {
        if (dismissListener != null) {
            dismissListener.onDismiss(this);
        }
        if (arBean != null && pageSource == 278) {
            if (context instanceof ARActiivityContract) {
                StatisticsManager2.getInstance().record(50209, "squareDetailFull_" + arBean.getMaterialIds().toString());
            } else {
                StatisticsManager2.getInstance().record(50209, "squareDetailHalf_" + arBean.getMaterialIds().toString());
            }
        }
    }

    @Override
    public void onRankClosed(RankView view) {

    }

    /**
     * Does nothing when the bean reports isVisible. The handler is created on first use and reused
     * afterwards, and it receives whether the context is full screen.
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

    /**
     * Removes the detail contract that register added once the view leaves the window.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        LifeManager.getInstance().removeDetailContract(this);
    }

    @Override
    public String getArTag() {
        // All instances return the same tag, so every instance that receives an event for this tag
        // acts on it.
        return ARSquareDetailItem.class.getSimpleName() + "ARLIFE";
    }

    @Override
    public void onEvent(EventInterface eventInterface, String arTag, Object param) {
        // Events with another tag are ignored, and only the video player reacts, so a photo item
        // does nothing.
        if (arTag.equals(getArTag())) {
            if (eventInterface == LifeEvent.Event.PAUSE) {
                if (videoPlayer != null) {
                    videoPlayer.pause();
                }
            } else if (eventInterface == LifeEvent.Event.RESUME) {
                if (videoPlayer != null) {
                    videoPlayer.start();
                }
            }
        }
    }

    /**
     * Called from onRankOpened so the owner can close the detail view and read back the bean.
     */
    public interface IDetailViewDismissListener {
        void onDismiss(ARSquareDetailItem item);
    }
}
