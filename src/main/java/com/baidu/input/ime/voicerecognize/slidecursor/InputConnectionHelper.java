/*
 * Moves the text caret and grows or shrinks a selection in the focused editor through a
 * process-wide singleton. A listener supplies the InputConnection, and each operation fetches it
 * again together with a fresh ExtractedText snapshot, so the only editor state kept between calls
 * is the anchor. The anchor is the fixed edge of a selection: updateAnchor records it,
 * moveSelection then extends around it, and clearAnchor returns to plain caret movement. Each
 * movement method computes the new range locally and applies it with one setSelectionRange call.
 * The class also builds regex character-class strings from two symbol tables.
 */
package com.baidu.input.ime.voicerecognize.slidecursor;

import android.annotation.TargetApi;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;

public class InputConnectionHelper {
    /**
     * A single regex character class matching any one of the 40 digits and symbols below;
     * charClassPatternWithSpace also accepts one whitespace character through an alternation.
     */
    public static final String charClassPattern;
    public static final String charClassPatternWithSpace;
    private static final char[] digitSymbols = { '1', '2', '3', '4', '5', '6',
            '7', '8', '9', '0', '@', '#', '$', '%', '&', '(', ')', '*', '~', '`' };
    private static final char[] punctuationSymbols = { '.', ',', ':', ';',
            '!', '?', '-', '+', '"', '\'', '|', '>', '<', '=', '^', '{', '}',
            '\\', '/', '_' };
    /**
     * Assigned in the second static block, which runs after the patterns are built, so getInstance
     * returns it from class initialisation on.
     */
    private static InputConnectionHelper instance;
    static {
        // The capacity leaves room for every symbol to carry an escape backslash.
        StringBuffer bufferPattern = new StringBuffer(2 * (digitSymbols.length + punctuationSymbols.length) + 1);
        bufferPattern.append("[");
        for (char ch : digitSymbols) {
            bufferPattern.append(escapeChar(ch));
        }
        for (char ch : punctuationSymbols) {
            bufferPattern.append(escapeChar(ch));
        }
        bufferPattern.append("]");
        charClassPattern = bufferPattern.toString();
        charClassPatternWithSpace = charClassPattern + "|\\s";
    }
    static {
        instance = new InputConnectionHelper();
    }

    /**
     * Prefixes a backslash only to the characters ^ $ ( ) * + ? ' - and backslash, so they stay
     * literal inside the character class; for example '-' becomes \- and cannot form a range,
     * while '.' is returned unchanged.
     */
    private static String escapeChar(char ch) {
        String str = Character.toString(ch);
        if(str.matches("[\\^\\$\\(\\)\\*\\+\\?\\'\\-\\\\]")) {
            str = "\\"+str;
        }
        return str;
    }
    
    private InputConnectionListener connectionListener;
    /**
     * Fixed edge of the selection while extending; -1 means none, which makes moveSelection fall
     * back to moveCursor.
     */
    private int anchor = -1;
    private int lastSelectionStart = -1;
    private int lastSelectionEnd = -1;
    private boolean trackingSelection;

    private InputConnectionHelper() {
    }

    public void setListener(InputConnectionListener listener) {
        connectionListener = listener;
    }

    public static InputConnectionHelper getInstance() {
        return instance;
    }

    protected InputConnection getInputConnection() {
        return connectionListener != null ? connectionListener
                .getInputConnection() : null;
    }

    /**
     * Moves the free edge step characters while the anchor edge stays put, then applies the result
     * once. Forward: while the start lies left of the anchor the start moves right and the
     * selection shrinks, otherwise the end moves right and it grows; if the start passes the
     * anchor the edges swap so the anchor becomes the start. Example with anchor 5 and selection
     * 3..5, forward 3: 4..5, 5..5, then 5..6. A step is skipped when no text lies beyond the
     * moving edge.
     */
    protected void extendSelection(int step, boolean forward) {
        InputConnection conn = getInputConnection();
        ExtractedText extractedText = conn == null ? null : conn
                .getExtractedText(new ExtractedTextRequest(), 0);
        if (extractedText != null) {
            int selStart = extractedText.selectionStart;
            int selEnd = extractedText.selectionEnd;
            int maxLength = extractedText.text.length();
            for (int i = 0; i < step; i++) {
                if (forward) {
                    int start = selStart < anchor ? selStart : selEnd;
                    CharSequence subText = extractedText.text
                            .subSequence(start, maxLength);
                    if (subText != null && subText.length() > 0) {
                        if (selStart < anchor) {
                            selStart++;
                        } else {
                            selEnd++;
                        }
                        if (selStart > anchor) {
                            selEnd = selStart;
                            selStart = anchor;
                        }
                    }

                } else {
                    // Backward mirrors the forward rule: the end moves left while it lies right of
                    // the anchor, otherwise the start does, and a crossing swaps the edges so the
                    // anchor becomes the end; no step is taken at offset 0.
                    int end = selEnd > anchor ? selEnd : selStart;
                    CharSequence subText = extractedText.text.subSequence(0,
                            end);
                    if (subText != null && subText.length() > 0) {
                        if (selEnd > anchor) {
                            selEnd--;
                        } else {
                            selStart--;
                        }
                        if (selEnd < anchor) {
                            selStart = selEnd;
                            selEnd = anchor;
                        }
                    }

                }
            }
            setSelectionRange(selStart, selEnd);
        }
    }

