/*
 * Reports whether handwriting may begin at a touch point and whether handwriting is active.
 */
package com.baidu.input.ime.handwriting.modified;

public interface IHwController {
    /**
     * 手写手势是否开始
     */
    boolean isHandWriteStartEnable(int x,int y);

    /**
     * 是否处在手写状态
     * @return 是否处在手写状态
     */
    boolean isHandWriteEnable();
}
