/*
 * Answers the ImeViews and ImeController callbacks from the running input method's global state,
 * mostly through Global.imeService and static settings. It adjusts freshly loaded keymaps for
 * slide, dual-candidate and touch-area correction, and on onHide it applies the loaded font,
 * sound, level and candidate frames. It also reports the current panel and layout types, and it
 * fills in sizes and offsets for animation containers. Views and renderers are null when the input
 * method has not created them.
 */
package com.baidu.input.ime.params;

import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ImeController;
import com.baidu.ImeViews;
import com.baidu.ServiceLocator2;
import com.baidu.ServiceLocator3;
import com.baidu.ThemeStatLogger;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.common.storage.sp.IPreference;
import com.baidu.input.gamekeyboard.GameKeyboardManager;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.cand.CandHandler;
import com.baidu.input.ime.floatmode.KeyboardFloatingContainer;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystem;
import com.baidu.input.ime.params.anim.IAnimTarget;
import com.baidu.input.ime.params.enumtype.MiniMapManager;
import com.baidu.input.ime.params.util.DualCandSkinConverter;
import com.baidu.input.ime.params.util.SkinAnimationUtil;
import com.baidu.input.ime.render.CandRender;
import com.baidu.input.ime.render.KeymapRender;
import com.baidu.input.ime.toucheffect.SoundUtils;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.PreferenceKeys;
import com.baidu.input.theme.update.SkinTouchAreaCorrector;

public class SkinRenderCallback implements ImeViews, ImeController {
   @Override
   public void applyLayout(KeymapLoader loader, byte type, int level, CssLoader cssLoader, KeymapLoader.OutputScale scale) {
      // Delegates the output scale computation to KeymapLoaderWrapper, which fills scale.
      KeymapLoaderWrapper.computeOutputScale(loader, type, level, cssLoader, scale);
   }

   @Override
   public void loadKeymap(byte type, KeymapLoader loader) {
      // Type 0 keymaps are never shrunk; every other type is shrunk only while sliding candidates
      // are enabled.
      if (type != 0 && CandHandler.isSlideEnabled(loader.candidate)) {
         DualCandSkinConverter.shrinkSkinRects(loader.candidate);
      }

      if (ServiceLocator3.getState().isDualCandEnabled()) {
         DualCandSkinConverter.adjustKeymapHeight(loader, type);
      }

      TemplateManager.markDefaultKeys(loader);
      // Touch-area correction applies only to type 11. The enabled flag follows the result, so it
      // is cleared when correction is unavailable or fails.
      if (type == 11) {
         boolean corrected;
         if (SkinTouchAreaCorrector.getInstance().isCorrectionAvailable()) {
            corrected = SkinTouchAreaCorrector.getInstance().applyTouchAreaCorrection(loader.keys, loader.panel.keyCount);
         } else {
            corrected = false;
         }

         SkinTouchAreaCorrector.getInstance().setCorrectEnabled(corrected);
      }

   }

   @Override
   public void notifyWarning(int code, String message) {
   }

   @Override
   public void onEvent(byte event, String message) {
   }

   @Override
   public void post(Runnable runnable) {
      // Runs the runnable through the IPanel service instead of the calling thread.
      ServiceLocator2.get(IPanel.class).runAsync(runnable);
   }

   @Override
   public void onCreate() {
      // onCreate and onDestroy only toggle the shared loading flag, false while created and true
      // after destroy.
      KeymapLoader.loadingFlag.set(false);
   }

   @Override
   public void onDestroy() {
      KeymapLoader.loadingFlag.set(true);
   }

   @Override
   public void onShow() {
   }

   @Override
   public void onHide() {
      Typeface typeface = null;
      // The font file comes from the root CSS imagePath. createFromFile throws a RuntimeException
      // for an unreadable file, and that or a missing path falls back to the default typeface.
      if (StyleParam.hasText) {
         if (KeymapLoader.rootCss.imagePath != null) {
            try {
               typeface = Typeface.createFromFile(KeymapLoader.rootCss.imagePath);
            } catch (RuntimeException e) {
               typeface = null;
            }
         }

         if (typeface == null) {
            typeface = AcgfontUtils.getDefaultTypeface();
         }

         StyleParam.setTypeface(typeface);
      }

      // The pending flag is cleared whether or not the sound plays. Sound 3 plays only when the
      // root CSS reports a sound change.
      if (ServiceLocator3.getState().soundPending) {
         if (KeymapLoader.rootCss.hasSoundChange) {
            SoundUtils.playSound(3);
         }

         ServiceLocator3.getState().soundPending = false;
      }

      // A themeMode of -1 leaves the stored level alone.
      if (KeymapLoader.themeMode != -1) {
         this.syncKeymapLevel();
      }

      // Frames load only when a candidate view exists and its skin animation is enabled.
      if (Global.imeService.candidateView != null) {
         SkinAnimationUtil animUtil = Global.imeService.candidateView.skinAnimation;
         if (animUtil.isAnimationEnabled()) {
            animUtil.loadFrames((byte)1);
         }
      }

   }

