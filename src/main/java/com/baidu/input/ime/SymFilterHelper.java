/*
 * Routes symbol key presses. filterKey either lets a key pass by returning false, or handles it
 * here and returns true. Handling commits the key through the input event handler or through
 * SymFilter, sometimes followed by ending composition. In symbol mode it can instead only mark the
 * key consumed. The char arrays group symbols by how handleSymbol treats them, and the ArrayMap
 * getters build new bracket and quote pair tables on every call.
 */
package com.baidu.input.ime;

import android.support.v4.util.ArrayMap;
import com.baidu.input.pub.Global;

public class SymFilterHelper {
    public static final char[] numberSymbols = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '$', '.'};
    public static final char[] dashSlashSymbols = {'-', '/'};
    public static final char[] atHashSymbols = {'@', '#'};
    public static final char[] percentStarAmpSymbols = {'%', '*', '&'};
    public static final char[] quoteSymbols = {'\u2019', '\''};  // right single quotation, straight
    public static final char[] punctuationSymbols = {'~', '\uff5e', '\u2026', '!', '\uff01', '?', '\uff1f'};
    // fullwidth ~, ellipsis, !, ?
    private static final int[] specialCodePoints = {0x10002, 0x2014}; // 0x2014: em-dash
    /**
     * In symbol mode, filterDefault leaves keys listed here or in specialCodePoints unconsumed;
     * every other key is consumed.
     */
    private static final char[] contextSymbols = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
            '-', '/', '.', '$', '\uffe5', '\u00a5', ':', '\uff1a', '(',
            '~', '\uff5e', '\u2026', '!', '\uff01', '?', '\uff1f'
    };
    public static final char[] apostropheSymbols = {'\'', '`'};

    private SymFilter symFilter = new SymFilterImpl();

    public boolean filterKey(KeyAction key) {
        // featureFlags[29] takes precedence over featureFlags[4]; when it is set, no key is
        // filtered.
        if (Global.featureFlags[29]) {
            return false;
        }
        // With featureFlags[4], every key is handled here and reported as handled.
        if (Global.featureFlags[4]) {
            handleSymbol(key);
            return true;
        }
        return filterByInputMode(key);
    }

    /**
     * The first matching group wins. "commit" helpers resend the KeyAction through
     * inputEventHandler, while "send" helpers pass only the code to SymFilter.commitChar. Example:
     * '@' and '%' commit and then finish composition; '!' and '？' are only sent.
     */
    private void handleSymbol(KeyAction key) {
        for (char c : numberSymbols) {
            if (c == key.code) {
                commitSymbol(key);
                return;
            }
        }
        for (char c : dashSlashSymbols) {
            if (c == key.code) {
                commitSymbol(key);
                return;
            }
        }
        for (char c : atHashSymbols) {
            if (c == key.code) {
                commitSymbolAndFinish(key);
                return;
            }
        }
        for (char c : punctuationSymbols) {
            if (c == key.code) {
                sendSymbol(key);
                return;
            }
        }
        for (int cp : specialCodePoints) {
            if (cp == key.code) {
                sendSymbol(key);
                return;
            }
        }
        for (char c : percentStarAmpSymbols) {
            if (c == key.code) {
                commitSymbolAndFinish(key);
                return;
            }
        }
        for (int cp : specialCodePoints) {
            if (cp == key.code) {
                sendSymbol(key);
                return;
            }
        }
        // Both quote forms are rewritten to a straight apostrophe before they are committed.
        for (char c : quoteSymbols) {
            if (c == key.code) {
                commitApostrophe(key);
                return;
            }
        }
        // Matches the fullwidth colon U+FF1A or the ASCII colon. In URL context the key is
        // rewritten to ASCII ':' so that "http" gets a normal colon; otherwise the code is sent
        // unchanged.
        if (65306 == key.code || 58 == key.code) {
            if (isUrlContext()) {
                key.code = 58;
                commitSymbol(key);
            } else {
                sendSymbol(key);
            }
        } else {
            // Any key not in a group is sent and then ends composition.
            sendSymbolAndFinish(key);
        }
    }

    private boolean filterByInputMode(KeyAction key) {
        // Masking with 240 keeps bits 4 to 7; they must equal 1. So 0x11 and 0x1F take the quote
        // path, while 0x21 does not.
        if (Global.imeService.softKeyboardView.inputStat != null
                && (Global.imeService.softKeyboardView.inputStat.inputType & 240) == 16) {
            return filterQuote(key);
        }
        return filterDefault(key);
    }

    private boolean filterDefault(KeyAction key) {
        boolean shouldConsume = false;
        if (Global.imeService.keymapState != null
                && Global.imeService.keymapState.symbolMode) {
            boolean isContext = false;
            for (int i = 0; i < contextSymbols.length; i++) {
                if (contextSymbols[i] == key.code) {
                    isContext = true;
                    break;
                }
            }
            if (!isContext) {
                for (int c : specialCodePoints) {
                    if (c == key.code) {
                        isContext = true;
                        break;
                    }
                }
            }
            // Example in symbol mode: '9' or '：' returns false and stays unconsumed, while '@'
            // sets key.consumed and returns true. Outside symbol mode the result is always false.
            if (!isContext) {
                key.consumed = true;
                shouldConsume = true;
            }
        }
        return shouldConsume;
    }

    private boolean filterQuote(KeyAction key) {
        boolean shouldConsume = false;
        if (Global.imeService.keymapState != null
                && Global.imeService.keymapState.symbolMode) {
            // Unlike filterDefault, a match returns true without setting key.consumed; every other
            // key returns false.
            for (int i = 0; i < apostropheSymbols.length; i++) {
                if (apostropheSymbols[i] == key.code) {
                    return true;
                }
            }
        }
        return shouldConsume;
    }

    private void sendSymbol(KeyAction key) {
        symFilter.commitChar(key.code);
    }

    private void sendSymbolAndFinish(KeyAction key) {
        symFilter.commitChar(key.code);
        symFilter.finishComposition();
    }

    private void commitSymbol(KeyAction key) {
        sendKeyAction(key);
    }

    private void commitSymbolAndFinish(KeyAction key) {
        sendKeyAction(key);
        symFilter.finishComposition();
    }

    private void commitApostrophe(KeyAction key) {
        key.code = '\'';
        sendKeyAction(key);
    }

    private boolean isUrlContext() {
        return symFilter.isUrlContext();
    }

    private void sendKeyAction(KeyAction key) {
        // Without a handler, the key is dropped silently.
        if (Global.imeService.inputEventHandler == null) {
            return;
        }
        Global.imeService.inputEventHandler.handleKeyWithFlag(key, true);
    }

    public ArrayMap<Character, Character> getPairedBrackets() {
        // Keyed by the opening character; the em dash maps to itself.
        ArrayMap<Character, Character> map = new ArrayMap<>();
        map.put('\uff08', '\uff09');  // （ ）
        map.put('[', ']');
        map.put('\uff3b', '\uff3d');  // ［ ］
        map.put('{', '}');
        map.put('\uff5b', '\uff5d');  // ｛ ｝
        map.put('\u3014', '\u3015');  // 〔 〕
        map.put('\u3010', '\u3011');  // 【 】
        map.put('\u3016', '\u3017');  // 〖 〗
        map.put('\u300a', '\u300b');  // 《 》
        map.put('\u3008', '\u3009');  // 〈 〉
        map.put('\u300c', '\u300d');  // 「 」
        map.put('\u300e', '\u300f');  // 『 』
        map.put('\u201c', '\u201d');  // “ ”
        map.put('\u2014', '\u2014');  // — —
        return map;
    }

    public ArrayMap<Character, String> getPairedQuotes() {
        // Each value is the opening and closing characters joined as one string. The '（' and '“'
        // keys also appear in getPairedBrackets, where the values are single characters.
        ArrayMap<Character, String> map = new ArrayMap<>();
        map.put('\uff08', "\uff08\uff09");
        map.put('(', "()");
        map.put('"', "\"\"");
        map.put('\u201c', "\u201c\u201d");
        return map;
    }
}
