/*
 * Declares the HTTP endpoints of the emotion and AR-emoji service for Retrofit, which turns each
 * annotated method into a request that returns an RxJava Observable. APIWrapper obtains the single
 * implementation through RetrofitUtils.getRetrofit().create and supplies the arguments. GET
 * methods put their @Query values in the URL. @FormUrlEncoded POSTs send @Field values as a form
 * body. @Multipart POSTs send MultipartBody.Part arguments, while page numbers and ids still
 * travel in the query string. Most responses are parsed into BaseBean wrappers, ARSoundBean is
 * parsed directly, and downloadFile and reportTaiheCallback return the raw ResponseBody.
 */
package com.baidu.input.emotion.data.network.retrofit;

import com.google.gson.JsonObject;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.ResponseBody;
import retrofit2.http.GET;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;
import retrofit2.http.Multipart;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import retrofit2.http.Query;
import retrofit2.http.Part;
import retrofit2.http.QueryMap;
import retrofit2.http.Field;
import com.baidu.input.aremotion.framework.network.ConfigBean;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.emotion.data.db.greendao.gen.ARFightBean;
import com.baidu.input.emotion.data.db.greendao.gen.ARModuleBean;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionCommendatory;
import com.baidu.input.emotion.data.network.bean.PerformanceBean;
import com.baidu.input.emotion.type.ar.armake.data.ARMusicBean;
import com.baidu.input.emotion.type.ar.armake.data.ARSoundBean;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialUpdateTimeBean;

import java.util.List;
import java.util.Map;

public interface APIService {

    /**
     * 获取AI表情栏列表
     */
    @GET("/v5/ss/ai_emoji_list")
    Observable<BaseBean<EmotionCommendatory>> getAiEmojiList();

    /**
     * 获取ar素材最近更新时间
     */
    @GET("/v5/aremoji/getlasttimestamp")
    Observable<BaseBean<ARMaterialUpdateTimeBean>> getLastTimestamp();

    /**
     * 获取ar声音列表
     */
    @GET("/v5/aremoji/getsound")
    Observable<ARSoundBean> getSoundList();

    /**
     * 获取ar素材列表
     */
    @GET("/v5/aremoji/getlist")
    Observable<BaseBean<List<ARMaterial>>> getMaterialList(@Query("timestamp") Long timestamp,
                                                           @Query("phonetype") int phonetype,
                                                           @Query("sdkversion") String sdkVersion,
                                                           @Query("isNewThumb") int isNewThumb);

    /**
     * 上传diy图片帝王榜场景
     */
    @Multipart
    @POST("v5/aremoji/emperor")
    Observable<BaseBean<List<AROnlineBean>>> getEmperorList(@Part
                                                                    MultipartBody.Part ukey,
                                                            @Query("page") int pageNo,
                                                            @Query("page_size") int pageSize);

    /**
     * 帝王榜榜单排序
     */
    @Multipart
    @POST("v5/aremoji/sort")
    Observable<BaseBean<List<AROnlineBean>>> sortOnlineList(@Part MultipartBody.Part ukey,
                                                            @Query("id") long id);

    /**
     * 取消上传diy表情
     *
     * @param id diy id
     * @param ukey 用户ukey
     */
    @Multipart
    @POST("v5/aremoji/canceluploaddiyvideo")
    Observable<BaseBean<JsonObject>> cancelUploadDiy(@Part MultipartBody.Part id,
                                                      @Part MultipartBody.Part ukey);

    /**
     * 上传diy表情
     *
     * @param config diy相关信息
     * @param ukey 用户ukey
     * @param video diy图片或视频
     * @param cover 图片封面
     * @param coverGif 视频初始帧图
     */
    @Multipart
    @POST("v5/aremoji/uploaddiyvideo")
    Observable<BaseBean<JsonObject>> uploadDiyVideo(@Part MultipartBody.Part config,
                                                     @Part MultipartBody.Part ukey,
                                                     @Part MultipartBody.Part video,
                                                     @Part MultipartBody.Part cover,
                                                     @Part MultipartBody.Part coverGif);

