/*
 * Declares HTTP endpoints as a Retrofit interface: Retrofit builds the implementation from the
 * annotations, so calling a method only describes a request. Methods returning an RxJava
 * Observable send their request when subscribed, while the few returning Call must be executed or
 * enqueued by the caller, and each Call serves one request. Paths without a leading slash resolve
 * under the base URL's path, paths starting with a slash replace that path, and methods taking
 * @Url use the given address instead. Response types other than ResponseBody rely on the converter
 * configured on the Retrofit instance.
 */
package com.baidu.input.network.retrofit;

import com.google.gson.JsonObject;
import com.google.gson.JsonArray;
import io.reactivex.Observable;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.HeaderMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import com.baidu.input.ai.bean.GreetingBean;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.emojis.beans.TietuDownBean;
import com.baidu.input.ime.browserintercept.SpecialBrowserBean;
import com.baidu.input.ime.hotword.HotWordBean;
import com.baidu.input.ime.international.net.LanguageListBean;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
import com.baidu.input.ime.voicerecognize.translate.VoiceModeParam;
import com.baidu.input.network.bean.ACGDownLoadBean;
import com.baidu.input.network.bean.ActiveBean;
import com.baidu.input.network.bean.CangJieBean;
import com.baidu.input.network.bean.CheckBiWordCkBean;
import com.baidu.input.network.bean.CheckCategoryCkBean;
import com.baidu.input.network.bean.CheckLocationBean;
import com.baidu.input.network.bean.CheckResInfoBean;
import com.baidu.input.network.bean.CheckWifiBean;
import com.baidu.input.network.bean.DownloadInfo;
import com.baidu.input.network.bean.EmojiSugBean;
import com.baidu.input.network.bean.SearchBaseBean;
import com.baidu.input.network.bean.SkinSugBean;
import com.baidu.input.network.retrofit.beans.DataBean;
import com.baidu.input.network.retrofit.beans.HotPatchClassicBean;
import com.baidu.input.network.retrofit.beans.NoteBackupBean;
import com.baidu.input.network.retrofit.beans.RetrofitCommendatoryBean;

import java.util.List;
import java.util.Map;

public interface APIService {
  /**
   * The fixed path adds no query parameters here; only the supplied headers vary per call.
   * Retrofit rejects a null header map or a null header value with an IllegalArgumentException.
   */
  @GET("v4/")
  Observable<CangJieBean> fetchCangJie(@HeaderMap Map<String, String> headers);

  /**
   * Image ocr recognition request interface<br/>
   * <p>
   *   v5/ocr/com/
   * </p>
   * @param ocrParams ocrParams
   * @return result bean
   */
  @FormUrlEncoded
  @POST("v5/ocr/com/")
  Observable<OcrResultBean> recognizeOcrCom(@FieldMap Map<String, String> ocrParams);

  /**
   * Image ocr recognition request interface<br/>
   * <p>
   * v5/ocr/certificate/
   * </p>
   * @param ocrParams                 Request parameters.
   * @return  result bean
   */
  @FormUrlEncoded
  @POST("v5/ocr/certificate/")
  Observable<BaseBean<JsonObject>> recognizeOcrCertificate(@FieldMap Map<String,
      String> ocrParams);

  /**
   * Image ocr recognition request interface<br/>
   * <p>
   * v5/ocr/general/
   * </p>
   * @param ocrParams                 Request parameters.
   * @return  result bean
   */
  @FormUrlEncoded
  @POST("v5/ocr/general/")
  Observable<ResponseBody> recognizeOcrGeneral(@FieldMap Map<String,
      String> ocrParams);

  /**
   * This skin list and the next three list endpoints share the same three int query keys, sf, num
   * and dsf, each written in decimal; for example startFrom 20, viewedItemCount 10 and
   * downloadOptions 0 send sf=20, num=10 and dsf=0.
   */
  @GET("v5/skin_ads/opcate")
  Observable<ResponseBody> fetchSkinOpcate(@Query("sf") int startFrom,
                                           @Query("num") int viewedItemCount,
                                           @Query("dsf") int downloadOptions);

  @GET("v5/skin_ads/market")
  Observable<ResponseBody> fetchSkinMarket(@Query("sf") int startFrom,
                                           @Query("num") int viewedItemCount,
                                           @Query("dsf") int downloadOptions);

  @GET("v5/skin_ads/cate")
  Observable<ResponseBody> fetchSkinCate(@Query("sf") int startFrom,
                                         @Query("num") int viewedItemCount,
                                         @Query("dsf") int downloadOptions);

