package com.baidu.input.network.retrofit;

import io.reactivex.Observable;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.HeaderMap;
import retrofit2.http.Url;
import com.baidu.input.common.function.Supplier;

import java.util.Map;

/**
 * Static holders with no synchronization. Both getters return null until the matching setter has
 * run.
 */
public class DonwloaderGlobal {
  private static Supplier<String> stringSupplier;
  private static ResponseBodySupplier responseBodySupplier;

  public static Supplier<String> getStringSupplier() {
    return stringSupplier;
  }

  public static void setStringSupplier(Supplier<String> stringSupplier) {
    DonwloaderGlobal.stringSupplier = stringSupplier;
  }

  public static ResponseBodySupplier getResponseBodySupplier() {
    return responseBodySupplier;
  }

  public static void setResponseBodySupplier(ResponseBodySupplier responseBodySupplier) {
    DonwloaderGlobal.responseBodySupplier = responseBodySupplier;
  }

  /**
   * request has the same return type and trailing url and header-map parameters as
   * APIService.fetchDynamicWithParams. It also takes a leading boolean that implementations
   * receive as given.
   */
  public interface ResponseBodySupplier {
    Observable<Response<ResponseBody>> request(boolean condition,
                                               @Url String url,
                                               @HeaderMap Map<String, String> headers);
  }
}
