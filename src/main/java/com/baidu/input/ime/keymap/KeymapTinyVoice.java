/*
 * Draws and drives a compact voice-input keyboard: a voice area handler paints over the panel, and
 * a fixed button in cancelRect is drawn on top with nine-patch art plus either a tip string or a
 * foreground icon. init reads a preference and loads bitmaps sized to cancelRect,
 * updateConfiguration insets the recognition area and finds the voice key, and drawContent uses
 * the results of both. Touch events go first to the voice handler, then to an open hint popup or
 * to normal key handling. Long presses are timed by posting this object to the host view and are
 * handled in run.
 */
package com.baidu.input.ime.keymap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.view.MotionEvent;
import android.view.View;

import com.baidu.BitmapDrawHelper;
import com.baidu.input.R;
import com.baidu.input.acgfont.ImeBasePaint;
import com.baidu.input.ime.ImePref;
import com.baidu.input.ime.InputEventHandler;
import com.baidu.input.ime.editor.popupdelegate.TinyVoiceReturnGuideDelegate;
import com.baidu.input.ime.params.ImginiLoader;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.ime.params.KeymapLoaderWrapper;
import com.baidu.input.ime.params.enumtype.FacadeState;
import com.baidu.input.ime.searchservice.utils.VoiceEntryWLManager;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.TinyVoiceAreaHandler;
import com.baidu.input.manager.PreferenceManager;
import com.baidu.input.pub.Global;
import com.baidu.util.GraphicsLibrary;

public class KeymapTinyVoice extends AbsKeyMapVoice<TinyVoiceAreaHandler>{
    
    /**
     * Key whose long-press action is waiting for run; null when nothing is posted.
     * cancelPendingKey relies on this to decide whether a callback must be removed.
     */
    private KeyParam pendingKey;
    /**
     * Drives delete-repeat acceleration in run: set to 8 when a delete press is scheduled and
     * increased once per repeat.
     */
    private short repeatCount;
    
    /**
     * Key whose textValueId is 983119, found in updateConfiguration; its facade state picks
     * pressed or normal art for the button in cancelRect. While it is null the button is not drawn
     * at all.
     */
    private KeyParam voiceKey;
    
    private NinePatch normalBackPatch;
    private NinePatch pressedBackPatch;
    private Bitmap normalForeBitmap;
    private Bitmap pressedForeBitmap;
    
    private String tipText;
    private float tipTextSize;
    private ImeBasePaint textPaint;
    
    /**
     * View used as the timer for postDelayed and removeCallbacks of this runnable; it is set in
     * init, so touch handling must not start before init.
     */
    private View hostView;
    
    /**
     * True until the return guide popup has been shown once after an init that found preference
     * 279 unset.
     */
    private boolean showReturnGuide = false;
    
    public KeymapTinyVoice(){
        initDone = false;
        keymapType = 20;
        requestedKeymapType = 22;
        initDefaults();
        voiceHandler = new TinyVoiceAreaHandler();
        voiceHandler.setActiveListener(this);
    }
    
    /**
     * Both calls pass the same keymap type 20 that the constructor stores in keymapType.
     */
    private void initDefaults(){
        isKeymapAvailable((byte) 20);
        bindKeymapLoader((byte) 20);
    }
    
    @Override
    public void init() {
        super.init();
        hostView = Global.imeService.softKeyboardView.getView();
        // The guide is shown only when preference 279 is false or missing; nothing in this class
        // writes that preference.
        boolean dialogShown = PreferenceManager.defaultPreference.getBoolean(279, false);
        if (!dialogShown) {
            showReturnGuide = true;
        } else {
            showReturnGuide = false;
        }
        loadResources();
    }
    
