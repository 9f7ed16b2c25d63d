/*
 * Shows AR emoji as a grid and turns a hold on a cell into a preview. On touch down a cell records
 * the press and sends message 111 to a LongPressHandler with a 200 ms delay. When the message
 * arrives, handleLongPress checks that the press is still held and asks EmotionCellPressHandler to
 * shrink the cell and show a video or image preview. Lifting or cancelling after a long press
 * reverses the animation and closes the preview; short presses do nothing.
 */
package com.baidu.input.emotion.type.ar.armake.view;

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

import com.baidu.input.common.imageloader.ImageLoader;
import com.baidu.input.common.imageloader.ImageOption;
import com.baidu.input.common.utils.RomUtil;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.R;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.greendao.gen.AREmojiInfo;
import com.baidu.input.gif.GifDrawable;

import java.io.IOException;
import java.util.List;

public class ArEmotionViewAdapter extends RecyclerView.Adapter {

  private Context context;
  private List<AREmojiInfo> emojiInfos;
  /**
   * Cell under the current press, used as the animation target and the preview anchor.
   */
  private View pressedView;
  /**
   * -1 when no press is active; handleLongPress rejects any position outside the list.
   */
  private int pressedPosition;
  private boolean pressed;
  /**
   * Time of ACTION_DOWN in milliseconds, compared with the 200 ms threshold in isLongClick.
   */
  private long pressTime;
  private EmotionCellPressHandler pressHandler;
  private final LongPressHandler handler = new LongPressHandler();

  {
    // Links the handler back to this adapter before any message can be sent, since handleMessage
    // calls adapter.handleLongPress.
    handler.adapter = this;
  }
  private boolean scrolling;

  public ArEmotionViewAdapter(Context context, List<AREmojiInfo> emojiInfos, EmotionCellPressHandler pressHandler) {
    this.context = context;
    this.emojiInfos = emojiInfos;
    this.pressHandler = pressHandler;
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindItem((ViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return newViewHolder(parent, viewType);
  }

  public ViewHolder newViewHolder(ViewGroup parent, int viewType) {
    return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.ar_emoji_item_panel, parent, false));
  }

  public void bindItem(final ViewHolder holder, final int position) {
    ImageView image = holder.image;

    if (emojiInfos != null) {
      AREmojiInfo emojiInfo = emojiInfos.get(position);
      ImageOption option =
          new ImageOption.Builder().placeholder(R.drawable.loading_bg_big).cacheInMemory().cacheOnDisk()
              .error(R.drawable.loading_bg_big).build();
      ImageLoader.with(context)
          .load(Scheme.FILE.wrap(emojiInfo.url))
          .options(option)
          .into(image);
      // Type 258 items get the video badge; handleLongPress previews the same type as video.
      if (emojiInfo.type == 258) {
        holder.videoFlag.setVisibility(View.VISIBLE);
      } else {
        holder.videoFlag.setVisibility(View.GONE);
      }
      // Returning true consumes the touch, so DOWN, UP and CANCEL reach this listener. Other
      // actions are ignored.
      holder.image.setOnTouchListener((v, event) -> {

        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
              pressedView = holder.itemView;
              pressedPosition = position;
              pressed = true;
              pressTime = System.currentTimeMillis();
              Message longMsg = new Message();
              longMsg.obj = v;
              longMsg.what = 111;
              // The message is not removed on UP; handleLongPress rechecks isLongClick instead.
              // Example: an UP at 150 ms clears pressed, so the message arriving at 200 ms does
              // nothing.
              handler.sendMessageDelayed(longMsg, 200L);
            break;
          case MotionEvent.ACTION_UP:
            // The press was held for at least 200 ms, so the preview was started and is now taken
            // down.
            if (isLongClick()) {
              releasePress();
            } else {
              onShortPress(position);
            }
            pressed = false;
            pressedPosition = -1;
            break;
          case MotionEvent.ACTION_CANCEL:
            if (isLongClick()) {
              releasePress();
            }
            pressed = false;
            pressedPosition = -1;
            break;
        }

        return true;
      });
    }
  }

  @Override
  public int getItemCount() {
    return emojiInfos == null ? 0 : emojiInfos.size();
  }

  /**
   * Runs when the delayed message arrives. It returns early if the press ended or is too short,
   * while scrolling is set, or if the list is null or pressedPosition is out of range, so a cell
   * removed during the delay is not previewed.
   */
  final void handleLongPress() {
    if (!isLongClick()) {
      return;
    }
    if (scrolling) {
      return;
    }
    if (emojiInfos == null) {
      return;
    }
    if (pressedPosition >= emojiInfos.size() || pressedPosition < 0) {
      return;
    }
    AREmojiInfo info = emojiInfos.get(pressedPosition);
    pressHandler.startPressAnimation(pressedView);
    // A video preview needs both type 258 and a supported ROM. Otherwise a drawable is decoded and
    // passed to showEffect.
    if (info.type == 258 && RomUtil.isSupportedRom()) {
      pressHandler.showUrlEffect(info.url, pressedView);
    } else {
      Drawable drawable = loadDrawable(info);
      pressHandler.showEffect(drawable, pressedView);
    }
  }

  public void releasePress() {
    pressHandler.reverseAnimation();
    pressHandler.stopEffect();
  }

  /**
   * Type 259 is decoded as a GIF from url. Other types are decoded as a bitmap from thumbPath. A
   * GIF failure returns null, and showEffect then shows no preview.
   */
  private Drawable loadDrawable(AREmojiInfo info) {
    Drawable result = null;
    if (info.type == 259) {
      try {
        result = new GifDrawable(info.url);
      } catch (IOException e) {
        if (Macro.DEBUG) {
          BDLog.i(e);
        }
      }
    } else {
      result = new BitmapDrawable(context.getResources(), info.thumbPath);
    }
    return result;
  }

  /**
   * Example: a press at t=1000 checked at t=1200 gives 200, which counts as long. Once UP or
   * CANCEL clears pressed, the press is never long.
   */
  private boolean isLongClick() {
    return pressed && System.currentTimeMillis() - pressTime >= 200L;
  }

  private void onShortPress(int position) {
    // short presses are ignored
  }

  class ViewHolder extends RecyclerView.ViewHolder {
    ImageView image;
    ImageView videoFlag;

    public ViewHolder(View view) {
      super(view);
      image = (ImageView) view.findViewById(R.id.ar_emoji_image);
      videoFlag = (ImageView) view.findViewById(R.id.video_flag);
    }
  }

}
