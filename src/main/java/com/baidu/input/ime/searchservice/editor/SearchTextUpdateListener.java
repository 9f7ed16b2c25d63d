/*
 * Callbacks the search bar sends as its editor text, category label, cursor and search word
 * change.
 */
package com.baidu.input.ime.searchservice.editor;

public interface SearchTextUpdateListener {

    void onTextUpdated(CharSequence text);

    /**
     * called when text blank
     */
    void onTextCleared();

    void onTextReset(CharSequence text);

    void onCursorMoved();

    void onTextWithHint(CharSequence charSequence, CharSequence hint);
}
