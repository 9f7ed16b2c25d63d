/*
 * Shows the voice assistant panel over the keyboard and sends each kind of result (listening
 * state, text answer, card, loading, error, memo, tip) to a single AssistantFragment that is
 * created on first use. Each display method first checks canShow and then calls setupViews.
 * setupViews hides handwriting, posts AssistantEvent(true) and, only when no fragment exists,
 * builds the fragment with its voice presenter and adds it to the "KEY_CAND" container. The
 * fragment field is also the showing flag: dismiss clears it, removes the view, releases the
 * current instruction and posts the closing events, so a later display call rebuilds everything.
 */
package com.baidu.input.ai.view;

import android.content.Context;
import android.view.View;

import com.baidu.ActionLogger;
import com.baidu.DensityUtils2;
import com.hwangjr.rxbus.RxBus;
import com.baidu.input.R;
import com.baidu.input.ai.instructions.IInstructionInterpreter;
import com.baidu.input.ai.presenter.SkyHandwritingManager;
import com.baidu.input.ai.utils.AssistantConst;
import com.baidu.input.cocomodule.robot.ToastMessage;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.ime.pubevent.AssistantEvent;
import com.baidu.input.ime.pubevent.ShowSmartClipEvent;
import com.baidu.input.ime.voicerecognize.helper.AssistantVoiceHandlerHelper;
import com.baidu.input.ime.voicerecognize.ui.AIVoiceAreaHandler;
import com.baidu.input.pub.Global;
import com.baidu.input.view.container.IViewContainer;
import com.baidu.input.view.container.ViewContainer;

public class AssistantManager implements IAssistantManager {
    protected static final boolean DEBUG = Global.isDebug();

    private final Context context;

    /**
     * Null whenever the panel is not shown; isShowing, showProgress and handleRobotClick all rely
     * on this.
     */
    private AssistantFragment fragment;
    /**
     * Holds the last instruction passed to execute; it is released when the next execute replaces
     * it or when dismiss runs.
     */
    private IInstructionInterpreter.Instruction instruction;

    public AssistantManager(Context context) {
        this.context = context;
    }

    /**
     * True when there is no IME service; otherwise true only while the keymap view is on screen,
     * so results that arrive while the keyboard is hidden are ignored.
     */
    private boolean canShow() {
        return Global.imeService == null || Global.imeService.getKeymapViewManager().getKeymapView().isShown();
    }

    public void openAssistant() {
        log("openAssistant ");
        if (!canShow()) {
            return;
        }
        setupViews();
        fragment.showAfterSpeak();
    }

    public void showText(String title, String content) {
        log("showText " + title + " " + content);
        if (!canShow()) {
            return;
        }
        setupViews();
        fragment.showSkillAnswer(title, content);
    }

    public void showCard(String tingText, View view) {
        log("showCard " + tingText);
        if (!canShow()) {
            return;
        }
        setupViews();
        if (DensityUtils2.isLandscape()) {
            // 横屏时显示提示文字
            fragment.showSkillAnswer(tingText,
                    context.getResources().getString(R.string.assistan_land_scape_tip));
        } else {
            // In portrait only, the caller's view is shown under the heard text.
            fragment.showView(tingText, view);
        }
    }

    public void showLoading(String result) {
        log("showLoading " + result);
        if (!canShow()) {
            return;
        }
        setupViews();
        fragment.showLoading(result);
    }

    public void reportError(String voiceText, int errCode) {
        log("reportError " + voiceText + " " + errCode);
        if (!canShow()) {
            return;
        }
        setupViews();
        // errCode is mapped to a message through AssistantConst.getMessage and shown as the answer
        // under the heard text.
        fragment.showSkillAnswer(voiceText, AssistantConst.getMessage(errCode));
    }

    public void showProgress(String text) {
        log("showProgress " + text);
        // Unlike the other display methods this never calls setupViews, so progress only updates a
        // panel that is already open and is ignored otherwise.
        if (canShow() && isShowing()) {
            // 横屏时显示提示文字
            if (DensityUtils2.isLandscape()) {
                text = context.getResources().getString(R.string.assistan_land_scape_tip);
            }
            fragment.updateTipText(text);
        }
    }

    public void showVoiceMemo(String text) {
        log("showVoiceMemo " + text);
        if (!canShow()) {
            return;
        }
        setupViews();
        // 横屏时直接显示提示文字
        if (DensityUtils2.isLandscape()) {
            fragment.showSkillAnswer(text,
                    context.getResources().getString(R.string.assistan_land_scape_tip));
        } else {
            // The answer text comes from AssistantConst.getMessage(6), and the memo request goes
            // to the fragment only in portrait.
            fragment.showSkillAnswer(text, AssistantConst.getMessage(6));
            fragment.handleMemoRequest(text);
        }

    }

    public void prepareClassify() {
        log("prepareClassify");
        if (!canShow()) {
            return;
        }
        setupViews();
        fragment.showTipView();
    }


    /**
     * Runs on every display call, so the handwriting hide and the AssistantEvent post repeat each
     * time, while the early return makes fragment creation and view insertion happen once per
     * shown session.
     */
    private void setupViews() {
        if (SkyHandwritingManager.getInstance().isShowing()) {
            SkyHandwritingManager.getInstance()
                    .hide();
        }
        RxBus.get().post(new AssistantEvent(true));

        if (fragment != null) {
            return;
        }
        // dismiss is handed to the fragment as a callback, so the fragment can trigger the same
        // teardown.
        fragment = new AssistantFragment(context, this::dismiss);
        AssistantVoiceHandlerHelper helper = new AssistantVoiceHandlerHelper(fragment);
        AIVoiceAreaHandler presenter = new AIVoiceAreaHandler(fragment, helper);
        fragment.setPresenter(presenter);

        IViewContainer vc = ViewContainer.getViewContainer("KEY_CAND");
        // Sized to the full screen width and to the top offset plus the keyboard height.
        vc.addView(fragment, Global.screenWidth, Global.topOffset + Global.keyboardHeight);
        fragment.bringToFront();

        RxBus.get().post("toast", new ToastMessage(false, "", -1));
        Global.imeService.panelController.dismissPanel();
        // 统计打点
        ActionLogger.getInstance().recordAction(916);
    }

    public boolean isShowing() {
        return fragment != null;
    }

    public void dismiss() {
        log("dismiss");
        if (fragment == null) {
            return;
        }
        // The field is cleared before removeView and release, so isShowing already reports false
        // during teardown and a repeated dismiss stops at the guard.
        AssistantFragment fragmentTmp = fragment;
        fragment = null;

        IViewContainer vc = ViewContainer.getViewContainer("KEY_CAND");
        vc.removeView(fragmentTmp);
        if (fragmentTmp != null) {
            fragmentTmp.release();
        }

        if (instruction != null) {
            instruction.release();
            instruction = null;
        }

        // Pairs with the AssistantEvent(true) posted by setupViews.
        RxBus.get().post(new AssistantEvent(false));
        RxBus.get().post(new ShowSmartClipEvent(false, true));
    }

    public void execute(IInstructionInterpreter.Instruction inst) {
        log("execute");
        if (inst == null) {
            return;
        }
        // Only one instruction is kept: the previous one is released before the new one runs.
        if (instruction != null) {
            instruction.release();
        }
        inst.execute();
        instruction = inst;
    }

    public void handleRobotClick() {
        log("handleRobotClick");
        // Ignored when the panel is not showing.
        if (fragment == null) {
            return;
        }
        fragment.finishByUser();
    }

    protected void log(String msg) {
        if (DEBUG) {
            BDLog.i(getClass().getSimpleName(), msg);
        }
    }
}
