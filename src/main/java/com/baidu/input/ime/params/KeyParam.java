/*
 * Holds one key's layout, its styles and its animation state, and draws the key onto a Canvas.
 * init and scale set up keyBounds, hitBounds and drawRect. layoutStyleRect places each stacked
 * style image or text around the key centre, and the draw methods paint the base style and then up
 * to ten layered styles. initAnims builds, once, a map from EventConfig to AnimTargetSet; touch
 * actions and bus events delivered to onEvent pick a config and start its set, which drawKey then
 * draws in place of the static key until it finishes. facadeState is shared by drawing and event
 * handling and selects the normal, pressed, first-pressed or disabled look.
 */
package com.baidu.input.ime.params;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.baidu.ServiceLocator3;
import com.baidu.input.eventbus.IEvent;
import com.baidu.input.eventbus.IPostEvent;
import com.baidu.input.ime.params.anim.AbsAnimPainterBinder;
import com.baidu.input.ime.params.anim.AnimTargetSet;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.params.event.ActionEvent;
import com.baidu.input.ime.params.event.BasicEvent;
import com.baidu.input.ime.params.event.EventConfig;
import com.baidu.input.ime.params.event.IdleExitEvent;
import com.baidu.input.ime.params.patch.StyleIndex;
import com.baidu.input.ime.params.util.KeyValueList;

import java.util.Iterator;

public final class KeyParam extends BasicKeyParam implements IPostEvent, Cloneable {
   /**
    * Created lazily by getAnimPainter and handed to the AnimTargetSet builder, so the built sets
    * can call back into this key's layout and drawing.
    */
   private AbsAnimPainterBinder animPainterBinder;
    /**
     * Maps each EventConfig to its animation set. It stays null until initAnims builds at least
     * one set, so every reader checks it for null first.
     */
    private KeyValueList<EventConfig, AnimTargetSet> animTargetMap;
   /**
    * Set after the first building pass of initAnims so that the sets are built only once.
    * initAnims(true) empties the map but leaves this flag set.
    */
   private boolean animsBuilt = false;
    /**
     * The set now playing. It is assigned and cleared together with currentEventConfig, which
     * holds the config that started it.
     */
    private AnimTargetSet currentAnimSet;
    private EventConfig currentEventConfig;
   /**
    * Passed to the animation builder as its event type when initAnims runs, so it must be set
    * before then to take effect.
    */
   private byte animMode = 0;
   private int animFlag = 0;
   private FacadeState facadeState = FacadeState.NORMAL;
   /**
    * Gate for bus events: onIdleExit, onAction and onBasicEvent start no animation while this is
    * false.
    */
   private boolean eventsActive = false;
    /**
     * Area the key paints into. init points it at keyBounds itself, or at a larger rect when
     * layered styles reach outside the key.
     */
    public Rect drawRect;
    public Object userData;

   @Override
   public Object clone() {
      KeyParam copy;

      try {
         copy = (KeyParam)super.clone();
         copy.normalStyle = this.normalStyle != null ? (StyleIndex)this.normalStyle.clone() : null;
         int i;
         if(this.normalStyles != null) {
            copy.normalStyles = new StyleIndex[this.normalStyles.length];

            for(i = 0; i < this.normalStyles.length; ++i) {
               copy.normalStyles[i] = (StyleIndex)this.normalStyles[i].clone();
            }
         } else {
            copy.normalStyles = null;
         }

         if(this.pressedStyles != null) {
            copy.pressedStyles = new StyleIndex[this.pressedStyles.length];

            for(i = 0; i < this.pressedStyles.length; ++i) {
               copy.pressedStyles[i] = this.pressedStyles[i] != null ? (StyleIndex)this.pressedStyles[i].clone() : null;
            }
         } else {
            copy.pressedStyles = null;
         }

         copy.selectedStyle = this.selectedStyle != null ? (StyleIndex)this.selectedStyle.clone() : null;
         copy.disabledStyle = this.disabledStyle != null ? (StyleIndex)this.disabledStyle.clone() : null;
         copy.focusStyle = this.focusStyle != null ? (StyleIndex)this.focusStyle.clone() : null;
         if(this.disabledStyles != null) {
            copy.disabledStyles = new StyleIndex[this.disabledStyles.length];

            for(i = 0; i < this.disabledStyles.length; ++i) {
               copy.disabledStyles[i] = (StyleIndex)this.disabledStyles[i].clone();
            }
         } else {
            copy.disabledStyles = null;
         }

         // copyRect turns a null rect into an empty one, so the clone always has non-null rects. A
         // drawRect that aliased keyBounds becomes a separate equal rect, which offsetBy then
         // moves on its own.
         copy.keyBounds = this.copyRect(this.keyBounds);
         copy.hitBounds = this.copyRect(this.hitBounds);
         copy.drawRect = this.copyRect(this.drawRect);
      } catch (CloneNotSupportedException e) {
         // Cannot normally happen because the class implements Cloneable; callers would receive
         // null.
         copy = null;
      }

      return copy;
   }

   /**
    * Returns a new Rect in both branches, so the copy never shares an object with the source.
    */
   private Rect copyRect(Rect rect) {
      return rect == null?new Rect():new Rect(rect);
   }

