/*
 * Floating candidate-bar state of type 7 that always reports voice as showing and stops every
 * particle system when it starts. Toggling tiny voice logs an action, restores the input stat's
 * default type, optionally resets input handling, then returns to the previous candidate state, or
 * to the standard one when none is recorded. The game-float toggle switches to the game float
 * state.
 */
package com.baidu.input.gamekeyboard.state;

import com.baidu.ActionLogger;
import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.InputStatMac;
import com.baidu.input.ime.paneleasteregg.particle.ParticleSystemManager;
import com.baidu.input.ime.searchservice.frame.FloatCandState;
import com.baidu.input.ime.searchservice.frame.ICandState;
import com.baidu.input.pub.Global;

/**
 * Tiny Voice Float Cand State
 */
public class TinyVoiceFloatCandState extends FloatCandState {
    public TinyVoiceFloatCandState(ImeService service) {
        super(service);
    }

    @Override
    public int getType() {
        return 7;
    }

    @Override
    public boolean isVoiceShowing() {
        return true;
    }

    @Override
    public void start() {
        super.start();
        // Particles are stopped after the superclass start, each time this state starts.
        ParticleSystemManager.stopAll();
    }

    @Override
    public void clickTinyVoice(boolean shouldStart) {
        ActionLogger actionLogger = ActionLogger.getInstance();
        actionLogger.record(548);
        ICandState state = Global.imeService.getPreCandState();
        InputStatMac stat = Global.imeService.inputStat;
        stat.setType(stat.defaultType);

        // Only when shouldStart is true are the stat, event handler state and keymap factory flag
        // reset before the handler refreshes.
        if (shouldStart) {
            stat.clearState();
            Global.imeService.inputEventHandler.resetState();
            Global.imeService.keymapState.useFactory = true;
            service.inputEventHandler.update();
        }

        // The previous state is read before any reset, so the resets do not affect which state is
        // restored.
        if (state != null) {
            Global.imeService.changeCandState(state);
        } else {
            Global.imeService.changeCandState(Global.imeService.getStandardCandState());
        }
    }

    @Override
    public void clickGameFloatMode() {
        service.changeCandState(service.getGameFloatCandState());
    }
}
