/*
 * Draws a voice-input panel and turns touches on it into controller actions. The panel holds a
 * microphone button, a pill-shaped label that shows the translate language, a side button, a
 * recognition bubble, network/free-flow status text and a hint bubble. applyConfiguration builds
 * the hint rect, loads bitmaps and nine-patches, lays out the shared Rect fields, fills
 * buttonRects and finally sets ready, which onDraw checks before drawing anything. Touches are
 * resolved against buttonRects by index and clicks are forwarded to the StandardVoiceController.
 * The correct, translate and whisper guide popups go through Global.keymapPopupView, and their
 * animators write scaleProgress and showAlpha, which drawMicButton reads. onReset recycles the
 * bitmaps and clears ready, so applyConfiguration has to run again before the next draw.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.baidu.ActionLogger;
import com.baidu.BitmapDrawHelper;
import com.baidu.ColorMatrixConstants;
import com.baidu.ServiceLocator3;
import com.baidu.StatisticsManager2;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.SysIO;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.editor.popupdelegate.AbsPopupDelegate;
import com.baidu.input.ime.editor.popupdelegate.VoicePanelEntranceManager;
import com.baidu.input.ime.editor.popupdelegate.WhisperGuideDelegate;
import com.baidu.input.ime.editor.popupdelegate.guide.GuideUtils;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.params.KeymapLoader;
import com.baidu.input.ime.params.util.SkinStatus;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.controller.StandardVoiceController;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.network.freenetflow.FreeNetFlowHelper;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.SysInfo;
import com.baidu.util.GraphicsLibrary;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Supplies the draw hooks (drawIdleState, drawBase, drawOverlay, drawTopLayer and others) and the
 * touch handling for ImeVoiceAreaHandler. Fields that are used here but not declared here, such as
 * areaRect, animRect, currentText, hostView, gestureDetector and logicController, are inherited.
 */
public class StandardVoiceAreaHandler extends ImeVoiceAreaHandler {

   private int accentColor;  // 强调
   private float buttonRadius;  // 麦克风按钮半径
   private int remindDotColor;  // 好用功能获得新字功能的提示点颜色
   private float dotRadius;  // 好用功能获得新字功能的提示点半径
   private int highlightColor;  // 高亮

   /**
    * Written at the end of applyConfiguration and cleared in onReset; onDraw draws nothing while
    * it is false, so it never reaches the null bitmaps left by onReset. Being volatile, a write on
    * one thread is visible to the drawing thread.
    */
   private volatile boolean ready = false;

   private Rect labelRect = new Rect();  // 好用功能的矩形
   private RectF labelRectF = new RectF();  // 好用功能的半圆按钮，跟变量labelRect有重合部分
   private Rect dotRect = new Rect();  // 有新字的小点
   private Rect micButtonRect = new Rect();  // 麦克风按钮
   private Rect textRect = new Rect();  // 文字矩形
   private RectF circleRectF = new RectF();  // 监听声音时的状态矩形
   private Rect rightTextRect = new Rect();  // 右边文本信息
   private Rect iconRect = new Rect();  // 左边图标
   private Rect bubbleRect = new Rect();  // 信息的气泡
   private Rect closeRect = new Rect();  // 右下角关闭按钮的矩形
   private Rect sideButtonRect = new Rect();  // 右边按钮状态的矩形
   private Rect settingsRect = new Rect();  // 免流服务设置的矩形
   /**
    * Index into both arrays is the button id: 0 mic, 1 label, 2 side button, 3 bubble, 5 text
    * area. Slot 4 is never assigned, so it stays null and the touch loops skip it. buttonEnabled
    * runs in parallel; slot 3 starts disabled and slot 2 follows the entrance type.
    */
   private Rect[] buttonRects = new Rect[6];
   private boolean[] buttonEnabled = new boolean[6];

   // Position of the button that is being pressed.
   // -1 means unpressed.
   private byte pressedIndex = -1;

   /**
    * True when the input skin is not visible (set in tintBitmaps). It switches press feedback from
    * nine-patch backgrounds to drawn outlines and tints the bubble frame. updateEntranceState
    * clears it, but loadResources runs afterwards in applyConfiguration and sets it again through
    * tintBitmaps.
    */
   private boolean pressedSkin = false;
   private boolean correctGuidePending = false;  // 是否需要展示纠错引导
   private boolean translateGuidePending = false;  // 是否需要展示翻译引导
   private Rect arrowRect = new Rect();  // 纠错气泡提示框的小箭头矩形
   private RectF hintRectF = new RectF();  // 纠错气泡提示框的矩形
   private Rect hintIconRect = new Rect();  // 阅读请留意的矩形
   private Rect hintTextRect = new Rect();  // 阅读请留意的文字矩形
   private Rect statusIconRect = new Rect();  // 网络状态图标的矩形
   private Rect statusTextRect = new Rect();  // 网络状态详情的文字矩形
   private Rect freeFlowRect = new Rect();
   private Rect divideRect = new Rect();
   private String statusText;
   private String freeFlowText;
   private String freeFlowDivideText;

   /**
    * When true, drawBase draws the skinBitmaps[8] icon in front of currentText. onUpdateVolume
    * sets it, and setState clears it for any state other than 3 and 4.
    */
   private boolean translateActive = false;
   private Bitmap statusIconBitmap;
   private NinePatch keyBackPatch;
   private NinePatch pressedBackPatch;
   /**
    * Alpha-only mask of the mic icon, which grows in during the correct-guide animation; its
    * height is also the denominator of scaleRatio.
    */
   private Bitmap micIconMask;

   /**
    * One-shot flag consumed by onNetworkChange, whether or not the guide is shown;
    * setWhisperGuideNeeded can re-arm it.
    */
   private boolean whisperGuideNeeded = true;

   private ImeBasePaint paint;
   private int textColor;  // 文本颜色
   /**
    * Eleven slots, filled in loadResources from skinLoader.params shifted by one; slots beyond the
    * loader's paramCount stay null.
    */
   private Bitmap[] skinBitmaps;
   private ImginiLoader skinLoader;
   private LightingColorFilter pressedFilter;
   private float largeTextSize;
   private float smallTextSize;
   private float labelTextSize;
   private float hintTextSize;
   private float statusTextSize;  // 网络状态文本的大小
   private NinePatch framePatch;
   private Bitmap hintBackBitmap;  // 阅读留意背景
   private Bitmap arrowBitmap;  // 纠错气泡的小箭头
   private Bitmap arrowBorderBitmap;  // 纠错气泡的小箭头的边框
   private Bitmap hintIconBitmap;  // 阅读请留意的图标
   private NinePatch hintBackPatch;

   private static final int SCALE_DURATION = 400;
   private static final int ALPHA_DURATION = 400;

   /**
    * scaleProgress and showAlpha are written only by the show and hide animators and read by
    * drawMicButton on every frame.
    */
   private float scaleProgress;
   private int showAlpha;
   private AnimatorSet showAnimator;  // 组合动画
   private AnimatorSet hideAnimator;
   /**
    * Ratio of the mic icon height to the mask height, e.g. 48 / 64 = 0.75. It scales both the
    * crossfade and the guide popups.
    */
   private float scaleRatio;
   private LightingColorFilter nightFilter;
   private Runnable hintRunnable;  // 延迟显示提示文字
   private String hintText;
   private boolean hintShowing = false;
   private boolean unusedFlag = false;
   /**
    * Set when hintRunnable replaces the text and cleared by onPartialResult. While set, a press
    * outside every button resets the state and cancels voice input.
    */
   private boolean hintDismissed = false;

