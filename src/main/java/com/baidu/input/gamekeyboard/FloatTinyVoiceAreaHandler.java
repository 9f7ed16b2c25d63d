/*
 * A voice-input area handler that draws nothing on its own canvas and sends its visible feedback
 * to a popup hint delegate. applyConfiguration creates the delegate and calls init2. drawOverlay,
 * onPresenterPause and the recognition callbacks use the delegate without a null check, so
 * applyConfiguration must run before them. The visible flag follows setVoiceActive and is cleared
 * on release. While it is false, the idle and special draw paths switch state instead of drawing.
 */
package com.baidu.input.gamekeyboard;

import android.graphics.Canvas;
import android.text.TextUtils;

import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.ui.AbsVoiceHandler;
import com.baidu.input.ime.voicerecognize.ui.ImeVoiceAreaHandler;
import com.baidu.input.pub.Global;

public class FloatTinyVoiceAreaHandler extends ImeVoiceAreaHandler {

    public FloatTinyVoiceAreaHandler(){
        super(new BasicVoiceLogicController());
    }

    @Override
    public void applyConfiguration(AbsVoiceHandler.Configuration configuration) {
        // Current layout is forced to the default before super applies the configuration, so the
        // base handler always works from the default layout.
        configuration.currentLayout = configuration.defaultLayout;
        super.applyConfiguration(configuration);
        // The delegate is created once and reused, but init2 runs on every configuration, which
        // re-enables it and rebuilds its paint.
        if(hintDelegate==null){
            hintDelegate=new FloatTinyVoiceHintDelegate(Global.keymapPopupView);
        }
        hintDelegate.init2();
    }
    @Override
    protected boolean isIdleState() {
        // Idle is recognised only by getState() returning 0.
        return getState()==0;
    }

    @Override
    protected boolean shouldDrawAnim() {
        // Animation is drawn only while the last setVoiceActive call passed true.
        return visible;
    }

    @Override
    protected void drawIdleState(Canvas canvas) {
        // When voice is inactive, drawing the idle state moves the handler to state 5 instead of
        // painting anything.
        if(!visible){
            super.setState(5,0);
        }
    }

    @Override
    protected void drawSpecialState(Canvas canvas) {
        if(!visible){
            super.setState(5,0);
        }
    }

    @Override
    protected void drawHint(Canvas canvas) {

    }

    @Override
    protected void drawBase(Canvas canvas) {

    }

    @Override
    protected void drawTopLayer(Canvas canvas) {

    }

    @Override
    protected void drawBottomLayer(Canvas canvas) {

    }

    @Override
    protected void drawOverlay(Canvas canvas) {
        // Each overlay draw re-shows the cancel hint; if the popup is already up at the same
        // height, showAt only invalidates it.
        hintDelegate.showCancelHint();
    }

    @Override
    public void onReset() {
    }

    @Override
    public void onPresenterPause() {
        super.onPresenterPause();
        hintDelegate.dismissPopup();
    }

    @Override
    public void onShow() {
    }
    private FloatTinyVoiceHintDelegate hintDelegate;
    /**
     * Mirrors the last setVoiceActive argument and is reset to false by onRelease.
     */
    private boolean visible=false;
    @Override
    protected void setVoiceActive(boolean active) {
        visible=active;
        super.setVoiceActive(active);
    }

    public boolean isVisible(){
        return visible;
    }

    @Override
    public void onRelease() {
        super.onRelease();
        // A null check is needed because release can come before any applyConfiguration has
        // created the delegate.
        if(hintDelegate!=null){
            hintDelegate.hide();
        }
        visible=false;
    }


    @Override
    public void onRecognizeError(int errorCode){
        super.onRecognizeError(errorCode);
        // Empty or null text shows nothing; a shown hint dismisses itself after 2000 ms.
        if(!TextUtils.isEmpty(currentText)) {
            hintDelegate.showHint(currentText);
        }
    }
    @Override
    public void onRecognizeFinish(boolean isTempResult, int begin, int size) {
        super.onRecognizeFinish(isTempResult, begin, size);
        if(!TextUtils.isEmpty(currentText)) {
            hintDelegate.showHint(currentText);
        }
    }
}