   private void syncKeymapLevel() {
      IPreference preference = PreferenceManager.defaultPreference;
      // The stored level defaults to themeMode. A stored -1 is replaced with themeMode and
      // saved back.
      ImePref.vibrateLevel = (byte)preference.getInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE_SKIN), KeymapLoader.themeMode);
      if (ImePref.vibrateLevel == -1) {
         ImePref.vibrateLevel = KeymapLoader.themeMode;
         preference.putInt(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_VIBRATE_SKIN), KeymapLoader.themeMode);
         preference.apply();
      }

   }

   @Override
   public boolean onKeyCode(short code) {
      // code must be a valid index into featureFlags; a negative or too-large code throws.
      return Global.featureFlags[code];
   }

   @Override
   public void notifyMessage(int code, String message) {
      // Message 0 removes the SKT1 preference unless a game corpus is active, and message 1 logs
      // message as theme state. Any other code is ignored.
      switch(code) {
         case 0:
            if (!GameKeyboardManager.getInstance().isCorpusActive()) {
               PreferenceManager.defaultPreference.remove(PreferenceKeys.getInstance().getValue(PreferenceKeys.PREF_KEY_SKT1)).apply();
            }
            break;
         case 1:
            ThemeStatLogger.logThemeState(message);
      }

   }

   @Override
   public View getCandidateView() {
      return Global.imeService.softKeyboardView.getView();
   }

   @Override
   public View getSymbolView() {
      return Global.imeService.candidateView.getView();
   }

   @Override
   public View getEmojiView() {
      return Global.imeService.moreCandidateView == null ? null : Global.imeService.moreCandidateView.getView();
   }

   @Override
   public View getExtraView() {
      return Global.imeService.fakeSoftViewSecondary;
   }

   @Override
   public int getCandidateViewHeight() {
      return Global.topOffset;
   }

   @Override
   public byte getPanelType() {
      int type = Global.imeService.inputStat.getCurrentType();
      // Input-state types map to panel bytes: 36 and 37 both give 5, and unlisted types give 0.
      switch(type) {
         case 17:
            type = 2;
            break;
         case 33:
            type = 1;
            break;
         case 34:
            type = 3;
            break;
         case 35:
            type = 4;
            break;
         case 36:
         case 37:
            type = 5;
            break;
         case 38:
            type = 6;
            break;
         case 39:
            type = 7;
            break;
         case 40:
            type = 8;
            break;
         default:
            type = 0;
      }

      return (byte)type;
   }

   @Override
   public byte getLayoutType() {
      byte layoutType;
      // Only input layout 2 maps to 1; every other layout maps to 0.
      if (Global.imeService.inputStat.layoutType == 2) {
         layoutType = 1;
      } else {
         layoutType = 0;
      }

      return layoutType;
   }

   @Override
   public boolean isLayoutReady() {
      boolean ready;
      // Always false for non-Chinese languages, whatever the stored flag says.
      if (Global.isNonChineseLanguage()) {
         ready = false;
      } else {
         ready = ImePref.layoutReady;
      }

      return ready;
   }

   @Override
   public ViewGroup createContainer(int type, int[] size, int[] offset) {
      switch(type) {
         case 1:
            size[1] = Global.keyboardHeight + Global.topOffset;
            if (Global.isMiniMapMode()) {
               size[0] = MiniMapManager.getRight() - MiniMapManager.getLeft();
               size[1] -= MiniMapManager.getBottom();
            } else {
               size[0] = Global.keyboardWidth;
            }
            break;
         case 2:
            size[1] = Global.topOffset;
            if (Global.isMiniMapMode()) {
               size[0] = MiniMapManager.getRight() - MiniMapManager.getLeft();
            } else {
               size[0] = Global.keyboardWidth;
            }
            break;
         case 3:
            size[1] = Global.keyboardHeight;
            if (Global.isMiniMapMode()) {
               size[0] = MiniMapManager.getRight() - MiniMapManager.getLeft();
               size[1] -= MiniMapManager.getBottom();
            } else {
               size[0] = Global.keyboardWidth;
            }
            break;
         case 4:
            size[0] = Global.keyboardWidthDefault;
            size[1] = Global.keyboardHeightDefault;
      }

      ViewGroup container = null;
      switch(type) {
         case 1:
         case 2:
         case 3:
            if (Global.isFloatMode()) {
               container = KeyboardFloatingContainer.getInstance(Global.getAppContext());
            } else {
               container = (ViewGroup)Global.imeService.getWindow().getWindow().findViewById(android.R.id.content);
            }

            // The minimap's left edge is added only when not floating, since the floating
            // container is positioned on its own.
            if (!Global.isFloatMode() && Global.isMiniMapMode()) {
               offset[0] += MiniMapManager.getLeft();
            }

            offset[1] += Global.getCandidateTop();
            // Type 3 holds only the keyboard, so its top is pushed below the candidate strip.
            if (type == 3) {
               offset[1] += Global.topOffset;
            }
         default:
            return container;
      }
   }

   @Override
   public boolean startAnimation(IAnimTarget target) {
      boolean allowed;
      // Particle systems are refused while keyboardType is 2, and every animation is refused while
      // the keyboard view has a nonzero pendingAnimDirection.
      if ((!(target instanceof ParticleSystem) || Global.keyboardType != 2) && Global.imeService.softKeyboardView.pendingAnimDirection == 0) {
         allowed = true;
      } else {
         allowed = false;
      }

      return allowed;
   }

   @Override
   public CandRender getCandRender() {
      CandRender render;
      if (Global.imeService.candidateView != null) {
         render = Global.imeService.candidateView.candHandler;
      } else {
         render = null;
      }

      return render;
   }

   @Override
   public KeymapRender getKeymapRender() {
      KeymapRender render;
      if (Global.imeService.softKeyboardView != null) {
         render = Global.imeService.softKeyboardView.keymap;
      } else {
         render = null;
      }

      return render;
   }
}
