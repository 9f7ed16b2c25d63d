package com.baidu.input.meeting.ui.view;

/**
 * The transcript in edit mode, as ResultEditPresenter moves the focus through it.
 */
public interface IEditView {
    void changeFocusItem(int oldPosition, int newPosition);

    void restoreFocus(int position, int offset);

    void refreshVoicePrints();

    void notifyItemChanged(int position);
}
