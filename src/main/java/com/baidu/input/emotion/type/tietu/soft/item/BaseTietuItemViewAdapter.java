/*
 * Binds a grid of sticker cells for a RecyclerView, sizing each cell from Global.scrollOffsetUnit
 * and letting the presenter pass each position's bean back into TietuHolder.bind. A tap on a cell
 * shares its bean through the presenter. Holding a cell for 200 ms opens a preview through
 * TietuCellPressHandler, and its send and collect actions go back to the presenter before the
 * whole list is rebound. The press fields are shared by every holder, so they describe the most
 * recently touched cell. Empty hook methods let subclasses react to taps, shares, collects and the
 * menu.
 */
package com.baidu.input.emotion.type.tietu.soft.item;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.type.tietu.manager.TietuManagerActivity;
import com.baidu.input.emotion.type.tietu.soft.TietuCellPressHandler;
import com.baidu.input.emotion.util.Global;
import com.baidu.input.emotion.view.AbsRecyclerViewAdapter;
import com.baidu.input.emotion.widget.dialog.PreviewDialog;

public class BaseTietuItemViewAdapter extends AbsRecyclerViewAdapter {

    protected Context mContext;
    protected TietuSoftContract.Presenter presenter;
    /**
     * Created once per adapter and reused for every long-press preview.
     */
    private final TietuCellPressHandler pressHandler;
    private boolean longPressDisabled;

    private final ImageOption imageOption;

    /**
     * Press state is shared by all holders: each touch event overwrites pressedBean and
     * ACTION_DOWN sets the rest, so showPressMenu and isLongClick act on the most recently pressed
     * cell.
     */
    private float downX;
    private float downY;
    private EmotionBean pressedBean;
    private View pressedView;
    private boolean isPressing;
    private long pressStartTime;

    public BaseTietuItemViewAdapter(Context context, TietuSoftContract.Presenter presenter) {
        this.mContext = context;
        this.presenter = presenter;
        // The loading and failure states show the same drawable, and FIT_XY stretches each
        // thumbnail to the width and height computed for its cell.
        imageOption = new ImageOption.Builder()
                .error(R.drawable.loading_error)
                .placeholder(R.drawable.loading_error)
                .scaleType(ImageView.ScaleType.FIT_XY)
                .build();
        pressHandler = new TietuCellPressHandler(context);
    }

    public TietuHolder createHolder(ViewGroup parent, int viewType) {
        return new TietuHolder(LayoutInflater.from(mContext)
                .inflate(R.layout.tietu_search_show_item, parent, false));
    }

    /**
     * Sets square size and margins first, then either draws the type 0 manager tile or has the
     * presenter pass the bean to holder.bind, which may widen the cell again for the bean's aspect
     * ratio.
     */
    public void bindHolder(TietuHolder holder, final int position) {
        int itemWidth = getImageWidth();
        int marginLeft = getSpacing();
        int marginTop = getSpacing();
        int marginRight = getSpacing();
        int marginBottom = getSpacing();

        // Extra positions (0 and 1 in TietuSoftPresenter unless its subtype is 33) get more left
        // margin: with scrollOffsetUnit 1000 it is 13 + 247 = 260 px, while the other cells keep
        // 13.
        if (presenter.isExtraItem(position)) {
            marginLeft = getSpacing() + getExtraWidth();
        }

        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) holder.imageView.getLayoutParams();
        params.width = itemWidth;
        params.height = getImageWidth();
        params.leftMargin = marginLeft;
        params.topMargin = marginTop;
        params.rightMargin = marginRight;
        params.bottomMargin = marginBottom;

