package com.baidu.input.inputconnection;

/**
 * An editor of the keyboard's own (a fake editor view) that tells its input type and IME options
 * the way an EditorInfo does.
 */
public interface IInputOption {

    int getInputType();

    int getImeOptions();
}
