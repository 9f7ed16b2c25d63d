/*
 * Base UI handler for the keyboard's voice input area: it turns recognition state updates into
 * hint text and volume animation, and layers the drawing that subclasses supply.
 * applyConfiguration must run before drawing or updates, since it sets the host view, rectangles
 * and the AudioAnim that most updates drive. onDraw picks one content layer from the current
 * state, then adds base, overlay and top or bottom layers through abstract hooks. Each state
 * change is also posted on the inner event bus, and activity changes go to an optional listener.
 */
package com.baidu.input.ime.voicerecognize.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

import com.baidu.input.R;
import com.baidu.input.eventbus.InnerEventBus;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.pubevent.VoiceRecognizeStateEvent;
import com.baidu.input.ime.voicerecognize.anim.AudioAnim;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.controller.BasicVoiceLogicController;
import com.baidu.input.ime.voicerecognize.helper.BasicVoiceAreaHandlerHelper;
import com.baidu.input.ime.voicerecognize.translate.TranslateManager;
import com.baidu.input.pub.Global;

/**
 * Ime 端的语音识别UI层处理器抽象类 <p>  语音识别流程中的UI层抽象类，所有语音识别相关UI更新状态的方法，都在这里.
 *    语音识别的各个阶段，合理的响应用户手势操作方法和对内部状态流转进行处理.
 *
 */
public abstract class ImeVoiceAreaHandler extends AbsVoiceHandler {

    /** 音量动画处理类 */
    protected AudioAnim audioAnim = null;
    protected View hostView;
    protected Rect areaRect;
    protected Rect animRect;
    /**
     * Entries are picked by fixed index, so hintArray must hold at least seven entries and
     * translateHintArray at least four.
     */
    protected String[] hintArray; //语音提示语

    protected String[] translateHintArray; //语音翻译提示语

    /**
     * Compared by reference in setText; onUpdateInitial checks it against the error hint to decide
     * whether to keep that hint.
     */
    protected String currentText = ""; //当前语音提示语
    private boolean active = false;
    protected boolean hintEnabled = true;

    /**
     * Filled only by showErrorTips from its extra arguments, and null when those are not given.
     */
    protected String firstHint; //首条提示语
    protected String secondHint; //第二条提示语

    private VoiceRecognizeActiveListener activeListener;

    /** The keymap whose area this handler serves. */
    protected KeyMap owner;

    public ImeVoiceAreaHandler(BasicVoiceLogicController logicController) {
        this(logicController, new BasicVoiceAreaHandlerHelper());
    }

    public ImeVoiceAreaHandler(BasicVoiceLogicController logicController, BasicVoiceAreaHandlerHelper voiceAreaHandlerHelper) {
        super(logicController, voiceAreaHandlerHelper);
        // Reads from the running input service, so a handler can only be built while that service
        // exists.
        Resources resources = Global.imeService.getResources();
        hintArray = resources.getStringArray(R.array.VOICE_HINT);
        translateHintArray = resources.getStringArray(R.array.TRANSLATE_VOICE_HINT);
    }

    public void setOwner(KeyMap owner) {
        this.owner = owner;
    }

    @Override
    public void applyConfiguration(Configuration configuration) {
        super.applyConfiguration(configuration);
        setText("");
        // setText runs first, so the hint is cleared; the rectangles fall back to empty ones so
        // drawing code never gets null.
        hostView = Global.imeService.softKeyboardView.getView();
        animRect = configuration.animRect;
        if(animRect == null) {
            animRect = new Rect();
        }
        areaRect = configuration.areaRect;
        if(areaRect == null) {
            areaRect = new Rect();
        }
        // The tiny floating voice state scales the animation by Global.baseScale, and every other
        // state by the screen density.
        if (Global.imeService.getCurentState() == Global.imeService.getTinyVoiceFloatCandState()) {
            audioAnim = new AudioAnim(Global.imeService, configuration.animRes, hostView, animRect, Global.baseScale, configuration.animMode);
        } else {
            audioAnim = new AudioAnim(Global.imeService, configuration.animRes, hostView, animRect, Global.getDensity(), configuration.animMode);
        }

    }

    /**
     * 配置改变，动画类需要跟着变
     * @param configuration
     */
    public void updateConfiguration(Configuration configuration) {
        // Expects applyConfiguration to have created audioAnim already.
        audioAnim.setAnimMode(configuration.animMode);
    }

