/*
 * Listens for the wake word while the keyboard is idle, and on hearing it either closes the open
 * assistant or starts a voice command. onStart first asks shouldStartWakeup whether listening may
 * begin at all, then gives a callback to WakeupHandler. Each detection logs a time entry and runs
 * onWakeUp only if canWakeUp finds no other keyboard activity and no covering view. onWakeUp
 * starts voice input on a current AIKeyMapVoice keymap, or else switches the IME to the command
 * mode; onStop stops the handler.
 */
package com.baidu.input.ai.state;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.ActionLogger;
import com.hwangjr.rxbus.RxBus;
import com.baidu.ServiceLocator2;
import com.baidu.input.R;
import com.baidu.input.ai.record.TimeRecords;
import com.baidu.input.ai.view.AIKeyMapVoice;
import com.baidu.input.ai.wakeup.WakeupHandler;
import com.baidu.input.cocomodule.panel.IPanel;
import com.baidu.input.cocomodule.robot.IRobotVisitor;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.keymap.SoftKeyboardView;
import com.baidu.input.ime.viewmanager.KeymapViewManager;
import com.baidu.input.ime.voicerecognize.ScrollGuideView;
import com.baidu.input.ime.voicerecognize.common.VoiceUtils;
import com.baidu.input.ime.voicerecognize.voicecard.AIEmotionAssociation;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.ViewContainer;
import com.baidu.input.view.robot.RobotView;

public class AIWakeUpVoiceMode extends AIBaseVoiceMode {

    private WakeupHandler wakeupHandler;

    public AIWakeUpVoiceMode() {
        this.wakeupHandler = new WakeupHandler(getContext());
    }

    private Context getContext() {
        return Global.getContext();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (shouldStartWakeup()) {
            start();
        }
    }

    /**
     * While the animation-enabled flag is set, the pending flag is overwritten with whether audio
     * can be recorded, and the animation flag is cleared. This check therefore runs once until
     * that flag is set again, and the pending flag alone decides the result.
     */
    private boolean shouldStartWakeup() {
        if (Global.getAnimationEnabled()) {
            Global.setSkinApplyPending(VoiceUtils.canRecordAudio());
            Global.setAnimationEnabled(false);
        }
        return Global.getSkinApplyPending();
    }

    /**
     * 开始唤醒
     */
    private void start() {
        wakeupHandler.start(new Callback<String>() {
            @Override
            public void onSuc(String data) {
                onWakeUpWord(data);
            }

            @Override
            public void onFail(int code, String message) {

            }

            public void onWakeUpWord(String data) {
                TimeRecords.appendTimeLog("小度小度");
                if (canWakeUp()) {//确认界面状态允许唤醒
                    onWakeUp();
                }

            }
        });

    }