    /**
     * AR模式so文件拉取列表
     */
    @GET("/v5/aremoji/sofilelist")
    Observable<BaseBean<ARModuleBean>> getSoFileList(@Query("sdk_version")String version,
                                                     @Query("timestamp")long timestamp,
                                                     @Query("soversion")long soVersion);

    /**
     * 上传diy图片广场场景
     */
    @Multipart
    @POST("v5/aremoji/square")
    Observable<BaseBean<List<AROnlineBean>>> getSquareList(@Part
                                                                   MultipartBody.Part ukey,
                                                           @Query("page") int pageNo,
                                                           @Query("page_size") int pageSize);

    /**
     * 获取素材信息
     *
     * @param id 素材id
     */
    @GET("v5/aremoji/info")
    Observable<BaseBean<ARMaterial>> getMaterialInfo(@Query("id") int id,
                                                     @Query("phonetype") int phonetype);

    /**
     * 素材使用tips
     *
     * @param id 素材id
     */
    @FormUrlEncoded
    @POST("/v5/aremoji/getTips")
    Observable<BaseBean<Object>> getTips(@Field("ids") int id,
                                         @Field("phonetype") int phonetype);

    /**
     * 上报机型性能
     */
    @FormUrlEncoded
    @POST("/v5/performance/info")
    Observable<BaseBean<PerformanceBean>> getPerformanceInfo(@Query("performance_version")
                                                                     long performanceVersion,
                                                             @Field("performance")
                                                                     String info);

    /**
     * 上传diy图片个人场景
     */
    @Multipart
    @POST("v5/aremoji/my")
    Observable<BaseBean<List<AROnlineBean>>> getMyList(@Part MultipartBody.Part ukey,
                                                       @Query("page") int pageNo,
                                                       @Query("page_size") int pageSize);

    /**
     * 搜索表情
     *
     * @param query 搜索词汇
     */
    @FormUrlEncoded
    @POST("/v5/search/data")
    Observable<BaseBean<List<EmotionBean>>> searchEmotion(@QueryMap Map<String, String> params,
                                                          @Field("query") String query);

    /**
     * 搜索表情
     *
     * @param query 搜索词汇
     */
    @FormUrlEncoded
    @POST("/v5/search/data")
    Observable<BaseBean<List<JsonObject>>> searchEmotionRaw(@QueryMap Map<String, String> params,
                                                             @Field("query") String query);

    /**
     * 获取推荐表情
     */
    @POST("v5/search/recommand_emoji")
    Observable<BaseBean<List<EmotionBean>>> getRecommendEmotion(@QueryMap Map<String, String> params);

    /**
     * 获取斗图图片
     *
     * @param keyword 关键词
     */
    @GET("/v5/aremoji/getduipiclist")
    Observable<BaseBean<List<ARFightBean>>> getFightPicList(@Query("keyword") String keyword);

    /**
     * 获取音乐
     *
     * @param musicIds 音乐ids
     */
    @FormUrlEncoded
    @POST("/v5/aremoji/getMusic")
    Observable<BaseBean<List<ARMusicBean>>> getMusicList(@Field("music_id") String musicIds);

    /**
     * 文件下载
     */
    @GET
    @Streaming
    Observable<ResponseBody> downloadFile(@Url String url);

    /**
     * 上报taihe
     */
    @FormUrlEncoded
    @POST("/v5/aremoji/taiheCallback")
    Observable<ResponseBody> reportTaiheCallback(@Field("data") String data);

    /**
     * 发送统计任务
     */
    @FormUrlEncoded
    @POST("/v5/aremoji/statistics")
    Observable<BaseBean<JsonObject>> reportStatistics(@Field("data") String data);

    /**
     * 举报用户上传的表情
     */
    @FormUrlEncoded
    @POST("/v5/aremoji/report")
    Observable<BaseBean<JsonObject>> reportProblem(@Field("id") long id);

    /**
     * 获取人脸跟踪的体验参数
     */
    @GET("/v5/aremoji/ueconfig")
    Observable<BaseBean<ConfigBean>> getUEConfig();

    /**
     * 获取ar素材分类
     */
    @GET("/v5/aremoji/getcategory")
    Observable<BaseBean<ARMaterialCategroyList>> getCategoryList(@Query("phonetype") int phoneType);
}
