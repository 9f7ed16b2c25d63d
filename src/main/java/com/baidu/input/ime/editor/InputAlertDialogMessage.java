/*
 * Immutable event payload telling RxBus subscribers whether an input dialog was shown or
 * dismissed.
 */
package com.baidu.input.ime.editor;

public class InputAlertDialogMessage {
    private final boolean shown;

    public InputAlertDialogMessage(final boolean shown) {
        this.shown = shown;
    }

    public boolean getShown() {
        return shown;
    }
}
