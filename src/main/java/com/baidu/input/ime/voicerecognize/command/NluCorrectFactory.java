package com.baidu.input.ime.voicerecognize.command;

import com.baidu.input.voice.presenter.nlu.CorrectNluElement;
import com.baidu.input.voice.presenter.nlu.NluResultElement;

public class NluCorrectFactory extends NluResultCommand.Factory<CorrectNluElement> {

    @Override
    protected boolean accepts(NluResultElement element) {
        return element instanceof CorrectNluElement && element.getDomain() == 7;
    }

    @Override
    public NluResultCommand createCommand(Configuration configuration) {
        if (!accepts(configuration.element)) {
            return null;
        }
        return new NluCorrectCommand((CorrectNluElement) configuration.element, configuration.callback);
    }
}