   /**
    * Must run after the styles and keyBounds are loaded and before drawing. pressedStyles is
    * filled with ten nulls whenever layered styles exist, so the per-layer loops can index it
    * without a null check on the array.
    */
   public final void init() {
      if(this.normalStyles != null && this.pressedStyles == null) {
         this.pressedStyles = new StyleIndex[10];
      }

      // A key with no text value and no label has its hitBounds collapsed to an empty rect at the
      // origin.
      if(this.textValueId == 0 && !this.hasLabel) {
         this.hitBounds.set(0, 0, 0, 0);
      }

      // drawRect starts as the very same object as keyBounds and is replaced below only if a layer
      // spills past the key.
      this.drawRect = this.keyBounds;
      if(this.normalStyles != null && this.keyBounds != null) {
         Rect bounds = new Rect(this.keyBounds);
         Rect styleRect = new Rect();

         // Walks at most ten layers and stops at the first index 0, so normalStyles must have ten
         // non-null entries or an earlier terminator. Each layer is laid out in the first-pressed
         // state with its offset and unioned in. Example: keyBounds (0,0,100,60) with a 40x40
         // layer shifted up by 40 gives top 30-20-40 = -50, so drawRect becomes (0,-50,100,60).
         for(byte i = 0; i < 10; ++i) {
            StyleIndex index = this.normalStyles[i];
            if(index.getIndex() == 0) {
               break;
            }

            StyleParam style = index.getStyleParam();
            StyleIndex offsetIndex = this.pressedStyles[i];
            this.layoutStyleRect(styleRect, this.getFirstPressedState(), style, offsetIndex);
            bounds.union(styleRect);
         }

         // Replaces drawRect only when the union reaches past keyBounds on some side; otherwise
         // drawRect keeps aliasing keyBounds.
         if(bounds.left < this.keyBounds.left || bounds.top < this.keyBounds.top || bounds.bottom > this.keyBounds.bottom || bounds.right > this.keyBounds.right) {
            this.drawRect = bounds;
         }
      }

   }

   /**
    * Besides answering, this may start the type-1 animation set as a side effect through
    * tryStartPressAnim.
    */
   public boolean isReadyToDraw() {
      boolean ready = true;
      // A disabled key is ready at once unless its parent draws the keys pressed. Otherwise a missing
      // set is ready only if the type-1 set starts. A completed set tries to restart type 1 and is
      // ready either way. A set that is stopped but not completed is not ready.
      if(this.facadeState != FacadeState.DISABLED || this.parent.hasFlagSet()) {
         if(this.currentAnimSet == null) {
            if(!this.tryStartPressAnim()) {
               ready = false;
            }
         } else if(!this.currentAnimSet.isAnyRunning()) {
            if(this.currentAnimSet.isCompleted()) {
               this.tryStartPressAnim();
            } else {
               ready = false;
            }
         }
      }

      return ready;
   }