   /**
    * Slot 3 (the bubble) starts disabled and is enabled only by showErrorTips; every other slot
    * starts enabled until updateEntranceState decides slot 2.
    */
   public StandardVoiceAreaHandler() {
      super(new StandardVoiceController());
      Arrays.fill(buttonEnabled, true);
      buttonEnabled[3] = false;
      Resources resources = Global.appContext.getResources();
      hintText = resources.getString(R.string.long_voice_hint_info);
      statusText = resources.getString(R.string.long_voice_status_text);
      freeFlowText = resources.getString(R.string.free_net_flow_text);
      freeFlowDivideText = resources.getString(R.string.free_net_flow_text_divide);
      hintRunnable = new Runnable() {
         @Override
         public void run() {
            // States 0, 5 and 6 are the ones for which setState also removes this callback, so a
            // run that still arrives in those states leaves the text alone.
            if (getState() != 0
                  && getState() != 5
                  && getState() != 6) {
               // Index 5 is taken from translateHintArray while a translation is running, and from
               // hintArray otherwise.
               setText(TranslateManager.getInstance().isTranslating()
                     ? translateHintArray[5] : hintArray[5]);
               hintDismissed = true;
            }
         }
      };
   }

   @Override
   public void applyConfiguration(Configuration configuration) {
      // This runs before super.applyConfiguration() so that configuration already carries hintRect when it is
      // handed up.
      computeHintRect(configuration);
      super.applyConfiguration(configuration);
      StandardVoiceController voiceController = (StandardVoiceController) logicController;
      voiceController.setAnchorRect(configuration.anchorRect);
      updateEntranceState();  // 按钮是否可用
      // loadResources must come before computeLayout because the layout reads the sizes of
      // skinBitmaps, arrowBitmap and hintIconBitmap, which are null until they are loaded. It also
      // comes after updateEntranceState, so pressedSkin ends up as tintBitmaps sets it.
      loadResources(configuration);
      computeLayout();
      // The array stores references to the Rect fields, not copies, so later edits such as
      // drawTextButton widening labelRect are seen by hit testing without assigning the slots
      // again.
      buttonRects[0] = micButtonRect;
      buttonRects[1] = labelRect;
      buttonRects[3] = bubbleRect;
      buttonRects[2] = sideButtonRect;
      buttonRects[5] = textRect;
      // Set last so that onDraw never sees a half-built layout.
      ready = true;
   }

   // 重新设置名为hintRect的Rect
   private void computeHintRect(Configuration configuration) {
      // With no contentRect an empty rect at the origin is used, which makes every edge of
      // hintRect 0.
      Rect contentRect = configuration.contentRect != null ? configuration.contentRect : new Rect();
      int contentHeight = contentRect.height();
      int contentWidth = contentRect.width();

      Rect hintRect = new Rect();
      // Keeps the middle 90% of the width and the band from 30% to 70% of the height, e.g. content
      // (0,0,1000,400) gives hintRect (50,120,950,280).
      hintRect.left = (int) (0.05f * contentWidth + contentRect.left);
      hintRect.top = (int) (0.3f * contentHeight + contentRect.top);
      hintRect.right = (int) (0.95f * contentWidth + contentRect.left);
      hintRect.bottom = (int) (0.7f * contentHeight + contentRect.top);
      configuration.hintRect = hintRect;
   }

   @Override
   public void onPresenterPause() {
      super.onPresenterPause();
      buttonEnabled[3] = false;
      dismissHint();
      updatePopupAnimation(0L, false);
      dismissWhisperGuide();
      if (hostView != null)
         hostView.removeCallbacks(hintRunnable);
   }

   @Override
   public void updateConfiguration(Configuration configuration) {
      super.updateConfiguration(configuration);
      loadResources(configuration);
   }

   private void updateEntranceState() {
      // Clears any press that was in progress. Slot 2, the side button, is enabled only when
      // VoicePanelEntranceManager reports the keyboard-input entrance.
      pressedIndex = -1;
      pressedSkin = false;

      if (!VoicePanelEntranceManager.isInputEntrance()) // 非键盘入口
         buttonEnabled[2] = false;
      else
         buttonEnabled[2] = true;
   }