    @Override
    public void onRelease() {
        // Clears active directly rather than through setVoiceActive, so the listener is not told;
        // subclasses reset their own state before the animation is released.
        super.onRelease();
        Global.featureFlags[32] = false;
        active = false;
        onReset();
        if (audioAnim != null) {
            audioAnim.release();
        }
    }

    public abstract void onReset();

    /**
     * Called when the voice area comes into sight again.
     */
    public void onShow() {
    }

    /**
     * 眷恋界面的绘制，需要按照语音识别需要绘制内容的层级分离出来.
     *
     * @param canvas 画布
     */
    public void onDraw(Canvas canvas){

        //绘制提示语或者动画，或者其他特殊状态
        if(getState() == 6 && shouldDrawFullState()) {
            // Only one content layer is drawn: the full special state for state 6 when subclasses
            // allow it, else the idle view, else the animation with the hint when voice input is
            // not allowed.
            drawSpecialState(canvas);
        } else if (isIdleState()) {
            drawIdleState(canvas); //待机态
        } else {
            if (shouldDrawAnim()) {
                drawAudioAnim(canvas);
            }
            if(hintEnabled && !VoiceUtils.isVoiceInputAllowed()){
                drawHint(canvas);
            }
        }

        drawBase(canvas);

        //蒙层遮掩信息
        if(shouldDrawOverlay()) {
            drawOverlay(canvas);
        }

        // Base and overlay come after the content so they cover it; the last layer is the top one
        // when voice input is allowed and the bottom one otherwise.
        if(VoiceUtils.isVoiceInputAllowed()){
            drawTopLayer(canvas);
        }else{
            drawBottomLayer(canvas);
        }
    }


    private void drawAudioAnim(Canvas canvas) {
        if(audioAnim != null) {
            audioAnim.onDraw(canvas);
        }
    }

    protected boolean shouldDrawFullState(){
        return true;
    }

    /**
     * Idle means state 0 with a state argument other than 3101, 3102 or 7001; those three
     * arguments send state 0 down the non-idle drawing path.
     */
    protected boolean isIdleState(){
        return getState() == 0 && getStateArg() != 3101 && getStateArg() != 3102 && getStateArg() != 7001;
    }

    protected boolean shouldDrawAnim(){
        return true;
    }

    /**
     * 标识是否绘制蒙层
     */
    protected boolean shouldDrawOverlay(){
        // Follows an upward slide of the gesture, the same check that stops hint updates in
        // onUpdateVolume and onUpdateRecognizing.
        return gestureDetector.isSlidingUp();
    }

    @Override
    public void onShortPress() {
        super.onShortPress();

        Global.featureFlags[32] = true;
    }

    @Override
    public void onPendingTap(){
        Global.featureFlags[32] = false;
        super.onPendingTap();
    }

    @Override
    public void resetState() {
        super.resetState();
        Global.featureFlags[32] = false;
    }

    @Override
    public void onUpdateInitial(boolean error) {
        setAnimState((byte) 0);

        // Keeps the text only when the reset comes from an error and the error hint hintArray[6],
        // as set by onUpdateRecognizing, is still shown; any other text is cleared.
        if (error && hintArray[6].equals(currentText)) {
            // 保留错误提示语
        } else {
            setText("");
        }
    }

    @Override
    public void onUpdatePreparing() {
        setAnimState((byte) 1);

        setText("");
    }

    @Override
    public void onUpdateListening() {
        setAnimState((byte) 1);
    }

    @Override
    public void onUpdateVolume(int volume) {
        //更新录音状态
        setVolumeLevel(volume);

        //上滑手势且不在蒙层上时更新提示语
        if (gestureDetector.getState() == 1) {
            // While the gesture is in state 1 and not sliding up, each volume update sets the
            // hint, using the translation hint when translating; during an upward slide the
            // current text is left alone.
            if(gestureDetector.isSlidingUp()) {
                return;
            }
            if(TranslateManager.getInstance().isTranslating()){
                setText( translateHintArray[1]);
            }else{
                setText(hintArray[1]);
            }
        }
    }

    @Override
    public void onUpdateRecognizing(boolean error) {

        // State 5 resets the handler and skips the animation and hint updates below.
        if(getState() == 5){
            resetState();

            return;
        }

        setAnimState((byte) 2);

        if(gestureDetector.isSlidingUp()){
            return;
        }

        // An error outranks translation: an error while translating still shows hintArray[6].
        String text = hintArray[2];
        if(error) {
            text = hintArray[6];
        }else if (TranslateManager.getInstance().isTranslating()){
            text = translateHintArray[2];
        }
        setText(text);
    }