   /**
    * Starts the set for prebuilt config 1 only when that set exists and has not started yet, and
    * when the set for config 0 has not started. Returns true only if it started the set and made
    * it current.
    */
   public boolean tryStartPressAnim() {
      EventConfig config = EventConfig.prebuilt((byte)1);
      AnimTargetSet set = this.animTargetMap == null?null:this.animTargetMap.get(config);
      if(set != null && !set.isAnyStarted()) {
         EventConfig pressConfig = EventConfig.prebuilt((byte)0);
         AnimTargetSet pressSet;
         if(this.animTargetMap == null) {
            pressSet = null;
         } else {
            pressSet = this.animTargetMap.get(pressConfig);
         }

         if(pressSet != null && pressSet.isAnyStarted()) {
            return false;
         } else {
            set.start();
            this.currentAnimSet = set;
            this.currentEventConfig = config;
            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Animation replaces static drawing only when offsetX is 0. A completed set that is not
    * auto-stop stays frozen through drawStatic. A completed auto-stop set is removed, and the key
    * falls back to static drawing in the same frame. A set that is neither completed nor running
    * is dropped without remove and the key is drawn statically.
    */
   public void drawKey(Canvas canvas, Paint paint, int offsetX, Rect rect, boolean skipStyles) {
      if(offsetX == 0 && this.currentAnimSet != null) {
         if(this.currentAnimSet.isCompleted()) {
            if(!this.currentAnimSet.isAutoStop()) {
               this.currentAnimSet.drawStatic(canvas);
               return;
            }

            this.currentAnimSet.remove();
            this.currentAnimSet = null;
            this.currentEventConfig = null;
         } else {
            if(this.currentAnimSet.isAnyRunning()) {
               this.currentAnimSet.draw(canvas);
               return;
            }

            this.currentAnimSet = null;
            this.currentEventConfig = null;
         }
      }

      this.drawKeyInState(canvas, paint, this.facadeState, offsetX, rect, skipStyles);
   }

   private final void drawKeyInState(Canvas canvas, Paint paint, FacadeState state, int offsetX, Rect rect, boolean skipStyles) {
      this.drawKeyLayers(KeymapLoader.themeType, canvas, paint, state, offsetX, rect, skipStyles);
   }

   /**
    * Paints the base style first and then each layer in array order, so later layers sit on top.
    * rect is scratch space and is overwritten for each layer.
    */
   public final void drawKeyLayers(byte themeType, Canvas canvas, Paint paint, FacadeState state, int offsetX, Rect rect, boolean skipStyles) {
      this.drawBaseStyle(themeType, canvas, paint, state, offsetX, rect);
      if(!skipStyles && this.normalStyles != null) {
         for(int i = 0; i < 10; ++i) {
            if(this.normalStyles[i].getIndex() == 0) {
               break;
            }

            StyleParam style = this.loadStyleParam(rect, state, i);
            if(style != null) {
               this.drawStyleParam(themeType, canvas, paint, rect, state, style, offsetX);
            }
         }
      }

   }

   public void drawKeyBase(Canvas canvas, Paint paint, FacadeState state, int offsetX, Rect rect) {
      this.drawBaseStyle(KeymapLoader.themeType, canvas, paint, state, offsetX, rect);
   }

   /**
    * Overwrites rect with keyBounds shifted horizontally by offsetX. Nothing is drawn when there
    * is no base style.
    */
   public void drawBaseStyle(byte themeType, Canvas canvas, Paint paint, FacadeState state, int offsetX, Rect rect) {
      StyleParam style;
      if(this.normalStyle == null) {
         style = null;
      } else {
         style = this.normalStyle.getStyleParam();
      }

      if(style != null) {
         rect.set(this.keyBounds);
         rect.left += offsetX;
         rect.right += offsetX;
         style.drawState(canvas, paint, rect, state, this.styleIndexFor(themeType, state, false));
      }

   }

   /**
    * Chooses the sub-index passed to drawState. For the base layer it is 0 when pressed or when
    * themeType is 0, and 1 otherwise. For overlays it is 4 when disabled, 2 when themeType is 0,
    * and 3 otherwise. Example: themeType 1 in NORMAL gives 1 for the base and 3 for an overlay.
    */
   private byte styleIndexFor(byte themeType, FacadeState state, boolean overlay) {
      return overlay?(state == FacadeState.DISABLED?(byte)4:(themeType == 0?(byte)2:(byte)3)):(state != FacadeState.PRESSED && themeType != 0?(byte)1:(byte)0);
   }

   /**
    * Lays out the layer at position into rect and returns its style. A position of 10 or more, or
    * a layer with no style, yields null and an empty rect, which drawStyleParam's width check then
    * skips. pressedStyles must be non-null here, which init provides.
    */
   protected StyleParam loadStyleParam(Rect rect, FacadeState state, int position) {
      StyleParam style;
      if(this.normalStyles != null && position < 10) {
         style = this.normalStyles[position].getStyleParam();
      } else {
         style = null;
      }

      if(style == null) {
         rect.setEmpty();
      } else {
         StyleIndex offsetIndex = this.pressedStyles[position];
         this.layoutStyleRect(rect, state, style, offsetIndex);
      }

      return style;
   }

   /**
    * The caller must already have laid out rect. A null style is looked up by position, and the
    * method returns quietly if that lookup is also empty.
    */
   protected void drawStyleAt(Canvas canvas, Paint paint, Rect rect, FacadeState state, StyleParam style, int position, int offsetX) {
      if(style == null) {
         StyleIndex index = this.normalStyles[position];
         style = index.getStyleParam();
         if(style == null) {
            return;
         }
      }

      this.drawStyleParam(KeymapLoader.themeType, canvas, paint, rect, state, style, offsetX);
   }

   /**
    * Skips zero-width rects, which is how empty layouts are ignored. Alpha is reset to 255 because
    * drawHintBadge leaves 127 or 180 on the shared Paint.
    */
   private void drawStyleParam(byte themeType, Canvas canvas, Paint paint, Rect rect, FacadeState state, StyleParam style, int offsetX) {
      if(rect.width() > 0) {
         rect.left += offsetX;
         rect.right += offsetX;
         paint.setAlpha(255);
         style.drawState(canvas, paint, rect, state,  this.styleIndexFor(themeType, state, true));
      }

   }

   /**
    * Uses the current facadeState and a fixed sub-index 0. In mode 3 a layer is filled with the
    * flat colour when its pressed vertical offset stays within a quarter of the key height, and is
    * drawn normally when it moves further. Example: key height 80 gives maxOffset 20, so an offset
    * of -10 is coloured and -30 is drawn normally. In every other mode all layers are drawn
    * normally.
    */
   public final void drawStyles(Canvas canvas, Paint paint, Rect rect, int offsetX, byte mode, int color) {
      int maxOffset = this.keyBounds.height() >> 2;
      if(this.normalStyles != null) {
         for(int i = 0; i < 10; ++i) {
            if(this.normalStyles[i].getIndex() == 0) {
               break;
            }

            StyleParam style = this.normalStyles[i].getStyleParam();
            if(style != null) {
               StyleIndex offsetIndex = this.pressedStyles[i];
               this.layoutStyleRect(rect, this.facadeState, style, offsetIndex);
               if(rect.width() > 0) {
                  rect.left += offsetX;
                  rect.right += offsetX;
                  boolean colored;
                  if(mode == 3) {
                     if(this.pressedStyles == null) {
                        colored = true;
                     } else {
                        int yOffset = 0;
                        if(this.pressedStyles[i] != null) {
                           OffsetParam offset = this.pressedStyles[i].getOffsetParam();
                           if(offset != null) {
                              yOffset = offset.getYOffset(this.keyBounds);
                           }
                        }

                        if(Math.abs(yOffset) > maxOffset) {
                           colored = false;
                        } else {
                           colored = true;
                        }
                     }
                  } else {
                     colored = false;
                  }

                  if(colored) {
                     style.drawColored(canvas, color, rect);
                  } else {
                     paint.setAlpha(255);
                     style.drawState(canvas, paint, rect, this.facadeState, (byte)0);
                  }
               }
            }
         }
      }

   }

   /**
    * A text style gets size (1, textSize), and an image style takes the image for the given state.
    * With no image, rect is zeroed; with a null style, rect is left unchanged. The box is centred
    * on keyBounds and then shifted by the offset. Example: keyBounds (0,0,100,60) with a 30x20
    * image gives (35,20,65,40), and an x offset of +5 gives (40,20,70,40).
    */
   public final void layoutStyleRect(Rect rect, FacadeState state, StyleParam style, StyleIndex offsetIndex) {
      OffsetParam offset = null;
      if(style != null) {
         int[] size;
         if(style.text != null) {
            size = new int[]{1, style.textSize};
         } else {
            StyleIndex stateIndex = style.getStyleIndex(state);
            ImgParam img;
            if(stateIndex == null) {
               img = null;
            } else {
               img = stateIndex.getImgParam();
            }

            if(img == null) {
               rect.set(0, 0, 0, 0);
               return;
            }

            size = img.getSize();
         }

         rect.left = this.keyBounds.centerX() - (size[0] >> 1);
         rect.top = this.keyBounds.centerY() - (size[1] >> 1);
         if(offsetIndex != null) {
            offset = offsetIndex.getOffsetParam();
         }

         if(offset != null) {
            rect.left += offset.getXOffset(this.keyBounds);
            rect.top += offset.getYOffset(this.keyBounds);
         }

         rect.right = rect.left + size[0];
         rect.bottom = rect.top + size[1];
      }

   }

   /**
    * Types 0 and 5 both read labelMode, and any type outside 0 to 7 falls back to textValueId like
    * type 2.
    */
   public final int getCodeForType(byte type) {
      int code;
      switch(type) {
      case 0:
      case 5:
         code = this.labelMode;
         break;
      case 1:
         code = this.iconMode;
         break;
      case 2:
      default:
         code = this.textValueId;
         break;
      case 3:
         code = this.tipMode;
         break;
      case 4:
         code = this.hintMode;
         break;
      case 6:
         code = this.styleId;
         break;
      case 7:
         code = this.keyFlag;
      }

      return code;
   }

   // Slots 0-4 hold digits, 5-9 lowercase letters and 10-14 other codes;
   // slot 15 counts all entries, slots 16-18 count each group.
   public final char[] collectKeyChars(boolean includeLetters) {
      char[] chars = new char[20];

      // Scans only types 0 to 4. It skips zero codes, codes with any bit of 0xf0000 set, and
      // uppercase A-Z; letters are skipped when includeLetters is false. Each group keeps up to
      // five distinct codes in the order first seen and drops duplicates and overflow. Example:
      // label '5', icon 'a' and text '5' with letters included give slot 0 = '5' and slot 5 = 'a',
      // with counts 2, 1 and 1 in slots 15, 16 and 17.
      for(byte type = 0; type < 5; ++type) {
         int code = this.getCodeForType(type);
         if(code != 0 && (0xf0000 & code) == 0) {
            if(code >= 48 && code <= 57) {
               for(int i = 0; i < 5; ++i) {
                  if(chars[i] == 0) {
                     chars[i] = (char)code;
                     ++chars[15];
                     ++chars[16];
                     break;
                  }

                  if(chars[i] == code) {
                     break;
                  }
               }
            } else if(code >= 97 && code <= 122) {
               if(includeLetters) {
                  for(int i = 5; i < 10; ++i) {
                     if(chars[i] == 0) {
                        chars[i] = (char)code;
                        ++chars[17];
                        ++chars[15];
                        break;
                     }

                     if(chars[i] == code) {
                        break;
                     }
                  }
               }
            } else if(code < 65 || code > 90) {
               for(int i = 10; i < 15; ++i) {
                  if(chars[i] == 0) {
                     chars[i] = (char)code;
                     ++chars[15];
                     ++chars[18];
                     break;
                  }

                  if(chars[i] == code) {
                     break;
                  }
               }
            }
         }
      }

      return chars;
   }

   /**
    * primaryRegions holds pairs of (condition code, value). The method returns the value of the
    * first pair whose code onKeyCode accepts. Otherwise secondaryRegions pairs of (composer index,
    * value) are tried, and the first pair whose composer is in range and met wins. The result is 0
    * when nothing matches. Example: primaryRegions {7,40,9,41} with only 9 accepted returns 41.
    */
   public final short getCodeOrFallback() {
      short code = 0;
      if(this.primaryRegions != null) {
         int length = this.primaryRegions.length;
         if(length != 2) {
            for(int i = 0; i < length; i += 2) {
               if(ServiceLocator3.getViews().onKeyCode(this.primaryRegions[i])) {
                  return this.primaryRegions[i + 1];
               }
            }
         } else if(ServiceLocator3.getViews().onKeyCode(this.primaryRegions[0])) {
            return this.primaryRegions[1];
         }
      }

      if(this.secondaryRegions != null && KeymapLoader.rootCss.conditionLoader != null) {
         int length = this.secondaryRegions.length;

         for(int i = 0; i < length; i += 2) {
            if(KeymapLoader.rootCss.conditionLoader.composers != null && this.secondaryRegions[i] < KeymapLoader.rootCss.conditionLoader.composers.length && KeymapLoader.rootCss.conditionLoader.composers[this.secondaryRegions[i]] != null && KeymapLoader.rootCss.conditionLoader.composers[this.secondaryRegions[i]].isMet()) {
               return this.secondaryRegions[i + 1];
            }
         }
      }

      return code;
   }

   /**
    * Uses the same search as getCodeOrFallback but returns the accepted condition code itself, not
    * its paired value, and never consults secondaryRegions.
    */
   public final short getPrimaryCode() {
      short code = 0;
      if(this.primaryRegions != null) {
         int length = this.primaryRegions.length;
         if(length != 2) {
            for(int i = 0; i < length; i += 2) {
               if(ServiceLocator3.getViews().onKeyCode(this.primaryRegions[i])) {
                  return this.primaryRegions[i];
               }
            }
         } else if(ServiceLocator3.getViews().onKeyCode(this.primaryRegions[0])) {
            code = this.primaryRegions[0];
         }
      }

      return code;
   }

   /**
    * Returns the value half of each pair, giving half as many entries. It expects primaryRegions
    * to have an even length, and returns null when the array is null.
    */
   public int[] getCodeValues() {
      int[] values = null;
      if(this.primaryRegions != null) {
         int length = this.primaryRegions.length;
         values = new int[length >> 1];

         for(int i = 0; i < length; i += 2) {
            values[i >> 1] = this.primaryRegions[i + 1];
         }
      }

      return values;
   }

   /**
    * Copies the bounds into the existing keyBounds, so both keys' keyBounds must be non-null.
    * Styles and animations are not copied.
    */
   public final void copyStateFrom(KeyParam other) {
      this.keyBounds.set(other.keyBounds);
      this.keyHeightPx = other.keyHeightPx;
      this.facadeState = other.facadeState;
   }

   /**
    * Returns the smaller of keyHeightPx and the bounds height. Example: keyHeightPx 50 with bounds
    * 60 tall gives 50.
    */
   public final int getHeight() {
      return (float)this.keyHeightPx < (float)this.keyBounds.height()?(int)((float)this.keyHeightPx):this.keyBounds.height();
   }

   public final int getWidth() {
      return this.keyBounds.width();
   }

   public final void drawWithMode(Canvas canvas, Paint paint, int color, boolean accent, byte mode) {
      this.drawHintBadge(KeymapLoader.themeLoader, canvas, paint, color, accent, mode, false);
   }

   /**
    * A theme loader with a nonzero accent colour overrides color with the accent or background
    * colour. A badge is drawn only for textValueId 983078 when the key has no primary region or
    * its fallback code is 0 or less.
    */
   public final void drawHintBadge(ThemeLoader loader, Canvas canvas, Paint paint, int color, boolean accent, byte mode, boolean forceUntinted) {
      boolean themed = false;
      if(loader != null && loader.accentColor != 0) {
         themed = true;
         if(accent) {
            color = loader.accentColor;
         } else {
            color = loader.backgroundColor;
         }
      }

      if(canvas != null && paint != null && color != 0 && this.textValueId == 983078) {
         if(!this.hasPrimaryRegion || this.getCodeOrFallback() <= 0) {
            boolean untinted;
            // The untinted bitmap is used only when no theme overrides the colour, the state asks
            // for the original badge, tint is not preferred or forceUntinted is set, and the mode
            // is neither 8 nor 9.
            if(!themed && ServiceLocator3.getState().useOriginalBadge() && (!ServiceLocator3.getConfig().isTintPreferred() || forceUntinted) && mode != 8 && mode != 9) {
               untinted = true;
            } else {
               untinted = false;
            }

            Bitmap bitmap = KeymapLoader.getBitmap((byte) (untinted?33:32));
            int x = -1;
            int y = -1;
            // Without sizeParams, the badge goes top-centre in mode 12 and bottom-right otherwise.
            // Example: density 3 with a 20x28 bitmap in keyBounds (0,0,100,80) gives x = 100-14-20
            // = 66 and y = 80-22-28 = 30.
            if(this.sizeParams == null) {
               float density = ServiceLocator3.getConfig().getDensity();
               int width = (int)(6.666666666666667D * (double)density);
               int height = (int)(9.333333333333334D * (double)density);
               if(bitmap != null) {
                  width = bitmap.getWidth();
                  height = bitmap.getHeight();
               }

               if(mode == 12) {
                  x = this.keyBounds.centerX() - (width >> 1);
                  y = this.keyBounds.top + (int)(4.0F * density);
               } else {
                  int marginRight = (int)(4.666666666666667D * (double)density);
                  x = this.keyBounds.right - marginRight - width;
                  y = this.keyBounds.bottom - (int)(7.333333333333333D * (double)density) - height;
               }
            } else if(this.sizeParams[0] >= 0 && this.sizeParams[1] >= 0) {
               x = this.keyBounds.left + this.sizeParams[0];
               y = this.keyBounds.top + this.sizeParams[1];
               if(!this.keyBounds.contains(x, y)) {
                  x = -1;
                  y = -1;
               }
            }

            // Requires both coordinates to be strictly positive, so a badge at x or y 0 is not
            // drawn.
            if(x > 0 && y > 0 && bitmap != null) {
               paint.setAntiAlias(true);
               // A tinted badge changes the Paint's colour and alpha and leaves them set
               // afterwards; an untinted one keeps the Paint's colour.
               if(!untinted) {
                  paint.setColor(color);
                  if(!themed) {
                     paint.setAlpha(127);
                  } else {
                     paint.setAlpha(180);
                  }
               }

               canvas.drawBitmap(bitmap, (float)x, (float)y, paint);
            }
         }
      }
   }

   /**
    * Created once and reused. Each callback that calls swapRects before delegating calls it again
    * afterwards with the same arguments. Keep those calls paired, so that keyBounds is back in
    * place when the callback returns.
    */
   private AbsAnimPainterBinder getAnimPainter() {
      return this.animPainterBinder != null?this.animPainterBinder:(this.animPainterBinder = new AbsAnimPainterBinder() {
         @Override
         public StyleParam buildStyleParam(Rect rect, Rect bounds, FacadeState state, int position) {
            swapRects(KeyParam.this.keyBounds, bounds);
            StyleParam style = KeyParam.this.loadStyleParam(rect, state, position);
            swapRects(KeyParam.this.keyBounds, bounds);
            return style;
         }

         @Override
         public void drawLayer(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
            swapRects(KeyParam.this.keyBounds, bounds);
            // Draws with offsetX 0 and uses the binder's own tempRect as scratch.
            KeyParam.this.drawKeyInState(canvas, paint, state, 0, this.tempRect, false);
            swapRects(KeyParam.this.keyBounds, bounds);
         }

         @Override
         public void drawLayerAt(Canvas canvas, Paint paint, Rect rect, FacadeState state, int position) {
            // Takes rect as the caller laid it out and passes a null style, so drawStyleAt looks
            // the layer up by position. No swapRects call brackets it.
            KeyParam.this.drawStyleAt(canvas, paint, rect, state, (StyleParam)null, position, 0);
         }

         @Override
         public void drawOverlay(Canvas canvas, Paint paint, Rect bounds, FacadeState state) {
            swapRects(KeyParam.this.keyBounds, bounds);
            KeyParam.this.drawKeyBase(canvas, paint, state, 0, this.tempRect);
            swapRects(KeyParam.this.keyBounds, bounds);
         }

         @Override
         public void draw(Canvas canvas, Paint paint, Rect rect, FacadeState state) {
            // Lays out each layer into tempRect against the current keyBounds without swapping,
            // and stops at the first index 0 as the other layer loops do.
            if(KeyParam.this.normalStyles != null) {
               for(int i = 0; i < 10; ++i) {
                  if(KeyParam.this.normalStyles[i].getIndex() == 0) {
                     break;
                  }

                  StyleParam style = KeyParam.this.loadStyleParam(this.tempRect, state, i);
                  if(style != null) {
                     KeyParam.this.drawStyleAt(canvas, paint, this.tempRect, state, style, i, 0);
                  }
               }
            }

         }
      });
   }

   /**
    * Looks up the shared prebuilt config for type and runs it through runEventConfig.
    */
   public boolean triggerEventType(byte type) {
      EventConfig config = EventConfig.prebuilt(type);
      return this.runEventConfig(config);
   }

   /**
    * Starts the set only when one exists for config and canStartConfig allows it, and the current
    * set is stopped first. The config-0 set gets autoStop false so it keeps playing until
    * onTouchAction re-enables auto-stop. Configs are compared by identity with the prebuilt
    * instances.
    */
   public boolean runEventConfig(EventConfig config) {
      if(config != null) {
         AnimTargetSet set = null;
         if(this.animTargetMap != null) {
            set = this.animTargetMap.get(config);
         }

         if(this.canStartConfig(config) && set != null) {
            this.stopCurrentAnim();
            if(config == EventConfig.prebuilt((byte)0)) {
               set.setAutoStop(false);
            }

            set.start();
            this.currentAnimSet = set;
            this.currentEventConfig = config;
            return true;
         }
      }

      return false;
   }

   /**
    * While a set is playing, a prebuilt config (type 3) with trigger 0 stops it. Any other config
    * is refused while config 0 is current. Because canStartConfig runs before the null check on
    * set, that stop happens even when no set exists for config.
    */
   private boolean canStartConfig(EventConfig config) {
      if(this.currentAnimSet != null) {
         if(config.configType == 3 && ((EventConfig.PrebuiltEventConfig)config).trigger == 0) {
            this.stopCurrentAnim();
         } else if(this.currentEventConfig == EventConfig.prebuilt((byte)0)) {
            return false;
         }
      }

      return true;
   }

   private void stopCurrentAnim() {
      if(this.currentAnimSet != null) {
         this.currentAnimSet.stop();
         this.currentAnimSet = null;
         this.currentEventConfig = null;
      }

   }

   /**
    * Clears auto-stop again for the config-0 set before restarting, since onTouchAction may have
    * set it.
    */
   public void restartCurrentAnim() {
      if(this.currentAnimSet != null) {
         if(this.currentEventConfig == EventConfig.prebuilt((byte)0)) {
            this.currentAnimSet.setAutoStop(false);
         }

         this.currentAnimSet.restart();
      }
   }

   /**
    * Resets every set and forgets the current one. Nothing changes when the map is null.
    */
   public void resetAnims() {
      if(this.animTargetMap != null) {
         Iterator iterator = this.animTargetMap.iterator();

         while(iterator.hasNext()) {
            KeyValueList.Item item = (KeyValueList.Item)iterator.next();
            AnimTargetSet set = (AnimTargetSet)item.getValue();
            if(set != null) {
               set.reset();
            }
         }

         this.currentAnimSet = null;
         this.currentEventConfig = null;
      }

   }

   /**
    * Returns true when there is no base-style image for the chosen state. Otherwise it returns
    * true only if the image has a nine-patch or a bitmap and reports alpha.
    */
   public boolean hasAlphaImage(boolean pressed) {
      StyleParam style;
      if(this.normalStyle == null) {
         style = null;
      } else {
         style = this.normalStyle.getStyleParam();
      }

      ImgParam img;
      if(style == null) {
         img = null;
      } else {
         StyleIndex stateIndex;
         if(pressed) {
            stateIndex = style.pressedStyle;
         } else {
            stateIndex = style.normalStyle;
         }

         if(stateIndex == null) {
            img = null;
         } else {
            img = stateIndex.getImgParam();
         }
      }

      return img == null?true:(img.ninePatch != null || img.bitmap != null) && img.hasAlpha;
   }

   public void setAnimMode(byte mode) {
      this.animMode = mode;
   }

   public void setAnimFlag(int flag) {
      this.animFlag = flag;
   }

   public int getAnimFlag() {
      return this.animFlag;
   }

   /**
    * Passing clear empties the map only. Because animsBuilt stays true, later calls do not
    * rebuild. Only the first non-clearing call builds the sets.
    */
   public void initAnims(boolean clear) {
      if(clear) {
         if(this.animTargetMap != null) {
            this.animTargetMap.clear();
         }

      } else if(!this.animsBuilt) {
         // stays 0 unless an empty entry ends the list within the first 10
         int styleCount = 0;
         if(this.normalStyles != null) {
            for(int i = 0; i < 10; ++i) {
               if(this.normalStyles[i].getIndex() == 0) {
                  styleCount = i;
                  break;
               }
            }
         }

         // One builder is reused for every config, and setEventConfig changes the config before
         // each build. GIF targets are disallowed and this key's painter binder is attached.
         AnimTargetSet.Builder builder = new AnimTargetSet.Builder();
         builder.setDisallowGif(true);
         builder.setEventType(this.animMode);
         builder.setMainStyle(this.disabledStyle, this.keyBounds);
         builder.setSecondaryStyle(this.focusStyle, this.keyBounds);
         builder.setMultiStylesWithCount(styleCount, this.disabledStyles);
         builder.setPainterBinder(this.getAnimPainter());

         for(EventConfig config : builder.collectEventConfigs()) {
            if(config != null) {
               builder.setEventConfig(config);
               AnimTargetSet set = builder.build();
               if(set != null) {
                  if(this.animTargetMap == null) {
                     this.animTargetMap = new KeyValueList<>();
                  }

                  // Only the first set built for a config is kept, and postEvent is called once
                  // for each kept config.
                  if(!this.animTargetMap.containsKey(config)) {
                     this.animTargetMap.put(config, set);
                     config.postEvent(this);
                  }
               }
            }
         }

         this.animsBuilt = true;
      }
   }

   /**
    * IdleExitEvent and ActionEvent are tested before BasicEvent; both reach BasicEvent parameters,
    * so testing BasicEvent first would route them to onBasicEvent.
    */
   @Override
   public void onEvent(IEvent event) {
      if(event instanceof IdleExitEvent) {
         this.onIdleExit((IdleExitEvent)event);
      } else if(event instanceof ActionEvent) {
         this.onAction((ActionEvent)event);
      } else if(event instanceof BasicEvent) {
         this.onBasicEvent((BasicEvent)event);
      }

   }

   /**
    * Returns the first config whose checkEvent gives 0. A null key ends the search with null, and
    * runEventConfig treats null as no match.
    */
   private EventConfig findMatchingConfig(BasicEvent event) {
      if(this.animTargetMap != null) {
         Iterator iterator = this.animTargetMap.iterator();

         while(iterator.hasNext()) {
            KeyValueList.Item item = (KeyValueList.Item)iterator.next();
            EventConfig config = (EventConfig)item.getKey();
            if(config == null) {
               return null;
            }

            if(config.checkEvent(event) == 0) {
               return config;
            }
         }
      }

      return null;
   }

   /**
    * Acts only while events are active, the parent is active, and a set started by a config of
    * type 1 is playing. That set is stopped before the matching config is run.
    */
   private void onIdleExit(IdleExitEvent event) {
      if(this.eventsActive && this.isParentActive() && this.currentEventConfig != null && this.currentEventConfig.configType == 1 && this.currentAnimSet != null) {
         this.stopCurrentAnim();
         EventConfig config = this.findMatchingConfig(event);
         this.runEventConfig(config);
      }

   }

   /**
    * Reacts only to eventType 4. It marks the key first-pressed even when events are inactive. If
    * no animation starts, it asks the candidate view to redraw the key's bounds.
    */
   private void onAction(ActionEvent event) {
      if(event.eventType == 4) {
         this.markPressed(event);
         if(this.eventsActive && this.isParentActive()) {
            EventConfig config = this.findMatchingConfig(event);
            if(!this.runEventConfig(config) && !this.keyBounds.isEmpty()) {
               ServiceLocator3.getViews().getCandidateView().postInvalidate(this.keyBounds.left, this.keyBounds.top, this.keyBounds.right, this.keyBounds.bottom);
            }
         }
      }

   }

   private void onBasicEvent(BasicEvent event) {
      if(this.eventsActive && this.isParentActive()) {
         EventConfig config = this.findMatchingConfig(event);
         this.runEventConfig(config);
      }

   }

   /**
    * Action 1 sets PRESSED. Actions 0 and 2 set FIRST_PRESSED_ON_PANEL while the idle timer
    * reports a pending first press, and NORMAL otherwise. These also overwrite DISABLED. Other
    * actions leave the state alone.
    */
   public void updateFacadeState(int action) {
      switch(action) {
      case 0:
         if(ServiceLocator3.getIdleTimer().isFirstPressPending()) {
            this.facadeState = FacadeState.FIRST_PRESSED_ON_PANEL;
         } else {
            this.facadeState = FacadeState.NORMAL;
         }
         break;
      case 1:
         this.facadeState = FacadeState.PRESSED;
         break;
      case 2:
         if(ServiceLocator3.getIdleTimer().isFirstPressPending()) {
            this.facadeState = FacadeState.FIRST_PRESSED_ON_PANEL;
         } else {
            this.facadeState = FacadeState.NORMAL;
         }
         break;
      default:
         break;
      }

   }

   public void markPressed(BasicEvent event) {
      if(event instanceof ActionEvent && ((ActionEvent)event).eventType == 4) {
         this.facadeState = FacadeState.FIRST_PRESSED_ON_PANEL;
      }

   }

   public FacadeState getFacadeState() {
      return this.facadeState;
   }

   /**
    * Always returns FIRST_PRESSED_ON_PANEL; init lays out the draw area in this state.
    */
   public FacadeState getFirstPressedState() {
      return FacadeState.FIRST_PRESSED_ON_PANEL;
   }

   /**
    * Enabling changes the state only when it is DISABLED, using the same first-press rule as
    * updateFacadeState.
    */
   public void setEnabled(boolean enabled) {
      if(enabled) {
         if(this.facadeState == FacadeState.DISABLED) {
            if(ServiceLocator3.getIdleTimer().isFirstPressPending()) {
               this.facadeState = FacadeState.FIRST_PRESSED_ON_PANEL;
            } else {
               this.facadeState = FacadeState.NORMAL;
            }
         }
      } else {
         this.facadeState = FacadeState.DISABLED;
      }

   }

   /**
    * Actions 0, 2 and 3 restore the released look and let the config-0 set auto-stop, so drawKey
    * removes it once it completes. Action 1 shows the pressed look and restarts a running config-0
    * set rather than starting it again.
    */
   public void onTouchAction(byte action) {
      switch(action) {
         case 0:
         case 2:
         case 3:
            this.updateFacadeState(2);
            if(this.currentEventConfig == EventConfig.prebuilt((byte)0) && this.currentAnimSet != null) {
               this.currentAnimSet.setAutoStop(true);
            }

            return;
         case 1:
            this.updateFacadeState(1);
            EventConfig config = EventConfig.prebuilt((byte)0);
            if(this.currentEventConfig == config && this.currentAnimSet != null && this.currentAnimSet.isAnyRunning()) {
               this.restartCurrentAnim();
               return;
            }

            // Reaches the empty default after this call, so it ends here as well.
            this.runEventConfig(config);
         default:
      }
   }

   public void setEventsActive(boolean active) {
      this.eventsActive = active;
   }

   /**
    * Calls postSticky with this key for each config that has an event class.
    */
   public void dispatchToConfigs() {
      if(this.animTargetMap != null) {
         Iterator iterator = this.animTargetMap.iterator();

         while(iterator.hasNext()) {
            KeyValueList.Item item = (KeyValueList.Item)iterator.next();
            EventConfig config = (EventConfig)item.getKey();
            if(config != null && config.getEventClass() != null) {
               config.postSticky(this);
            }
         }
      }

   }

   /**
    * keyBounds is rounded to the nearest pixel by adding 0.5, while hitBounds is truncated, so the
    * two can differ by one. Example: left 33 at scaleX 1.5 gives 50 for keyBounds and 49 for
    * hitBounds. drawRect is not scaled here.
    */
   public void scale(float scaleX, float scaleY, float scaleHeight) {
      this.keyBounds.width();
      this.keyBounds.height();
      this.keyBounds.left = (int)((float)this.keyBounds.left * scaleX + 0.5F);
      this.keyBounds.top = (int)((float)this.keyBounds.top * scaleY + 0.5F);
      this.keyBounds.right = (int)((float)this.keyBounds.right * scaleX + 0.5F);
      this.keyBounds.bottom = (int)((float)this.keyBounds.bottom * scaleY + 0.5F);
      this.hitBounds.left = (int)(scaleX * (float)this.hitBounds.left);
      this.hitBounds.top = (int)(scaleY * (float)this.hitBounds.top);
      this.hitBounds.right = (int)(scaleX * (float)this.hitBounds.right);
      this.hitBounds.bottom = (int)(scaleY * (float)this.hitBounds.bottom);
      // The scaled height is truncated to int and then narrowed to short.
      this.keyHeightPx = (short)((int)((float)this.keyHeightPx * scaleHeight));
      // Scales sizeParams only when both are non-negative, the same test drawHintBadge uses before
      // it reads them.
      if(this.sizeParams != null && this.sizeParams[0] >= 0 && this.sizeParams[1] >= 0) {
         int[] params = this.sizeParams;
         params[0] = (int)(params[0] * scaleX);
         params = this.sizeParams;
         params[1] = (int)(params[1] * scaleY);
      }

   }

    public void offsetBy(int dx, int dy) {
        keyBounds.offset(dx, dy);
        hitBounds.offset(dx, dy);
        // A drawRect that is the same object as keyBounds was already moved by the first offset,
        // so it is skipped to avoid moving it twice.
        if (drawRect != null && drawRect != keyBounds) {
            drawRect.offset(dx, dy);
        }
    }

    /**
     * The base style gets the first colour pair, and every non-null layered style gets the second
     * pair.
     */
    public void offsetStyles(int normalTextColor, int selectedTextColor,
            int disabledColor, int disabledAltColor) {
        StyleParam style;
        if (normalStyle != null
                && (style = normalStyle.getStyleParam()) != null) {
            style.setColors(normalTextColor, selectedTextColor);
        }
        if (normalStyles != null) {
            for (StyleIndex index : normalStyles) {
                if (index != null && (style = index.getStyleParam()) != null) {
                    style.setColors(disabledColor, disabledAltColor);
                }
            }
        }
    }

    /**
     * Returns false until the views report layout ready, and then requires textValueId 983078. In
     * shift mode styleId may be 0 or 983112. Otherwise styleId must be 0 and the primary code must
     * not be 34 or 37; getPrimaryCode returns 0 when nothing matches, which passes.
     */
    public boolean isAvailable(boolean shiftMode) {
        boolean available = true;
        if (!ServiceLocator3.getViews().isLayoutReady()) {
            available = false;
        } else if (shiftMode) {
            boolean codeMatches = textValueId == 983078;
            boolean styleMatches = styleId == 0 || styleId == 983112;
            if (!codeMatches || !styleMatches) {
                available = false;
            }
        } else {
            boolean codeMatches = textValueId == 983078;
            boolean styleMatches = styleId == 0 && getPrimaryCode() != 34 && getPrimaryCode() != 37;
            if (!codeMatches || !styleMatches) {
                available = false;
            }
        }
        return available;
    }

   public boolean isEnabled() {
      return this.facadeState != FacadeState.DISABLED;
   }
}
