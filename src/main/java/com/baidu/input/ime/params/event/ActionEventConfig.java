/*
 * Binds config type 4 to ActionEvent, with nothing to release on clean.
 */
package com.baidu.input.ime.params.event;

public class ActionEventConfig extends EventConfig {
    public ActionEventConfig() {
        super(4, ActionEvent.class);
    }

    @Override
    public void clean() {
        // nop
    }
}
