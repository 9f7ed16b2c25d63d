/*
 * Binds a list of AR emoji records to grid cells and turns touches on each cell into a click,
 * which shares or inserts the emoji, or a long press, which shows an enlarged preview. On
 * ACTION_DOWN the touch listener records the pressed cell, its index and the start time, then
 * posts a delayed message to LongPressHandler. That handler calls onLongPress back after 200 ms.
 * ACTION_UP uses the same 200 ms test in isLongClick to choose between closing the preview and
 * handling a click. The animation and popup work is done by the EmotionCellPressHandler passed in.
 */
package com.baidu.input.emojis.view;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.baidu.ActionLogger;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.emojis.EmojiPkgManager;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.gif.GifDrawable;
import com.baidu.input.pub.Global;

import java.io.IOException;
import java.util.List;

// AREmojiInfo.type: 257 = png, 258 = video (mp4), 259 = gif
public class ArEmotionViewAdapter extends RecyclerView.Adapter<ArEmotionViewAdapter.ViewHolder> {
    private Context context;
    private List<AREmojiInfo> emojis;

    /**
     * Carries the delayed DO_ANIMATION message. Its adapter back-reference is set by the instance
     * initializer below, so it exists before any touch can post a message.
     */
    private final LongPressHandler handler = new LongPressHandler();

    {
        handler.adapter = this;
    }
    /**
     * True only from ACTION_DOWN until the next ACTION_UP or ACTION_CANCEL. pressedIndex is -1
     * outside that window, which makes a late handler callback bail out in onLongPress.
     */
    private boolean longPressPending;
    private int pressedIndex;
    private long pressStartTime;
    private View pressedView;
    /**
     * When true, onLongPress shows no preview and no animation.
     */
    private boolean pressDisabled;

    /**
     * Must be non-null, because onLongPress and cancelPress call it without checking.
     */
    private EmotionCellPressHandler pressHandler;

