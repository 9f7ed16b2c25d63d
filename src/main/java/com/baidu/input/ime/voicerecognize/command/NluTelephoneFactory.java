/*
 * Turns recognition results with domain 2 that are TelephoneNluElement instances into telephone
 * voice card commands. createCommand returns null when accepts rejects the element or when the
 * configuration has no container.
 */
package com.baidu.input.ime.voicerecognize.command;

import com.baidu.input.ime.voicerecognize.voicecard.TelephoneVoiceCard;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.TelephoneNluElement;

public class NluTelephoneFactory extends NluResultCommand.Factory<TelephoneNluElement> {

    protected TelephoneNluElement toTelephoneElement(NluResultElement element) {
        TelephoneNluElement telephoneElement = null;
        boolean isTelElement = (element instanceof TelephoneNluElement);
        if (isTelElement) {
            telephoneElement = (TelephoneNluElement) element;
        }
        return telephoneElement;
    }

    @Override
    protected boolean accepts(NluResultElement element) {
        // The domain check alone is not enough: an element reporting domain 2 but of another class
        // is still rejected, because the cast helper returns null for it.
        return (element != null &&
                2 == element.getDomain()) &&
                toTelephoneElement(element) != null;
    }

    @Override
    public NluResultCommand createCommand(Configuration configuration) {
        if (!accepts(configuration.element)) {
            return null;
        }
        if (configuration.container == null) {
            return null;
        }
        return new TelephoneVoiceCard(configuration.bounds,
                configuration.container, configuration.callback,
                toTelephoneElement(configuration.element));
    }
}
