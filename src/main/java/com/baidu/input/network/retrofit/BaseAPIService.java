/*
 * Declares three Retrofit endpoints: one form-encoded POST of apinfo and coor, and two POSTs that
 * each send a caller-built multipart body to a different fb selector in the v4 path.
 */
package com.baidu.input.network.retrofit;

import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The base service used by {@link BaseAPIWrapper}.
 */
public interface BaseAPIService {
    @FormUrlEncoded
    @POST("v5/position/info")
    Observable<ResponseBody> fetchPositionInfo(@Field("apinfo") String apinfo,
                                               @Field("coor") String coor);

    @POST("v4/?c=fb&e=tn")
    Observable<ResponseBody> postFbTn(@Body MultipartBody body);

    @POST("v4/?c=fb&e=an")
    Observable<ResponseBody> postFbAnReport(@Body MultipartBody body);
}
