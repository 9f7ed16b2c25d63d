package com.baidu.input.network.retrofit;

import com.baidu.EmotionItem;
import com.baidu.EmotionItemList;
import com.baidu.AsyncChain;
import com.baidu.MultipartBody;
import com.baidu.RequestBody;
import com.baidu.ResponseBody;
import com.baidu.ServiceCall;
import com.baidu.HttpResponse2;
import com.baidu.Body;
import com.baidu.Field;
import com.baidu.FieldMap;
import com.baidu.FormUrlEncoded;
import com.baidu.GET;
import com.baidu.QueryMap;
import com.baidu.Multipart;
import com.baidu.POST;
import com.baidu.Part;
import com.baidu.Path;
import com.baidu.Query;
import com.baidu.HeaderMap;
import com.baidu.Streaming;
import com.baidu.Url;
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

/**
 * Paths are kept exactly as written, with or without a leading "/" and with trailing "?" or "&".
 * Under Retrofit-style resolution a leading slash starts from the host root instead of the base
 * URL's path. In the ukey parts, the part name embeds `";filename="ukey`, so the
 * Content-Disposition header gets a filename attribute; removing it changes what the server
 * receives.
 */
public interface APIService {
  @GET("v4/")
  AsyncChain<CangJieBean> fetchCangJie(@HeaderMap Map<String, String> headers);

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
  AsyncChain<OcrResultBean> recognizeOcrCom(@FieldMap Map<String, String> ocrParams);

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
  AsyncChain<BaseBean<EmotionItem>> recognizeOcrCertificate(@FieldMap Map<String,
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
  AsyncChain<ResponseBody> recognizeOcrGeneral(@FieldMap Map<String,
      String> ocrParams);

  /**
   * The four ad list calls share the sf/num/dsf keys. Java parameter names can change freely, but
   * the query keys cannot.
   */
  @GET("v5/skin_ads/opcate")
  AsyncChain<ResponseBody> fetchSkinOpcate(@Query("sf") int startFrom,
                                           @Query("num") int viewedItemCount,
                                           @Query("dsf") int downloadOptions);

  @GET("v5/skin_ads/market")
  AsyncChain<ResponseBody> fetchSkinMarket(@Query("sf") int startFrom,
                                           @Query("num") int viewedItemCount,
                                           @Query("dsf") int downloadOptions);

  @GET("v5/skin_ads/cate")
  AsyncChain<ResponseBody> fetchSkinCate(@Query("sf") int startFrom,
                                         @Query("num") int viewedItemCount,
                                         @Query("dsf") int downloadOptions);

  @GET("v5/hotword_ads/list")
  AsyncChain<ResponseBody> fetchHotwordList(@Query("sf") int startFrom,
                                            @Query("num") int viewedItemCount,
                                            @Query("dsf") int downloadOptions);

  /**
   * c and e are already fixed in the path and it ends with "&"; ver and wid are appended after
   * them.
   */
  @POST("v4/?c=cw&e=dy&")
  AsyncChain<ResponseBody> postWifiCheck(@Query("ver") int version, @Query("wid") int whiteId,
                                         @Body RequestBody body);

  @Multipart
  @POST("/v5/fb/vt")
  AsyncChain<ResponseBody> postFeedbackVt(@Part MultipartBody.Part file);

  /**
   * This path is also used by BaseAPIService.postFbAnReport.
   */
  @POST("v4/?c=fb&e=an")
  AsyncChain<ResponseBody> postFeedbackAn(@Body MultipartBody body);

  /**
   * 【获取用户云备份笔记】查询用户云端是否有备份笔记
   */
  @Multipart
  @POST("/v5/note/isexist")
  AsyncChain<NoteBackupBean<NoteBackupBean.NoteBackupExist>> checkNoteExist(
          @Part("ukey\";filename=\"ukey\"") RequestBody ukey);

  /**
   * sp is a byte and is sent as its decimal value.
   */
  @POST("v4/?c=fb&")
  AsyncChain<ResponseBody> postFeedback(@Body RequestBody body, @Query("sp") byte sp);

  @GET("v5/emoji_ads/market")
  AsyncChain<ResponseBody> fetchEmojiMarket(
      @Query("cate") String cate,
      @Query("sf") int startFrom,
      @Query("num") int viewedItemCount,
      @Query("dsf") int downloadOptions,
      @Query("size") int prefSize
  );

  /**
   * The query keys do not match the parameter names: came->firstpage, anyware->secondpage,
   * download->next, setup->checkbox. The server sees only the keys.
   */
  @GET("sw/asac.php?")
  AsyncChain<ResponseBody> reportAsacActivity(
      @Query("act") String act,
      @Query("firstpage") int came,
      @Query("secondpage") int anyware,
      @Query("next") int download,
      @Query("checkbox") int setup,
      @Query("toinput") int toInput,
      @Query("appe") int appe);

  /**
   * hotAreaVersion is a long, so it is sent as a full decimal value, not truncated to an int.
   */
  @FormUrlEncoded
  @POST("v5/skin/hot_area")
  AsyncChain<ResponseBody> fetchSkinHotArea(@Field("token") String token,
                                            @Field("skin_version") int version,
                                            @Field("screen_size") String sizeStr,
                                            @Field("hot_area_version") long hotAreaVersion);

  /**
   * 【恢复备份本地笔记】通过ukey恢复用户笔记
   */
  @Multipart
  @POST("/v5/note/restore")
  AsyncChain<NoteBackupBean<NoteBackupBean.NoteBackupUrl>> restoreNote(@Query("bduss") String bduss,
                                                                       @Part("ukey\";filename=\"ukey\"") RequestBody ukey);

  /**
   * 【备份本地笔记】把本地备份到云端
   */
  @Multipart
  @POST("/v5/note/backup")
  AsyncChain<NoteBackupBean<EmotionItem>> backupNote(@Query("bduss") String bduss,
                                              @Part("ukey\";filename=\"ukey\"") RequestBody ukey,
                                              @Part MultipartBody.Part file);

  @Multipart
  @POST("/res/file/us")
  AsyncChain<ResponseBody> uploadResFile(@Query("rspath") String rspath,
                                         @Query("rssign") String rssign,
                                         @Part MultipartBody.Part file);

  /**
   * Both files are unnamed parts, so each MultipartBody.Part must set its own form-data name.
   */
  @Multipart
  @POST("v5/backup/upload/")
  AsyncChain<ResponseBody> uploadBackupFile(@Query("params") String params,
                                            @Query("ftype") String ftype,
                                            @Part MultipartBody.Part file1,
                                            @Part MultipartBody.Part file2);

  @POST("v4/?c=uws")
  AsyncChain<ResponseBody> postUws(@HeaderMap Map<String, String> headers,
                                   @Body MultipartBody body);

  @POST("v5/vu/chkw")
  AsyncChain<ResponseBody> checkVuWifi(@HeaderMap Map<String, String> headers,
                                       @Body RequestBody body);

  @POST("v5/backup/list/")
  AsyncChain<ResponseBody> listBackup(@Query("params") String params,
                                      @Query("ftype") String ftype);

  /**
   * The ver and wid strings come from CheckUpdateManager.checkCategory. fetchCwCs targets the same
   * c/e pair with int parameters and a raw body.
   */
  @GET("v4/?c=cw&e=cs")
  AsyncChain<CheckCategoryCkBean> fetchCategoryCheck(@Query("ver") String version,
                                                     @Query("wid") String whiteId);
  @GET("v5/fonts/list")
  AsyncChain<ResponseBody> fetchFontList(@Query("sf") String offset,
                                         @Query("num") String count);

  /**
   * The url argument replaces the relative path, so a full URL may be passed. data is added as a
   * query parameter.
   */
  @GET
  AsyncChain<ResponseBody> fetchDynamicData(@Url String url,
                                            @Query("data") String jsonQuery);
  @GET
  AsyncChain<ResponseBody> fetchDynamicPayload(@Url String url,
                                               @Query("data") String jsonPayld);

  @GET("sw/asac.php?")
  AsyncChain<ResponseBody> reportAsacClick(@Query("act") String act,
                                           @Query("click") int click);

  @GET("sw/asac.php?")
  AsyncChain<ResponseBody> reportAsacDf(@Query("act") String act,
                                        @Query("df") int df);

  @GET("v5/skin_ads/preview")
  AsyncChain<ResponseBody> fetchSkinPreview(@Query("token") String token,
                                            @Query("adZone") int adZone);

  @POST("v5/corpora/incre")
  AsyncChain<ResponseBody> fetchCorporaIncre(@Query("from_ver") int from_ver,
                                             @Query("to_ver") int to_ver,
                                             @Body RequestBody body);

  @POST("v5/fb/an")
  AsyncChain<ResponseBody> postFbAn(@Body MultipartBody body);

  @POST("v5/emojiinvert/upgrade")
  AsyncChain<ResponseBody> upgradeEmojiInvert(@Body RequestBody body);

  /**
   * {sort} is filled from the sort argument and becomes one path segment.
   */
  @GET("v5/emoticon_ads/cate/{sort}/list")
  AsyncChain<ResponseBody> fetchEmoticonCate(@Path("sort") String sort,
                                             @Query("sf") int startFrom,
                                             @Query("num") int viewedItemCount,
                                             @Query("dsf") int downloadOptions,
                                             @Query("size") int prefSize);

  /**
   * Both the target URL and the body come entirely from the caller.
   */
  @POST
  AsyncChain<ResponseBody> postToUrl(
      @Url String url,
      @Body RequestBody body);

  @Multipart
  @POST("v5/backup/delete/")
  AsyncChain<ResponseBody> deleteBackup(@Query("params") String params,
                                        @Query("ftype") String ftype,
                                        @Part MultipartBody.Part file);

  /**
   * The same c/e pair is also declared as a GET at fetchAcWifi. The two differ in method, body and
   * return type.
   */
  @POST("v4/?c=ac&e=w")
  AsyncChain<CheckWifiBean> fetchWifiCheck(@HeaderMap Map<String, String> headers,
                                           @Body MultipartBody body);

  @POST("v5/noti/info")
  AsyncChain<ResponseBody> fetchNotiInfo(@HeaderMap Map<String, String> headers,
                                         @Body RequestBody body);

  @GET("/v5/ss/list")
  AsyncChain<List<RetrofitCommendatoryBean>> fetchSsList();

  @GET("/v5/minimalist/android")
  AsyncChain<BaseBean<String>> fetchMinimalist();

  @GET("/v5/scene/address_book_voice")
  AsyncChain<BaseBean<String>> fetchAddressBookVoice();

  @GET("v5/voice/tips")
  AsyncChain<ResponseBody> fetchVoiceTips();

  @GET("v5/acs/airpack")
  AsyncChain<ResponseBody> fetchAirpack();

  @GET("v5/blacklist/int_guidance")
  AsyncChain<ResponseBody> fetchIntGuidance();

  @GET("/v5/boutique_banner_ads/list")
  AsyncChain<ResponseBody> fetchBoutiqueBanner();

  @GET("v4/?c=ac&e=w")
  AsyncChain<ResponseBody> fetchAcWifi();

  @GET("/v5/cloudinput/tapplist/")
  AsyncChain<ResponseBody> fetchCloudinputTapplist();

  @GET("v5/emoticon/cate/buildhot/list")
  AsyncChain<ResponseBody> fetchEmoticonBuildhot();

  @GET("v5/emoticon/cate/virtab/list")
  AsyncChain<ResponseBody> fetchEmoticonVirtab();

  @GET("v5/acs/pl")
  AsyncChain<DataBean> fetchAcsPl();

  @GET("v5/cloudinput/sapplist")
  AsyncChain<ResponseBody> fetchCloudinputSapplist();

  /**
   * This call is parsed into CheckLocationBean, not a raw body.
   */
  @GET("v4/?c=oem&e=as")
  AsyncChain<CheckLocationBean> fetchOemLocation();

  @GET("v4/?c=sg&inputgd=1")
  AsyncChain<ResponseBody> fetchSgInput();

  @GET("v5/activity/list?mime=1")
  AsyncChain<ResponseBody> fetchActivityList();

  @GET("v4/?c=ac&e=n")
  AsyncChain<ActiveBean> fetchActiveInfo();

  @GET("v5/scene/map_search_voice")
  AsyncChain<ResponseBody> fetchMapSearchVoice();

  @GET("v5/blacklist/punctuation")
  AsyncChain<ResponseBody> fetchPunctuationBlacklist();

  @GET("v5/voice/list")
  AsyncChain<ResponseBody> fetchVoiceList();

  @GET("v4/?c=wordlib&e=sr")
  AsyncChain<ResponseBody> fetchWordlibSr();

  @GET("v5/search_ads/list")
  AsyncChain<ResponseBody> fetchSearchAdsList();

  @GET("v5/festival/list")
  AsyncChain<ResponseBody> fetchFestivalList();

  @GET("v5/ai/ai_hotwords_wl_noti")
  AsyncChain<BaseBean<HotWordBean>> fetchAiHotwords();

  @GET("v5/ai/ai_search_wl_noti")
  AsyncChain<BaseBean<List<SpecialBrowserBean>>> fetchAiSearchWl();

  @GET("v5/gl/list/?")
  AsyncChain<LanguageListBean> fetchLanguageList();

  /**
   * The response is parsed as a bare JSON list, not wrapped in BaseBean.
   */
  @GET("v5/voice/vdtlist/")
  AsyncChain<List<VoiceModeParam>> fetchVoiceModes();

  @GET("/v5/access/video")
  AsyncChain<ResponseBody> fetchAccessVideo();

  /**
   * The res query value is fixed in the path. Callers cannot change it.
   */
  @GET("v5/cloudinput/rescheck/?res=game_keyboard_words")
  AsyncChain<ResponseBody> fetchGameKeyboardWords();

  @GET("v5/wordlib/gkw")
  AsyncChain<ResponseBody> fetchGkw();

  @GET("/v5/string_safty_replace/list")
  AsyncChain<ResponseBody> fetchStringSafetyReplace();


  @GET("/v5/hotspots/switch")
  AsyncChain<ResponseBody> fetchHotspotsSwitch();

  /**
   * 材料推荐
   */
  @GET("/v5/emoji/recommend")
  AsyncChain<BaseBean<TietuDownBean>> fetchEmojiRecommend();

  @GET("/v5/cloudinput/silist/?")
  AsyncChain<ResponseBody> fetchCloudinputSilist();

  @POST("/v5/hotspots/upload")
  AsyncChain<ResponseBody> postHotspotsUpload(@Body MultipartBody body);

  @POST("v5/screeneggs/upgrade")
  AsyncChain<ResponseBody> upgradeScreeneggs(@Body RequestBody body);

  @GET
  @Streaming
  AsyncChain<HttpResponse2<ResponseBody>> fetchDynamicWithParams(
      @Url String url,
      @QueryMap Map<String, String> variables);

  @POST("v5/search/tpl")
  AsyncChain<ResponseBody> postSearchTpl(@Body RequestBody body);

  /**
   * This returns a ServiceCall rather than an AsyncChain, so callers run it through a different
   * call type.
   */
  @GET("/v5/userident/find")
  ServiceCall<ResponseBody> findUserIdent(
      @Query("unikey") String unikey,
      @Query("localip") String localip,
      @Query("network") String network,
      @Query("track") String track);

  @POST("v4/?c=backup&e=list")
  AsyncChain<ResponseBody> listBackupV4(@Body RequestBody body);

  @POST("v4/?c=backup&e=upload")
  AsyncChain<ResponseBody> uploadBackupV4(@Body RequestBody body);

  @GET
  @Streaming
  AsyncChain<ResponseBody> fetchDynamicUrl(@Url String url);

  /**
   * The trailing "&" lets ver and wid follow the fixed c and e keys.
   */
  @GET("v4/?c=cw&e=cs&")
  AsyncChain<ResponseBody> fetchCwCs(@Query("ver") int version, @Query("wid") int whiteId);

  @POST("v5/wvsdk/upgrade")
  AsyncChain<ResponseBody> upgradeWvsdk(@Body RequestBody body);

  /**
   * post search data
   *
   * @param headers headers
   * @param query query
   * @return result base bean
   */
  @FormUrlEncoded
  @POST("/v5/search/data")
  AsyncChain<BaseBean<EmotionItemList>> searchData(
          @HeaderMap Map<String, String> headers,
          @Field("query") String query);


  @POST("v4/?c=backup&e=delete")
  AsyncChain<ResponseBody> deleteBackupV4(@Body RequestBody body);

  /**
   * bduss校验
   * @param ukey 用户sessionid
   */
  @Multipart
  @POST("/v5/account/bdusschk/?")
  AsyncChain<ResponseBody> checkBdussValid(@Part("ukey\";filename=\"ukey\"") RequestBody ukey);

  /**
   * 展示AI真人相关指令显示
   */
  @POST("/v5/ai/search/")
  ServiceCall<BaseBean<InstructionBean>> searchAiInstruction(@Body RequestBody body);



  /**
   * Both ids are longs and are sent as form fields.
   */
  @FormUrlEncoded
  @POST("/v5/hotpatch/upgrade")
  AsyncChain<HotPatchClassicBean> upgradeHotpatch(
      @Field("id") long phoneId,
      @Field("version_code") long currentVersionCode);

  @GET
  AsyncChain<ResponseBody> fetchDynamicResource(@Url String url);

  @GET
  AsyncChain<CheckResInfoBean> fetchResInfo(@Url String url);

  @GET("/v5/emoji/suggest")
  AsyncChain<SearchBaseBean<EmojiSugBean>> suggestEmoji(@Query("k") String query);

  @GET("v5/skin/suggest")
  AsyncChain<SkinSugBean> suggestSkin(@Query("k") String query);

  /**
   * "/" targets the host root, whatever path the base URL has.
   */
  @GET("/")
  ServiceCall<ResponseBody> fetchRootByUnikey(@Query("unikey") String queryUnikey);

  @GET("/v5/meeting/create/?")
  AsyncChain<ResponseBody> createMeeting(@Query("data") String query);

  @GET("/v5/meeting/quit/?")
  AsyncChain<ResponseBody> quitMeeting(@Query("data") String query);

  /**
   * sync sends data as a form field in a POST. The other meeting calls send it as a query
   * parameter.
   */
  @FormUrlEncoded
  @POST("/v5/meeting/sync/?")
  AsyncChain<ResponseBody> syncMeeting(@Field("data") String query);

  @GET("/v5/meeting/status/")
  AsyncChain<ResponseBody> fetchMeetingStatus(@Query("data") String query);

  @GET("/v5/meeting/summary/?")
  AsyncChain<ResponseBody> fetchMeetingSummary(@Query("data") String query);


  @GET("/v5/offlinevoice/downloadinfo")
  AsyncChain<BaseBean<DownloadInfo>> fetchOfflineVoiceInfo(@Query("filetype") String query);

  @GET
  AsyncChain<ResponseBody> fetchDynamicEndpoint(@Url String url);

  @FormUrlEncoded
  @POST("v5/nlp/lexer")
  ServiceCall<ResponseBody> lexNlpQuery(@Field("query") String query);

  /**
   * The value fills one path segment.
   */
  @GET("v5/skin/items/{parameter}/detail")
  AsyncChain<ResponseBody> fetchSkinItemDetail(@Path("parameter") String arg);

  @FormUrlEncoded
  @POST("v5/skin/upgrade")
  AsyncChain<ResponseBody> upgradeSkin(@Field("cks") String cks);

  /**
   * The type segment sits between "v5/" and "/operate", so the value selects the resource family.
   */
  @GET("v5/{type}/operate")
  AsyncChain<ResponseBody> operateType(@Path("type") String val);

  @GET("v5/emoticon/items/{id}/enable")
  AsyncChain<ResponseBody> enableEmoticonItem(@Path("id") String val);

  @GET("v5/acs/airwl")
  AsyncChain<ResponseBody> fetchAirWl(@Query("sdk_version") String version);

  @GET("v5/acs/airstra/")
  AsyncChain<ResponseBody> fetchAirStra(@Query("sdk_version") String version);

  @GET("v4/?c=mmi&e=map")
  AsyncChain<ResponseBody> fetchMmiMap(@Query("map") String condition);

  @FormUrlEncoded
  @POST("v5/acs/wr")
  AsyncChain<DataBean> queryAcsWr(@Field("query") String query);

  @GET("v5/cbt/auth")
  AsyncChain<ResponseBody> authCbt(@Query("imei") String imei);

  @GET("v5/nonrealtime_ads/list")
  AsyncChain<ResponseBody> fetchNonrealtimeAds(@Query("system_noti") String val);

  @GET("/v5/acs/wl")
  AsyncChain<ResponseBody> fetchAcsWl(@Query("sdk_version") String val);

  /**
   * The version string becomes the last path segment.
   */
  @GET("res/file/cloudinput/white/{whiteVer}")
  AsyncChain<ResponseBody> fetchCloudinputWhite(@Path("whiteVer") String version);

  /**
   * The query keys are ver, vtype and launchfrom. They are filled by
   * CheckUpdateManager.checkBiWord.
   */
  @GET("v5/tw/tde")
  AsyncChain<CheckBiWordCkBean> fetchTwTde(@Query("ver") String version,
                                           @Query("vtype") String type,
                                           @Query("launchfrom") String launchFrom);


  @GET("v5/skin/search")
  AsyncChain<ResponseBody> searchSkin(@Query("k") String key,
                                      @Query("sf") int sf, @Query("num") int num);

  @GET("v5/emoji/search")
  AsyncChain<ResponseBody> searchEmoji(@Query("k") String key,
                                       @Query("sf") int sf, @Query("num") int num);

  /**
   * sort=recommend is fixed in the path. recommend_type is appended after it.
   */
  @GET("v5/skin/market?sort=recommend")
  AsyncChain<ResponseBody> fetchSkinMarketRecommend(@Query("recommend_type") int recommendType);

  @GET("v5/boutique_list_ads/list")
  AsyncChain<ResponseBody> fetchBoutiqueList(@Query("page") int val);

  @GET("/v5/emoji/detail")
  AsyncChain<ResponseBody> fetchEmojiDetail(@Query("id") int id);

  @GET("/v5/emoticon/items/{Id}/detail")
  AsyncChain<ResponseBody> fetchEmoticonDetail(@Path("Id") int id);

  @GET("/v5/skin/getSearchHotword")
  AsyncChain<SearchBaseBean<List<String>>> fetchSearchHotword(@Query("type") int type);

  @GET("v5/skin_ads/previewSkinCallback")
  AsyncChain<ResponseBody> previewSkinCallback(@Query("adId") int type);

  @GET("/v5/skinfont/getlist")
  AsyncChain<BaseBean<ACGDownLoadBean>> fetchSkinfontList(@Query("type") int type);
  /**
   * This returns a ServiceCall, like findUserIdent and lexNlpQuery.
   */
  @GET("/v5/ai/ai_greetings_noti")
  ServiceCall<BaseBean<List<GreetingBean>>> fetchAiGreetings(@Query("message_version") int version);
}
