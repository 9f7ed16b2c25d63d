package com.baidu.input.network.retrofit;

import com.baidu.AsyncChain;
import com.baidu.MultipartBody;
import com.baidu.ResponseBody;
import com.baidu.Body;
import com.baidu.Field;
import com.baidu.FormUrlEncoded;
import com.baidu.POST;

/**
 * The base service used by {@link BaseAPIWrapper}.
 */
public interface BaseAPIService {
    /**
     * apinfo and coor are sent as form-encoded fields.
     */
    @FormUrlEncoded
    @POST("v5/position/info")
    AsyncChain<ResponseBody> fetchPositionInfo(@Field("apinfo") String apinfo,
                                               @Field("coor") String coor);

    /**
     * Both methods here take a prebuilt multipart body. They differ only in the e value.
     */
    @POST("v4/?c=fb&e=tn")
    AsyncChain<ResponseBody> postFbTn(@Body MultipartBody body);

    /**
     * This is the same path as APIService.postFeedbackAn.
     */
    @POST("v4/?c=fb&e=an")
    AsyncChain<ResponseBody> postFbAnReport(@Body MultipartBody body);
}
