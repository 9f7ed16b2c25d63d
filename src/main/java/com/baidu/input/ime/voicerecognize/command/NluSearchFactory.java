/*
 * Builds search voice card commands for recognition results whose domain is 4 and whose element is
 * a SearchNluElement. createCommand returns null when accepts rejects the element or when the
 * configuration has no container view.
 */
package com.baidu.input.ime.voicerecognize.command;

import com.baidu.input.ime.voicerecognize.voicecard.SearchVoiceCard;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.SearchNluElement;

public class NluSearchFactory extends NluResultCommand.Factory<SearchNluElement> {

    /**
     * Returns null instead of throwing for an element of another class, so accepts can use it as a
     * type test.
     */
    protected SearchNluElement toSearchElement(NluResultElement element) {
        SearchNluElement searchElement = null;
        boolean isSearchElement = (element instanceof SearchNluElement);
        if (isSearchElement) {
            searchElement = (SearchNluElement) element;
        }
        return searchElement;
    }

    @Override
    protected boolean accepts(NluResultElement element) {
        return (element != null &&
                4 == element.getDomain()) &&
                toSearchElement(element) != null;
    }

    @Override
    public NluResultCommand createCommand(Configuration configuration) {
        if (!accepts(configuration.element)) {
            return null;
        }
        if (configuration.container == null) {
            return null;
        }
        return new SearchVoiceCard(configuration.bounds, configuration.container,
                configuration.callback, toSearchElement(configuration.element));
    }
}
