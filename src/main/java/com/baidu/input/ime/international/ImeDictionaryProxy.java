package com.baidu.input.ime.international;

/**
 * The dictionary source that the service hands to the Latin manager of the overseas keyboard.
 * The downloaded dictionaries lie under IntlUtils.getFacemojiDictPath.
 */
public class ImeDictionaryProxy {
}
