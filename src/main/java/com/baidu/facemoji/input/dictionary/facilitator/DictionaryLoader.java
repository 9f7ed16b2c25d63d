package com.baidu.facemoji.input.dictionary.facilitator;

import com.baidu.facemoji.subtype.Subtype;
import com.baidu.input.ime.international.util.IntlUtils;

import java.io.File;

/**
 * Whether the downloaded dictionary of a subtype's locale is in place (under
 * IntlUtils.getFacemojiDictPath).
 */
public final class DictionaryLoader {

    public static final int STATUS_NONE = 0;
    public static final int STATUS_READY = 1;

    private DictionaryLoader() {
    }

    public static int getStatus(Subtype subtype) {
        if (subtype == null) {
            return STATUS_NONE;
        }
        return new File(IntlUtils.getFacemojiDictPath(subtype.getLocaleValue())).exists()
                ? STATUS_READY : STATUS_NONE;
    }
}
