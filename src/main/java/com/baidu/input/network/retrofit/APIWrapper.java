/*
 * Static facade that turns app-level calls into requests on a Retrofit APIService and hands the
 * results back wrapped for callers. Most methods use the shared service from getService, which is
 * created lazily from the configuration held by RetrofitUtils, so that configuration must exist
 * before the first request. A few methods build a separate service per call instead, for a custom
 * host, a bare base URL or a download progress interceptor. Request bodies are assembled here with
 * OkHttp: form-encoded bytes, multipart parts, JSON, and Gson-serialized parameters encoded as
 * Base64. Results pass through NetworkUtil.wrap or ReactiveCall.from, and some are mapped further,
 * into card arrays, translations, downloaded files, content lengths or a status flag.
 */
package com.baidu.input.network.retrofit;

import android.content.Context;
import android.text.TextUtils;

import com.baidu.android.common.security.MD5Util;
import com.google.gson.Gson;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import com.google.gson.JsonObject;
import io.reactivex.Observable;
import retrofit2.Call;
import android.support.v4.util.ArrayMap;
import com.baidu.input.ImeApplicationLike;
import com.baidu.input.ai.bean.GreetingBean;
import com.baidu.input.ai.bean.InstructionBean;
import com.baidu.input.common.function.Function;
import com.baidu.input.common.function.Supplier;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.common.network.ProgressListener;
import com.baidu.input.common.network.retrofit.DownloadProgressInterceptor;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.common.network.retrofit.UploadLoggingInterceptor;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.IRxCall;
import com.baidu.input.common.rx.ReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.emojis.beans.TietuDownBean;
import com.baidu.input.ime.browserintercept.SpecialBrowserBean;
import com.baidu.input.ime.hotword.HotWordBean;
import com.baidu.input.ime.international.net.LanguageListBean;
import com.baidu.input.ime.ocr.bean.OcrResultBean;
import com.baidu.input.ime.searchservice.bean.CardBean;
import com.baidu.input.ime.searchservice.bean.CommendatoryHotWordBean;
import com.baidu.input.ime.searchservice.bean.TransResultBean;
import com.baidu.input.ime.voicerecognize.translate.VoiceModeParam;
import com.baidu.input.meeting.bean.network.MergeParam;
import com.baidu.input.meeting.bean.network.PollingParam;
import com.baidu.input.meeting.bean.network.RequestParam;
import com.baidu.input.meeting.bean.network.RequestResult;
import com.baidu.input.meeting.bean.network.StatusParam;
import com.baidu.input.network.CardQueryManager;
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
import com.baidu.input.network.retrofit.function.CardBeanFunction;
import com.baidu.input.network.retrofit.function.CommendationHotWordFunction;
import com.baidu.input.network.retrofit.function.TransBeanFunction;
import com.baidu.input.network.util.DownloadUtils;
import com.baidu.input.pub.Global;
import com.baidu.util.Base64Encoder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class APIWrapper {
    /**
     * Shared service built once by getService. It is volatile so that a thread which sees it
     * non-null also sees the fully created service under the double-checked lock.
     */
    private static volatile APIService apiService;

    /**
     * Needed only for the four instance methods near the end of the class: fetchStrongGuidance,
     * fetchFestivalLogo, requestDailyConfig and requestVideoSwitch. Every other method is static.
     */
    private static final APIWrapper INSTANCE = new APIWrapper();

    /**
     * The mobile host of fetchMobileUrl, read from the "ime.mobile_url" setting.
     */
    private static final String MOBILE_URL = System.getProperty("ime.mobile_url", "http://127.0.0.1/");

    /**
     * Always returns the same eagerly created instance, so no locking is needed here.
     */
    public static APIWrapper getInstance() {
        return INSTANCE;
    }

    /**
     * Throws an AssertionError when RetrofitUtils has no configuration. The check runs on every
     * call, even after the service exists. The second null check inside the lock stops two threads
     * that both saw null from creating two services. The lock is the RetrofitUtils class object.
     */
    public static APIService getService() {
        if (RetrofitUtils.getConfiguration() == null) {
            throw new AssertionError("configuration can not be null.");
        }
        if (apiService == null) {
            synchronized (RetrofitUtils.class) {
                if (apiService == null) {
                    apiService = RetrofitUtils.getRetrofit().create(APIService.class);
                }
            }
        }
        return apiService;
    }

    /**
     * Builds a new Retrofit and service on every call. The result is neither cached nor stored in
     * apiService, so each caller that needs a custom host or interceptor gets its own instance.
     */
    public static APIService createService(RetrofitUtils.Configuration configuration) {
        if (configuration == null) {
            throw new AssertionError("configuration can not be null.");
        }
        return RetrofitUtils.createRetrofit(configuration).create(APIService.class);
    }

    /**
     * qt, svc_id and s_hot are always sent, while s_qr, s_ac and aremoji_num are added only when
     * they are non-empty or positive. For example, qt 1, svcId 2, aremojiNum 0, an empty ac and
     * hot true give qt=1, svc_id=2 and s_hot=1, plus s_qr when query has text. The raw query is
     * also turned into a separate canvas query by CardQueryManager, and CardBeanFunction maps the
     * response to a card array.
     */
    public static IReactiveCall<CardBean[]> fetchSearchCards(int qt, int svcId, int aremojiNum, String query, String ac, boolean hot) {
        Map<String, String> map = new HashMap<>();
        map.put("qt", String.valueOf(qt));
        map.put("svc_id", String.valueOf(svcId));
        map.put("s_hot", hot ? "1" : "0");
        if (!TextUtils.isEmpty(query))
            map.put("s_qr", query);
        if (!TextUtils.isEmpty(ac))
            map.put("s_ac", ac);
        if (aremojiNum > 0)
            map.put("aremoji_num", String.valueOf(aremojiNum));
        String queryForCanvas = CardQueryManager.buildQuery(query, Global.getContext());
        return NetworkUtil.wrap(defaultService().searchData(map, queryForCanvas)).map(new CardBeanFunction());
    }

    /**
     * Uses the same searchData endpoint as fetchSearchCards, with qt fixed at 5. The language keys
     * are sent only when non-empty. The source text travels only in the canvas query, never in the
     * map.
     */
    public static IReactiveCall<TransResultBean> fetchTranslation(String source, String fromLanguage, String toLanguage) {
        Map<String, String> query = new HashMap<>();
        query.put("qt", String.valueOf(5));
        if (!TextUtils.isEmpty(fromLanguage))
            query.put("tans_from", fromLanguage);
        if (!TextUtils.isEmpty(toLanguage))
            query.put("tans_to", toLanguage);
        String queryForCanvas = CardQueryManager.buildQuery(source, Global.getContext());
        return NetworkUtil.wrap(defaultService().searchData(query, queryForCanvas)).map(new TransBeanFunction());
    }

    /**
     * Returns the lexNlpQuery body for url as an IRxCall, unlike most methods here, which return
     * IReactiveCall.
     */
    public static IRxCall<ResponseBody> downloadUrl(String url) {
        return NetworkUtil.wrap(defaultService().lexNlpQuery(url));
    }

    /**
     * Configuration for a one-off service on a given host. The upload logging interceptor reports
     * responses and failures to the consumers held by ImeApplicationLike.
     */
    private static RetrofitUtils.Configuration buildConfiguration(final String url) {
        RetrofitUtils.Configuration.Builder builder = new RetrofitUtils.Configuration.Builder();
        UploadLoggingInterceptor interceptor =
                new UploadLoggingInterceptor(ImeApplicationLike.getResponseConsumer(),
                        ImeApplicationLike.getFailureConsumer());
        builder.addInterceptor(interceptor);
        // The supplier is untyped, so get returns Object. It delegates to getUrl, which always
        // returns the captured url.
        return builder.baseUrl(new Supplier() {
            @Override
            public Object get() {
                return getUrl();
            }

            public String getUrl() {
                return url;
            }
        }).build();
    }

    /**
     * Maps the ss list response through CommendationHotWordFunction into a typed hot word bean.
     */
    public static IReactiveCall<CommendatoryHotWordBean> fetchCommendatoryHotWord() {
        return NetworkUtil.wrap(defaultService().fetchSsList()).map(new CommendationHotWordFunction());
    }

    /**
     * Passes base and target unchanged to upgradeHotpatch. The service already returns the typed
     * bean, so no mapping step is added.
     */
    public static IReactiveCall<HotPatchClassicBean> fetchPatchClassic(long base, long target) {
        return NetworkUtil.wrap(defaultService().upgradeHotpatch(base, target));
    }

    /**
     * Downloads through the shared service; verifyDownloadWith holds the steps.
     */
    public static IReactiveCall<Boolean> verifyDownload(String url, final String savePath) {
        return verifyDownloadWith(url, savePath, defaultService());
    }

    /**
     * Uses a new service whose builder is given only the base URL from ImeApplicationLike.
     * downloadWithProgress, by contrast, starts from the application's base configuration.
     */
    public static IReactiveCall<Boolean> verifyDownloadWithBaseUrl(String url, final String savePath) {
        RetrofitUtils.Configuration config = new RetrofitUtils.Configuration.Builder()
                .baseUrl(ImeApplicationLike.getBaseUrl())
                .build();
        APIService service = createService(config);
        return verifyDownloadWith(url, savePath, service);
    }

    /**
     * Chains three steps. It fetches url on the given service, applies RxUtils.defaultStep, then
     * hands the response body to DownloadUtils.downloadToFile with savePath. The Boolean result
     * comes from that last call. savePath is final so that the anonymous function can capture it.
     */
    private static IReactiveCall<Boolean> verifyDownloadWith(String url,
                                                             final String savePath,
                                                             APIService service) {
        return NetworkUtil.wrap(service.fetchDynamicUrl(url))
                .then(RxUtils.defaultStep())
                .then(new Function<ResponseBody, IReactiveCall<Boolean>>() {
                    @Override
                    public IReactiveCall<Boolean> apply(ResponseBody response)
                            throws Exception {
                        return download(response);
                    }

                    public IReactiveCall<Boolean> download(ResponseBody response) {
                        return DownloadUtils.downloadToFile(response, savePath);
                    }
                });
    }

    /**
     * Starts from the application's base configuration, adds a DownloadProgressInterceptor for
     * listener and creates a fresh service. The listener is therefore attached only to this
     * download, and the shared service never carries it. Global must already hold a context,
     * because the application context is taken from it.
     */
    public static IReactiveCall<Boolean> downloadWithProgress(String url,
                                                              final String savePath,
                                                              ProgressListener listener) {
        Context context = Global.getContext().getApplicationContext();
        RetrofitUtils.Configuration.Builder builder
                = ImeApplicationLike.getBaseConfiguration(context);
        builder.addInterceptor(new DownloadProgressInterceptor(listener));
        APIService service = createService(builder.build());
        return verifyDownloadWith(url, savePath, service);
    }

    public static IReactiveCall<ResponseBody> fetchResource(String url) {
        return NetworkUtil.wrap(defaultService().fetchDynamicUrl(url));
    }

    /**
     * Typed BaseBean with a String payload, straight from the address book voice endpoint.
     */
    public static IReactiveCall<BaseBean<String>> fetchStatusString() {
        return NetworkUtil.wrap(defaultService().fetchAddressBookVoice());
    }

    /**
     * Sends the file as one multipart part named file, using the file's own name as its file name.
     * OkHttp reads a file body when the request is written, not here.
     */
    public static IReactiveCall<ResponseBody> uploadFile(String path, String query, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return NetworkUtil.wrap(defaultService().uploadResFile(path, query, part));
    }

    /**
     * Same BaseBean<String> shape as fetchStatusString, from the minimalist endpoint.
     */
    public static IReactiveCall<BaseBean<String>> fetchTextNotice() {
        return NetworkUtil.wrap(defaultService().fetchMinimalist());
    }

    public static IReactiveCall<ResponseBody> fetchSearchFloatData() {
        return NetworkUtil.wrap(defaultService().fetchSearchAdsList());
    }

    /**
     * Wraps the bytes in a one-part form body, with name as the part name and fileName as its file
     * name. postImeConfig and uploadBytesPart build the same body but send it to postFbAn.
     */
    public static IReactiveCall<ResponseBody> postAcsStats(String name, String fileName, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postFeedbackAn(body));
    }

    /**
     * The stats file as the form part named action with the file name key.
     */
    public static IReactiveCall<ResponseBody> postStats(String action, String key, short type, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(action, key, requestContent).build();
        // type goes to postStatsAn as its own argument, next to the body.
        return NetworkUtil.wrap(defaultService().postStatsAn(type, body));
    }

    /**
     * The bytes form the whole form-encoded body and are not split into fields. cuid is passed to
     * the service separately.
     */
    public static IReactiveCall<ResponseBody> postInstructionFeedback(byte[] content, String cuid) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().postInstructionFeedback(cuid, requestContent));
    }

    public static IReactiveCall<ResponseBody> postImeConfig(String name, String fileName, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postFbAn(body));
    }

    /**
     * Sends the JSON string unchanged as the body, posted to url on the shared service.
     */
    public static IReactiveCall<ResponseBody> postJson(String url, String json) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
        return NetworkUtil.wrap(defaultService().postToUrl(url, body));
    }

    /**
     * Asks the server whether the account's session is still valid; the uid goes as the ukey part,
     * empty when no one is signed in.
     */
    public static IReactiveCall<ResponseBody> checkAccountStatus(String uid) {
        RequestBody ukey = RequestBody.create(MediaType.parse("application/octet-stream"), uid != null ? uid : "");
        return NetworkUtil.wrap(defaultService().checkBdussValid(ukey));
    }

    /**
     * Same dynamic endpoint that fetchLength uses, but this returns the body itself.
     */
    public static IReactiveCall<ResponseBody> fetchByKey(String param) {
        return NetworkUtil.wrap(defaultService().fetchDynamicEndpoint(param));
    }

    /**
     * Creates a new service for host through buildConfiguration on every call, then posts the
     * form-encoded bytes to path on that host.
     */
    public static IReactiveCall<ResponseBody> postFormToHost(String host, String path, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(createService(buildConfiguration(host)).postToUrl(path, requestContent));
    }

    public static IReactiveCall<ResponseBody> fetchByName(String name) {
        return NetworkUtil.wrap(defaultService().upgradeSkin(name));
    }

    /**
     * The three ints go to fetchSkinCate in the order given. fetchPageAlt sends the same three
     * values to fetchSkinMarket.
     */
    public static IReactiveCall<ResponseBody> fetchPage(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().fetchSkinCate(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchPageAlt(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().fetchSkinMarket(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchByIdRange(String keyword, int first, int second) {
        return NetworkUtil.wrap(defaultService().searchSkin(keyword, first, second));
    }

    /**
     * first, second and third are passed positionally to fetchHotwordList.
     */
    public static IReactiveCall<ResponseBody> fetchTriple(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().fetchHotwordList(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchByNo(String id) {
        return NetworkUtil.wrap(defaultService().fetchSkinItemDetail(id));
    }

    public static IReactiveCall<ResponseBody> fetchById(int id) {
        return NetworkUtil.wrap(defaultService().fetchSkinMarketRecommend(id));
    }

    /**
     * keyword and four ints go to fetchEmoticonCate. queryWithParams sends the same arguments to
     * fetchEmojiMarket.
     */
    public static IReactiveCall<ResponseBody> fetchWithParams(String keyword, int first, int second, int third, int fourth) {
        return NetworkUtil.wrap(defaultService().fetchEmoticonCate(keyword, first, second, third, fourth));
    }

    public static IReactiveCall<ResponseBody> queryWithParams(String keyword, int first, int second, int third, int fourth) {
        return NetworkUtil.wrap(defaultService().fetchEmojiMarket(keyword, first, second, third, fourth));
    }

    /**
     * The three single-string fetches below pass param unchanged, each to its own endpoint.
     */
    public static IReactiveCall<ResponseBody> fetchByToken(String param) {
        return NetworkUtil.wrap(defaultService().fetchAirWl(param));
    }

    public static IReactiveCall<ResponseBody> fetchByCategory(String param) {
        return NetworkUtil.wrap(defaultService().fetchAirStra(param));
    }

    public static IReactiveCall<ResponseBody> fetchByAlias(String param) {
        return NetworkUtil.wrap(defaultService().fetchAcsWl(param));
    }

    public static IReactiveCall<ResponseBody> checkHotspots() {
        return NetworkUtil.wrap(defaultService().fetchHotspotsSwitch());
    }

    /**
     * Also used by requestVideoSwitch, so both reach the fetchAccessVideo endpoint.
     */
    public static IReactiveCall<ResponseBody> fetchBop() {
        return NetworkUtil.wrap(defaultService().fetchAccessVideo());
    }

    public static IReactiveCall<ResponseBody> fetchByIdentifier(String param) {
        return NetworkUtil.wrap(defaultService().fetchMmiMap(param));
    }

    public static IReactiveCall<ResponseBody> fetchByStream(String param) {
        return NetworkUtil.wrap(defaultService().authCbt(param));
    }

    /**
     * Builds two parts: the data file under the part name 0 and the key file under key, each
     * carrying its own file name. uploadKeyFile sends only a key part, to deleteBackup.
     */
    public static IReactiveCall<ResponseBody> uploadTwoFiles(String path, String query, File file, File keyFile) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("0", file.getName(), requestFile);
        RequestBody requestKey = RequestBody.create(MediaType.parse("multipart/form-data"), keyFile);
        MultipartBody.Part keyPart = MultipartBody.Part.createFormData("key", keyFile.getName(), requestKey);
        return NetworkUtil.wrap(defaultService().uploadBackupFile(path, query, filePart, keyPart));
    }

    public static IReactiveCall<ResponseBody> fetchTwoStrings(String first, String second) {
        return NetworkUtil.wrap(defaultService().listBackup(first, second));
    }

    public static IReactiveCall<ResponseBody> uploadKeyFile(String path, String query, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("key", file.getName(), requestFile);
        return NetworkUtil.wrap(defaultService().deleteBackup(path, query, part));
    }

    /**
     * The form-encoded bytes form the whole body of upgradeEmojiInvert. postFormBytesAlt does the
     * same for upgradeWvsdk.
     */
    public static IReactiveCall<ResponseBody> postFormBytes(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().upgradeEmojiInvert(requestContent));
    }

    public static IReactiveCall<ResponseBody> fetchBoutique() {
        return NetworkUtil.wrap(defaultService().fetchBoutiqueBanner());
    }

    public static IReactiveCall<ResponseBody> fetchByIndex(int type) {
        return NetworkUtil.wrap(defaultService().fetchBoutiqueList(type));
    }

    /**
     * keyword and the six ints go to reportAsacActivity in the order given.
     */
    public static IReactiveCall<ResponseBody> queryBySixParams(String keyword, int first, int second, int third,
                                                               int fourth, int fifth, int sixth) {
        return NetworkUtil.wrap(defaultService().reportAsacActivity(keyword, first, second, third, fourth, fifth, sixth));
    }

    public static IReactiveCall<ResponseBody> fetchStringInt(String name, int type) {
        return NetworkUtil.wrap(defaultService().reportAsacClick(name, type));
    }

    public static IReactiveCall<ResponseBody> fetchByNameAndPage(String name, int page) {
        return NetworkUtil.wrap(defaultService().fetchSkinPreview(name, page));
    }

    public static IReactiveCall<ResponseBody> fetchBuildHot() {
        return NetworkUtil.wrap(defaultService().fetchEmoticonBuildhot());
    }

    /**
     * version is passed as is to previewSkinCallback.
     */
    public static IReactiveCall<ResponseBody> fetchByIndexAlt(int version) {
        return NetworkUtil.wrap(defaultService().previewSkinCallback(version));
    }

    public static IReactiveCall<ResponseBody> fetchByOrder(int category) {
        return NetworkUtil.wrap(defaultService().fetchEmojiDetail(category));
    }

    public static IReactiveCall<ResponseBody> fetchHotspot() {
        return NetworkUtil.wrap(defaultService().fetchWordlibSr());
    }

    public static IReactiveCall<ResponseBody> fetchLongVoiceWhiteList() {
        return NetworkUtil.wrap(defaultService().fetchVoiceList());
    }

    public static IReactiveCall<ResponseBody> fetchSmartSearchWhiteList() {
        return NetworkUtil.wrap(defaultService().fetchCloudinputSilist());
    }

    /**
     * Like the byte form posts, but with a String body. OkHttp encodes it as UTF-8 when the media
     * type names no charset.
     */
    public static IReactiveCall<ResponseBody> postFormString(String content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().upgradeScreeneggs(requestContent));
    }

    /**
     * Arguments go to fetchSkinHotArea in the order first, type, second, time.
     */
    public static IReactiveCall<ResponseBody> fetchMixed(String first, int type, String second, long time) {
        return NetworkUtil.wrap(defaultService().fetchSkinHotArea(first, type, second, time));
    }

    public static IReactiveCall<ResponseBody> fetchSugWhiteList() {
        return NetworkUtil.wrap(defaultService().fetchCloudinputSapplist());
    }

    /**
     * Adds one octet-stream part per entry of names, pairing index i of names, fileNames and
     * contents. fileNames and contents must be at least as long as names, or get throws
     * IndexOutOfBoundsException. An empty names list adds no parts, and OkHttp's builder then
     * refuses to build a multipart body.
     */
    public static IReactiveCall<ResponseBody> uploadMultipart(Map<String, String> params, List<String> names,
                                                          List<String> fileNames, List<byte[]> contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (int i = 0; i < names.size(); i++) {
            RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), contents.get(i));
            builder.addFormDataPart(names.get(i), fileNames.get(i), requestContent);
        }
        // Setting the type after the parts are added works because the builder applies it only at
        // build.
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().postUws(params, body));
    }

    /**
     * Wraps the fetchDynamicResource body for word. Nothing is written to disk here.
     */
    public static IReactiveCall<ResponseBody> download(String word) {
        return NetworkUtil.wrap(defaultService().fetchDynamicResource(word));
    }

    /**
     * Returns the typed check bean directly, with no mapping step.
     */
    public static IReactiveCall<CheckCategoryCkBean> checkCategoryCk(String first, String second) {
        return NetworkUtil.wrap(defaultService().fetchCategoryCheck(first, second));
    }

    public static IReactiveCall<CheckBiWordCkBean> checkBiWordCk(String first, String second, String third) {
        return NetworkUtil.wrap(defaultService().fetchTwTde(first, second, third));
    }

    /**
     * params go to the service as a separate map, and content is the form-encoded body. putFormMap
     * pairs them the same way for fetchNotiInfo.
     */
    public static IReactiveCall<ResponseBody> postFormMap(Map<String, String> params, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().checkVuWifi(params, requestContent));
    }

    public static IReactiveCall<ResponseBody> putFormMap(Map<String, String> params, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().fetchNotiInfo(params, requestContent));
    }

    /**
     * The caller's boundary goes into the media type: boundary abc gives multipart/form-data;
     * boundary=abc.
     */
    public static IReactiveCall<CheckWifiBean> checkWifi(Map<String, String> params, byte[] content, String boundary) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + boundary), content);
        // The already-encoded bytes become the single part of a new FORM body. The outer body gets
        // its own boundary from OkHttp, so the caller's boundary appears only in the inner part's
        // content type.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(requestContent).build();
        return NetworkUtil.wrap(defaultService().fetchWifiCheck(params, body));
    }

    public static IReactiveCall<CheckLocationBean> checkLocation() {
        return NetworkUtil.wrap(defaultService().fetchOemLocation());
    }

    public static IReactiveCall<ResponseBody> getSugSourceConfig() {
        return NetworkUtil.wrap(defaultService().fetchCloudinputTapplist());
    }

    public static IReactiveCall<ResponseBody> fetchSymRecommend() {
        return NetworkUtil.wrap(defaultService().fetchEmoticonVirtab());
    }

    /**
     * Typed ActiveBean, returned without mapping.
     */
    public static IReactiveCall<ActiveBean> fetchActive() {
        return NetworkUtil.wrap(defaultService().fetchActiveInfo());
    }

    public static IReactiveCall<ResponseBody> postFormBytesAlt(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().upgradeWvsdk(requestContent));
    }

    /**
     * The boolean is sent as the text true or false.
     */
    public static IReactiveCall<ResponseBody> setFlag(boolean flag) {
        return NetworkUtil.wrap(defaultService().fetchNonrealtimeAds(String.valueOf(flag)));
    }

    public static IReactiveCall<ResponseBody> fetchByCode(String code) {
        return NetworkUtil.wrap(defaultService().enableEmoticonItem(code));
    }

    public static IReactiveCall<ResponseBody> fetchByTag(String type) {
        return NetworkUtil.wrap(defaultService().operateType(type));
    }

    /**
     * The three ints are passed positionally to fetchSkinOpcate.
     */
    public static IReactiveCall<ResponseBody> fetchRange(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().fetchSkinOpcate(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchVoicePidWhiteList() {
        return NetworkUtil.wrap(defaultService().fetchMapSearchVoice());
    }

    /**
     * start and end are passed unchanged to fetchCwCs.
     */
    public static IReactiveCall<ResponseBody> fetchByPair(int start, int end) {
        return NetworkUtil.wrap(defaultService().fetchCwCs(start, end));
    }

    public static IReactiveCall<ResponseBody> uploadBytesPart(String name, String fileName, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postFbAn(body));
    }

    /**
     * Builds parts the same way as uploadMultipart, but from arrays and with the type set first.
     * names.length drives the loop, so fileNames and contents need at least that many entries. An
     * empty names array leaves the body with no parts.
     */
    public static IReactiveCall<ResponseBody> postMultipartArrays(String[] names, String[] fileNames, byte[][] contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String fileName = fileNames[i];
            byte[] content = contents[i];
            builder.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), content));
        }
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().uploadBackupV4(body));
    }

    public static IReactiveCall<ResponseBody> fetchVoicePunctuationBlackList() {
        return NetworkUtil.wrap(defaultService().fetchPunctuationBlacklist());
    }

    public static IReactiveCall<ResponseBody> postFormRaw(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().postSearchTpl(requestContent));
    }

    public static IReactiveCall<ResponseBody> postEncodedTyped(byte[] content, byte type) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().postFeedback(requestContent, type));
    }

    /**
     * Identical body to postMultipartArrays, sent to deleteBackupV4 instead of uploadBackupV4.
     */
    public static IReactiveCall<ResponseBody> putMultipartArrays(String[] names, String[] fileNames, byte[][] contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String fileName = fileNames[i];
            byte[] content = contents[i];
            builder.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), content));
        }
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().deleteBackupV4(body));
    }

    /**
     * first and second go to postWifiCheck next to a one-part octet-stream form body.
     */
    public static IReactiveCall<ResponseBody> postFileWithIds(int first, int second, String name, String fileName,
                                                                 byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postWifiCheck(first, second, body));
    }

    /**
     * Both ints are sent as decimal text, so 0 and 20 become "0" and "20".
     */
    public static IReactiveCall<ResponseBody> fetchRangeAsText(int start, int end) {
        return NetworkUtil.wrap(defaultService().fetchFontList(String.valueOf(start), String.valueOf(end)));
    }

    /**
     * number is sent as decimal text, so 3 becomes "3".
     */
    public static IReactiveCall<ResponseBody> fetchByNumber(int number) {
        return NetworkUtil.wrap(defaultService().fetchCloudinputWhite(String.valueOf(number)));
    }

    public static IReactiveCall<ResponseBody> getGameCorpusData() {
        return NetworkUtil.wrap(defaultService().fetchGkw());
    }

    public static IReactiveCall<ResponseBody> getGameCorpusTimestamp() {
        return NetworkUtil.wrap(defaultService().fetchGameKeyboardWords());
    }

    /**
     * The two ints go as separate arguments, and content becomes the form-encoded body.
     */
    public static IReactiveCall<ResponseBody> checkLazyCorpusUpdate(int first, int second, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().fetchCorporaIncre(first, second, requestContent));
    }

    public static IReactiveCall<ResponseBody> getHarmonyCorpusData() {
        return NetworkUtil.wrap(defaultService().fetchStringSafetyReplace());
    }

    public static IReactiveCall<ResponseBody> getSmartReplyKernelInfo() {
        return NetworkUtil.wrap(defaultService().fetchAirpack());
    }

    /**
     * Single indirection to the shared service, so these request paths pass through getService's
     * configuration check. fetchBot and uploadHotspots call getService directly, with the same
     * effect.
     */
    private static APIService defaultService() {
        return getService();
    }

    /**
     * Requests url, applies RxUtils.defaultStep, then emits the body's declared length instead of
     * its bytes.
     */
    public static IReactiveCall<Long> fetchLength(String url) {
        return NetworkUtil.wrap(defaultService().fetchDynamicEndpoint(url))
                .then(RxUtils.defaultStep())
                .then(new Function<ResponseBody, IReactiveCall<Long>>() {
                    @Override
                    public IReactiveCall<Long> apply(ResponseBody response)
                            throws Exception {
                        return length(response);
                    }

                    public IReactiveCall<Long> length(ResponseBody response) {
                        return contentLength(response);
                    }
                });
    }

    private static IReactiveCall<Long> contentLength(ResponseBody response) {
        // OkHttp reports -1 when the length is unknown, so a response without Content-Length
        // yields -1, not a byte count. The body is never read here.
        return ReactiveCall.from(Observable.just(Long.valueOf(response.contentLength())));
    }

    public static IReactiveCall<CheckResInfoBean> fetchCheckResInfo(String info) {
        return NetworkUtil.wrap(defaultService().fetchResInfo(info));
    }

    /**
     * type is sent as is, and the result stays the typed list bean.
     */
    public static IReactiveCall<SearchBaseBean<List<String>>> fetchSearchWords(int type) {
        return NetworkUtil.wrap(defaultService().fetchSearchHotword(type));
    }

    public static IReactiveCall<SearchBaseBean<EmojiSugBean>> fetchEmojiSuggest(String timeStamp) {
        return NetworkUtil.wrap(defaultService().suggestEmoji(timeStamp));
    }

    public static IReactiveCall<ResponseBody> fetchByDoubleInt(String name, int first, int second) {
        return NetworkUtil.wrap(defaultService().searchEmoji(name, first, second));
    }

    public static IReactiveCall<SkinSugBean> fetchSkinSuggest(String timeStamp) {
        return NetworkUtil.wrap(defaultService().suggestSkin(timeStamp));
    }

    public static IReactiveCall<LanguageListBean> fetchLanguageList() {
        return NetworkUtil.wrap(defaultService().fetchLanguageList());
    }

    public static IReactiveCall<List<VoiceModeParam>> fetchVoiceModes() {
        return NetworkUtil.wrap(defaultService().fetchVoiceModes());
    }

    /**
     * Returns the service's Observable directly rather than an IReactiveCall. im is a final copy
     * so the anonymous map can capture it. The instance initializer reads the clock once, so sign
     * and tm carry the same millisecond value.
     */
    public static Observable<OcrResultBean> ocrGeneral(String image) {
        final String im = image;
        return defaultService().recognizeOcrCom(new
                ArrayMap<String,String>(){{
                    final long timestampInMs = System.currentTimeMillis();
                    put("image", im);
                    // signature: MD5 of image, signing key and timestamp
                    put("sign", MD5Util.toMd5((im + "YOUR_OCR_SIGN_KEY" + timestampInMs).getBytes(), false));
                    put("detect_direction", "true");
                    put("detect_language", "true");
                    put("tm", String.valueOf(timestampInMs));
                }});
    }

    /**
     * Signs the request the same way as ocrGeneral. It adds type as text and omits
     * detect_language.
     */
    public static Observable<BaseBean<JsonObject>> ocrByType(String image, int type) {
        final String im = image;
        final int ty = type;
        return defaultService().recognizeOcrCertificate(new
                ArrayMap<String,String>(){{
                    final long timestampInMs = System.currentTimeMillis();
                    put("image", im);
                    put("sign", MD5Util.toMd5((im + "YOUR_OCR_SIGN_KEY" + timestampInMs).getBytes(), false));
                    put("detect_direction", "true");
                    put("type", String.valueOf(ty));
                    put("tm", String.valueOf(timestampInMs));
                }});
    }

    /**
     * Sends only image, sign and tm, and unlike the other two OCR calls wraps the result with
     * NetworkUtil.wrap.
     */
    public static IReactiveCall<ResponseBody> recognizeNoType(String image) {
        final String im = image;
        return NetworkUtil
                .wrap(defaultService().recognizeOcrGeneral(new
                        ArrayMap<String,String>(){{
                            final long timestampInMs = System.currentTimeMillis();
                            put("image", im);
                            put("sign", MD5Util.toMd5((im + "YOUR_OCR_SIGN_KEY" + timestampInMs).getBytes(), false));
                            put("tm", String.valueOf(timestampInMs));
                        }}));
    }

    /**
     * Returns the raw Observable, with no wrapping.
     */
    public static Observable<BaseBean<HotWordBean>> fetchHotWords() {
        return defaultService().fetchAiHotwords();
    }

    public static Observable<BaseBean<List<SpecialBrowserBean>>> fetchSpecialBrowsers() {
        return defaultService().fetchAiSearchWl();
    }

    /**
     * name and index go to reportAsacDf. fetchStringInt sends a similar pair to reportAsacClick.
     */
    public static IReactiveCall<ResponseBody> fetchStringIntAlt(String name, int index) {
        return NetworkUtil.wrap(defaultService().reportAsacDf(name, index));
    }

    public static IReactiveCall<ResponseBody> fetchByLevel(int level) {
        return NetworkUtil.wrap(defaultService().fetchEmoticonDetail(level));
    }

    /**
     * Same endpoint as fetchBoutique.
     */
    public static IReactiveCall<ResponseBody> requestBanners() {
        return NetworkUtil.wrap(defaultService().fetchBoutiqueBanner());
    }

    /**
     * A new service is built for the mobile host on every call, with the upload logging
     * interceptor from buildConfiguration.
     */
    public static Call<ResponseBody> fetchMobileUrl(String url) {
        // Returns an unexecuted Retrofit Call, which the caller must execute or enqueue.
        return createService(buildConfiguration(MOBILE_URL)).fetchRootByUnikey(url);
    }

    /**
     * Returns a raw Retrofit Call on the shared service, with the four strings passed in order.
     */
    public static Call<ResponseBody> queryFourStrings(String first, String second, String third, String fourth) {
        return defaultService().findUserIdent(first, second, third, fourth);
    }

    /**
     * Instance method reached through getInstance. The caller's transformer is applied to the
     * wrapped call before it is returned.
     */
    public IReactiveCall<ResponseBody> fetchStrongGuidance(
            IReactiveCall.Transformer<ResponseBody, ResponseBody> transformer) {
        return NetworkUtil.wrap(defaultService().fetchIntGuidance()).compose(transformer);
    }

    /**
     * Starts the request by subscribing callback right away and returns the ISubscription from
     * that subscribe.
     */
    public ISubscription fetchFestivalLogo(Callback<ResponseBody> callback) {
        return NetworkUtil.wrap(defaultService().fetchFestivalList()).subscribe(callback);
    }

    /**
     * Subscribes callback right away to the wrapped fetchAcWifi call.
     */
    public ISubscription requestDailyConfig(Callback<ResponseBody> callback) {
        return NetworkUtil.wrap(defaultService().fetchAcWifi()).subscribe(callback);
    }

    public ISubscription requestVideoSwitch(Callback<ResponseBody> callback) {
        return fetchBop().subscribe(callback);
    }

    /**
     * Writes the c and e keys into the caller's map, changing a passed map in place; a null map is
     * replaced with a new HashMap. Type 6 sets c=zhuyin and e=zde, and type 7 sets c=cangjie and
     * e=cde. Any other type sends the map as given, keeping any c or e already in it.
     */
    public static IReactiveCall<CangJieBean> fetchCangJie(Map<String, String> data, int type) {
        data = data == null ? new HashMap<String, String>() : data;
        if (type == 6) {
            data.put("c", "zhuyin");
            data.put("e", "zde");
        } else if (type == 7) {
            data.put("c", "cangjie");
            data.put("e", "cde");
        }
        return NetworkUtil.wrap(defaultService().fetchCangJie(data));
    }

    /**
     * Meeting requests share one encoding: the parameter object is serialized to JSON by a new
     * Gson, then Base64-encoded as UTF-8 by encodeBase64. The resulting string is the only
     * argument to the endpoint. This method wraps the result with ReactiveCall.from instead of
     * NetworkUtil.wrap.
     */
    public static IReactiveCall<ResponseBody> sendRequest(RequestParam param) {
        String paramStr =  new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().createMeeting(paramStr));
    }

    /**
     * Same encoding as the other overload, but the caller chooses the url.
     */
    public static IReactiveCall<ResponseBody> sendRequest(String url, RequestParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().fetchDynamicData(url, paramStr));
    }

    public static IReactiveCall<ResponseBody> sendRequestAlt(RequestParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().quitMeeting(paramStr));
    }

    /**
     * Encodes the PollingParam the same way as RequestParam and sends it to syncMeeting.
     */
    public static IReactiveCall<ResponseBody> sendPolling(PollingParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().syncMeeting(paramStr));
    }

    /**
     * The response body is read as a string, Base64-decoded as UTF-8, parsed into RequestResult
     * and mapped to true when getStatus is 0. For example, status 0 gives true and status 3 gives
     * false.
     */
    public static IReactiveCall<Boolean> sendRequestCheckStatus(String slotId, RequestParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return NetworkUtil.wrap(defaultService().fetchDynamicPayload(slotId, paramStr))
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        return parseStatus(responseBody);
                    }

                    public Boolean parseStatus(ResponseBody body) {
                        Boolean status = null;
                        try {
                            // string() consumes the body, so it can be read only once.
                            String str = body.string();
                            String content = Base64Encoder.B64Decode(str, "UTF-8");
                            Gson gson = new Gson();
                            RequestResult result = gson.fromJson(content, RequestResult.class);
                            // Gson returns null for empty input, and the call on a null result
                            // then throws inside this try.
                            status = result.getStatus() == 0;
                        } catch (Exception e) {
                            // ignored.
                        }
                        // Any failure while reading, decoding or parsing leaves status null, so
                        // the mapped value is null rather than an error.
                        return status;
                    }
                });
    }

    public static IReactiveCall<ResponseBody> sendStatus(StatusParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return NetworkUtil.wrap(defaultService().fetchMeetingStatus(paramStr));
    }

    /**
     * Same endpoint and encoding as sendStatus. Only the wrapping differs: ReactiveCall.from here,
     * NetworkUtil.wrap there.
     */
    public static IReactiveCall<ResponseBody> sendStatusAlt(StatusParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().fetchMeetingStatus(paramStr));
    }

    public static IReactiveCall<ResponseBody> sendMerge(MergeParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().fetchMeetingSummary(paramStr));
    }

    /**
     * Encodes the text as UTF-8 bytes before Base64, so non-ASCII characters are preserved.
     */
    private static String encodeBase64(String str) {
        return Base64Encoder.B64Encode(str, "UTF-8");
    }

    public static IReactiveCall<ResponseBody> fetchBot() {
        return NetworkUtil.wrap(getService().fetchVoiceTips());
    }

    /**
     * Sends the bytes as one part named hotspots, with the file name hotspots.
     */
    public static IReactiveCall<ResponseBody> uploadHotspots(byte[] fileBytes) {
        RequestBody requestStr = RequestBody.create(MediaType.parse("multipart/form-data"), fileBytes);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hotspots", "hotspots", requestStr).build();
        return NetworkUtil.wrap(getService().postHotspotsUpload(body));
    }

    public static IReactiveCall<DataBean> fetchData() {
        return NetworkUtil.wrap(defaultService().fetchAcsPl());
    }

    /**
     * key is passed unchanged to queryAcsWr, and the typed DataBean comes back with no mapping.
     */
    public static IReactiveCall<DataBean> fetchDataByKey(String key) {
        return NetworkUtil.wrap(defaultService().queryAcsWr(key));
    }

    public static IReactiveCall<BaseBean<ACGDownLoadBean>> fetchAcgDownload(int cardType) {
        return NetworkUtil.wrap(defaultService().fetchSkinfontList(cardType));
    }

    /**
     * Sends the bytes as a Part named an with the file name an, not as a whole body.
     */
    public static IReactiveCall<ResponseBody> uploadAnBytes(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        return NetworkUtil.wrap(defaultService().postFeedbackVt(MultipartBody.Part.createFormData("an", "an", requestContent)));
    }

    /**
     * resType is sent as decimal text.
     */
    public static IReactiveCall<BaseBean<DownloadInfo>> fetchDownloadInfo(int resType) {
        return NetworkUtil.wrap(defaultService().fetchOfflineVoiceInfo(String.valueOf(resType)));
    }

    /**
     * Unchecked cast of bean.data. It returns null when data is null and throws ClassCastException
     * when data is not a List.
     */
    static final List dataAsList(BaseBean bean) throws Exception {
        return (List) bean.data;
    }

    public static IReactiveCall<BaseBean<TietuDownBean>> getTietuRecommend() {
        return NetworkUtil.wrap(defaultService().fetchEmojiRecommend());
    }

    /**
     * Binary parts come first, one per key whose content is non-null, paired by index with files
     * and contents. Every entry of ps then becomes a plain text field. files and contents need at
     * least keys.length entries, and ps must not be null.
     */
    public static IRxCall<BaseBean<InstructionBean>> postInstruction(Map<String, String> ps, String[] keys,
                                                                     String[] files, byte[][] contents){
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String file = files[i];
            byte[] content = contents[i];
            if (content != null) {
                RequestBody recogResultBody = RequestBody.create(MediaType.parse("application/octet-stream"), content);
                builder.addFormDataPart(key, file, recogResultBody);
            }
        }
        for (String key : ps.keySet()) {
            builder.addFormDataPart(key, ps.get(key));
        }
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().searchAiInstruction(body));
    }

    /**
     * The whole string becomes one multipart-typed body, with no parts.
     */
    public static IReactiveCall<ResponseBody> postMultipartString(String paramStr) {
        RequestBody requestStr = RequestBody.create(MediaType.parse("multipart/form-data"), paramStr);
        return NetworkUtil.wrap(defaultService().listBackupV4(requestStr));
    }

    public static IReactiveCall<ResponseBody> fetchAssets() {
        return NetworkUtil.wrap(defaultService().fetchSgInput());
    }

    /**
     * ver goes to fetchAiGreetings, and the result is wrapped as an IRxCall.
     */
    public static IRxCall<BaseBean<List<GreetingBean>>> fetchGreetings(int ver) {
        return NetworkUtil.wrap(defaultService().fetchAiGreetings(ver));
    }

    public static IReactiveCall<NoteBackupBean<NoteBackupBean.NoteBackupExist>> checkNoteBackupExist(String fid) {
        // fid is sent as a multipart-typed body rather than as a query value.
        RequestBody requestFid = RequestBody.create(MediaType.parse("multipart/form-data"), fid);
        return NetworkUtil.wrap(defaultService().checkNoteExist(requestFid));
    }

    /**
     * The note file goes as part note with its own file name. md5 is sent as a separate body, and
     * fid as given.
     */
    public static IReactiveCall<NoteBackupBean<JsonObject>> uploadNoteBackup(String fid, String md5, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("note", file.getName(), requestFile);
        RequestBody requestMd5 = RequestBody.create(MediaType.parse("multipart/form-data"), md5);
        return NetworkUtil.wrap(defaultService().backupNote(fid, requestMd5, body));
    }

    /**
     * Same fid and md5 pairing as uploadNoteBackup, but without a file; the response carries a
     * restore URL.
     */
    public static IReactiveCall<NoteBackupBean<NoteBackupBean.NoteBackupUrl>> getNoteBackupUrl(String fid, String md5) {
        RequestBody requestMd5 = RequestBody.create(MediaType.parse("multipart/form-data"), md5);
        return NetworkUtil.wrap(defaultService().restoreNote(fid, requestMd5));
    }
}
