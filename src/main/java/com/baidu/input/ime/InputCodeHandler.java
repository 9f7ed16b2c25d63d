/*
 * Keeps a short code buffer between the UI and the native engine in Global.imeCore and sends
 * engine commands on its behalf. Setting new text or a new length first commits the previous
 * buffer: its length is added to pendingCount, then either an English word is adjusted or a query
 * command is sent, and the buffer is cleared. flushBuffer flushes and cleans the engine on
 * request, or once pendingCount reaches 512. Engine calls are made while holding the imeCore
 * monitor. loadCodeTable has to run before encodeKey can map anything, because mapCharIndex
 * returns -1 while keyCodeTable is null.
 */
package com.baidu.input.ime;

import com.baidu.aiboard.ImeService;
import com.baidu.input.ime.cand.CandState;
import com.baidu.input.ime.inputbar.InputBarState;
import com.baidu.input.ime.keymap.KeyMap;
import com.baidu.input.ime.list.ListState;
import com.baidu.input.ime.params.KeyParam;
import com.baidu.input.pub.Global;

public final class InputCodeHandler {
    private ImeService imeService;
    /**
     * buffer数组
     */
    private char[] inputBuffer;
    /**
     * Running total of committed buffer lengths since the last flush. Reaching 512 makes
     * flushBuffer flush even when no flush was requested.
     */
    private short pendingCount;
    /**
     * Number of codes held. In query mode only this count is kept, because inputBuffer is read
     * only when queryMode is false.
     */
    private int bufferLength;
    /**
     * Set by setComposingText and cleared by setComposingLength. When query mode is off, it makes
     * commitBuffer send the buffered text to PlAdjustEnWord.
     */
    private boolean englishMode;
    private boolean queryMode;

    public InputCodeHandler(ImeService imeS) {
        imeService = imeS;
        inputBuffer = new char[63];

        pendingCount = 0;
        bufferLength = 0;
    }

    /**
     * Lowers the count by one but never below 0. In engine mode 0, with Global.featureFlags[9] off
     * and query mode on, it also sends query command (1, 5).
     */
    public final void onBackspace() {
        if (bufferLength > 0) {
            bufferLength = bufferLength - 1;

        } else
            bufferLength = 0;
        if (imeService.inputEventHandler.getInputBarState().getEngineMode() ==
                0
                && !Global.featureFlags[9]) {
            if (queryMode) {
                synchronized (Global.imeCore) {
                    Global.imeCore.PlQueryCmd(1,
                            5);
                }
            }
        }
    }

    /**
     * Does nothing when the buffer is empty. Otherwise the length is added to pendingCount first,
     * then either the English word is adjusted or, in query mode, command (0, 3) is sent if
     * countPendingChars finds any characters.
     */
    public final void commitBuffer() {
        if (bufferLength > 0) {
            synchronized (Global.imeCore) {
                pendingCount += bufferLength;
                if (!queryMode) {
                    if (englishMode) {
                        Global.imeCore.PlAdjustEnWord(
                                new String(inputBuffer, 0, bufferLength), 0);
                    }
                } else if (countPendingChars() > 0) {
                    Global.imeCore.PlQueryCmd(0,
                            3);
                    if (Global.featureFlags[9])
                        Global.imeService.inputEventHandler.getCandState().refreshCountFromCore();
                }
            }
            // Runs after the lock block ends; clearBuffer takes the same lock again for its own
            // command (0, 2).
            clearBuffer();
        }

    }

    public final void commitAndReset() {
        commitBuffer();
        // Still sends command (0, 2) when commitBuffer had nothing to commit. flushEngine then
        // sends (0, 6).
        clearBuffer();
        flushEngine();
    }

    public final boolean isCodeAt(int index) {
        // True for any index below the held count, including negative indexes.
        return index < bufferLength;
    }

