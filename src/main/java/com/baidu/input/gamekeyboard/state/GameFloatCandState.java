/*
 * Floating candidate-bar state of type 8 that routes toggles: game-float returns to the previous
 * candidate state unless that was itself a float or tiny-voice state, and tiny voice switches into
 * the tiny-voice float state.
 */
package com.baidu.input.gamekeyboard.state;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.searchservice.frame.FloatCandState;
import com.baidu.input.ime.searchservice.frame.ICandState;
import com.baidu.input.pub.Global;

/**
 * Game Float Ime State
 */
public class GameFloatCandState extends FloatCandState {
    public GameFloatCandState(ImeService service) {
        super(service);
    }

    @Override
    public int getType() {
        return 8;
    }

    @Override
    public void clickFloatMode() {
        super.clickFloatMode();
    }

    @Override
    public void clickGameFloatMode() {
        ICandState state = service.getPreCandState();
        // A null previous state, or one that is itself a float or tiny-voice state, sends the bar
        // to the standard state instead.
        if (state == null || state == service.getTinyVoiceCandState() || state == service.getGameFloatCandState()
                || state == service.getTinyVoiceFloatCandState()) {
            service.changeCandState(service.getStandardCandState());
        } else {
            service.changeCandState(state);
        }
    }

    @Override
    public void clickTinyVoice(boolean valid) {
        service.changeCandState(service.getTinyVoiceFloatCandState());
        Global.imeService.inputStat.setState((byte) 53);
        // The state switch and stat update happen either way; the voice view is requested only
        // when valid is true.
        if (valid) {
            Global.imeService.requestVoiceTinyView();
        }
    }
}
