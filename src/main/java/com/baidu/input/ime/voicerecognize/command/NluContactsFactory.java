package com.baidu.input.ime.voicerecognize.command;

import com.baidu.input.ime.voicerecognize.voicecard.ContactVoiceCard;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.ContactNluElement;

public class NluContactsFactory extends NluResultCommand.Factory<ContactNluElement> {

    /**
     * Returns null for anything that is not a ContactNluElement, including null.
     */
    protected ContactNluElement toContactElement(NluResultElement element) {
        ContactNluElement contactElement = null;
        boolean isContactElement = (element instanceof ContactNluElement);
        if (isContactElement) {
            contactElement = (ContactNluElement) element;
        }
        return contactElement;
    }

    @Override
    protected boolean accepts(NluResultElement element) {
        // Both checks must pass: domain 3 and the ContactNluElement type. An element with domain 3
        // but another type is rejected.
        return (element != null &&
                3 == element.getDomain()) &&
                toContactElement(element) != null;
    }

    @Override
    public NluResultCommand createCommand(Configuration configuration) {
        // Null is returned when the element is not accepted or there is no container to host the
        // card.
        if (!accepts(configuration.element)) {
            return null;
        }
        if (configuration.container == null) {
            return null;
        }
        return new ContactVoiceCard(configuration.bounds, configuration.container,
                configuration.callback, toContactElement(configuration.element));
    }
}
