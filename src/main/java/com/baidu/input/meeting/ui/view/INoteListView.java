package com.baidu.input.meeting.ui.view;

/**
 * The note list screen as the list's data provider reaches it through NoteListHandler: message 0
 * when the notes are loaded, 1 when a deletion is done, 2 when the selection changed.
 */
public interface INoteListView {
    void showTitle();

    void hideSoftKeyboard();

    void rescroll();
}
