package com.baidu.input.ime.viewmanager;

import com.baidu.input.ime.viewmanager.type.ViewType;

/**
 * Told when the view shown in a window of the keymap view manager changes.
 */
public interface IViewChangeListener {

    void onViewChange(ViewType type);
}
