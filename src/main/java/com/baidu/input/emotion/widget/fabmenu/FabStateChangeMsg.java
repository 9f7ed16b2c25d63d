package com.baidu.input.emotion.widget.fabmenu;

/**
 * Posted under "fab_state_change": whether the floating type menu is open and whether it shows.
 */
public class FabStateChangeMsg {

    private final boolean opened;
    private final boolean visible;

    public FabStateChangeMsg(boolean opened, boolean visible) {
        this.opened = opened;
        this.visible = visible;
    }

    public boolean isOpened() {
        return opened;
    }

    public boolean isVisible() {
        return visible;
    }
}
