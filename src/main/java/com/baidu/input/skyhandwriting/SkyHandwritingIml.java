/*
 * Module entry point that registers SkyHandwritingView under "voice/skyhandwriting". It builds
 * that view from the cameraWidth and cameraHeight ints in the bundle, and supplies a SkyObserver
 * as the lifecycle observer.
 */
package com.baidu.input.skyhandwriting;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.baidu.ViewFactory2;
import com.baidu.input.cocomodule.skyhandwriting.bpi.SkyHandwriting;
import com.baidu.input.modular.ImeAbstractObserver;
import com.baidu.input.modular.ImeLifecycleModule;
import com.baidu.input.modular.ObservableImeService;

public class SkyHandwritingIml extends ImeLifecycleModule
    implements SkyHandwriting {

  @Override
  protected ImeAbstractObserver createLifecycleObserver(ObservableImeService service) {
    return createObserver(service);
  }

  @Override
  public View createView(Context context, String name, Bundle bundle) {

    // Bundle.getInt returns 0 for a missing key, so an absent size reaches the view as 0.
    int cameraWidth = bundle.getInt("cameraWidth");
    int cameraHeight = bundle.getInt("cameraHeight");

    return new SkyHandwritingView(context, cameraWidth, cameraHeight, this);
  }

  /**
   * Overridable so that subclasses can supply a different observer.
   */
  protected SkyObserver createObserver(ObservableImeService service) {
    return new SkyObserver(service);
  }

  @Override
  protected void registerViews() {
    ViewFactory2.registerView("voice/skyhandwriting", SkyHandwritingView.class);
  }
}