   /**
    * Each call builds a new paint and loader. The second load picks AbsPopupDelegate.density while
    * the corpus keyboard is active and the global density otherwise.
    */
   private void loadResources(Configuration configuration) {
      Resources resources = Global.appContext.getResources();
      textColor = configuration.foregroundColor;
      accentColor = configuration.pressedColor;
      highlightColor = configuration.highlightColor;
      remindDotColor = resources.getColor(R.color.lang_choose_remind_dot_color);
      paint = new ImeBasePaint();
      paint.setAntiAlias(true);
      paint.setTextAlign(Paint.Align.CENTER);
      paint.setColor(configuration.foregroundColor);
      paint.setAlpha(255);

      skinBitmaps = new Bitmap[11];
      skinLoader = new ImginiLoader();
      skinLoader.loadThemedWithFlags("voice_skin_default", Global.getDensity(), true, true);
      if (GameKeyboardManager.getInstance().isCorpusActive()) {
         skinLoader.loadThemed("voice_skin_default", AbsPopupDelegate.density, true);
      } else {
         skinLoader.loadThemed("voice_skin_default", Global.getDensity(), true);
      }
      // The copy stops at the smaller of 11 and paramCount; params[0] is skipped because slot i
      // takes params[i + 1].
      for (int i = 0; i < skinBitmaps.length && i < skinLoader.paramCount; i++) {
         skinBitmaps[i] = skinLoader.params[i + 1].bitmap;
      }

      final int w = skinBitmaps[0].getWidth();
      final int x = (int) (w * 0.5f);
      final int h = skinBitmaps[0].getHeight();
      // Builds a chunk that stretches one column at half the width over the full height. For w =
      // 80 the stretch is column 40 to 41, so the pill keeps both rounded ends when drawTextButton
      // widens it.
      byte[] ninePatchChunk = ImginiLoader.buildNinePatchChunk(x, x + 1, 0, h, w, h);
      keyBackPatch = new NinePatch(skinBitmaps[0], ninePatchChunk, null);
      pressedBackPatch = new NinePatch(skinBitmaps[1], ninePatchChunk, null);
      // extractAlpha keeps only the shape, so the mask is drawn in the paint's current color and
      // alpha.
      micIconMask = BitmapFactory.decodeResource(resources, R.drawable.icon_intelligent_normal).extractAlpha();
      scaleRatio = 1.f * skinBitmaps[4].getHeight() / micIconMask.getHeight();

      Bitmap bitmap;
      // With the skin visible, the card background (a night variant when night mode is on) is used
      // with its own colors; otherwise the selected-frame image becomes an alpha mask that
      // drawSpecialState colors through the paint.
      if (SkinStatus.isInputSkinVisible()) {
         if (ImePref.nightMode) {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_card_normal_night);
         } else {
            bitmap = BitmapFactory.decodeResource(resources, R.drawable.bg_card_normal);
         }
      } else {
         bitmap = BitmapFactory.decodeResource(resources, R.drawable.seleted_frame);
      }
      ninePatchChunk = bitmap.getNinePatchChunk();
      if (SkinStatus.isInputSkinVisible())
         framePatch = new NinePatch(bitmap, ninePatchChunk, null);
      else
         framePatch = new NinePatch(bitmap.extractAlpha(), ninePatchChunk, null);
      // Must be decoded before tintBitmaps, which recolors it when the skin is hidden.
      statusIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.long_voice_status_icon);
      tintBitmaps();
      // The label text size in pixels equals the height of the mic icon bitmap in slot 4.
      labelTextSize = skinBitmaps[4].getHeight();
      // A visible skin uses a nine-patch hint background and a plain arrow. Otherwise the arrow
      // and its border are alpha masks read from density-specific assets; each temporary bitmap is
      // recycled once extractAlpha has produced its copy.
      if (SkinStatus.isInputSkinVisible()) {
         hintBackBitmap = BitmapFactory.decodeResource(resources, R.drawable.long_voice_hint_back);
         ninePatchChunk = hintBackBitmap.getNinePatchChunk();
         hintBackPatch = new NinePatch(hintBackBitmap, ninePatchChunk, null);
         arrowBitmap = BitmapFactory.decodeResource(resources, R.drawable.long_voice_hint_arrow);
         arrowBorderBitmap = null;
      } else {
         hintBackBitmap = null;
         hintBackPatch = null;
         String path = SysIO.getDensityDir(Global.getDensity()) + "pop_arrow_up.png";
         Bitmap tmpBitmap = FileUtils.decodeAsset(Global.appContext, path);
         arrowBitmap = tmpBitmap.extractAlpha();
         tmpBitmap.recycle();
         path = SysIO.getDensityDir(Global.getDensity()) + "pop_arrow_up_border.png";
         tmpBitmap = FileUtils.decodeAsset(Global.appContext, path);
         arrowBorderBitmap = tmpBitmap.extractAlpha();
         tmpBitmap.recycle();
      }
      hintIconBitmap = BitmapFactory.decodeResource(resources, R.drawable.long_voice_hint_icon);
   }

   /**
    * Without a visible skin, slots 4, 2 and 7, the mic mask and the status icon are recolored to
    * textColor, and press feedback switches to the outline style.
    */
   private void tintBitmaps() {
      if (!SkinStatus.isInputSkinVisible()) {
         if (skinBitmaps != null) {
            skinBitmaps[4] = GraphicsLibrary.getBitmapByColor(skinBitmaps[4], textColor);
            skinBitmaps[2] = GraphicsLibrary.getBitmapByColor(skinBitmaps[2], textColor);
            skinBitmaps[7] = GraphicsLibrary.getBitmapByColor(skinBitmaps[7], textColor);
         }
         if (micIconMask != null) {
            micIconMask = GraphicsLibrary.getBitmapByColor(micIconMask, textColor);
         }
         statusIconBitmap = GraphicsLibrary.getBitmapByColor(statusIconBitmap, textColor);
         pressedSkin = true;
      } else {
         pressedSkin = false;
      }
      // Slot 8 becomes an alpha mask in both skin modes, so drawBase draws it in the paint color.
      if (skinBitmaps != null)
         skinBitmaps[8] = skinBitmaps[8].extractAlpha();
   }

   /**
    * Text sizes scale with density, e.g. density 2 gives 30, 24, 24 and 22 px. In corpus mode each
    * one is raised to at least its dip2px floor.
    */
   private void computeLayout() {
      largeTextSize = Global.getDensity() * 15.0F;
      smallTextSize = Global.getDensity() * 12.0F;
      // 提示气泡文字的大小
      hintTextSize = Global.getDensity() * 12.0F;
      statusTextSize = Global.getDensity() * 11.0F;
      if (GameKeyboardManager.getInstance().isCorpusActive()) {
         largeTextSize = Math.max(largeTextSize, SysInfo.dip2px(Global.getAppContext(), 12.0F));
         smallTextSize = Math.max(smallTextSize, SysInfo.dip2px(Global.getAppContext(), 9.0F));
         hintTextSize = Math.max(hintTextSize, SysInfo.dip2px(Global.getAppContext(), 9.0F));
         statusTextSize = Math.max(statusTextSize, SysInfo.dip2px(Global.getAppContext(), 9.0F));
      }
      //////////////////// 文本和按钮 ////////////////////
      int buttonSize = skinBitmaps[0].getHeight();
      int margin = (int) (Global.getDensity() * 12.0F);
      int paddingY = (int) (Global.getDensity() * 10.0F);
      micButtonRect.set(margin, paddingY, margin + buttonSize, paddingY + buttonSize);
      labelRect.set(micButtonRect.right + margin, paddingY,
            margin + micButtonRect.right + buttonSize, micButtonRect.bottom);
      micButtonRect.offset(areaRect.left, areaRect.top);
      labelRect.offset(areaRect.left, areaRect.top);
      labelRectF.offset(areaRect.left, areaRect.top);
      //////////////////// 右边按钮 ////////////////////
      int defaultSideButtonSize = skinBitmaps[2].getHeight();
      // Runs from two margins plus the icon width left of areaRect.right to the right edge, with
      // top at y = 0 and height of twice paddingY plus the icon.
      sideButtonRect.set(areaRect.right - margin * 2 - defaultSideButtonSize,
            0,
            areaRect.right,
            paddingY * 2 + defaultSideButtonSize);
      //////////////////// 声音大小改变时显示 ////////////////////
      int ringSize = (int) (1.9f * skinBitmaps[6].getHeight());
      circleRectF.left = animRect.centerX() - ringSize / 2;
      circleRectF.top = animRect.centerY() - ringSize / 2;
      circleRectF.right = animRect.centerX() + ringSize / 2;
      circleRectF.bottom = animRect.centerY() + ringSize / 2;
      //////////////////// 识别时显示 ////////////////////
      int recogniseIconHeight = skinBitmaps[3].getHeight();
      // Width is three margins, the icon, and room for about ten small characters, e.g. 72 + 40 +
      // 240 = 352, centered on the area. The height is the icon plus paddingY above and below.
      int width = margin * 3
            + recogniseIconHeight
            + (int) (smallTextSize * 10) ;
      bubbleRect.left = areaRect.centerX() - (width >> 1);
      bubbleRect.right = bubbleRect.left + width;
      bubbleRect.top = areaRect.centerY() - (recogniseIconHeight >> 1) - paddingY;
      bubbleRect.bottom = bubbleRect.top + recogniseIconHeight + paddingY * 2;
      iconRect.left = bubbleRect.left + paddingY;
      iconRect.top = bubbleRect.top + paddingY;
      iconRect.right = iconRect.left + recogniseIconHeight;
      iconRect.bottom = iconRect.top + recogniseIconHeight;
      rightTextRect.left = iconRect.right + paddingY;
      rightTextRect.top = iconRect.top;
      rightTextRect.right = bubbleRect.right - paddingY;
      rightTextRect.bottom = iconRect.bottom;
      // The text strip spans the full area width from the bottom of the bubble down to the area
      // bottom, less paddingY when the bottom margin is enabled.
      textRect.left = areaRect.left;
      textRect.top = bubbleRect.bottom;
      textRect.right = areaRect.right;
      if (Global.bottomMarginEnabled)
         textRect.bottom = areaRect.bottom - paddingY;
      else
         textRect.bottom = areaRect.bottom;
      //////////////////// 构造右下角关闭按钮 ////////////////////
      int closeWidth = skinBitmaps[5].getWidth();
      int closeHeight = skinBitmaps[5].getHeight();
      // The close and settings rects are both anchored bottom-right at the same margin and
      // paddingY, so they overlap.
      closeRect.right = areaRect.right - margin;
      closeRect.bottom = areaRect.bottom - paddingY;
      closeRect.left = closeRect.right - closeWidth;
      closeRect.top = closeRect.bottom - closeHeight;
      int stateWidth = skinBitmaps[10].getWidth();
      int stateHeight = skinBitmaps[10].getHeight();
      settingsRect.right = areaRect.right - margin;
      settingsRect.bottom = areaRect.bottom - paddingY;
      settingsRect.left = settingsRect.right - stateWidth;
      settingsRect.top = settingsRect.bottom - stateHeight;
      //////////////////// 修改模式，提示框 ////////////////////
      int arrowWidth = arrowBitmap.getWidth();
      int arrowHeight = arrowBitmap.getHeight();
      // The arrow hangs just under the mic button, centered on it.
      arrowRect.left = micButtonRect.centerX() - arrowWidth / 2;
      arrowRect.top = micButtonRect.bottom;
      arrowRect.right = micButtonRect.centerX() + arrowWidth / 2;
      arrowRect.bottom = micButtonRect.bottom + arrowHeight;
      // Width is an estimate of half a text-size per character plus margins and the icon; height
      // is paddings plus the icon plus 2 dp.
      int availableTextWidth =
            (int) (margin * 3 + hintIconBitmap.getWidth() + hintTextSize * hintText.length() / 2.0F);
      int availableTextHeight =
            (int) (paddingY * 2 + hintIconBitmap.getHeight() + 2 * 1.0f * Global.getDensity());
      // With the skin active the bubble starts at the area edge and overlaps the arrow by 2 px.
      // Otherwise it is inset by 4.24 dp, overlaps the arrow by 1 px, and both width and height
      // shrink by that inset.
      if (SkinStatus.isInputSkinActive()) {
         hintRectF.left = areaRect.left;
         hintRectF.top = arrowRect.bottom - 2;
         hintRectF.right = hintRectF.left + availableTextWidth;
         hintRectF.bottom = hintRectF.top + availableTextHeight;
      } else {
         int marginInPixels = (int) (4.24 * Global.getDensity());
         hintRectF.left = areaRect.left + marginInPixels;
         hintRectF.top = arrowRect.bottom - 2 + 1;
         hintRectF.right = hintRectF.left + availableTextWidth - marginInPixels;
         hintRectF.bottom = hintRectF.top + availableTextHeight - marginInPixels;
      }
      int hintIconWidth = hintIconBitmap.getWidth();
      int hintIconHeight = hintIconBitmap.getHeight();
      // The icon sits margin and paddingY inside the bubble; the text fills the rest of the bubble
      // height between the icon and the right margin.
      hintIconRect.left = (int) (hintRectF.left + margin);
      hintIconRect.top = (int) (hintRectF.top + paddingY);
      hintIconRect.right = hintIconRect.left + hintIconWidth;
      hintIconRect.bottom = hintIconRect.top + hintIconHeight;
      hintTextRect.left = hintIconRect.right + margin;
      hintTextRect.top = (int) hintRectF.top;
      hintTextRect.right = (int) (hintRectF.right - margin);
      hintTextRect.bottom = (int) hintRectF.bottom;
      // Half the mic height serves as the mic circle radius and as the pill corner radius; the
      // new-feature dot is one sixth of it.
      buttonRadius = micButtonRect.height() / 2f;
      dotRadius = buttonRadius / 6;
      dotRect.offset(areaRect.left, areaRect.top);
   }

   @Override
   public void onDraw(Canvas canvas) {
      // Draw order puts the mic, the label, its dot, the side button and the hint bubble over
      // whatever super.onDraw produces. Pending guides start from here so that they appear only
      // once a layout exists; each show method clears its own flag, so they fire once.
      if (ready) {
         super.onDraw(canvas);
         drawMicButton(canvas);
         drawTextButton(canvas);
         drawHintDot(canvas);
         drawSideButton(canvas);
         if (hintShowing)
            drawHintBubble(canvas);

         if (correctGuidePending)
            showCorrectGuide();
         if (translateGuidePending)
            showTranslateGuide();
      }
   }

   public void showCorrectGuide() {
      correctGuidePending = false;
      // Posted to the main looper so the popup is set up outside the current draw pass.
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            // The byte id selects the popup handler, which is then cast to
            // AbsVoiceCorrectGuideDelegate and placed just below the mic button.
            Global.keymapPopupView.setPopupHandler((byte) 39);
            AbsVoiceCorrectGuideDelegate correctGuideDelegate =
                  (AbsVoiceCorrectGuideDelegate) Global.keymapPopupView.getPopupHandler();
            correctGuideDelegate.setOffsetX(micButtonRect.left);
            correctGuideDelegate.setOffsetY(micButtonRect.bottom + Global.popupOffsetY);
            int height = Global.keymapHeight - micButtonRect.bottom;
            float ratio = scaleRatio;
            // Scale is 1 when the view height times scaleRatio fits in the keymap space below the
            // mic, and otherwise that space divided by the view height; the result is then
            // multiplied by scaleRatio. Example with ratio 0.75 and view 400: space 300 gives
            // 0.75, while space 200 gives 0.5 × 0.75 = 0.375.
            float scale = (height - correctGuideDelegate.getViewHeight()
                  * scaleRatio >= 0.f) ? 1.f : height
                  * 1.f / correctGuideDelegate.getViewHeight();
            scale *= ratio;
            correctGuideDelegate.setScale(scale);
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            startShowAnimation();
         }
      });
   }

   private void showTranslateGuide() {
      translateGuidePending = false;
      new Handler(Looper.getMainLooper()).post(new Runnable() {
         @Override
         public void run() {
            Global.keymapPopupView.setPopupHandler((byte) 40);
            AbsVoiceCorrectGuideDelegate correctGuideDelegate = (AbsVoiceCorrectGuideDelegate) Global.keymapPopupView.getPopupHandler();
            correctGuideDelegate.setOffsetX(micButtonRect.left);
            correctGuideDelegate.setOffsetY(micButtonRect.bottom + Global.popupOffsetY);
            // Unlike the correct guide, this one takes scaleRatio as is, with no check against the
            // space below the mic.
            correctGuideDelegate.setScale(scaleRatio);
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            startShowAnimation();
         }
      });
   }

   @Override
   protected void drawIdleState(Canvas canvas) {
      // The idle state is only the slot 7 bitmap centered in the bubble rect.
      BitmapDrawHelper.drawBitmapCentered(canvas, bubbleRect, skinBitmaps[7], paint);
   }

   @Override
   protected void drawHint(Canvas canvas) {
      // Draws the close icon from slot 5 in the bottom-right close rect.
      BitmapDrawHelper.drawBitmapCentered(canvas, closeRect, skinBitmaps[5], paint);
   }

   @Override
   protected void drawSpecialState(Canvas canvas) {
      // LightingColorFilter(0, c) multiplies RGB by zero and adds c, so the frame mask shows in
      // black in corpus mode and in textColor otherwise, keeping its alpha. The filter is built
      // once and only cleared by onReset.
      if (pressedSkin) {
         if (GameKeyboardManager.getInstance().isCorpusActive()) {
            if (pressedFilter == null)
               pressedFilter = new LightingColorFilter(0, 0xFF000000);
         } else {
            if (pressedFilter == null)
               pressedFilter = new LightingColorFilter(0, textColor);
         }
         paint.setColorFilter(pressedFilter);
         framePatch.draw(canvas, bubbleRect, paint);
         paint.setColorFilter(null);
      } else {
         framePatch.draw(canvas, bubbleRect, paint);
      }

      // Two lines start at the text rect's left edge. With small = 24 and center 100, the
      // baselines are 88 and 128; a single line uses baseline 100 + 8 = 108. Alignment goes back
      // to CENTER afterwards because other draws depend on it.
      if (firstHint != null && secondHint != null) {
         paint.setTextSize(smallTextSize);
         paint.setTextAlign(Paint.Align.LEFT);
         final float startX = rightTextRect.left;
         float centerY = rightTextRect.centerY() - smallTextSize / 2;
         canvas.drawText(firstHint, startX, centerY, paint);
         canvas.drawText(secondHint, startX, centerY + smallTextSize * 5 / 3, paint);
         paint.setTextAlign(Paint.Align.CENTER);
      } else if (firstHint != null) {
         paint.setTextSize(smallTextSize);
         paint.setTextAlign(Paint.Align.LEFT);
         final float startX = rightTextRect.left;
         final float centerY = rightTextRect.centerY() + smallTextSize / 3;
         canvas.drawText(firstHint, startX, centerY, paint);
         paint.setTextAlign(Paint.Align.CENTER);
      }

      BitmapDrawHelper.drawBitmapCentered(canvas, iconRect, skinBitmaps[3], paint);
   }

   @Override
   protected void drawBase(Canvas canvas) {
      paint.setTextSize(largeTextSize);
      // While translating with visible, uncancelled text, the icon, a 3 dp gap and the text are
      // centered together. The text itself is drawn center-aligned at centerX + space/2, e.g.
      // space 30 and text width 100 put the icon at centerX − 65.
      if (translateActive && !TextUtils.isEmpty(currentText)
            && !cancelled) {
         Bitmap translateOffIcon = skinBitmaps == null ? null : skinBitmaps[8];
         int iconWidth = translateOffIcon == null ? 0 : translateOffIcon.getWidth();
         int iconHeight = translateOffIcon == null ? 0 : translateOffIcon.getHeight();
         int space = (int) (3f * Global.getDensity() + iconWidth);
         int totalWidth = space + (int) paint.measureText(currentText);
         float left = textRect.centerX() - (totalWidth >> 1);
         float top = textRect.centerY() - (iconHeight >> 1);
         if (translateOffIcon != null)
            canvas.drawBitmap(translateOffIcon, left, top, paint);
         left = textRect.centerX() + (space >> 1);
         float y = textRect.centerY() + largeTextSize / 3;
         canvas.drawText(currentText, left, y, paint);
      } else {
         // In this error case a left-aligned row holds the message, a blue settings label 13 dp
         // further on, and the slot 9 icon 3 dp after that. The starting x is half the width left
         // over in textRect.
         if (getState() == 0 && getErrorCode() == 1000004) {
            // The full color is saved, not only its alpha, and restored together with the
            // alignment at the end.
            int rawAlpha =  paint.getColor();
            Paint.Align oldAlign = paint.getTextAlign();
            paint.setTextAlign(Paint.Align.LEFT);
            float descWidth = paint.measureText(currentText);
            float settingwidth = paint
                  .measureText(Global.getAppContext().getString(R.string.panel_net_check_setting));
            float descIconSpace = 13f * Global.getDensity();
            float prefixLogoSpace = 3f * Global.getDensity();
            float left = (textRect.width() - descWidth - settingwidth - descIconSpace - prefixLogoSpace) / 2;
            float y = textRect.centerY() + largeTextSize / 3;
            canvas.drawText(currentText, left, y, paint);

            left = left + descWidth + descIconSpace;
            paint.setColor(Color.parseColor("#558eff"));
            canvas.drawText(Global.getAppContext()
                  .getString(R.string.panel_net_check_setting), left, y, paint);

            Bitmap settingBitmap = skinBitmaps == null ? null : skinBitmaps[9];
            int iconHeight = settingBitmap == null ? 0 : settingBitmap.getHeight();
            float baseY = textRect.centerY() - (iconHeight >> 1);
            left += settingwidth + prefixLogoSpace;
            if (settingBitmap != null)
               canvas.drawBitmap(settingBitmap, left, baseY, paint);

            paint.setTextAlign(oldAlign);
            paint.setColor(rawAlpha);
         } else {
            float left = textRect.centerX();
            float y = textRect.centerY() + largeTextSize / 3;
            canvas.drawText(currentText, left, y, paint);
         }
      }
   }

   @Override
   protected void drawOverlay(Canvas canvas) {
      // A 50%-black rounded rect with 8 dp corners fills circleRectF, then slot 6 is drawn over
      // its center in textColor at full alpha.
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(0x7F000000);
      float rx = 8f * Global.getDensity();
      float ry = rx;
      canvas.drawRoundRect(circleRectF, rx, ry, paint);
      paint.setColor(textColor);
      paint.setAlpha(255);
      Bitmap bitmap = skinBitmaps[6];
      int bitmapWidth = bitmap.getWidth();
      int bitmapHeight = bitmap.getHeight();
      int centerX = (int) (circleRectF.centerX() - (bitmapWidth >> 1));
      int centerY = (int) (circleRectF.centerY() - (bitmapHeight >> 1));
      canvas.drawBitmap(bitmap, centerX, centerY, paint);
   }

   @Override
   protected boolean shouldDrawFullState() {
      // The full state is drawn only when voice input is not allowed.
      boolean voiceInputAllowed = VoiceUtils.isVoiceInputAllowed();
      if (voiceInputAllowed)
         return false;
      return true;
   }

   @Override
   public void onReset() {
      if (skinLoader != null) {
         skinLoader.clean();
         skinLoader = null;
      }

      if (skinBitmaps != null) {
         for (int i = 0; i < skinBitmaps.length; i++) {
            if (skinBitmaps[i] != null) {
               skinBitmaps[i].recycle();
               skinBitmaps[i] = null;
            }
         }
      }

      framePatch = null;
      pressedFilter = null;
      if (hintBackBitmap != null && !hintBackBitmap.isRecycled()) {
         hintBackBitmap.recycle();
      }
      hintBackBitmap = null;
      if (arrowBitmap != null && !arrowBitmap.isRecycled()) {
         arrowBitmap.recycle();
      }
      arrowBitmap = null;
      if (arrowBorderBitmap != null && !arrowBorderBitmap.isRecycled()) {
         arrowBorderBitmap.recycle();
      }
      arrowBorderBitmap = null;
      if (hintIconBitmap != null && !hintIconBitmap.isRecycled()) {
         hintIconBitmap.recycle();
      }
      hintIconBitmap = null;
      if (statusIconBitmap != null && !statusIconBitmap.isRecycled()) {
         statusIconBitmap.recycle();
      }
      statusIconBitmap = null;
      if (micIconMask != null && !micIconMask.isRecycled()) {
         micIconMask.recycle();
      }
      micIconMask = null;
      ready = false;
   }

   private void drawTextButton(Canvas canvas) {
      // Widens the label on every draw to fit the language text. For mic right 104, width 80, 12
      // dp = 24, labelTextSize 40 and two characters, right = 104 + 80 + 24 + 40 = 248; an empty
      // string shrinks it by one labelTextSize.
      String translateLanguage = getTranslateLanguage();
      labelRect.set(labelRect.left, labelRect.top,
            (int) (micButtonRect.right + micButtonRect.width()
                  + 12f * Global.getDensity()
                  + (translateLanguage.length() - 1) * labelTextSize),
            labelRect.bottom);
      labelRectF.set(labelRect);

      // Outline style: while pressed, the pill is first filled with accentColor at alpha 0x33,
      // then stroked in textColor at 0x99, and the paint is put back to FILL at full alpha.
      if (pressedSkin) {
         if (pressedIndex == 1) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColor);
            paint.setAlpha(0x33);
            canvas.drawRoundRect(labelRectF, buttonRadius, buttonRadius, paint);
         }
         paint.setColor(textColor);
         paint.setAlpha(0x99);
         paint.setStyle(Paint.Style.STROKE);
         canvas.drawRoundRect(labelRectF, buttonRadius, buttonRadius, paint);
         paint.setStyle(Paint.Style.FILL);
         paint.setAlpha(255);
      } else {
         if (pressedIndex == 1)
            pressedBackPatch.draw(canvas, labelRect, paint);
         else
            keyBackPatch.draw(canvas, labelRect, paint);
      }
      final int x = (int) labelRectF.centerX();
      // Dividing by 2.7 moves the baseline below center so the glyphs look vertically centered.
      int y = (int) (labelRectF.centerY() + labelTextSize / 2.7);
      paint.setTextSize(labelTextSize);
      paint.setColor(textColor);
      canvas.drawText(translateLanguage, x, y, paint);
   }

   private void drawHintDot(Canvas canvas) {
      // Shown until preference 289 becomes true. The dot center sits on the pill's right arc at
      // 45°: it is buttonRadius × (1 − cos 45°) in from the right and top, e.g. radius 40 gives
      // about 11.7 px, with dotRadius 6.7.
      if (!PreferenceManager.defaultPreference.getBoolean(289, false)) {
         double cos = Math.cos(Math.PI / 4);
         int left = (int) (labelRect.right + buttonRadius * (cos - 1) - dotRadius);
         int top = (int) ((1 - cos) * buttonRadius + labelRect.top - dotRadius);
         int right = (int) (left + dotRadius * 2);
         int bottom = (int) (top + dotRadius * 2);
         dotRect.set(left, top, right, bottom);
         paint.setColor(remindDotColor);
         canvas.drawCircle(dotRect.centerX(), dotRect.centerY(), dotRadius, paint);
         paint.setColor(textColor);
      }
   }

   private void drawMicButton(Canvas canvas) {
      final int greyedMicButtonColor = 0xFFD6D6D6;
      final float centerX = micButtonRect.centerX();
      final float centerY = micButtonRect.centerY();

      // Outline style fills the circle with accentColor at alpha 51 when pressed, then strokes it
      // at 153. The bitmap style draws slot 1 through a grey lighting filter, which night mode
      // converts and also halves the alpha.
      if (pressedSkin) {
         if (pressedIndex == 0) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(accentColor);
            paint.setAlpha(51);
            canvas.drawCircle(centerX, centerY, buttonRadius, paint);
         }
         paint.setColor(textColor);
         paint.setAlpha(153);
         paint.setStyle(Paint.Style.STROKE);
         canvas.drawCircle(centerX, centerY, buttonRadius, paint);
         paint.setStyle(Paint.Style.FILL);
         paint.setAlpha(255);
      } else {
         if (pressedIndex == 0) {
            if (nightFilter == null) {
               int filter = greyedMicButtonColor;
               filter = ImePref.nightMode ? GraphicsLibrary.changeToNightMode(filter) : filter;
               nightFilter = new LightingColorFilter(0, filter);
            }
            paint.setColorFilter(nightFilter);
            int rawAlpha = paint.getAlpha();
            paint.setAlpha(ImePref.nightMode ? 0x7F : rawAlpha);
            BitmapDrawHelper.drawBitmapCentered(canvas, micButtonRect, skinBitmaps[1], paint);
            paint.setColorFilter(null);
            if (ImePref.nightMode)
               paint.setAlpha(rawAlpha);
         } else {
            BitmapDrawHelper.drawBitmapCentered(canvas, micButtonRect, skinBitmaps[0], paint);
         }
      }

      // While a correct guide is showing, the mic icon shrinks as scaleProgress rises and the mask
      // grows. Their alphas split rawAlpha between them, e.g. 255 with showAlpha 100 gives 155 for
      // the icon and 100 for the mask.
      if (isCorrectGuideShowing()) {
         int rawAlpha = paint.getAlpha();
         paint.setAlpha(showAlpha);
         canvas.save();
         canvas.scale((1.f - scaleProgress) * scaleRatio,
               (1.f - scaleProgress) * scaleRatio, centerX, centerY);
         paint.setAlpha(rawAlpha - showAlpha);
         BitmapDrawHelper.drawBitmapCentered(canvas, micButtonRect, skinBitmaps[4], paint);
         canvas.restore();
         canvas.save();
         canvas.scale(scaleProgress * scaleRatio, scaleProgress * scaleRatio, centerX, centerY);
         paint.setAlpha(showAlpha);
         BitmapDrawHelper.drawBitmapCentered(canvas, micButtonRect, micIconMask, paint);
         canvas.restore();
         paint.setAlpha(rawAlpha);
      } else {
         BitmapDrawHelper.drawBitmapCentered(canvas, micButtonRect, skinBitmaps[4], paint);
      }
   }

   private void startShowAnimation() {
      // A show that is already running is not restarted. Alpha goes from 0 to the paint's current
      // alpha while scale goes 0 → 1.1 → 1 to overshoot, both over 400 ms; scale updates call
      // onUpdateIdle so every step is redrawn.
      if (showAnimator == null || !showAnimator.isRunning()) {
         List<Animator> list = new ArrayList<>();

         ValueAnimator valueAnimator = ValueAnimator.ofInt(0, paint.getAlpha());
         valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               showAlpha = (int) valueAnimator.getAnimatedValue();
            }
         });
         list.add(valueAnimator);

         ValueAnimator scaleAnimator = ValueAnimator.ofFloat(0, 1.1f, 1.f);
         scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
               scaleProgress = (float) valueAnimator.getAnimatedValue();
               onUpdateIdle();
            }
         });
         list.add(scaleAnimator);

         showAnimator = new AnimatorSet();
         showAnimator.setDuration(SCALE_DURATION);
         showAnimator.playTogether(list);
         showAnimator.start();
      }

   }

   private void startHideAnimation() {
      // Runs the show animation in reverse, alpha to 0 and scale 1 to 0; a hide that is still
      // running is cancelled first, so only one drives the shared fields.
      List<Animator> list = new ArrayList<>();

      ValueAnimator valueAnimator = ValueAnimator.ofInt(paint.getAlpha(), 0).setDuration(ALPHA_DURATION);
      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator valueAnimator) {
            showAlpha = (int) valueAnimator.getAnimatedValue();
         }
      });
      list.add(valueAnimator);

      ValueAnimator scaleAnimator = ValueAnimator.ofFloat(1.f, 0).setDuration(SCALE_DURATION);
      scaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator valueAnimator) {
            scaleProgress = (float) valueAnimator.getAnimatedValue();
            onUpdateIdle();
         }
      });
      list.add(scaleAnimator);

      if (hideAnimator != null && hideAnimator.isStarted()) {
         hideAnimator.cancel();
      }

      hideAnimator = new AnimatorSet();
      hideAnimator.setDuration(SCALE_DURATION);
      hideAnimator.playTogether(list);
      hideAnimator.start();
   }

   private void drawSideButton(Canvas canvas) {
      // The side button is drawn only while slot 2 is enabled, which matches the touch test.
      if (buttonEnabled[2])
         BitmapDrawHelper.drawBitmapCentered(canvas, sideButtonRect, skinBitmaps[2], paint);
   }

   private void drawHintBubble(Canvas canvas) {
      // Without the arrow or the icon nothing is drawn, not even the text.
      if (arrowBitmap == null || hintIconBitmap == null)
         return;

      // Skin style uses the nine-patch background; in night mode the shared KeymapLoader filter is
      // created on first use and applied to the background, arrow and icon. The fallback draws a
      // highlight-filled rounded rect with a 1 px outline, fills the arrow and then its border,
      // and filters only the icon.
      if (hintBackPatch != null && hintBackBitmap != null && !hintBackBitmap.isRecycled()) {
         if (ImePref.nightMode) {
            if (KeymapLoader.colorFilter == null) {
               KeymapLoader.colorFilter
                     = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
            }
            paint.setColorFilter(KeymapLoader.colorFilter);
         }
         hintBackPatch.setPaint(paint);
         hintBackPatch.draw(canvas, hintRectF);
         canvas.drawBitmap(arrowBitmap, null, arrowRect, paint);
         canvas.drawBitmap(hintIconBitmap, null, hintIconRect, paint);
      } else {
         paint.setAntiAlias(true);
         paint.setColor(highlightColor);
         paint.setStyle(Paint.Style.FILL);
         final int defaultRadius = (int) (3.03 * Global.getDensity());
         canvas.drawRoundRect(hintRectF, defaultRadius, defaultRadius, paint);

         paint.setColor(textColor);
         paint.setAlpha(0x99);
         paint.setStrokeWidth(1);
         paint.setStyle(Paint.Style.STROKE);
         canvas.drawRoundRect(hintRectF, defaultRadius, defaultRadius, paint);

         if (arrowBitmap != null && arrowBorderBitmap != null) {
            paint.setColor(highlightColor);
            canvas.drawBitmap(arrowBitmap, null, arrowRect, paint);
            paint.setColor(textColor);
            canvas.drawBitmap(arrowBorderBitmap, null, arrowRect, paint);
         }
         if (ImePref.nightMode) {
            if (KeymapLoader.colorFilter == null) {
               KeymapLoader.colorFilter
                     = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
            }
            paint.setColorFilter(KeymapLoader.colorFilter);
         }
         canvas.drawBitmap(hintIconBitmap, null, hintIconRect, paint);
      }
      
      // Paint state is reset before the wrapped text so that neither the night filter nor the
      // stroke style applies to it.
      paint.setStyle(Paint.Style.FILL);
      paint.setColorFilter(null);
      paint.setColor(textColor);
      paint.setTextSize(hintTextSize);
      paint.setAntiAlias(true);
      GuideUtils.drawWrappedText(canvas, hintText, hintTextRect, paint);

   }

   @Override
   protected void drawTopLayer(Canvas canvas) {
      if (statusIconBitmap == null || statusIconBitmap.isRecycled()) {
         return;
      }

      // Items are placed right to left along the area's bottom edge: the free-flow text, then the
      // divider, then the status text, each 7 dp further left, and the icon 3 dp left of the
      // status text (marginX / 4). All of them take the status icon's height.
      final int marginX = (int) (12 * Global.getDensity());
      final int bottomMargin = (int) (10 * Global.getDensity());
      final int statusTextSpace = (int) (7 * Global.getDensity());

      if (FreeNetFlowHelper.getInstance().isFreeFlowEnabled()) {
         paint.setColorFilter(null);
         int desTextColor = textColor;
         // The status text uses a fixed resource color, converted for night mode, when the service
         // state asks for it, and textColor otherwise.
         if (ServiceLocator3.getState().useStatusTextColor()) {
            desTextColor = Global.appContext.getResources()
                  .getColor(R.color.long_voice_status_text_color);
            if (ImePref.nightMode) {
               desTextColor = GraphicsLibrary.changeToNightMode(desTextColor);
            }
         }
         paint.setColor(desTextColor);
         paint.setTextSize(statusTextSize);
         paint.setAntiAlias(true);

         int freeFlowTextlength = (int) paint.measureText(freeFlowText);
         int statusHeight = statusIconBitmap.getHeight();
         freeFlowRect.right = areaRect.right - marginX;
         freeFlowRect.bottom = areaRect.bottom - bottomMargin;
         freeFlowRect.left = freeFlowRect.right - freeFlowTextlength;
         freeFlowRect.top = freeFlowRect.bottom - statusHeight;
         GuideUtils.drawTextCenteredInRect(canvas, freeFlowText, freeFlowRect, paint);

         int divideLength = (int) paint.measureText(freeFlowDivideText);
         divideRect.right = freeFlowRect.left - statusTextSpace;
         divideRect.bottom = areaRect.bottom - bottomMargin;
         divideRect.left = divideRect.right - divideLength;
         divideRect.top = divideRect.bottom - statusHeight;
         GuideUtils.drawTextCenteredInRect(canvas, freeFlowDivideText, divideRect, paint);

         int statusTextlength = (int) paint.measureText(statusText);
         statusTextRect.right = divideRect.left - statusTextSpace;
         statusTextRect.bottom = areaRect.bottom - bottomMargin;
         statusTextRect.left = statusTextRect.right - statusTextlength;
         statusTextRect.top = statusTextRect.bottom - statusHeight;
         GuideUtils.drawTextCenteredInRect(canvas, statusText, statusTextRect, paint);

         int statuseIconWidth = statusIconBitmap.getWidth();
         statusIconRect.right = statusTextRect.left - marginX/4;
         statusIconRect.bottom = areaRect.bottom - bottomMargin;
         statusIconRect.left = statusIconRect.right - statuseIconWidth;
         statusIconRect.top = statusIconRect.bottom - statusHeight;

         if (ImePref.nightMode) {
            if (KeymapLoader.colorFilter == null) {
               KeymapLoader.colorFilter
                     = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
            }
            paint.setColorFilter(KeymapLoader.colorFilter);
         }
         canvas.drawBitmap(statusIconBitmap, null, statusIconRect, paint);
         paint.setColorFilter(null);
      } else {
         // Without free flow only the status text and icon are drawn, with the text against the
         // right margin.
         paint.setColorFilter(null);
         int desTextColor = textColor;
         if (ServiceLocator3.getState().useStatusTextColor()) {
            desTextColor = Global.appContext.getResources()
                  .getColor(R.color.long_voice_status_text_color);
            if (ImePref.nightMode) {
               desTextColor = GraphicsLibrary.changeToNightMode(desTextColor);
            }
         }
         paint.setColor(desTextColor);
         paint.setTextSize(statusTextSize);
         paint.setAntiAlias(true);

         int statusTextlength = (int) paint.measureText(statusText);
         int statusHeight = statusIconBitmap.getHeight();
         statusTextRect.right = areaRect.right - marginX;
         statusTextRect.bottom = areaRect.bottom - bottomMargin;
         statusTextRect.left = statusTextRect.right - statusTextlength;
         statusTextRect.top = statusTextRect.bottom - statusHeight;
         GuideUtils.drawTextCenteredInRect(canvas, statusText, statusTextRect, paint);

         int statuseIconWidth = statusIconBitmap.getWidth();
         statusIconRect.right = statusTextRect.left - marginX/4;
         statusIconRect.bottom = areaRect.bottom - bottomMargin;
         statusIconRect.left = statusIconRect.right - statuseIconWidth;
         statusIconRect.top = statusIconRect.bottom - statusHeight;

         if (ImePref.nightMode) {
            if (KeymapLoader.colorFilter == null) {
               KeymapLoader.colorFilter
                     = new ColorMatrixColorFilter(ColorMatrixConstants.colorMatrix);
            }
            paint.setColorFilter(KeymapLoader.colorFilter);
         }
         canvas.drawBitmap(statusIconBitmap, null, statusIconRect, paint);
         paint.setColorFilter(null);
      }
   }

   @Override
   protected void drawBottomLayer(Canvas canvas) {
      // The settings icon from slot 10 is drawn only while free flow is enabled.
      if (FreeNetFlowHelper.getInstance().isFreeFlowEnabled()) {
         BitmapDrawHelper.drawBitmapCentered(canvas, settingsRect, skinBitmaps[10], paint);
      }
   }

   @Override
   public boolean onTouchEvent(int action, int pointerId, int x, int y) {
      boolean useful;
      // The host redraws only when handleTouch used the event. Otherwise the event still counts as
      // handled while the area is cancelled.
      if (useful = handleTouch(action, x, y, isCancelled())) {
         hostView.invalidate();
      } else {
         useful = isCancelled();
      }
      return useful;
   }

   private boolean handleTouch(int action, int x, int y, boolean cancelled) {
      boolean useful = false;
      // A locked gesture detector makes every event go unused, and the press state stays as it
      // was.
      if (!gestureDetector.isLocked()) {
         switch (action) {
            // On a press, the first enabled rect in index order that contains the point
            // wins. When cancelled, only slot 2 can become pressed, but the touch is still
            // consumed.
            case MotionEvent.ACTION_DOWN: {
               dismissHint();
               updatePopupAnimation(0L, true);
               for (byte i = 0; i < buttonRects.length; i++) {
                  if (buttonRects[i] != null
                        && buttonRects[i].contains(x, y) && buttonEnabled[i]) {
                     if (!cancelled || i == 2)
                        pressedIndex = i;
                     useful = true;
                     break;
                  }
               }

               // A press outside every button after hintRunnable has replaced the text resets the
               // state and cancels voice input.
               if (!useful && hintDismissed) {
                  resetState();
                  logicController.cancelVoice(false);
               }
               break;
            }
            // On a release, a click fires only if the release lands inside the same
            // button that was pressed. pressedIndex is cleared in every case.
            case MotionEvent.ACTION_UP: {
               for (byte i = 0; i < buttonRects.length; i++) {
                  if (buttonRects[i] != null
                        && buttonRects[i].contains(x, y) && pressedIndex == i) {
                     handleButtonClick(i);
                     logicController.onComposingKey(true, i);
                     pressedIndex = -1;
                     useful = true;
                     break;
                  }
               }
               pressedIndex = -1;
               break;
            }
            // Moves and other actions are consumed only while a button is held down.
            default: {
               if (pressedIndex != -1)
                  useful = true;
               break;
            }
         }
      }
      return useful;
   }

   private void handleButtonClick(byte index) {
      // Mic and label reset the state before going to the controller. Slot 4 does nothing. Any
      // other index is forwarded, and the text area under error 1000004 in state 0 also opens the
      // network check dialog.
      switch (index) {
         case 0:
         case 1: {
            resetState();
            StandardVoiceController logicController = (StandardVoiceController) this.logicController;
            logicController.onToolbarAction(index);
            break;
         }
         case 4: {
            break;
         }
         default: {
            if (index == 5 && getState() == 0 && getErrorCode() == 1000004) {
               areaHelper.showNetCheckDialog();
            }
            StandardVoiceController logicController = (StandardVoiceController) this.logicController;
            logicController.onToolbarAction(index);
            break;
         }
      }
   }

   @Override
   public void onUpdateRecognizing(boolean recognizing) {
      super.onUpdateRecognizing(recognizing);
      // Queues the fallback hint to run 2 s after each update; setState and onPresenterPause
      // remove it.
      if (hostView != null)
         hostView.postDelayed(hintRunnable, 2000);
   }

   @Override
   public void onUpdateVolume(int volume) {
      super.onUpdateVolume(volume);
      // Whisper state 1 turns the whisper effect on, 2 turns it off, and any other value leaves it
      // unchanged.
      int whisperState = ((StandardVoiceController) logicController).getWhisperState();
      if (whisperState == 1) {
         enableWhisper();
      } else if (whisperState == 2) {
         disableWhisper();
      }
      // Once the gesture has finished, the translate icon is cleared. Otherwise, while the audio
      // animation is active and any translate flag is set, text index 4 is shown with the icon;
      // failing that, index 1 is shown in gesture state 1 and empty text in any other state.
      if (gestureDetector.isFinished()) {
         translateActive = false;
      } else {
         TranslateManager translateManager = TranslateManager.getInstance();
         if (audioAnim != null && audioAnim.isActive() && (translateManager.isTranslateEnabled()
               || translateManager.isTranslateAvailable() || translateManager.isTranslateReady())) {
            setText(TranslateManager.getInstance().isTranslating() ? translateHintArray[4] : hintArray[4]);
            translateActive = true;
         } else {
            translateActive = false;
            if (gestureDetector.getState() == 1) {
               setText(TranslateManager.getInstance().isTranslating() ? translateHintArray[1] : hintArray[1]);
            } else {
               setText("");
            }
         }
      }
   }

   @Override
   public void showErrorTips(String s, String... params) {
      super.showErrorTips(s, params);
      // The bubble becomes tappable only when the full state is drawn, that is when voice input is
      // not allowed.
      if (shouldDrawFullState())
         buttonEnabled[3] = true;
   }

   @Override
   public void onShow() {}

   @Override
   public void setState(int state, int stateArg) {
      // Reads the state before super.setState applies the new one, so the bubble is disabled when
      // leaving state 0 or 6.
      if (getState() == 0
            || getState() == 6) {
         buttonEnabled[3] = false;
      }

      if (state != 3
            && state != 4) {
         translateActive = false;
      }

      if ((state == 0 || state == 5
            || state == 6) && hostView != null)
         hostView.removeCallbacks(hintRunnable);

      super.setState(state, stateArg);
   }

   @Override
   public void onPartialResult(String text) {
      super.onPartialResult(text);
      hintDismissed = false;
   }

   /**
    * The guide is shown while either preference is still false, after dismissing any other popup,
    * and the one-shot flag is cleared in both branches.
    */
   @Override
   public void onNetworkChange(boolean partialNetwork) {
      super.onNetworkChange(partialNetwork);
      if (whisperGuideNeeded) {
         IPreference system = PreferenceManager.mmkvPreference;
         boolean whisperUsed = system.getBoolean("voice_whisper_used", false);
         boolean whisperBubbleShown = system.getBoolean("voice_whisper_bubble_shown", false);
         if (!whisperUsed  || !whisperBubbleShown) {
            if (Global.keymapPopupView.isShowing())
               Global.keymapPopupView.dismiss();
            AbsPopupDelegate popupDelegate = new WhisperGuideDelegate(Global.keymapPopupView, areaRect.bottom);
            Global.keymapPopupView.setPopupHandler(popupDelegate, (byte) 38);
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getKeymapView());
            whisperGuideNeeded = false;
            ActionLogger.getInstance().log(602);
         } else {
            whisperGuideNeeded = false;
         }
      }
   }

   public void handleKeyAction(int keyCode) {
      // Only key 983080 clears composing text, but the cards are dismissed for every key.
      switch (keyCode) {
         case 983080: {
            logicController.clearComposingText();
            break;
         }
      }
      ((StandardVoiceController) logicController).dismissCards();
   }

   public boolean isHintShowing() {
      return hintShowing;
   }

   public void setHintShowing(boolean hintShowing) {
      this.hintShowing = hintShowing;
   }

   public void dismissHint() {
      // Only an actually showing hint stores preference 281 and records the statistic, so repeated
      // calls add nothing.
      if (isHintShowing()) {
         setHintShowing(false);
         PreferenceManager.defaultPreference.putBoolean(281, true).apply();
         StatisticsManager2.getInstance().record(50126, Global.getEditorPackageName());
      }
   }

   /**
    * The flag is consumed by the next onDraw, which calls showCorrectGuide.
    */
   public void requestCorrectGuide() {
      correctGuidePending = true;
   }

   public void notifyCorrectGuide() {
      ((StandardVoiceController) logicController).maybeShowCorrectGuide();
   }

   public void requestTranslateGuide() {
      translateGuidePending = true;
   }

   public void updatePopupAnimation(long delay, boolean show) {
      // Acts only while a correct guide is showing. When show is true it calls
      // hideWithDelay(delay, true) and runs the hide animation, unless one is already running.
      // When false, it cancels any hide animation and calls hideWithDelay(delay, false).
      if (!isCorrectGuideShowing())
         return;
      AbsPopupDelegate popupDelegate = Global.keymapPopupView.getPopupHandler();
      if (!(popupDelegate instanceof AbsVoiceCorrectGuideDelegate))
         return;
      if (show) {
         if (hideAnimator == null || !hideAnimator.isRunning()) {
            ((AbsVoiceCorrectGuideDelegate) popupDelegate).hideWithDelay(delay, true);
            startHideAnimation();
         }
      } else {
         if (hideAnimator != null && hideAnimator.isRunning()) {
            hideAnimator.cancel();
         }
         ((AbsVoiceCorrectGuideDelegate) popupDelegate).hideWithDelay(delay, false);
      }
   }

   private void dismissWhisperGuide() {
      if (Global.keymapPopupView == null || !Global.keymapPopupView.isShowing())
         return;
      AbsPopupDelegate popupDelegate = Global.keymapPopupView.getPopupHandler();
      if (!(popupDelegate instanceof WhisperGuideDelegate))
         return;
      Global.keymapPopupView.dismiss();
   }

   public boolean isCorrectGuideShowing() {
      // True for any AbsVoiceCorrectGuideDelegate, which covers the translate guide as well, since
      // showTranslateGuide casts its handler to that type.
      if (Global.keymapPopupView == null || !Global.keymapPopupView.isShowing())
         return false;
      AbsPopupDelegate popupDelegate = Global.keymapPopupView.getPopupHandler();
      return popupDelegate instanceof AbsVoiceCorrectGuideDelegate;
   }

   @Override
   public void handleKeyEvent(int keyCode) {
      super.handleKeyEvent(keyCode);
      if (keyCode == 983076) {
         ((StandardVoiceController) logicController).maybeShowCorrectGuide();
      }
   }

   /**
    * The first use stores the used flag and also logs 606 if the bubble had been shown before; 600
    * is logged on every call.
    */
   private void enableWhisper() {
      IPreference system = PreferenceManager.mmkvPreference;
      boolean whisperUsed = system.getBoolean("voice_whisper_used", false);
      boolean whisperShown = system.getBoolean("voice_whisper_bubble_shown", false);
      if (!whisperUsed) {
         if (whisperShown) {
            ActionLogger.getInstance().log(606);
         }
         system.putBoolean("voice_whisper_used", true).apply();
      }
      audioAnim.setWhisper(true);
      ActionLogger.getInstance().log(600);
   }

   private void disableWhisper() {
      audioAnim.setWhisper(false);
   }

   public void setWhisperGuideNeeded(boolean whisperGuideNeeded) {
      this.whisperGuideNeeded = whisperGuideNeeded;
   }

   public boolean isWhisperEnabled() {
      return ((StandardVoiceController) logicController).isSettingPopupShowing();
   }

   public boolean isVoiceActive() {
      return ((StandardVoiceController) logicController).hasActiveCommand();
   }

}
