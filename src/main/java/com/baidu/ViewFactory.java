/*
 * Abstract factory for building a View from a given Context.
 */
package com.baidu;

import android.content.Context;
import android.view.View;

public abstract class ViewFactory {

    /**
     * 根据指定的{@link Context} 生成特定的{@link View}
     */
    public abstract View createView(Context context);
}
