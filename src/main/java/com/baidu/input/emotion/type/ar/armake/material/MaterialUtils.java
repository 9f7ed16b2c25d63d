/*
 * Fetches tips for a material type over the network and turns the server's error code into a
 * localized hint string that is passed to a callback. The request runs on the io scheduler, and
 * the callback is invoked on the Android main thread after both success and failure.
 */
package com.baidu.input.emotion.type.ar.armake.material;

import android.content.Context;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.R;
import com.baidu.input.skyhandwriting.IResultCallback;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.network.retrofit.APIWrapper;
import com.baidu.input.emotion.util.Global;

/**
 * 素材工具类
 */

public class MaterialUtils {
  /**
   * 检查素材是否可用
   * @param callback 回调
   */
  public static void loadMaterial(int type, final IResultCallback<String> callback) {
    APIWrapper
        .getTips(type)
        .map(tipsBean -> tipsBean == null ? 0 : tipsBean.error)
        .map(errorCode -> getErrorHint((int) errorCode))
        .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
        .subscribe(new Consumer<String>() {
          @Override
          public void accept(String hint) {
            callback.onResult(hint);
          }
        }, new Consumer<Throwable>() {
          @Override
          public void accept(Throwable throwable) {
            if (Macro.DEBUG) {
              BDLog.i(throwable);
            }
            // On a network or mapping failure the callback still receives a hint, the default one,
            // so it is called on both the success path and the failure path.
            callback.onResult(getErrorHint(0));
          }
        });
  }

  private static String getErrorHint(int errorCode) {
    // Uses the application context because this static method has no view or activity to read
    // resources from.
    Context context = Global.getAppContext();
    String result;
    // Only 12004, 12005 and 12007 have their own messages; every other code, including 0, gives
    // the default hint.
    switch (errorCode) {
      case 12004:
        result = context.getResources().getString(R.string.app_version_incompatible);
        break;
      case 12005:
        result = context.getResources().getString(R.string.phone_type_incompatible);
        break;
      case 12007:
        result = context.getResources().getString(R.string.material_offline);
        break;
      default:
        result = context.getResources().getString(R.string.default_material_error_hint);
        break;
    }
    return result;
  }
}