    public final void clearBuffer() {
        bufferLength = 0;
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlQueryCmd(0,
                        2);
            }
        }
    }

    /**
     * Null text or text of one character leaves bufferLength at 0 after the commit. Longer text
     * turns on English mode, and its characters are copied only when not composing; the array
     * grows when needed, so 70 characters replace the 63-slot array with a 70-slot one.
     */
    public final void setComposingText(String text, boolean isComposing) {
        commitBuffer();
        if (text != null && text.length() > 1) {
            englishMode = true;
            bufferLength = text.length();
            queryMode = isComposing;
            if (!queryMode) {
                if (bufferLength > inputBuffer.length)
                    inputBuffer = new char[bufferLength];
                System.arraycopy(text.toCharArray(), 0, inputBuffer,
                        0, bufferLength);
            }
        }
    }

    /**
     * Accepts lengths 1 to 32 and switches to query mode. Any other length, such as 0 or 40, sets
     * bufferLength to 0 and leaves both modes as they were.
     */
    public final void setComposingLength(int len) {
        commitBuffer();
        bufferLength = len;
        if (bufferLength > 0 && bufferLength <= 32) {
            englishMode = false;
            queryMode = true;
        } else
            bufferLength = 0;
    }

    /**
     * Asks the engine for a count with command (0, 8), then adds up the positive lengths that
     * command (i, 9) returns for each index. For example, lengths 2, 0 and 3 give 5, and a count
     * of zero or below gives 0.
     */
    public final int countPendingChars() {
        synchronized (Global.imeCore) {
            int syllCount = Global.imeCore
                    .PlQueryCmd(0,
                            8);
            if (syllCount > 0) {
                int count = 0;
                for (int i = 0; i < syllCount; i++) {
                    int len = Global.imeCore.PlQueryCmd(i,
                            9);
                    if (len > 0) {
                        count += len;
                    }
                }
                return count;
            }
            return 0;
        }
    }

    public final void flushEngine() {
        if (Global.imeCore != null) {
            synchronized (Global.imeCore) {
                Global.imeCore.PlQueryCmd(0,
                        6);
            }
            // Runs only when an engine exists, and only after the lock has been released.
            Global.onEngineFlushed();
        }

    }

    /**
     * Everything runs under one engine lock. The list turns the input bar state into an item
     * index, which the input bar either handles as a pending operation or sends as an engine
     * query. The candidate counts are then set before updateItems receives candState, and the show
     * text and kp data are rebuilt last.
     */
    public final String selectCandidate(InputBarState inputBarState,
                                        CandState candState, ListState listState) {
        synchronized (Global.imeCore) {
            int itemIndex = listState.handleInputState(inputBarState);

            if (inputBarState.isSpecialMode()
                    || inputBarState.isRealtimeEnabled()) {
                inputBarState.processPendingOp(itemIndex);
            } else {
                inputBarState.queryEngine(itemIndex);
            }

            candState.setCoreCount();
            candState.addExtraCount();

            listState.updateItems(inputBarState, candState);

            String showText = inputBarState.refreshShowText();
            inputBarState.refreshKpData();
            return showText;
        }
    }

    /**
     * Sends command (0, 10) only when no codes are buffered. The three states and the input bar
     * are reset even when there is no engine.
     */
    public void reset() {

        if (Global.imeCore != null && bufferLength <= 0) {
            synchronized (Global.imeCore) {
                Global.imeCore
                        .PlQueryCmd(0, 10);
            }
        }

        imeService.inputEventHandler.getInputBarState().reset();
        imeService.inputEventHandler.getCandState().reset();
        imeService.inputEventHandler.getListState().reset();
        imeService.inputEventHandler.clearInputBar();
    }

    /**
     * In tri-key mode, each of the key's five action codes is considered. On a digit hard keyboard
     * only '0' to '9' are kept, with no separator between them; otherwise only 'a' to 'z' and the
     * apostrophe are kept, joined by '|'. In every other case keyCode alone is encoded.
     */
    public String buildKeyCodes(boolean bTriKeyMode, KeyParam inputKey,
                                int keyCode) {
        StringBuilder idx = new StringBuilder();
        if (bTriKeyMode && inputKey != null) {
            for (byte i = 0; i < 5; ++i) {

                int c = KeyMap.getKeyActionCode(inputKey, i);
                if (Global.digitHardKeyboard) {
                    if (c >= 48
                            && c <= 57) {
                        idx.append(encodeKey(c));
                    }
                } else {
                    if (c >= 97
                            && c <= 122
                            || c == 39) {
                        if (idx.length() > 0)
                            idx.append('|');
                        idx.append(encodeKey(c));
                    }
                }
            }
        } else {
            idx.append(encodeKey(keyCode));
        }
        return idx.toString();
    }

    /**
     * Fills data from PlGetSPMapSheng and then from PlGetSPMapYun. Bytes build a big-endian code
     * until a 44 byte ends it, so 0x61, 0x62, 44 gives 0x6162. Each code is mapped by mapCharIndex
     * and followed by '|'. A code still open at the end of the first table is written before the
     * second table is read, and one open at the end of the second gets no trailing '|'.
     */
    private String encodeKey(int c) {
        StringBuilder sb = new StringBuilder();
        byte[] data = new byte[128];
        int cur = Global.imeCore.PlGetSPMapSheng((byte) c, data);
        int code = 0;
        for (int i = 0; i < cur; i++) {
            if (44 == data[i]) {
                sb.append(mapCharIndex(code));
                sb.append('|');
                code = 0;
            } else {
                code = (code << 8) | (data[i] & 0xFF);
            }
        }
        if (code != 0) {
            sb.append(mapCharIndex(code));
            sb.append('|');
            code = 0;
        }
        cur = Global.imeCore.PlGetSPMapYun((byte) c, data);
        for (int i = 0; i < cur; i++) {
            if (44 == data[i]) {
                sb.append(mapCharIndex(code));
                sb.append('|');
                code = 0;
            } else
                code = (code << 8) | (data[i] & 0xFF);
        }
        if (code != 0) {
            sb.append(mapCharIndex(code));
        }
        return sb.toString();
    }

    /**
     * Table positions 0 to 23 map to 129 to 152, and later positions map to i + 153, so position
     * 25 gives 178. A code missing from the table, or a table that was never loaded, gives -1.
     */
    private int mapCharIndex(int code) {
        if (keyCodeTable != null)
            for (int i = 0; i < keyCodeTable.length; ++i) {
                if (keyCodeTable[i] == code) {
                    if (i < 24)
                        return i + 129;
                    else {
                        return i + 153;
                    }
                }
            }
        return -1;
    }

    /**
     * Unless realTime is set, no flush happens while the input view is shown; when composing, it
     * is skipped only if a candidate query is also pending. In all other cases both flags go to
     * flushBuffer.
     */
    public final void flushIfIdle(boolean composing, boolean realTime) {
        if (Global.imeCore == null) {
            return;
        }
        synchronized (Global.imeCore) {
            if (!realTime) {
                if (!composing) {
                    if (Global.imeService != null && Global.imeService.isInputViewShown()) {
                        return;
                    }
                } else if (Global.imeService != null && Global.imeService.isInputViewShown()
                        && Global.imeService.inputEventHandler.getCandState().hasPendingQuery()) {
                    return;
                }
            }
            flushBuffer(composing, realTime);
        }
    }

    /**
     * Acts on a request or once pendingCount reaches 512. The engine is flushed and cleaned only
     * when there are pending codes or forceClean is set, but pendingCount returns to 0 either way,
     * even with no engine.
     */
    public final void flushBuffer(boolean flush, boolean forceClean) {
        if (flush || pendingCount >= 512) {
            if (Global.imeCore != null) {
                synchronized (Global.imeCore) {
                    if (pendingCount > 0 || forceClean) {
                        Global.imeCore.PlFlush();
                        Global.imeCore.PlClean();
                    }
                }
            }
            pendingCount = 0;
        }

    }

    public int[] keyCodeTable;

    /**
     * Bytes build a big-endian code; a 13 byte stores it in the next slot and a 10 byte resets it
     * to 0, so 0x41, 0x42, 13, 10 stores 0x4142. Without a 10, the old bits carry over into the
     * next record. The table has 62 slots, so a 63rd record throws ArrayIndexOutOfBoundsException.
     */
    public void loadCodeTable(byte[] codeMap) {
        keyCodeTable = new int[62];

        int cur = 0;
        int code = 0;
        for (int i = 0; i < codeMap.length; ++i) {
            if (13 == codeMap[i]) {
                keyCodeTable[cur++] = code;
            } else if (10 == codeMap[i]) {
                code = 0;
            } else {
                code = (code << 8) | (codeMap[i] & 0xFF);
            }
        }
    }

    /**
     * True only when the candidate is the single character U+2665 and the app type is 2 or 3. Any
     * other type, or null candidate text, gives false.
     */
    public final boolean isHeartSymbol(int index) {
        String text = imeService.inputEventHandler.getCandState().getCandValue(index);
        if (text != null) {
            switch (Global.appTypeDetector.getType()) {
                case 2:
                    if (text.length() == 1 && text.charAt(0) == '\u2665') {
                        return true;
                    }
                    break;
                case 3:
                    if (text.length() == 1 && text.charAt(0) == '\u2665') {
                        return true;
                    }
                    break;
                default:
                    break;
            }
        }
        return false;
    }
}
