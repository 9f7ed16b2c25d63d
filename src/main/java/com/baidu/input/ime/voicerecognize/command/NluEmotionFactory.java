package com.baidu.input.ime.voicerecognize.command;

import com.baidu.input.ime.voicerecognize.voicecard.EmotionAssociationCard;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.EmotionNluElement;

public class NluEmotionFactory extends NluResultCommand.Factory<EmotionNluElement> {

    /**
     * Returns null for anything that is not an EmotionNluElement, including null.
     */
    protected EmotionNluElement toEmotionElement(NluResultElement element) {
        EmotionNluElement emotionElement = null;
        boolean isEmotionElement = (element instanceof EmotionNluElement);
        if (isEmotionElement) {
            emotionElement = (EmotionNluElement) element;
        }
        return emotionElement;
    }

    @Override
    protected boolean accepts(NluResultElement element) {
        // Both checks must pass: domain 1 and the EmotionNluElement type. An element with domain 1
        // but another type is rejected.
        return (element != null &&
                1 == element.getDomain()) &&
                toEmotionElement(element) != null;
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
        return new EmotionAssociationCard(configuration.bounds, configuration.container,
                configuration.callback, toEmotionElement(configuration.element));
    }
}