    public ArEmotionViewAdapter(Context context, List<AREmojiInfo> emojis, EmotionCellPressHandler pressHandler) {
        this.context = context;
        this.emojis = emojis;
        this.pressHandler = pressHandler;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        return new ViewHolder(
                layoutInflater.inflate(R.layout.ar_emoji_item_panel, parent, false)
        );
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final ViewHolder finalHolder = holder;
        final int finalPosition = position;
        final ImageView image = holder.image;

        final AREmojiInfo info;
        if (emojis != null) {
            info = emojis.get(position);
            ImageOption imageOption = new ImageOption.Builder().placeholder(R.drawable
                    .loading_bg_big).scaleType(ImageView.ScaleType.CENTER_CROP).error(R.drawable.loading_bg_big).build();
            ImageLoader.getInstance(context).load(Scheme.FILE.toUri(info.url))
                    .setOption(imageOption).into(image);
            if (info.type == 258) {
                holder.videoFlag.setVisibility(View.VISIBLE);
            } else {
                holder.videoFlag.setVisibility(View.GONE);
            }
            // Always returns true so the cell takes the whole gesture. Otherwise the later UP and
            // CANCEL events would not reach this listener.
            holder.image.setOnTouchListener((view, event) -> {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        pressedView = finalHolder.itemView;
                        pressedIndex = finalPosition;
                        longPressPending = true;
                        pressStartTime = System.currentTimeMillis();

                        Message message = new Message();
                        message.obj = view;
                        message.what = LongPressHandler.DO_ANIMATION;
                        // The 200 ms delay equals the threshold in isLongClick. For example, DOWN
                        // at t=1000 fires the handler at about t=1200, where 200 >= 200 passes and
                        // the preview opens, unless UP or CANCEL has already cleared
                        // longPressPending.
                        handler.sendMessageDelayed(message, 200);
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release after 200 ms or more may leave a preview open, so it is undone
                        // instead of counting as a tap. A shorter press becomes a click.
                        if (isLongClick()) {
                            cancelPress();
                        } else {
                            handleItemClick(finalPosition);
                        }
                        // Resetting these turns any still-queued DO_ANIMATION message into a
                        // no-op, since onLongPress then fails its checks.
                        longPressPending = false;
                        pressedIndex = -1;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                        // A cancelled gesture never counts as a click. Only a long press already
                        // under way is undone.
                        if (isLongClick()) {
                            cancelPress();
                        }
                        longPressPending = false;
                        pressedIndex = -1;
                        break;
                    default:
                        break;

                }
                return true;
            });
        }

    }

    @Override
    public int getItemCount() {
        return emojis == null ? 0 : emojis.size();
    }

    /**
     * Runs from LongPressHandler. The press state is checked again because the gesture may have
     * ended, or the list may have shrunk, since the message was posted.
     */
    final void onLongPress() {
        if (!isLongClick() || pressDisabled || emojis == null
                || pressedIndex >= emojis.size() || pressedIndex < 0) {
            return;
        }
        AREmojiInfo info = emojis.get(pressedIndex);
        pressHandler.startPressAnimation(pressedView);
        // Video previews play only on API 21 and up. Below that a video falls back to a still
        // drawable made from its thumbPath.
        if (info.type == 258 && RomUtil.isSdkAtLeast21()) {
            pressHandler.showVideoPreview(info.url, pressedView);
        } else {
            pressHandler.showPreview(createPreviewDrawable(info), pressedView);
        }
    }

    /**
     * Shrinks the cell back to full size and closes the preview. dismissPreview does nothing when
     * no preview is showing.
     */
    public void cancelPress() {
        pressHandler.reversePressAnimation();
        pressHandler.dismissPreview();
    }

    /**
     * Gifs decode from url and everything else from thumbPath. Returns null when the gif cannot be
     * read, and then no preview is shown.
     */
    private Drawable createPreviewDrawable(AREmojiInfo info) {
        Drawable drawable = null;
        switch (info.type) {
            case 259:
                try {
                    drawable = new GifDrawable(info.url);
                } catch (IOException ignore) {
                }
                break;
            default:
                drawable = new BitmapDrawable(context.getResources(), info.thumbPath);
                break;
        }
        return drawable;
    }


    private boolean isLongClick() {
        // For example, a release after 150 ms gives 150 < 200, so the result is false and
        // ACTION_UP treats the press as a click.
        return longPressPending && System.currentTimeMillis() - pressStartTime >= 200;
    }

    private void handleItemClick(int position) {
        // An index outside the list does nothing. The only feedback is a storage-removed toast,
        // shown when EmojiPkgManager reports storage not ready.
        if (emojis == null || position < 0 || position >= emojis.size()) {
            if (!EmojiPkgManager.isStorageReady()) {
                ToastUtil.showTextRes(context,
                        R.string.sdcard_removed, Toast.LENGTH_SHORT);

            }
            return;
        }

        AREmojiInfo info = emojis.get(position);
        // Logs event 50182 with the media kind. Any type other than 259 or 257 is reported as mp4.
        StatisticsManager2.getInstance().onEvent(
                50182, info.type == 259 ?
                        "gif" : (info.type == 257 ? "png" : "mp4"));
        // When the emoji package manager handles the emoji itself and returns true, only the share
        // is logged. Otherwise the keymap popup is swapped for a share panel whose completion
        // callback logs the share.
        if (!Global.emojiPkgManager.onArEmojiAction(info, Global.getCurrentSkinPath())) {
            ShareParam shareParam = buildShareParam(info);
            // Without the keymap popup there is nowhere to show the share panel, so the click has
            // no visible effect.
            if (Global.keymapPopupView != null) {
                Global.keymapPopupView.dismiss();
                EmojiShareDelegate popupHandler = new EmojiShareDelegate(Global.keymapPopupView,
                        shareParam, shareType -> reportShare());
                Global.keymapPopupView.setPopupHandler(popupHandler);
                Global.keymapPopupView.show(
                        Global.imeService.getKeymapViewManager().getKeymapView());
            }
        } else {
            reportShare();
        }

    }

    private void reportShare() {
        ActionLogger.getInstance().logAction(802);
    }

    /**
     * A video uses thumbPath as its thumbnail, a gif or png its url. Types other than 257, 258 and
     * 259 leave the share type and url unset.
     */
    private ShareParam buildShareParam(AREmojiInfo info) {
        ShareParam param = new ShareParam();
        if (info.type == 259) {
            param.setType(5);
            param.setGifPath(info.url);
            param.setThumbPath(info.url);
        } else if (info.type == 257) {
            param.setType(2);
            param.setImage(info.url);
            param.setThumbPath(info.url);
        } else if (info.type == 258) {
            param.setType(3);
            param.setVideoPath(info.url);
            param.setThumbPath(info.thumbPath);
        }
        return param;
    }

    /**
     * Holds the emoji image and the video badge found in ar_emoji_item_panel, so binding does no
     * repeated lookups.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView videoFlag;

        public ViewHolder(View itemView) {
            super(itemView);
            image = (ImageView) itemView.findViewById(R.id.ar_emoji_image);
            videoFlag = (ImageView) itemView.findViewById(R.id.video_flag);
        }
    }
}