  @GET("v5/hotword_ads/list")
  Observable<ResponseBody> fetchHotwordList(@Query("sf") int startFrom,
                                            @Query("num") int viewedItemCount,
                                            @Query("dsf") int downloadOptions);

  /**
   * The path already holds the fixed c and e selectors in its query string, and Retrofit adds ver
   * and wid to that query. The body goes out as given, with its own content type.
   */
  @POST("v4/?c=cw&e=dy&")
  Observable<ResponseBody> postWifiCheck(@Query("ver") int version, @Query("wid") int whiteId,
                                         @Body RequestBody body);

  /**
   * The leading slash makes this path resolve from the host root, even when the base URL has a
   * path. The part is added as the caller built it, so the caller sets its name and filename in
   * its Content-Disposition header.
   */
  @Multipart
  @POST("/v5/fb/vt")
  Observable<ResponseBody> postFeedbackVt(@Part MultipartBody.Part file);

  /**
   * Same URL as postStatsAn below; this variant sends the multipart body without a type query
   * parameter.
   */
  @POST("v4/?c=fb&e=an")
  Observable<ResponseBody> postFeedbackAn(@Body MultipartBody body);

  /**
   * A stats file; type is the log type, sent as its decimal value.
   */
  @POST("v4/?c=fb&e=an")
  Observable<ResponseBody> postStatsAn(@Query("type") short type, @Body MultipartBody body);

  /**
   * cuid goes in the query string while the body passes through unchanged. A null cuid makes
   * Retrofit leave the parameter out rather than send an empty value.
   */
  @POST("v4/?c=fb&e=ai")
  Observable<ResponseBody> postInstructionFeedback(@Query("cuid") String cuid, @Body RequestBody body);

  /**
   * 【获取用户云备份笔记】查询用户云端是否有备份笔记
   */
  @Multipart
  @POST("/v5/note/isexist")
  Observable<NoteBackupBean<NoteBackupBean.NoteBackupExist>> checkNoteExist(
          @Part("ukey\";filename=\"ukey\"") RequestBody ukey);

  /**
   * The byte sp is converted with its toString, so it is sent as signed decimal text: a byte
   * holding the bit pattern 0xFF arrives as -1, not 255.
   */
  @POST("v4/?c=fb&")
  Observable<ResponseBody> postFeedback(@Body RequestBody body, @Query("sp") byte sp);

  /**
   * Adds cate and size to the same sf, num and dsf paging keys used by the skin lists.
   */
  @GET("v5/emoji_ads/market")
  Observable<ResponseBody> fetchEmojiMarket(
      @Query("cate") String cate,
      @Query("sf") int startFrom,
      @Query("num") int viewedItemCount,
      @Query("dsf") int downloadOptions,
      @Query("size") int prefSize
  );

  /**
   * Each int goes out under a query key that differs from its Java parameter name: came as
   * firstpage, anyware as secondpage, download as next, setup as checkbox and toInput as toinput.
   * Only act and appe match their keys.
   */
  @GET("sw/asac.php?")
  Observable<ResponseBody> reportAsacActivity(
      @Query("act") String act,
      @Query("firstpage") int came,
      @Query("secondpage") int anyware,
      @Query("next") int download,
      @Query("checkbox") int setup,
      @Query("toinput") int toInput,
      @Query("appe") int appe);

  /**
   * Sent as a URL-encoded form body, so each value is percent-encoded, and the int version and
   * long hotAreaVersion are written in decimal. Retrofit skips a field whose value is null.
   */
  @FormUrlEncoded
  @POST("v5/skin/hot_area")
  Observable<ResponseBody> fetchSkinHotArea(@Field("token") String token,
                                            @Field("skin_version") int version,
                                            @Field("screen_size") String sizeStr,
                                            @Field("hot_area_version") long hotAreaVersion);

  /**
   * 【恢复备份本地笔记】通过ukey恢复用户笔记
   */
  @Multipart
  @POST("/v5/note/restore")
  Observable<NoteBackupBean<NoteBackupBean.NoteBackupUrl>> restoreNote(@Query("bduss") String bduss,
                                                                       @Part("ukey\";filename=\"ukey\"") RequestBody ukey);

  /**
   * 【备份本地笔记】把本地备份到云端
   */
  @Multipart
  @POST("/v5/note/backup")
  Observable<NoteBackupBean<JsonObject>> backupNote(@Query("bduss") String bduss,
                                              @Part("ukey\";filename=\"ukey\"") RequestBody ukey,
                                              @Part MultipartBody.Part file);

