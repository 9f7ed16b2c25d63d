/*
 * Declares the start and stop calls of an AR view.
 */
package com.baidu.input.aremotion.framework;

public interface IARView {

    void startAR();

    void stopAR();
}
