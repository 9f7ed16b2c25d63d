/*
 * Native module that reports the name "Toast" and has a toast method taking a Callback2 of
 * Arguments.
 */
package com.baidu.mint.nativemodule.impl;

import com.baidu.Arguments;
import com.baidu.Callback2;
import com.baidu.NativeModule;

public class ToastNativeModule implements NativeModule {
    @Override
    public String getName() {
        return "Toast";
    }

    public void toast(Callback2<Arguments> arguments) {
    }

}