  /**
   * rspath and rssign travel in the query string, and the single file part makes up the whole
   * multipart body.
   */
  @Multipart
  @POST("/res/file/us")
  Observable<ResponseBody> uploadResFile(@Query("rspath") String rspath,
                                         @Query("rssign") String rssign,
                                         @Part MultipartBody.Part file);

  /**
   * The two file parts are written in parameter order, file1 before file2. params and ftype are
   * the same query keys that listBackup and deleteBackup use.
   */
  @Multipart
  @POST("v5/backup/upload/")
  Observable<ResponseBody> uploadBackupFile(@Query("params") String params,
                                            @Query("ftype") String ftype,
                                            @Part MultipartBody.Part file1,
                                            @Part MultipartBody.Part file2);

  @POST("v4/?c=uws")
  Observable<ResponseBody> postUws(@HeaderMap Map<String, String> headers,
                                   @Body MultipartBody body);

  @POST("v5/vu/chkw")
  Observable<ResponseBody> checkVuWifi(@HeaderMap Map<String, String> headers,
                                       @Body RequestBody body);

  /**
   * Although this is a POST, no body parameter is declared, so Retrofit sends an empty request
   * body and only params and ftype carry data.
   */
  @POST("v5/backup/list/")
  Observable<ResponseBody> listBackup(@Query("params") String params,
                                      @Query("ftype") String ftype);

  /**
   * Takes the version and white id as strings, whereas fetchCwCs sends ints to the same c and e
   * selectors and returns the raw body instead of a converted CheckCategoryCkBean.
   */
  @GET("v4/?c=cw&e=cs")
  Observable<CheckCategoryCkBean> fetchCategoryCheck(@Query("ver") String version,
                                                     @Query("wid") String whiteId);
  /**
   * sf and num are strings here, so the caller's text is sent as is, apart from query encoding.
   */
  @GET("v5/fonts/list")
  Observable<ResponseBody> fetchFontList(@Query("sf") String offset,
                                         @Query("num") String count);

  @GET
  Observable<ResponseBody> fetchDynamicData(@Url String url,
                                            @Query("data") String jsonQuery);
  @GET
  Observable<ResponseBody> fetchDynamicPayload(@Url String url,
                                               @Query("data") String jsonPayld);

  @GET("sw/asac.php?")
  Observable<ResponseBody> reportAsacClick(@Query("act") String act,
                                           @Query("click") int click);

  @GET("sw/asac.php?")
  Observable<ResponseBody> reportAsacDf(@Query("act") String act,
                                        @Query("df") int df);

  @GET("v5/skin_ads/preview")
  Observable<ResponseBody> fetchSkinPreview(@Query("token") String token,
                                            @Query("adZone") int adZone);

  @POST("v5/corpora/incre")
  Observable<ResponseBody> fetchCorporaIncre(@Query("from_ver") int from_ver,
                                             @Query("to_ver") int to_ver,
                                             @Body RequestBody body);

  @POST("v5/fb/an")
  Observable<ResponseBody> postFbAn(@Body MultipartBody body);

  @POST("v5/emojiinvert/upgrade")
  Observable<ResponseBody> upgradeEmojiInvert(@Body RequestBody body);

  /**
   * The sort argument replaces {sort} and is percent-encoded as a single segment, so a slash
   * inside it is escaped instead of adding a path level. Retrofit rejects a null value.
   */
  @GET("v5/emoticon_ads/cate/{sort}/list")
  Observable<ResponseBody> fetchEmoticonCate(@Path("sort") String sort,
                                             @Query("sf") int startFrom,
                                             @Query("num") int viewedItemCount,
                                             @Query("dsf") int downloadOptions,
                                             @Query("size") int prefSize);

  @POST
  Observable<ResponseBody> postToUrl(
      @Url String url,
      @Body RequestBody body);

  /**
   * Unlike listBackup, which sends no body, deleteBackup needs a file part alongside params and
   * ftype.
   */
  @Multipart
  @POST("v5/backup/delete/")
  Observable<ResponseBody> deleteBackup(@Query("params") String params,
                                        @Query("ftype") String ftype,
                                        @Part MultipartBody.Part file);

  /**
   * fetchAcWifi sends a GET to this same path. Here it is a POST with headers and a multipart
   * body, and the reply is converted into a CheckWifiBean.
   */
  @POST("v4/?c=ac&e=w")
  Observable<CheckWifiBean> fetchWifiCheck(@HeaderMap Map<String, String> headers,
                                           @Body MultipartBody body);

