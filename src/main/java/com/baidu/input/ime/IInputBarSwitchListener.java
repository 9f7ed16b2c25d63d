package com.baidu.input.ime;

/**
 * Told when the input handler replaces its input bar view by one of another type.
 */
public interface IInputBarSwitchListener {

    void onInputBarSwitched(IInputBarView oldView, IInputBarView newView);
}
