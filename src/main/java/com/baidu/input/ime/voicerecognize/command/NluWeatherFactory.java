/*
 * Turns recognition results with domain 5 that are WeatherNluElement instances into commands shown
 * with SearchVoiceCard. null is returned when the element is rejected or no container is set.
 */
package com.baidu.input.ime.voicerecognize.command;

import com.baidu.input.ime.voicerecognize.voicecard.SearchVoiceCard;
import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.WeatherNluElement;

public class NluWeatherFactory extends NluResultCommand.Factory<WeatherNluElement> {

    protected WeatherNluElement toWeatherElement(NluResultElement element) {
        WeatherNluElement weatherElement = null;
        boolean isWeatherElement = (element instanceof WeatherNluElement);
        if (isWeatherElement) {
            weatherElement = (WeatherNluElement) element;
        }
        return weatherElement;
    }

    @Override
    protected boolean accepts(NluResultElement element) {
        return (element != null &&
                5 == element.getDomain()) &&
                toWeatherElement(element) != null;
    }

    @Override
    public NluResultCommand createCommand(Configuration configuration) {
        if (!accepts(configuration.element)) {
            return null;
        }
        if (configuration.container == null) {
            return null;
        }
        // Bounds, container and callback pass straight to the card; the cast element is known to
        // be non-null here because accepts has already succeeded.
        return new SearchVoiceCard(configuration.bounds, configuration.container,
                configuration.callback, toWeatherElement(configuration.element));
    }
}
