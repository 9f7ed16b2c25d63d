package com.baidu.input.cocomodule.international;

public interface IIntl {

    void updateSelection(int lastSelectionStart, int lastSelectionEnd, int candidatesStart,
            int candidatesEnd, int newSelStart, int newSelEnd);
}