    /**
     * Decodes the button art, applies night mode, sets up the tip text paint, and fits the
     * background bitmaps and cancelRect to each other before building nine-patches. It reads
     * cancelRect, so that rect must already have its size when init runs.
     */
    private void loadResources(){
        Resources res = Global.imeService.getResources();
        Bitmap backBitmapNormal = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_back_normal);
        Bitmap backBitmapPressed = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_back_pressed);
        
        normalForeBitmap = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_fore_normal);
        pressedForeBitmap = BitmapFactory.decodeResource(res, R.drawable.tiny_voice_fore_pressed);
        if(ImePref.nightMode){
            GraphicsLibrary.glSetNight(backBitmapNormal);
            GraphicsLibrary.glSetNight(backBitmapPressed);
            
            GraphicsLibrary.glSetNight(normalForeBitmap);
            GraphicsLibrary.glSetNight(pressedForeBitmap);
        }
        
        // 16 units scaled by screen density, e.g. 32 px at a density scale of 2.
        tipTextSize = 16 * Global.getDensityScale();
        
        textPaint = new ImeBasePaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        
        tipText = res.getString(R.string.voice_ctrl_tip_text);
        
        //使item大小适合于背景图图像启
        if(backBitmapNormal!=null && backBitmapPressed!=null){
            int bgHeight = backBitmapNormal.getHeight();
            if (cancelRect.height() > bgHeight) {
                cancelRect.top += (cancelRect.height() - bgHeight) >>1;
                cancelRect.bottom = cancelRect.top + bgHeight;
            }else{
                int height_tmp, width_tmp;
                height_tmp = cancelRect.height();
                width_tmp = cancelRect.height() * backBitmapNormal.getWidth() / bgHeight;
                backBitmapNormal = Bitmap.createScaledBitmap(backBitmapNormal, width_tmp, height_tmp, true);
                backBitmapPressed = Bitmap.createScaledBitmap(backBitmapPressed, width_tmp, height_tmp, true);
            }
        }
        
        pressedBackPatch       = createNinePatch(backBitmapPressed);
        normalBackPatch        = createNinePatch(backBitmapNormal);
    }
    /**
     * Builds a nine-patch that stretches horizontally through only the middle column or two, so
     * both ends keep their shape. The vertical range spans the full height. Width 100 gives
     * stretch columns 49 to 51; width 101 gives 50 to 51. A null bitmap yields null, and every
     * draw site checks for that.
     */
    private NinePatch createNinePatch(Bitmap bmp){
        NinePatch ninePatch;
        if(bmp!=null){
            int wid = bmp.getWidth();
            int hei = bmp.getHeight();
            Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
            Rect padding = new Rect(rect);
            if (bmp.getWidth() % 2 == 0) {
                padding.left = (bmp.getWidth() >>1) -1;
                padding.right = padding.left + 2;
            } else {
                padding.left = bmp.getWidth() >>1;
                padding.right = padding.left + 1;
            }
            byte[] chunk=ImginiLoader.buildNinePatchChunk(
                    padding.left - rect.left,
                    padding.right - rect.left,
                    padding.top - rect.top,
                    padding.bottom - rect.top,
                    wid, hei);
            ninePatch = new NinePatch(bmp, chunk, null);
        }else{
            ninePatch = null;
        }
        return ninePatch;
    }
    
    
    
    @Override
    protected void updateConfiguration() {
        recognizeRect.set(panelRect);
        // The voice area is inset from the panel by 19 units on each side. It is inset by 9 units
        // top and bottom in landscape and 4 in portrait, all scaled by Global.screenScale.
        int voiceAreaMargin = (Global.isLandscape ? (int)(9 * Global.screenScale) : (int)(4 * Global.screenScale));
        recognizeRect.left+=19 * Global.screenScale;
        recognizeRect.right-=19 * Global.screenScale;
        recognizeRect.top += voiceAreaMargin;
        recognizeRect.bottom -= voiceAreaMargin;
        // The same highlight colour, night-adjusted when needed, goes to both voiceX and voiceY.
        int actualColor = highlightColor;
        if(ImePref.nightMode){
            actualColor = GraphicsLibrary.changeToNightMode(actualColor);
        }
        voiceX = actualColor;
        voiceY = actualColor;
        // The scan for the voice key runs after the superclass call. It keeps the last key with
        // value 983119, and it leaves voiceKey unchanged when no key matches.
        super.updateConfiguration();
        
        int keyCount = keys == null ? 0 : keys.length;
        for (int i = 0; i < keyCount; ++i) {
            KeyParam key = keys[i];
            if (key == null) continue;
            
            if (key.textValueId == 983119) {
                voiceKey = key;
            }
        }
    }

    @Override
    protected byte getVoiceMode() {
        return 0;
    }

    @Override
    protected AbsVoiceHandler.Configuration createConfiguration() {
        AbsVoiceHandler.Configuration configuration = new AbsVoiceHandler.Configuration();
        int backColor = highlightColor;
        if(ImePref.nightMode){
            backColor = GraphicsLibrary.changeToNightMode(backColor);
        }

        configuration.backgroundColor = backColor;
        return configuration;
    }
    
    
    @Override
    public void drawContent(Canvas canvas, Paint paint, int x, Rect viewRect){
        // The flag is cleared before the popup is shown, so the guide appears at most once per
        // init even though drawContent runs on every redraw.
        if (showReturnGuide) {
            showReturnGuide = false;
            Global.keymapPopupView.setPopupHandler(
                    new TinyVoiceReturnGuideDelegate(Global.keymapPopupView), 
                            (byte) 46);
            Global.keymapPopupView.show(Global.imeService.getKeymapViewManager().getCurrentView());
        }
        
        // while the voice area is shown, only the keymap background is drawn instead of the keys
        if (voiceHandler.isVisible()) {
            KeymapLoaderWrapper.getKeymapLoader(keymapType).drawPanel(canvas, paint, 0, 0);
        } else {
            super.drawContent(canvas, paint, x, viewRect);
        }
        
        // While the handler draws, cancelRect is clipped out so its content never covers the
        // button. The clip is only pushed when the button will be drawn, which keeps save and
        // restore paired.
        boolean drawTinyVoiceButton = voiceKey != null && !voiceHandler.isCancelled();
        if (drawTinyVoiceButton) {
            canvas.save();
            canvas.clipRect(cancelRect, Region.Op.DIFFERENCE);
        }
        
        voiceHandler.onDraw(canvas);
        if (drawTinyVoiceButton) {
            canvas.restore();

            // In mode 0 the button shows its background plus the tip string. In any other mode it
            // shows the background plus a centred foreground icon that matches the pressed state.
            if(voiceHandler.getVoiceMode()==0){
              if(voiceKey.getFacadeState() == FacadeState.PRESSED){
                  if(pressedBackPatch!=null){
                      pressedBackPatch.draw(canvas, cancelRect);
                  }
              } else{
                  if(normalBackPatch!=null){
                      normalBackPatch.draw(canvas, cancelRect);
                  }
              }
             
              // Adds a third of the text size to the centre to get a baseline that roughly centres
              // the glyphs: centreY 100 and size 32 give y 110.
              int textY = (int)(cancelRect.centerY() + tipTextSize / 3.0f);// want text center vertically 
              textPaint.setTextSize(tipTextSize);
              int textColor = 0xFF64758B;
              if(ImePref.nightMode){
                  textColor = GraphicsLibrary.changeToNightMode(textColor);
              }
              textPaint.setColor(textColor);
              canvas.drawText(tipText, cancelRect.centerX(), textY, textPaint);
            } else if(voiceKey.getFacadeState() == FacadeState.PRESSED){
                if(pressedBackPatch!=null){
                    pressedBackPatch.draw(canvas, cancelRect);
                }
                if(normalForeBitmap!=null){
                    BitmapDrawHelper.drawBitmapCentered(canvas, cancelRect, pressedForeBitmap, textPaint);
                }
            }else{
                if(normalBackPatch!=null){
                    normalBackPatch.draw(canvas, cancelRect);
                }
                if(normalForeBitmap!=null){
                    BitmapDrawHelper.drawBitmapCentered(canvas, cancelRect, normalForeBitmap, textPaint);
                }
            }
        }
    }

    @Override
    public void reset() {
        super.reset();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent me) {
        // getAction is compared unmasked here, so only the first finger's down dismisses the guide
        // popup, before the event is routed.
        if (me.getAction() == MotionEvent.ACTION_DOWN && Global.keymapPopupView != null && Global.keymapPopupView.isShowing()) {
            Global.keymapPopupView.dismiss();
        }
        int action = me.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) me.getX(), y = (int) me.getY();
        // Coordinates always come from pointer index 0, while the action index is passed on as the
        // pointer id. The default branch covers move and any other action: it is dispatched per
        // pointer when several fingers are down, otherwise as a single-pointer move. Every event
        // is consumed.
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            handleTouch(MotionEvent.ACTION_DOWN, x, y);
            break;
         
        case MotionEvent.ACTION_POINTER_DOWN:
            dispatchTouch(MotionEvent.ACTION_POINTER_DOWN, me.getActionIndex(), x, y);
            break;
            
        default:
            if (me.getPointerCount() > 1) {
                dispatchTouch(MotionEvent.ACTION_MOVE, me.getActionIndex(), x, y);
            } else {
                handleTouch(MotionEvent.ACTION_MOVE, x, y);
            }
            break;
        
        case MotionEvent.ACTION_POINTER_UP:
            dispatchTouch(MotionEvent.ACTION_POINTER_UP, me.getActionIndex(), x, y);
            break;
            
        case MotionEvent.ACTION_UP:
            handleTouch(MotionEvent.ACTION_UP, x, y);
            break;
        
        case MotionEvent.ACTION_CANCEL:
            handleTouch(MotionEvent.ACTION_CANCEL, x, y);
            break;
        }
        return true;
    }

    public void handleTouch(int action, int x, int y) {
        dispatchTouch(action, 0, x, y);
    }

    /**
     * The voice handler gets first refusal. If a hint popup is open, up closes it and resets touch
     * state, while other actions select the hint item under x. Otherwise key handling runs only
     * for pointer id 0. Down schedules a long press and up cancels it; then the handler sees the
     * touch and the resulting output code. Code 983044 opens the tiny voice entry, code 983125
     * stops recording, and any other code updates the input handler.
     */
    public void dispatchTouch(int action, int pointerId, int x, int y) {
        if (!voiceHandler.onTouchEvent(action, pointerId, x, y)) {
            if (keymapMac.hintShowing) {
                if (action == MotionEvent.ACTION_UP) {
                    Global.imeService.inputEventHandler.showCharsHint(null, true, false);
                    resetTouchState();
                } else {
                    Global.imeService.inputEventHandler.selectHintItem(x);
                }
            } else {
                switch (action) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    if (pointerId != 0) {
                        return;
                    }
                    currentAction.holding = false;
                    onTouchDown(x, y);
                    schedulePendingKey(getPressedKeyParam());
                    break;
                
                case MotionEvent.ACTION_MOVE:
                    if (pointerId != 0) {
                        return;
                    }
                    currentAction.holding = true;
                    onTouchMove(x, y, 0);
                    break;
                    
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    if (pointerId != 0) {
                        return;
                    }
                    currentAction.holding = false;
                    onTouchUp(x, y);
                    cancelPendingKey();
                    break;
                default:
                    return;
                }
                
                forwardToHandler(action, x, y);
                voiceHandler.handleKeyEvent(outputAction.code);
                // The output action is reset before leaving the keymap, so the same code is not
                // handled again on the next update.
                if (outputAction.code == 983044) {
                    outputAction.reset();
                    VoiceEntryWLManager.getInstance().updateNotHitPackage(false, Global.getCurrentPackageName());
                    Global.imeService.clickTinyVoice(true);
                } else if (outputAction.code == 983125) {
                    voiceHandler.stopRecording();
                    outputAction.reset();
                } else {
                    Global.imeService.inputEventHandler.update();
                }
            }
        }
    }

    private void forwardToHandler(int action, int x, int y) {
        voiceHandler.onTouch(action, x, y);
    }

    /**
     * Callbacks are removed only while a key is pending. run keeps pendingKey set during delete
     * repeats, so a finger lifting during a repeat also stops it.
     */
    private void cancelPendingKey() {
        if (pendingKey != null) {
            pendingKey = null;
            hostView.removeCallbacks(this);
        }
        pendingKey = null;
    }
    
    /**
     * Null keys are never scheduled. Keys whose style bits masked by 0xff0000 equal 983040 wait
     * 450 ms. The delete value 983076 waits 500 ms and starts repeatCount at 8. Any other key is
     * scheduled only when nothing is being composed and touchType is 2, and the voice key value
     * 983119 is excluded even then.
     */
    private void schedulePendingKey(KeyParam key) {
        boolean scheduled = true;
        int delayTime = 450;
        if (key != null) {
            if ((key.styleId & 0xff0000) != 983040) {
                int keyValue = key.textValueId;
                if (keyValue == 983076) {
                    delayTime = 500;
                    repeatCount = 8;
                } else if (!inputStat.isComposing() && currentAction.touchType == 2) {
                    if (keyValue == 983119) {
                        scheduled = false;
                    }
                } else {
                    scheduled = false;
                }
            }
        } else {
            scheduled = false;
        }
        
        if (scheduled) {
            pendingKey = key;
            hostView.postDelayed(this, delayTime);
        } else {
            pendingKey = null;
        }
    }

    @Override
    public void run() {
        if (pendingKey == null) {
            return;
        }
        
        // The action is dropped if the finger has moved to another key or the touch type changed
        // since scheduling.
        if (getPressedKeyParam() != pendingKey || currentAction.touchType != 2) {
            pendingKey = null;
            return;
        }
        
        if (pendingKey.textValueId == 983076) {
            InputEventHandler handler = Global.imeService.inputEventHandler;
            currentAction.reset();
            // Deletes per tick are repeatCount / 8, capped at 8, and ticks come every 63 ms. The
            // first tick (count 8) deletes 1, the ninth (count 16) deletes 2, and from count 64
            // onward each tick deletes 8.
            int accelerate = repeatCount >> 3;
            if (accelerate > 8) {
                accelerate = 8;
            }
            for (int i = 0; i < accelerate; ++i) {
                handler.handleDelete();
            }
            ++repeatCount;
            hostView.postDelayed(this, 63);
        } else {
            int newStyle = pendingKey.styleId;
            int newAction = (newStyle & 0xff0000);
            // Style 983133 also has masked bits equal to 983040, so it must be tested before the
            // generic branch below. Otherwise it would be emitted as an output code instead of
            // opening a hint.
            if (newStyle == 983133) {
                Global.imeService.inputEventHandler.resetPendingState();
                Global.statusRect = new Rect(pendingKey.keyBounds);
                // The status rect is taken from the key bounds and shifted by the gap between the
                // keymap top and the panel height, so the hint lines up with the key on screen.
                int offsetBottom = Global.keymapTop - panel.bounds.height();
                if (offsetBottom != 0) {
                    Global.statusRect.offset(0, offsetBottom);
                }
                
                // Uses the key's value list when it is valid, otherwise the key name as a hint
                // prefix; null names are passed as null arrays.
                if (pendingKey.hasValidValues() && pendingKey.keyValues != null) {
                    
                    Global.imeService.inputEventHandler.showStringsHint(pendingKey.keyValues, pendingKey.valueIndex, false);
                } else {
                    
                    char[] hintDescription = pendingKey.keyName != null ? pendingKey.keyName.toCharArray() : null;
                    char[] mainDescription = pendingKey.keyDescription != null ? pendingKey.keyDescription.toCharArray() : null;
                    Global.imeService.inputEventHandler.showCharsHintWithPrefix(hintDescription, null, pendingKey.valueIndex, false, false);
                }
                pendingKey = null;
            } else if (newAction == 983040) {
                // The key's style is emitted as an output code, and the input handler is updated
                // at once without waiting for the finger to lift.
                currentAction.reset();
                outputAction.code = newStyle;
                outputAction.fromKey = true;
                Global.flagE = true;
                Global.imeService.inputEventHandler.update();
                pendingKey = null;
            }
        }
    }

    
    @Override
    public void clean() {
        // Only the foreground bitmaps are recycled here. The nine-patches and paint are dropped,
        // so loadResources must run again, through init, before the next draw.
        super.clean();
        if(normalForeBitmap!=null){
            normalForeBitmap.recycle();
            normalForeBitmap = null;
        }
        if(pressedForeBitmap!=null){
            pressedForeBitmap.recycle();
            pressedForeBitmap = null;
        }
        
        normalBackPatch = null;
        pressedBackPatch = null;
        textPaint       = null;
    }




}