  @POST("v5/noti/info")
  Observable<ResponseBody> fetchNotiInfo(@HeaderMap Map<String, String> headers,
                                         @Body RequestBody body);

  /**
   * The leading slash resolves from the host root, and the reply is converted straight into a list
   * of beans rather than a wrapper object.
   */
  @GET("/v5/ss/list")
  Observable<List<RetrofitCommendatoryBean>> fetchSsList();

  @GET("/v5/minimalist/android")
  Observable<BaseBean<String>> fetchMinimalist();

  @GET("/v5/scene/address_book_voice")
  Observable<BaseBean<String>> fetchAddressBookVoice();

  @GET("v5/voice/tips")
  Observable<ResponseBody> fetchVoiceTips();

  @GET("v5/acs/airpack")
  Observable<ResponseBody> fetchAirpack();

  @GET("v5/blacklist/int_guidance")
  Observable<ResponseBody> fetchIntGuidance();

  @GET("/v5/boutique_banner_ads/list")
  Observable<ResponseBody> fetchBoutiqueBanner();

  @GET("v4/?c=ac&e=w")
  Observable<ResponseBody> fetchAcWifi();

  @GET("/v5/cloudinput/tapplist/")
  Observable<ResponseBody> fetchCloudinputTapplist();

  @GET("v5/emoticon/cate/buildhot/list")
  Observable<ResponseBody> fetchEmoticonBuildhot();

  @GET("v5/emoticon/cate/virtab/list")
  Observable<ResponseBody> fetchEmoticonVirtab();

  @GET("v5/acs/pl")
  Observable<DataBean> fetchAcsPl();

  @GET("v5/cloudinput/sapplist")
  Observable<ResponseBody> fetchCloudinputSapplist();

  @GET("v4/?c=oem&e=as")
  Observable<CheckLocationBean> fetchOemLocation();

  @GET("v4/?c=sg&inputgd=1")
  Observable<ResponseBody> fetchSgInput();

  @GET("v5/activity/list?mime=1")
  Observable<ResponseBody> fetchActivityList();

  @GET("v4/?c=ac&e=n")
  Observable<ActiveBean> fetchActiveInfo();

  @GET("v5/scene/map_search_voice")
  Observable<ResponseBody> fetchMapSearchVoice();

  @GET("v5/blacklist/punctuation")
  Observable<ResponseBody> fetchPunctuationBlacklist();

  @GET("v5/voice/list")
  Observable<ResponseBody> fetchVoiceList();

  @GET("v4/?c=wordlib&e=sr")
  Observable<ResponseBody> fetchWordlibSr();

  @GET("v5/search_ads/list")
  Observable<ResponseBody> fetchSearchAdsList();

  @GET("v5/festival/list")
  Observable<ResponseBody> fetchFestivalList();

  @GET("v5/ai/ai_hotwords_wl_noti")
  Observable<BaseBean<HotWordBean>> fetchAiHotwords();

  @GET("v5/ai/ai_search_wl_noti")
  Observable<BaseBean<List<SpecialBrowserBean>>> fetchAiSearchWl();

  @GET("v5/gl/list/?")
  Observable<LanguageListBean> fetchLanguageList();

  @GET("v5/voice/vdtlist/")
  Observable<List<VoiceModeParam>> fetchVoiceModes();

  @GET("/v5/access/video")
  Observable<ResponseBody> fetchAccessVideo();

  @GET("v5/cloudinput/rescheck/?res=game_keyboard_words")
  Observable<ResponseBody> fetchGameKeyboardWords();

  @GET("v5/wordlib/gkw")
  Observable<ResponseBody> fetchGkw();

  @GET("/v5/string_safty_replace/list")
  Observable<ResponseBody> fetchStringSafetyReplace();


  @GET("/v5/hotspots/switch")
  Observable<ResponseBody> fetchHotspotsSwitch();

  /**
   * 材料推荐
   */
  @GET("/v5/emoji/recommend")
  Observable<BaseBean<TietuDownBean>> fetchEmojiRecommend();

  @GET("/v5/cloudinput/silist/?")
  Observable<ResponseBody> fetchCloudinputSilist();

  @POST("/v5/hotspots/upload")
  Observable<ResponseBody> postHotspotsUpload(@Body MultipartBody body);

  @POST("v5/screeneggs/upgrade")
  Observable<ResponseBody> upgradeScreeneggs(@Body RequestBody body);

