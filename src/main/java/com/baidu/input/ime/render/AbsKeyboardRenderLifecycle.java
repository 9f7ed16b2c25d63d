/*
 * Final lifecycle methods wrap the abstract hooks so subclasses only see them in a legal order.
 * initialize runs onCreate. setVisible runs onShow or onHide only after initialization. draw
 * reaches onDraw only while visible. destroy hides before calling onDestroy. The two flags are the
 * only state, and initialized is cleared only by destroy.
 */
package com.baidu.input.ime.render;

import android.graphics.Canvas;
import android.graphics.Rect;

/**
 * Keyboard渲染的生命周期包装, 缺省的Lifecycle状态是false, 包含逻辑:
 * <p><ul>
 *     <li>初始化为visible=false, initialized=false</li>
 *     <li>未初始化时setVisible不生效, 不可见时draw不执行</li>
 * </ul></p>
 */
public abstract class AbsKeyboardRenderLifecycle<T> implements IKeyboardRender<T>
{
    /**
     * 是否可见
     */
    private boolean visible;

    /**
     * 是否已初始化
     */
    private boolean initialized;

    public final boolean isVisible()
    {
        return visible;
    }

    protected final boolean isInitialized()
    {
        return initialized;
    }

    /**
     * Can be called again, and each call reruns onCreate.
     */
    public final void initialize(T data)
    {
        initialized = true;
        onCreate(data);
    }

    /**
     * Every accepted call fires a hook even when the value does not change, so calling
     * setVisible(true) twice runs onShow twice. Before initialize the call is dropped and visible
     * stays false.
     */
    public final void setVisible(boolean visible)
    {
        if (initialized) {
            this.visible = visible;
            if (this.visible) {
                onShow();
            } else {
                onHide();
            }
        }
    }

    public final void draw(Canvas canvas, Rect drawRect)
    {
        if (visible) {
            onDraw(canvas, drawRect);
        }
    }

    /**
     * Hides first so a visible render gets onHide before onDestroy. Calling it a second time, or
     * before initialize, does nothing.
     */
    public final void destroy()
    {
        if (visible) {
            setVisible(false);
        }
        if (initialized) {
            onDestroy();
            initialized = false;
        }
    }

    /**
     * 初始化数据结构, 准备数据渲染, 不提供渲染API, 只提供数据渲染前的准备工作
     */
    protected abstract void onCreate(T data);

    /**
     * 当渲染时, 显示出来之前的处理工作
     */
    protected abstract void onShow();

    /**
     * 当渲染时, 隐藏出来之前的处理工作
     */
    protected abstract void onHide();

    /**
     * 销毁渲染数据, 处理资源释放/其他收尾工作
     */
    protected abstract void onDestroy();

    /**
     * 进行实际渲染
     */
    protected abstract void onDraw(Canvas canvas, Rect drawInfo);
}