    /**
     * 判断当前界面状态是否允许唤醒
     */
    private boolean canWakeUp() {
        boolean canWakeUp = false;
        // Wake-up is considered only when there is no IME service or its candidate view is shown.
        // While the assistant is showing, it is always allowed, so that onWakeUp can dismiss it.
        if (Global.imeService == null || Global.imeService.getKeymapViewManager().getCandidateView().isShown()) {
            // Otherwise a wake-up needs all of these: a robot view showing, featureFlags[4] false,
            // no key action in progress (an action is null or both report isNone), no candidates,
            // and neither the more-candidates view nor the keymap popup showing.
            if (Global.getAssistantManager().isShowing()) {
                canWakeUp = true;
            } else if (isRobotViewShowing() && !Global.featureFlags[4]
                    && (KeyMap.currentAction == null || KeyMap.outputAction == null
                    || KeyMap.currentAction.isNone() && KeyMap.outputAction.isNone())//动作发生时不再唤醒
                    && (Global.imeService == null || Global.imeService.inputEventHandler == null
                    || !Global.imeService.inputEventHandler.getCandState().hasCandidates())
                    && (Global.imeService == null || Global.imeService.moreCandidateView == null || !Global.imeService.moreCandidateView.isShowing())
                    && (Global.keymapPopupView == null || !Global.keymapPopupView.isShowing())) {//任何键盘行为均不执行唤醒
                //候选词容器内是否有智能面板之外的其他view
                int count = ViewContainer.getViewContainer("KEY_CAND").getChildCount();
                // Any shown child of the candidate container other than a RobotView,
                // ScrollGuideView or AIEmotionAssociation blocks the wake-up; hidden and null
                // children are skipped.
                for (int i = 0; i < count; i++) {
                    View view = ViewContainer.getViewContainer("KEY_CAND").getChildAt(i);
                    if (view != null) {
                        if(view.isShown()){
                            if (!(view instanceof RobotView)
                                    && !(view instanceof ScrollGuideView)
                                    && !(view instanceof AIEmotionAssociation)) {//非智能面板都认为有其他view遮盖 禁止唤醒
                                return false;
                            }
                        }
                    }
                }

                // With the panel container empty, a current AIKeyMapVoice that does not support
                // voice wake-up still blocks it; any other keymap, or none, allows it.
                if (!ViewContainer.getViewContainer("KEY_INPUT").hasChildShowing()) {//面板容器内有view显示时禁止唤醒
                    AIKeyMapVoice aiKeyMapVoice = getKeyMapVoice();
                    if (aiKeyMapVoice != null && !aiKeyMapVoice.supportVoiceWakeup()) {
                        return false;
                    }
                    canWakeUp = true;
                }
                return canWakeUp;
            }
        }
        return canWakeUp;
    }

    /**
     * Returns true as soon as one child of the robot view group implements IRobotVisitor and
     * reports that it is showing; a missing or empty group gives false.
     */
    private boolean isRobotViewShowing() {
        ViewGroup robotViewGroup = getKeymapViewManager().getRobotViewGroup();
        if (robotViewGroup == null || robotViewGroup.getChildCount() == 0) {
            return false;
        }
        for (int i = 0; i < robotViewGroup.getChildCount(); i++) {
            View robotView = robotViewGroup.getChildAt(i);
            if (robotView instanceof IRobotVisitor) {
                IRobotVisitor visitor = (IRobotVisitor) robotView;
                if (visitor.isRobotViewShowing()) {
                    return true;
                }
            }
        }
        return false;
    }

    private KeymapViewManager getKeymapViewManager() {
        return ServiceLocator2.getService(IPanel.class).getKeymapViewManager();
    }

    /**
     * Returns the current keymap only when it is an AIKeyMapVoice, and null otherwise.
     */
    public AIKeyMapVoice getKeyMapVoice() {
        SoftKeyboardView keyboard = Global.imeService.softKeyboardView;
        if (keyboard != null && keyboard.keymap != null) {
            if(keyboard.keymap instanceof AIKeyMapVoice){
                return (AIKeyMapVoice) keyboard.keymap;
            }

        }
        return null;
    }

    /**
     * 唤醒执行
     */
    protected void onWakeUp() {
        // A wake-up while the assistant is open dismisses it instead of starting voice input, and
        // each branch logs its own action code.
        if (Global.getAssistantManager().isShowing()) {
            Global.getAssistantManager().dismiss();
            ActionLogger.getInstance().logAction(910);
        } else {
            RxBus.get().post("toast", new ToastMessage(true, Global.getContext().getString(R.string.voice_correct_trigger_word), -1));
            AIKeyMapVoice keyMapVoice = getKeyMapVoice();
            if (keyMapVoice != null) {
                keyMapVoice.startVoiceInput();
            } else {
                // Without a voice keymap, the IME switches straight to the command mode, which
                // returns to this mode when it is done.
                Global.imeService.startAIVoiceMode(Global.imeService.getAiCommandVoiceMode());
            }
            ActionLogger.getInstance().logAction(908);
        }
    }

    /**
     * 停止语音唤醒
     */
    protected void stop() {
        wakeupHandler.stop();
    }

    @Override
    public void onStop() {
        super.onStop();
        stop();
    }


}