    @Override
    protected void onUpdateCanceling() {

        if(TranslateManager.getInstance().isTranslating()){
            setText(translateHintArray[3]);
        }else{
            setText(hintArray[3]);
        }

    }

    @Override
    public void onUpdateError(int errorCode, String error) {
        setText(error);

        Global.featureFlags[32] = false;
        // Needs audioAnim from applyConfiguration; the animation goes back to state 0, as in
        // onUpdateInitial.
        audioAnim.setState((byte) 0);
    }

    @Override
    public void showErrorTips(String failReason, String ...args) {
        Global.featureFlags[32] = false;
        // A null reason keeps the current text; one extra argument sets only firstHint, two set
        // both, and none, null or more than two clear both.
        if(failReason != null){
            setText(failReason);
        }
        if(args != null){
            if(args.length == 1) {
                firstHint = args[0];
                secondHint = null;
            }else if(args.length == 2){
                firstHint = args[0];
                secondHint = args[1];
            }else{
                firstHint = null;
                secondHint = null;
            }
        }else{
            firstHint = null;
            secondHint = null;
        }
    }

    /**
 * 描述: 设置动画状态
 * @param state
 */
    private void setAnimState(byte state){
        if(audioAnim != null) {
            audioAnim.setState(state);
        }
    }

    /**
 * 描述: 设置动画音量基准
 *
 * @param level 音量等级
 */
    public void setVolumeLevel(int level){
        if(audioAnim != null) {
            audioAnim.setVolume(level);
        }
    }

    /******************************************************绘制内容部分*****************************************************************/
    @Override
    public void onUpdateIdle() {
        // Redraws the whole host view, so hostView must already be set by applyConfiguration.
        hostView.invalidate();
    }

    /**
     * 描述: 设置提示语并刷新
     * @param text
     */
    public void setText(String text){
        // Compares references, so an equal string held in another object still counts as a change
        // and triggers a redraw.
        if(currentText != text) {
            currentText = text;
            onUpdateIdle();
        }
    }
    protected String getTranslateLanguage() {
        return TranslateManager.getInstance().getTranslateLanguage();
    }

    /**
     * 绘制全屏特殊状态下提示语
     * @param canvas 画布
     */
    protected abstract void drawSpecialState(Canvas canvas);

    /**
     * 绘制闲置状态
     * @param canvas 画布
     */
    protected abstract void drawIdleState(Canvas canvas);

    /**
     * 绘制提示语
     * @param canvas 画布
     */
    protected abstract void drawHint(Canvas canvas);

    /**
     * 绘制基础层
     * @param canvas 画布
     */
    protected abstract void drawBase(Canvas canvas);

    /**
     * 绘制最上层
     * @param canvas 画布
     */
    protected abstract void drawTopLayer(Canvas canvas);

    protected abstract void drawBottomLayer(Canvas canvas);

    /**
     * 绘制覆盖层背景
     * @param canvas 画布
     */
    protected abstract void drawOverlay(Canvas canvas);

    @Override
    public void setState(int state, int stateArg) {
        super.setState(state, stateArg);
        // Every state change, repeats included, is also broadcast as a VoiceRecognizeStateEvent
        // after the base class handles it.
        InnerEventBus.getInstance().post(new VoiceRecognizeStateEvent(state, stateArg));
    }

    @Override
    protected void setVoiceActive(boolean active) {
        // The listener hears only real changes; repeated calls with the same value do nothing.
        if (this.active != active) {
            this.active = active;

            if (activeListener != null) {
                activeListener.onActiveChanged(this.active);
            }
        }
    }

    public boolean isActive() {
        return active;
    }

    public void setActiveListener(VoiceRecognizeActiveListener listener) {
        activeListener = listener;
    }

    /**
     * 提供给语音区域的接口, 设置语音开启标识
     */
    public void startListening() {
        // The UI enters the preparing state (animation 1, empty hint) and the gesture detector is
        // reset before the controller starts voice input.
        setVoiceActive(true);
        Global.featureFlags[32] = true;
        //设置手势为初始状态
        gestureDetector.reset(false);
        onUpdatePreparing();
        logicController.startVoice();
    }

    public void handleKeyEvent(int keyCode){
        // Key 983080 is first passed to the controller as an IME action; every key, that one
        // included, is then passed on as a composing key with false.
        if(keyCode == 983080) {
            logicController.onImeAction(keyCode);
        }

        logicController.onComposingKey(false, keyCode);
    }
}