        if (getItemViewType(position) == 0) {
            if (presenter.isExtraItem(position)) {
                holder.imageView.getLayoutParams().width = itemWidth + getExtraWidth();
            }
            holder.imageView.setImageDrawable(mContext.getResources().getDrawable(R.drawable.tietu_manager));
            holder.imageView.setOnClickListener(view -> {
                Intent intent = new Intent(mContext, TietuManagerActivity.class);
                // Starting an activity from a context that is not an Activity requires a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            });
        } else {
            presenter.bindItem(holder, position);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((TietuHolder) holder, position);
    }

    /**
     * Every position reports type 1, so bindHolder in this class always takes the presenter
     * branch.
     */
    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    /**
     * TietuSoftPresenter returns its list size for any argument, placeholder beans included.
     */
    @Override
    public int getItemCount() {
        return presenter.getCountForType(11);
    }

    /**
     * Sizes are fractions of Global.scrollOffsetUnit truncated to int: for a unit of 1000, spacing
     * is 13, image width 397 and extra width 247.
     */
    public int getSpacing() {
        return (int) (Global.scrollOffsetUnit * 0.013);
    }

    public int getImageWidth() {
        return (int) (Global.scrollOffsetUnit * 0.397);
    }

    protected int getExtraWidth() {
        return (int) (Global.scrollOffsetUnit * 0.247);
    }

    public void onItemSelected(String emotionId, int position) {
    }

    /**
     * Holder that also acts as the presenter's ItemView, so presenter.bindItem can push a bean
     * into it.
     */
    public class TietuHolder extends RecyclerView.ViewHolder implements TietuSoftContract.ItemView {

        public RelativeLayout container;
        public ImageView imageView;

        public TietuHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.tietu_container);
            imageView = (ImageView) itemView.findViewById(R.id.tietu_image);
        }

        // Fires after the long-press delay; shows the preview menu if the press is still held
        private Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 111:
                        if (isLongClick() && !longPressDisabled) {
                            showPressMenu();
                        }
                        break;
                    default:
                        break;
                }
            }
        };

        @Override
        public void bind(EmotionBean bean, int position) {
            // Beans without a thumbnail, such as the placeholders from padWithPlaceholders, are
            // blanked and lose their touch listener, so they cannot be shared or previewed.
            if (TextUtils.isEmpty(bean.getThumbUrl())) {
                if (presenter.isExtraItem(position)) {
                    imageView.getLayoutParams().width = getImageWidth() + getExtraWidth();
                }
                imageView.setBackground(null);
                imageView.setImageDrawable(null);
                itemView.setOnTouchListener(null);
            } else {
                int extraLength = 0;
                if (presenter.isExtraItem(position)) {
                    extraLength = getExtraWidth();
                }
                // Keeps the original aspect ratio at the square height set in bindHolder: with
                // height 397 and a 200x100 original the width is 397*200/100 = 794, or 1041 on an
                // extra position. This is integer arithmetic, so the origin height must be
                // nonzero.
                imageView.getLayoutParams().width = imageView.getLayoutParams().height * bean.getOriginWidth() / bean.getOriginHeight()
                        + extraLength;
                ImageLoader.with(mContext).load(bean.getThumbUrl())
                        .options(imageOption).into(imageView);
                // Returning true for every event lets the cell receive the whole gesture.
                itemView.setOnTouchListener((v, event) -> {
                    pressedBean = bean;
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            downX = event.getX();
                            downY = event.getY();
                            pressedView = itemView;
                            isPressing = true;
                            pressStartTime = System.currentTimeMillis();
                            Message message = new Message();
                            message.what = 111;
                            // Message 111 checks after 200 ms whether the press is still a long
                            // press.
                            handler.sendMessageDelayed(message, 200L);
                            break;
                        // Dropping the pending message stops the menu from opening after release.
                        // A release before 200 ms counts as a tap and shares the bean, while
                        // onItemSelected runs for taps and long presses alike.
                        case MotionEvent.ACTION_UP:
                            handler.removeMessages(111);
                            if (!isLongClick()) {
                                presenter.shareBean(bean);
                                onItemClicked();
                            }
                            onItemSelected(bean.getId(), position);
                            isPressing = false;
                            break;
                        // A cancel, for example when a parent takes over the gesture, only drops
                        // the pending menu message.
                        case MotionEvent.ACTION_CANCEL:
                            handler.removeMessages(111);
                            break;
                        default:
                            break;
                    }
                    return true;
                });
            }
        }

        /**
         * True while the press is active and at least 200 ms have passed since ACTION_DOWN, the
         * same delay as the message.
         */
        private boolean isLongClick() {
            return isPressing &&
                    System.currentTimeMillis() - pressStartTime >= 200L;
        }
    }

    /**
     * Does nothing until a cell has been touched; otherwise it previews the last pressed bean in
     * mode 1 when it is not saved and in mode 2 when it is.
     */
    protected void showPressMenu() {
        if (pressedBean != null) {
            PreviewDialog.PreviewDialogListener listener = new PreviewDialog.PreviewDialogListener() {
                @Override
                public void onSend() {
                    presenter.shareBean(pressedBean);
                    onShared();
                }

                @Override
                public void onCollectChanged(boolean collect) {
                    // When collect is true this calls deleteBean, which in TietuSoftPresenter asks
                    // TieTuManager to download the image; otherwise removeBean deletes it. The
                    // full rebind afterwards picks up any list change removeBean made.
                    if (collect) {
                        presenter.deleteBean(pressedBean);
                        onDeleted();
                    } else {
                        presenter.removeBean(pressedBean);
                    }
                    notifyDataSetChanged();
                }

                @Override
                public void onResult(String s) {

                }
            };

            if (!presenter.isFavorite(pressedBean)) {
                pressHandler.showPreview(pressedView, pressedBean,
                        1, listener, getMenuOffset());
            } else {
                pressHandler.showPreview(pressedView, pressedBean,
                        2, listener, getMenuOffset());
            }
            onMenuShown();
        }
    }

    protected int getMenuOffset() {
        // With a unit of 1000 and a screen width of 1080 the offset is 2080.
        return Global.scrollOffsetUnit + Global.screenWidth;
    }

    /**
     * No-op hooks for subclasses, called after collecting, after sending from the menu, after the
     * menu opens and after a tap.
     */
    public void onDeleted() {

    }

    public void onShared() {

    }

    public void onMenuShown() {

    }

    protected void onItemClicked() {

    }

    public void resetPressHandler() {
        pressHandler.reset();
    }
}
