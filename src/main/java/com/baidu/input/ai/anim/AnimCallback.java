/*
 * Callback interface that an animation uses to report it has finished.
 */
package com.baidu.input.ai.anim;

public interface AnimCallback {
    // 动画执行结束
    void onComplete();
}
