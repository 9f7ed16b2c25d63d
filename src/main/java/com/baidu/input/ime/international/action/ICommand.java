package com.baidu.input.ime.international.action;

/**
 * A settings change queued on the settings screen and applied when the changes are saved.
 */
public interface ICommand {
    void execute();
}
