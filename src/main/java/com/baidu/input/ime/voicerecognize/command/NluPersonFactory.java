package com.baidu.input.ime.voicerecognize.command;

import android.graphics.Rect;
import android.view.ViewGroup;

import com.baidu.input.voice.presenter.nlu.NluResultElement;
import com.baidu.input.voice.presenter.nlu.PersonNluElement;

public class NluPersonFactory extends NluResultCommand.Factory<PersonNluElement> {

    /**
     * addressBook: the names are matched against the address book.
     */
    public static class PersonConfiguration extends Configuration {
        public final boolean addressBook;

        public PersonConfiguration(Rect bounds, NluResultElement element, ViewGroup container,
                NluResultCommand.CommandFunction callback, boolean addressBook) {
            super(bounds, element, container, callback);
            this.addressBook = addressBook;
        }
    }

    @Override
    protected boolean accepts(NluResultElement element) {
        return element instanceof PersonNluElement && element.getDomain() == 6;
    }

    @Override
    public NluResultCommand createCommand(Configuration configuration) {
        if (!accepts(configuration.element)) {
            return null;
        }
        return new NluPersonCommand((PersonNluElement) configuration.element, configuration.callback);
    }
}
