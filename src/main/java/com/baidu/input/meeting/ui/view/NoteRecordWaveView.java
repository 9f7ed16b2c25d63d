/*
 * Draws a voice note's volume history as vertical bars, with a draggable playback marker, in two
 * modes chosen by isScrolling. In recording mode, onVolume and onGetVolumes append to the shared
 * volumes list and each draw shows only the newest bars that fit the left half, then trims the
 * rest. In playback mode, every bar that fits the padded width is drawn, brighter left of the
 * marker than right of it. bindData, onNoteRecordStatusChange and onPlayerStart switch the mode.
 * Touches move the marker only in playback mode after onPlayerPrepared, and report it to
 * OnMarkerTouched as a fraction of the padded width.
 */
package com.baidu.input.meeting.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.input.meeting.bean.NoteInfo;
import com.baidu.input.meeting.player.PlayerView;
import com.baidu.input.meeting.record.VoiceStatusChangeView;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.input.voice.model.VoiceError;
import com.baidu.input.voice.presenter.nlu.NluResult;
import com.baidu.input.voice.view.VoiceView;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 笔记模块波形View
 *
 */
public class NoteRecordWaveView extends View implements GestureDetector.OnGestureListener, PlayerView, VoiceStatusChangeView,
        VoiceView {
   // 两根波形线宽
   private float barWidth = SysInfo.dip2px(getContext(), 0.8f);
   // 两根波形间距
   private float barSpacing = SysInfo.dip2px(getContext(), 0.15f);
   // 播放进度条线宽
   private float markerStrokeWidth = SysInfo.dip2px(getContext(), 2f);
   // view 在Y轴上的上下边留出的边距
   private float verticalPadding = SysInfo.dip2px(getContext(), 3f);
   // 每条波形上下边留出的边距
   private float barPadding = SysInfo.dip2px(getContext(), 3f);
   // view 在X轴上左右边留出的边距
   private float horizontalPadding = SysInfo.dip2px(getContext(), 19f);
   // 滚动刷新的时候和播放进度条的触摸区域
   private float touchSlop = SysInfo.dip2px(getContext(), 15f);

   /**
    * Shared by all bar and centre-line drawing; each draw step sets its color or alpha first and
    * puts alpha back to 255 afterwards.
    */
   private Paint strokePaint;
   private Paint markerPaint;
   private Paint backgroundPaint;
   private GestureDetector gestureDetector;

   /**
    * Reused every frame; drawProgressLine resets barPath and innerBarPath, so it must run after
    * the wave has been drawn from them.
    */
   private Path barPath;
   private Path innerBarPath;
   private Path dimBarPath;
   private Path dimInnerBarPath;

   /**
    * True while recording: scrolling wave, trimming, doubled volumes and no touch seeking. False
    * for playback.
    */
   private boolean isScrolling;
   /**
    * Playback fraction, nominally 0 to 1, set by player callbacks and by taps or drags on the
    * marker.
    */
   private float progress;
   /**
    * Marker position in pixels, recomputed on each draw from the bar count (recording) or from
    * progress (playback, unless a drag is in progress).
    */
   private float markerX;
   private OnMarkerTouched markerListener;
   /**
    * Set by onDown when the touch lands near the marker; while true, drawStaticWave keeps the
    * dragged markerX instead of recomputing it from progress.
    */
   private boolean dragging;
   private boolean playerPrepared;
   /**
    * Entries may exceed 100 after doubling; drawing clamps the bar height instead.
    */
   private final ArrayList<Integer> volumes = new ArrayList<>();

   public NoteRecordWaveView(Context context) {
      super(context);
      init();
   }

   public NoteRecordWaveView(Context context, AttributeSet attrs) {
      super(context, attrs);
      init();
   }

   private void init() {

      barPath = new Path();
      innerBarPath = new Path();
      dimBarPath = new Path();
      dimInnerBarPath = new Path();

      strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(barWidth);

      markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      markerPaint.setColor(Color.argb(255, 71, 140, 255));

      backgroundPaint = new Paint();
      backgroundPaint.setColor(Color.argb(255, 245, 245, 245));
      backgroundPaint.setStyle(Paint.Style.FILL);

      gestureDetector = new GestureDetector(getContext(), this);
   }

   /**
    * 录音波形
    * @param volume 音量分贝,值域[0, 100]
    */
   public void addVolume(int volume) {
      // A volume of 40 is stored as 80, and anything above 50 ends up at the height clamp.
      if (isScrolling) {
         volume = volume * 2;
      }
      volumes.add(volume);
      invalidate();
   }

   /**
    * 录音波形
    * @param volumes 音量分贝组,值域[0, 100]
    */
   public void addVolumes(List<Integer> volumes) {
      if (isScrolling) {
         // Doubles in place, so the caller's list is changed too.
         for (int i = 0; i < volumes.size(); i++) {
            volumes.set(i, volumes.get(i) * 2);
         }
      }
      this.volumes.addAll(volumes);
      invalidate();
   }

   /**
    * 设置播放进度
    */
   public void setCurrentPlayPostion(float percent) {
      progress = percent;
      invalidate();
   }

   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // 画背景
      canvas.save();
      canvas.drawRect(0, verticalPadding, getWidth(), getHeight() - verticalPadding, backgroundPaint);
      canvas.restore();

      if (isScrolling) {
         drawScrollingWave(canvas);
         // Runs after drawing so the list never holds more than one screen half of bars during
         // recording.
         trimVolumes(); //超出屏幕的音量都溢出
      } else {
         drawStaticWave(canvas);
      }
      drawProgressLine(canvas);
   }

   private float getRealHeight() {

      return getHeight() - verticalPadding * 2;
   }

   /**
    * 录音界面滚动条
    */
   private void drawScrollingWave(Canvas canvas) {
      float centerY = getRealHeight() / 2;
      final int nVolumeSize = volumes.size();

      barPath.reset();
      innerBarPath.reset();

      // Bars fill only the left half; with a 1080px width and a 3px bar pitch this gives 540 / 3 =
      // 180 bars.
      final int visible_volume_count = (int) ((getWidth() / 2.0f) / (barWidth + barSpacing));
      int begin;
      // Start index so that only the newest visible_volume_count volumes are drawn.
      if (nVolumeSize - visible_volume_count > 0) {
         begin = nVolumeSize - visible_volume_count;
      } else {
         begin = 0;
      }
      int end;
      // The marker stays at horizontalPadding until the bars reach past it, then follows the last
      // bar, then stays at the centre once the half is full. Bars here start at x = 0, not at
      // horizontalPadding.
      if (nVolumeSize * (barWidth + barSpacing) < horizontalPadding) {
         markerX = horizontalPadding;
      } else if (nVolumeSize < visible_volume_count) {
         markerX = nVolumeSize * (barWidth + barSpacing);
      } else {
         markerX = getWidth() / 2.0f;
      }

      drawMarker(canvas);
      int index = begin;
      for (int i = 0; i < visible_volume_count; i++) {
         if (index < nVolumeSize) {
            end = index;
         } else {
            break;
         }
         final float xPosition = i * (barWidth + barSpacing);
         // Scales 0..100 to the space between centre and barPadding; volume 50 with centerY 30 and
         // barPadding 3 gives 13.5px. The clamp handles values above 100.
         float barHeight = volumes.get(end) / 100.0f * (centerY - barPadding);
         if (barHeight > centerY - barPadding) {
            barHeight = centerY - barPadding;
         }

         // 外层波形
         float startY = centerY - barHeight + verticalPadding;
         float endY = centerY + barHeight + verticalPadding;

         barPath.moveTo(xPosition, startY);
         barPath.lineTo(xPosition, endY);

         // 内层波形，高度为外层的60%
         float startY60 = (centerY - barHeight * 0.6f) + verticalPadding;
         float endY60 = (centerY + barHeight * 0.6f) + verticalPadding;

         innerBarPath.moveTo(xPosition, startY60);
         innerBarPath.lineTo(xPosition, endY60);
         index++;
      }
      strokePaint.setColor(Color.argb(153, 71, 140, 255));
      canvas.save();
      canvas.drawPath(barPath, strokePaint);
      canvas.restore();
      canvas.save();
      canvas.drawPath(innerBarPath, strokePaint);
      canvas.restore();
   }

   /**
    * 音频播放界面滚动条
    */
   private void drawStaticWave(Canvas canvas) {
      float centerY = getRealHeight() / 2;
      final int nVolumeSize = volumes.size();

      if (!dragging) {
         // Maps progress onto [horizontalPadding, width - horizontalPadding]; width 400, padding
         // 20 and progress 0.5 give 20 + 0.5 * 360 = 200.
         markerX = horizontalPadding + progress * (getWidth() - 2 * horizontalPadding);
      }
      drawMarker(canvas);
      barPath.reset();
      innerBarPath.reset();
      dimBarPath.reset();
      dimInnerBarPath.reset();

      for (int i = 0; i < nVolumeSize; i++) {
         final float xPosition = i * (barWidth + barSpacing) + horizontalPadding;
         // Volumes past the right padding are not drawn; getVolumeNum computes this same count
         // from the keyboard width.
         if (xPosition > getWidth() - horizontalPadding) {
            break;
         }
         Path movedPath;
         Path innerMovedPath;
         // Bars left of the marker count as played and go to the brighter paths.
         if (xPosition < markerX) {
            // Playing
            movedPath = barPath;
            innerMovedPath = innerBarPath;
         } else {
            // Dim
            movedPath = dimBarPath;
            innerMovedPath = dimInnerBarPath;
         }
         float barHeight = volumes.get(i) * 1.0f / 100f * (centerY - barPadding);
         if (barHeight > centerY - barPadding) {
            barHeight = centerY - barPadding;
         }
         // Zero-height bars add nothing to any path.
         if (0.0f < barHeight) {

            float startY = centerY - barHeight + verticalPadding;
            float endY = centerY + barHeight + verticalPadding;
            movedPath.moveTo(xPosition, startY);
            movedPath.lineTo(xPosition, endY);

            float startY60 = (centerY - barHeight * 0.6f) + verticalPadding;
            float endY60 = (centerY + barHeight * 0.6f) + verticalPadding;
            innerMovedPath.moveTo(xPosition, startY60);
            innerMovedPath.lineTo(xPosition, endY60);
         }
      }
      strokePaint.setColor(Color.argb(153, 71, 140, 255));
      canvas.save();
      canvas.drawPath(barPath, strokePaint);
      canvas.restore();
      canvas.save();
      canvas.drawPath(innerBarPath, strokePaint);
      canvas.restore();

      // Overrides the 153 alpha from setColor, so unplayed bars draw at alpha 77.
      strokePaint.setAlpha(77);
      canvas.save();
      canvas.drawPath(dimBarPath, strokePaint);
      canvas.restore();
      canvas.save();
      canvas.drawPath(dimInnerBarPath, strokePaint);
      canvas.restore();
      strokePaint.setAlpha(255);
   }

   /**
    * Draws a horizontal centre line that is solid up to the marker and faded after it.
    */
   private void drawProgressLine(Canvas canvas) {

      barPath.reset();
      barPath.moveTo(0, (getRealHeight() / 2 + verticalPadding));
      barPath.lineTo(markerX, (getRealHeight() / 2 + verticalPadding));

      innerBarPath.reset();
      innerBarPath.moveTo(markerX, (getRealHeight() / 2 + verticalPadding));
      innerBarPath.lineTo(getWidth(), (getRealHeight() / 2 + verticalPadding));

      strokePaint.setColor(Color.argb(255, 155, 192, 255));
      canvas.save();
      canvas.drawPath(barPath, strokePaint);
      canvas.restore();
      strokePaint.setAlpha(77);
      canvas.save();
      canvas.drawPath(innerBarPath, strokePaint);
      canvas.restore();
      strokePaint.setAlpha(255);
   }

   private void drawMarker(Canvas canvas) {
      canvas.save();
      markerPaint.setStyle(Paint.Style.FILL);
      // A filled dot of radius verticalPadding sits on the top edge of the padded area, above a
      // line spanning the padded height.
      canvas.drawCircle(markerX, verticalPadding, verticalPadding, markerPaint);

      markerPaint.setStyle(Paint.Style.STROKE);
      markerPaint.setStrokeWidth(markerStrokeWidth);
      canvas.drawLine(markerX, verticalPadding, markerX, getHeight() - verticalPadding, markerPaint);
      canvas.restore();
   }

   /**
    * 依照 键盘宽度和像素密度 计算能容纳多少条线
    */
   public int getVolumeNum() {

      // Uses the keyboard width, not the view's own width, so it matches drawStaticWave only when
      // the view spans the keyboard.
      return (int) ((Global.getKeyboardWidth() - horizontalPadding * 2)  / (barWidth + barSpacing));
   }

   public void bindData(NoteInfo data) {
      // Status 5 selects the static playback layout; any other status selects the scrolling
      // layout.
      isScrolling = data.getStatus() != 5;
      invalidate();
   }

   /**
    * 监听marker移动
    */
   public void setOnMarkerTouchedChanged(OnMarkerTouched markerListener) {
      this.markerListener = markerListener;
   }

   /**
    * Marker移动监听器回调
    */
   public interface OnMarkerTouched {
      /**
       * onMarkerChanged fires on a tap or when a drag is released; onMarkerChanging fires for each
       * scroll step while dragging.
       */
      void onMarkerChanged(float percent);

      void onMarkerChanging(float percent);
   }

   /**
    * 剪切波形
    */
   private void trimVolumes() {

      // Same count as visible_volume_count in drawScrollingWave, so after trimming the list holds
      // exactly the bars that were drawn.
      final int visiableWave = (int) ((getWidth() / 2.0f) / (barWidth + barSpacing));
      if (volumes.size() > visiableWave) {
         // Clearing the subList removes the oldest entries from the backing list in place.
         volumes.subList(0, volumes.size() - visiableWave).clear();
      }
   }

   @Override
   public boolean onTouchEvent(MotionEvent event) {
      // 录音时或者播放器未准备好时，不能拖动
      if (isScrolling || !playerPrepared) {
         // Events here never reach the gesture detector, so onDown, tap and scroll handling stay
         // off.
         return super.onTouchEvent(event);
      } else if (gestureDetector.onTouchEvent(event)) {
         return true;
      }

      switch (event.getAction()) {
         case MotionEvent.ACTION_UP:
            if (dragging) {
               // Inverse of the mapping in drawStaticWave, turning the marker pixel back into a
               // fraction.
               progress = (markerX - horizontalPadding) / (getWidth() - 2 * horizontalPadding);
               if (markerListener != null) {
                  markerListener.onMarkerChanged(progress);
               }
            }
            dragging = false;
            break;
         default:
            break;
      }
      return super.onTouchEvent(event);
   }

   public void onPrepare() {
   }

   @Override
   public void onPlayerPrepared(int duration) {
      // 播放器准备完成
      playerPrepared = true;
   }

   @Override
   public void onPlayerStart() {
      // 播放开始
      isScrolling = false;
   }

   @Override
   public void onPlayerPause() {
      // 播放暂停
   }

   public void onPlayerStop() {
      // 播放停止
   }

   @Override
   public void onPlayerComplete() {
   }

   @Override
   public void onPlayerPostion(long position, float percent) {
      setCurrentPlayPostion(percent);
   }

   @Override
   public void onSeekComplete(long position, float percent) {
      setCurrentPlayPostion(percent);
   }

   @Override
   public void onGetVolumes(List<Integer> volumes) {
      addVolumes(volumes);
   }

   @Override
   public void onPcmData(byte[] pcm, int flag, int id) {

   }

   @Override
   public void onVolume(int id, int volume) {
      // 每次回调后再延时补充两个随机音量，使波形更密集
      addVolume((short) volume);

      postDelayed(new Runnable() {
         @Override
         public void run() {
            addVolume((short) (volume * Math.random()));
         }
      }, 32);

      postDelayed(new Runnable() {
         @Override
         public void run() {
            addVolume((short) (volume * Math.random()));
         }
      }, 64);
   }

   @Override
   public void onReady() {

   }

   @Override
   public void onBegin(String session) {
      // 语音输入开始
   }

   @Override
   public void onEnd(String session) {
      // 语音输入结束

   }

   @Override
   public void onResult(String result, String session, int flag) {

   }

   @Override
   public void onFinish(String text, NluResult nlu, String action, String data, VoiceError error, int id) {
      // 说话语音识别完成
   }

   @Override
   public void onExit() {
   }

   @Override
   public void setIsUsingOfflineVoice(boolean offlineVoice) {
      // 当前是否使用离线语音识别
   }

   @Override
   public void onPlayerError(int id) {
      // Turns off touch seeking until onPlayerPrepared runs again.
      playerPrepared = false;
   }

   @Override
   public boolean onDown(MotionEvent e) {
      // 触摸时，图标在X坐标+-touchSlop 范围内
      dragging = Math.abs(markerX - e.getX()) <= touchSlop;
      return true;
   }

   @Override
   public void onShowPress(MotionEvent e) {
   }

   @Override
   public boolean onSingleTapUp(MotionEvent e) {
      // 点击view，改变播放进度
      if (!dragging) {
         markerX = e.getX();
         // Keeps a tap inside the padded range so progress stays between 0 and 1.
         if (markerX < horizontalPadding) {
            markerX = horizontalPadding;
         } else if (markerX > getWidth() - horizontalPadding) {
            markerX = getWidth() - horizontalPadding;
         }
         invalidate();

         progress = (markerX - horizontalPadding) / (getWidth() - 2 * horizontalPadding);
         if (markerListener != null) {
            markerListener.onMarkerChanged(progress);
         }
      }
      dragging = false;
      return true;
   }

   @Override
   public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
      // 改变播放进度坐标
      if (dragging) {
         // distanceX is the previous x minus the current x, so subtracting it moves the marker
         // with the finger, clamped to the padded range.
         if (markerX - distanceX < horizontalPadding) {
            markerX = horizontalPadding;
         } else if (markerX - distanceX > getWidth() - horizontalPadding) {
            markerX = getWidth() - horizontalPadding;
         } else {
            markerX -= distanceX;
         }
         invalidate();
         if (markerListener != null) {
            progress = (markerX - horizontalPadding) / (getWidth() - 2 * horizontalPadding);
            markerListener.onMarkerChanging(progress);
         }
      }
      // The detector consumes the scroll only when the marker was grabbed.
      return dragging;
   }

   @Override
   public void onLongPress(MotionEvent e) {

   }

   @Override
   public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
      return false;
   }

   @Override
   public void onNoteRecordStatusChange(int status) {
      // Status 1 switches to recording mode; other statuses leave the current mode unchanged.
      switch (status) {
         case 1:
            isScrolling = true;
            invalidate();
            break;
         default:
            break;
      }
   }
}