  @GET
  @Streaming
  Observable<Response<ResponseBody>> fetchDynamicWithParams(
      @Url String url,
      @HeaderMap Map<String, String> variables);

  @POST("v5/search/tpl")
  Observable<ResponseBody> postSearchTpl(@Body RequestBody body);

  /**
   * Returns a Call, so nothing is sent until the caller executes or enqueues it, and a Call runs
   * only once. Null query values are left out of the URL.
   */
  @GET("/v5/userident/find")
  Call<ResponseBody> findUserIdent(
      @Query("unikey") String unikey,
      @Query("localip") String localip,
      @Query("network") String network,
      @Query("track") String track);

  /**
   * The v4 backup list, upload and delete calls all post a raw body, and only the e selector in
   * the path chooses the operation.
   */
  @POST("v4/?c=backup&e=list")
  Observable<ResponseBody> listBackupV4(@Body RequestBody body);

  @POST("v4/?c=backup&e=upload")
  Observable<ResponseBody> uploadBackupV4(@Body RequestBody body);

  /**
   * Streaming without the Response wrapper: with the RxJava 2 call adapter, a non-2xx status
   * arrives as an error instead of a body. The caller must close any body it receives.
   */
  @GET
  @Streaming
  Observable<ResponseBody> fetchDynamicUrl(@Url String url);

  /**
   * Differs from fetchCategoryCheck's path only by the trailing ampersand; ver and wid are ints
   * here, and the raw body is returned.
   */
  @GET("v4/?c=cw&e=cs&")
  Observable<ResponseBody> fetchCwCs(@Query("ver") int version, @Query("wid") int whiteId);

  @POST("v5/wvsdk/upgrade")
  Observable<ResponseBody> upgradeWvsdk(@Body RequestBody body);

  /**
   * post search data
   *
   * @param headers headers
   * @param query query
   * @return result base bean
   */
  @FormUrlEncoded
  @POST("/v5/search/data")
  Observable<BaseBean<JsonArray>> searchData(
          @HeaderMap Map<String, String> headers,
          @Field("query") String query);


  @POST("v4/?c=backup&e=delete")
  Observable<ResponseBody> deleteBackupV4(@Body RequestBody body);

  /**
   * bduss校验
   * @param ukey 用户sessionid
   */
  @Multipart
  @POST("/v5/account/bdusschk/?")
  Observable<ResponseBody> checkBdussValid(@Part("ukey\";filename=\"ukey\"") RequestBody ukey);

  /**
   * 展示AI真人相关指令显示
   */
  @POST("/v5/ai/search/")
  Call<BaseBean<InstructionBean>> searchAiInstruction(@Body RequestBody body);



  /**
   * The form fields id and version_code carry the two longs as decimal text, and the reply is
   * converted into HotPatchClassicBean.
   */
  @FormUrlEncoded
  @POST("/v5/hotpatch/upgrade")
  Observable<HotPatchClassicBean> upgradeHotpatch(
      @Field("id") long phoneId,
      @Field("version_code") long currentVersionCode);

  @GET
  Observable<ResponseBody> fetchDynamicResource(@Url String url);

  @GET
  Observable<CheckResInfoBean> fetchResInfo(@Url String url);

  @GET("/v5/emoji/suggest")
  Observable<SearchBaseBean<EmojiSugBean>> suggestEmoji(@Query("k") String query);

  @GET("v5/skin/suggest")
  Observable<SkinSugBean> suggestSkin(@Query("k") String query);

  /**
   * The path "/" targets the host root, and unikey is the only query parameter. Because this
   * returns a Call, the request goes out only when the caller executes or enqueues it.
   */
  @GET("/")
  Call<ResponseBody> fetchRootByUnikey(@Query("unikey") String queryUnikey);

  /**
   * Each meeting call sends a single data value. create, quit, status and summary send it as a
   * query parameter, while sync sends it as a form field in a POST body.
   */
  @GET("/v5/meeting/create/?")
  Observable<ResponseBody> createMeeting(@Query("data") String query);

  @GET("/v5/meeting/quit/?")
  Observable<ResponseBody> quitMeeting(@Query("data") String query);

  @FormUrlEncoded
  @POST("/v5/meeting/sync/?")
  Observable<ResponseBody> syncMeeting(@Field("data") String query);

  @GET("/v5/meeting/status/")
  Observable<ResponseBody> fetchMeetingStatus(@Query("data") String query);

