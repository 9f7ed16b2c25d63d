/*
 * Lets SkyCamera report failures from opening or starting the camera.
 */
package com.baidu.input.skyhandwriting;

public interface ICameraCallback {
  void onError(Throwable error);
}
