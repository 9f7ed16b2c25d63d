package com.baidu.input.network.manager;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.bean.CheckCategoryCkBean;
import com.baidu.input.network.bean.CheckLocationBean;
import com.baidu.input.network.bean.CheckWifiBean;
import com.baidu.input.network.retrofit.APIWrapper;

import java.util.Map;

/**
 * Client passive update request.
 */
public class CheckUpdateManager {
  /**
   * Category update.
   *
   * @param callback An Callback instance as callback.
   */
  public static void checkCategory(int version, int whitetag, Callback<CheckCategoryCkBean> callback) {
    // Both ints go out as decimal query strings, so version 12 and whitetag 0 are sent as "12" and
    // "0".
    APIWrapper.checkCategoryCk(String.valueOf(version), String.valueOf(whitetag)).enqueue(callback);
  }

  /**
   * CheckBiWord replacement check.
   *
   * @param callback An Callback instance as callback.
   */
  public static void checkBiWord(int version, int type, int launchfrom, Callback<CheckBiWordCkBean> callback) {
    // All three ints go out as decimal strings. The path is chosen inside APIWrapper.checkBiWordCk,
    // not here.
    APIWrapper.checkBiWordCk(String.valueOf(version), String.valueOf(type), String
        .valueOf(launchfrom)).enqueue(callback);
  }

  /**
   * Post parameters. The default return value is a string.
   *
   * @param headers    Headers.
   * @param data       The data to be sent.
   * @param listener   Callback listener for putting back string results.
   */
  public static void sendAndNotify(Map<String, String> headers, byte[] data, final INetListener listener) {
    APIWrapper.postFormMap(headers, data).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onSuc(ResponseBody iResponseBody) {
        try {
          // The result code is always 5, whatever the caller passes. The body bytes are decoded
          // with the platform default charset.
          listener.toUI(5, new String[]{new String(iResponseBody.bytes())});
        } catch (Exception exp) {
          // If reading the body throws, the listener gets a one-element array whose element is
          // null. A failed request gives a null array instead, so listeners can tell the two
          // apart.
          listener.toUI(5, new String[1]);
        }
      }

      @Override
      public void onFail(int err, String msg) {
        // The error code and message are dropped. The listener only sees a null array.
        listener.toUI(5, null);
      }
    });
  }

  /**
   * Put parameters. The default return value is a string.
   *
   * @param requestType RequestType.
   * @param headers     Headers.
   * @param data        The data to be sent.
   * @param listener    Callback listener for putting back string results.
   */
  public static void postWithResult(final int requestType, Map<String, String> headers, byte[] data,
                                    final INetListener listener) {
    // Null or empty data never reaches the network. The listener is called at once, on the calling
    // thread, with {"fail"}.
    if (data == null || data.length == 0) {
      listener.toUI(requestType, new String[]{"fail"});
      return;
    }
    APIWrapper.putFormMap(headers, data).enqueue(new Callback<ResponseBody>() {
      @Override
      public void onSuc(ResponseBody iResponseBody) {
        try {
          // A success array has two entries, "success" and then the body text. Every failure path
          // gives a single-entry {"fail"}, so listeners must check the length before reading the
          // second entry.
          listener.toUI(requestType,
            new String[]{"success", new String(iResponseBody.bytes())});
        } catch (Exception exp) {
          listener.toUI(requestType, new String[]{"fail"});
        }
      }

      @Override
      public void onFail(int err, String msg) {
        listener.toUI(requestType, new String[]{"fail"});
      }
    });
  }

  /**
   * The caller's boundaryStr is passed through unchanged. It is not generated here.
   */
  public static void checkWifi(Map<String, String> map, byte[] data, String boundaryStr, Callback<CheckWifiBean> callback) {
    APIWrapper.checkWifi(map, data, boundaryStr).enqueue(callback);
  }

  public static void checkLocation(Callback<CheckLocationBean> callback) {
    APIWrapper.checkLocation().enqueue(callback);
  }

  public static void checkBoutique(Callback<ResponseBody> callback) {
    APIWrapper.fetchBoutique().enqueue(callback);
  }

  public static void checkHotspot(Callback<ResponseBody> callback) {
    APIWrapper.fetchHotspot().enqueue(callback);
  }

  public static void checkActive(Callback<ActiveBean> callback) {
    APIWrapper.fetchActive().enqueue(callback);
  }

  public static void uploadBytes(byte[] bytes, Callback<ResponseBody> callback) {
    APIWrapper.postFormRaw(bytes).enqueue(callback);
  }

}
