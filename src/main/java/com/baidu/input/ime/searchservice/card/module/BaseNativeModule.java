/*
 * Base for card modules: it holds the Context that subclasses use to start activities and read
 * resources.
 */
package com.baidu.input.ime.searchservice.card.module;

import android.content.Context;

import com.baidu.NativeModule;

public abstract class BaseNativeModule implements NativeModule {
    protected final Context context;

    BaseNativeModule(Context context) {
        this.context = context;
    }


}