    /**
     * Collapses any selection and moves the caret: forward counts from the selection end and stops
     * at the text length, backward counts from the start and stops at 0. Example: selection 2..6,
     * one step forward gives caret 7, one step back gives caret 1.
     */
    public void moveCursor(int step, boolean forward) {
        InputConnection conn = getInputConnection();
        ExtractedText extractedText = conn == null ? null : conn
                .getExtractedText(new ExtractedTextRequest(), 0);
        
        if (extractedText != null) {
            int maxLength = extractedText.text.length();
            int selStart = extractedText.selectionStart;
            int selEnd = extractedText.selectionEnd;

            for (int i = 0; i < step; i++) {
                if (forward) {
                    selEnd++;
                    if (selEnd > maxLength) {
                        selEnd = maxLength;
                    }
                    selStart = selEnd;
                } else {
                    selStart--;
                    if (selStart < 0) {
                        selStart = 0;
                    }
                    selEnd = selStart;
                }
            }
            setSelectionRange(selStart, selEnd);
        }
    }
    
    public void setTrackingSelection(boolean track) {
        trackingSelection = track;
    }
    
    /**
     * Keeps the current anchor while either selection edge still sits on it; otherwise the current
     * selection start, read by a second fetch in getSelectionStart, becomes the new anchor. With
     * no connection or no extracted text the anchor is cleared.
     */
    public void updateAnchor() {
        InputConnection conn = getInputConnection();
        ExtractedText extractedText = conn == null ? null : conn
                .getExtractedText(new ExtractedTextRequest(), 0);
        if(extractedText == null) {
            anchor = -1;
        } else {
            int selStart = extractedText.selectionStart;
            int selEnd = extractedText.selectionEnd;
            if (selEnd != anchor && selStart != anchor) {
                anchor = getSelectionStart();
            }
        }
    }
    
    public void clearAnchor() {
        anchor = -1;
    }

    /**
     * setComposingRegion was added in API level 9. Composing is finished, the selection reset to
     * 0..0, and an empty composing region at pos is filled with a space and then emptied before
     * composing is finished again; the final setSelectionRange places the caret at pos. Without a
     * connection only that last call runs, and it returns false.
     */
    @TargetApi(9)
    public void setCursorPosition(int pos) {
        InputConnection ic = getInputConnection();
        if (ic != null) {
            ic.finishComposingText();
            setSelectionRange(0, 0);

            ic.setComposingRegion(pos, pos);
            ic.setComposingText(" ", pos);
            ic.setComposingText("", pos);
            ic.finishComposingText();
        }
        setSelectionRange(pos, pos);
    }

    /**
     * An anchor set by updateAnchor turns movement into selection extension; without one the caret
     * simply moves.
     */
    public void moveSelection(int step, boolean forward) {
        if (anchor != -1) {
            extendSelection(step, forward);
        } else {
            moveCursor(step, forward);
        }
    }

    /**
     * Returns -1 when there is no listener, connection or extracted text; setSelectionRange
     * rejects -1, so callers can pass the value straight through.
     */
    public int getSelectionStart() {
        InputConnection conn = getInputConnection();
        ExtractedText extractedText = conn == null ? null : conn
                .getExtractedText(new ExtractedTextRequest(), 0);
        return extractedText == null ? -1 : extractedText.selectionStart;
    }

    public int getSelectionEnd() {
        InputConnection conn = getInputConnection();
        ExtractedText extractedText = conn == null ? null : conn
                .getExtractedText(new ExtractedTextRequest(), 0);
        return extractedText == null ? -1 : extractedText.selectionEnd;
    }

    /**
     * True only when both edges are known and differ; a collapsed caret counts as no selection.
     */
    public boolean hasSelection() {
        InputConnection conn = getInputConnection();
        ExtractedText extractedText = conn == null ? null : conn
                .getExtractedText(new ExtractedTextRequest(), 0);
        boolean result = false;
        if (extractedText != null) {
            if (extractedText.selectionStart != -1
                    && extractedText.selectionEnd != -1
                    && extractedText.selectionStart != extractedText.selectionEnd) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Refuses -1 edges, the value the getters return without a connection. On success the applied
     * range is stored in lastSelectionStart and lastSelectionEnd; false means no connection or
     * setSelection returned false.
     */
    public boolean setSelectionRange(int start, int end) {
        if (start == -1 || end == -1) {
            return false;
        }

        InputConnection ic = getInputConnection();
        boolean result = ic != null ? ic.setSelection(start, end) : false;
        if (result) {
            lastSelectionStart = start;
            lastSelectionEnd = end;
        } 
        return result;
    }

    /**
     * Queried on every operation, so the helper always works on whichever connection the listener
     * returns at that moment.
     */
    public interface InputConnectionListener {
        InputConnection getInputConnection();
    }

}
