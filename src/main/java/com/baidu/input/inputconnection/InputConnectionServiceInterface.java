package com.baidu.input.inputconnection;

/**
 * Sends text to the editor that the keyboard is typing into.
 */
public interface InputConnectionServiceInterface {

    void commitText(String text);
}