  @GET("/v5/meeting/summary/?")
  Observable<ResponseBody> fetchMeetingSummary(@Query("data") String query);


  @GET("/v5/offlinevoice/downloadinfo")
  Observable<BaseBean<DownloadInfo>> fetchOfflineVoiceInfo(@Query("filetype") String query);

  @GET
  Observable<ResponseBody> fetchDynamicEndpoint(@Url String url);

  @FormUrlEncoded
  @POST("v5/nlp/lexer")
  Call<ResponseBody> lexNlpQuery(@Field("query") String query);

  /**
   * Here and in operateType and enableEmoticonItem, one string argument fills the path placeholder
   * and is percent-encoded as a single segment.
   */
  @GET("v5/skin/items/{parameter}/detail")
  Observable<ResponseBody> fetchSkinItemDetail(@Path("parameter") String arg);

  @FormUrlEncoded
  @POST("v5/skin/upgrade")
  Observable<ResponseBody> upgradeSkin(@Field("cks") String cks);

  @GET("v5/{type}/operate")
  Observable<ResponseBody> operateType(@Path("type") String val);

  @GET("v5/emoticon/items/{id}/enable")
  Observable<ResponseBody> enableEmoticonItem(@Path("id") String val);

  @GET("v5/acs/airwl")
  Observable<ResponseBody> fetchAirWl(@Query("sdk_version") String version);

  @GET("v5/acs/airstra/")
  Observable<ResponseBody> fetchAirStra(@Query("sdk_version") String version);

  @GET("v4/?c=mmi&e=map")
  Observable<ResponseBody> fetchMmiMap(@Query("map") String condition);

  @FormUrlEncoded
  @POST("v5/acs/wr")
  Observable<DataBean> queryAcsWr(@Field("query") String query);

  @GET("v5/cbt/auth")
  Observable<ResponseBody> authCbt(@Query("imei") String imei);

  @GET("v5/nonrealtime_ads/list")
  Observable<ResponseBody> fetchNonrealtimeAds(@Query("system_noti") String val);

  @GET("/v5/acs/wl")
  Observable<ResponseBody> fetchAcsWl(@Query("sdk_version") String val);

  @GET("res/file/cloudinput/white/{whiteVer}")
  Observable<ResponseBody> fetchCloudinputWhite(@Path("whiteVer") String version);

  /**
   * Sends three query keys, ver, vtype and launchfrom, with the type argument going out under
   * vtype. The reply is converted into CheckBiWordCkBean.
   */
  @GET("v5/tw/tde")
  Observable<CheckBiWordCkBean> fetchTwTde(@Query("ver") String version,
                                           @Query("vtype") String type,
                                           @Query("launchfrom") String launchFrom);


  @GET("v5/skin/search")
  Observable<ResponseBody> searchSkin(@Query("k") String key,
                                      @Query("sf") int sf, @Query("num") int num);

  @GET("v5/emoji/search")
  Observable<ResponseBody> searchEmoji(@Query("k") String key,
                                       @Query("sf") int sf, @Query("num") int num);

  @GET("v5/skin/market?sort=recommend")
  Observable<ResponseBody> fetchSkinMarketRecommend(@Query("recommend_type") int recommendType);

  @GET("v5/boutique_list_ads/list")
  Observable<ResponseBody> fetchBoutiqueList(@Query("page") int val);

  @GET("/v5/emoji/detail")
  Observable<ResponseBody> fetchEmojiDetail(@Query("id") int id);

  /**
   * The int id replaces {Id} as decimal text; for example, 42 gives /v5/emoticon/items/42/detail.
   */
  @GET("/v5/emoticon/items/{Id}/detail")
  Observable<ResponseBody> fetchEmoticonDetail(@Path("Id") int id);

  @GET("/v5/skin/getSearchHotword")
  Observable<SearchBaseBean<List<String>>> fetchSearchHotword(@Query("type") int type);

  @GET("v5/skin_ads/previewSkinCallback")
  Observable<ResponseBody> previewSkinCallback(@Query("adId") int type);

  @GET("/v5/skinfont/getlist")
  Observable<BaseBean<ACGDownLoadBean>> fetchSkinfontList(@Query("type") int type);
  /**
   * Returns a Call, so the greeting list is fetched only when the caller executes or enqueues it;
   * message_version is sent in decimal.
   */
  @GET("/v5/ai/ai_greetings_noti")
  Call<BaseBean<List<GreetingBean>>> fetchAiGreetings(@Query("message_version") int version);
}
