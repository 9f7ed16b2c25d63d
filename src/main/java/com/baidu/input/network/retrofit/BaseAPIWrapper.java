/*
 * Lazily creates one BaseAPIService from the shared Retrofit instance and wraps its Observable
 * calls as IReactiveCall objects. The two upload helpers build the same single-part form body with
 * an octet-stream file part and differ only in the endpoint they post to.
 */
package com.baidu.input.network.retrofit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.common.rx.IReactiveCall;

public class BaseAPIWrapper {

  private static volatile BaseAPIService baseService;

  public static BaseAPIService getBaseService() {
    // This check sits outside the lazy creation, so it runs on every call and fails whenever no
    // configuration is set.
    if (RetrofitUtils.getConfig() == null) {
      throw new AssertionError("configuration can not be null.");
    }
    // Double-checked locking: the volatile field lets callers skip the lock once the service is
    // set, and the second null check stops two threads from each creating a service.
    if (baseService == null) {
      synchronized (RetrofitUtils.class) {
        if (baseService == null) {
          baseService = RetrofitUtils.getRetrofit().create(BaseAPIService.class);
        }
      }
    }
    return baseService;
  }

  public static IReactiveCall<ResponseBody> postData(String key, String filename, byte[] bytes) {
    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
    MultipartBody body = new MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart(key, filename, fileBody)
      .build();
    return NetworkUtil.toReactiveCall(getBaseService().postFbTn(body));
  }

  public static IReactiveCall<ResponseBody> putOctetStream(String key, String filename, byte[] bytes) {
    RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), bytes);
    MultipartBody body = new MultipartBody.Builder()
      .setType(MultipartBody.FORM)
      .addFormDataPart(key, filename, fileBody)
      .build();
    return NetworkUtil.toReactiveCall(getBaseService().postFbAnReport(body));
  }

  public static IReactiveCall<ResponseBody> fetchPosition(String apinfo,
                                                          String coor) {
    return NetworkUtil.toReactiveCall(getBaseService().fetchPositionInfo(apinfo, coor));
  }

}
