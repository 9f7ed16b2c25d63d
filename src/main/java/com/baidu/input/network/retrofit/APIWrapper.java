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
import com.baidu.input.common.rx.IReactiveCall;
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

/**
 * Static entry point for the network calls. Each method turns its arguments into query maps or
 * request bodies and wraps the APIService call in a reactive call type. Most methods share one
 * lazily built service. A few build a one-off service with a different base URL or interceptors.
 */
public class APIWrapper {
    /**
     * Volatile is required for the double-checked locking in getService. Without it, another
     * thread could see the reference before the service object is fully published.
     */
    private static volatile APIService apiService;

    /**
     * The configuration check runs on every call, even after the service exists, so a cleared
     * configuration fails fast with AssertionError. The service is created once and cached, and
     * every later call returns that same instance.
     */
    public static APIService getService() {
        if (RetrofitUtils.getConfiguration() == null) {
            throw new AssertionError("configuration can not be null.");
        }
        if (apiService == null) {
            // The lock is RetrofitUtils.class, not APIWrapper.class, so any other code
            // synchronizing on RetrofitUtils.class contends with this first creation.
            synchronized (RetrofitUtils.class) {
                // The second check is needed because another thread may have created the service
                // while this one waited for the lock. Without it, two services would be built and
                // one would be thrown away.
                if (apiService == null) {
                    apiService = RetrofitUtils.getRetrofit().create(APIService.class);
                }
            }
        }
        return apiService;
    }

    /**
     * Builds a new Retrofit instance and service on every call and caches nothing. A null
     * configuration raises AssertionError, matching getService.
     */
    public static APIService createService(RetrofitUtils.Configuration configuration) {
        if (configuration == null) {
            throw new AssertionError("configuration can not be null.");
        }
        return RetrofitUtils.createRetrofit(configuration).create(APIService.class);
    }

    /**
     * qt, svc_id and s_hot are always sent. s_qr and s_ac are sent only when non-empty, and
     * aremoji_num only when positive. For example, qt=1, svcId=2, hot=true, query "abc", ac null
     * and aremojiNum 0 give {qt=1, svc_id=2, s_hot=1, s_qr=abc}.
     */
    public static IReactiveCall<CardBean[]> fetchCards(int qt, int svcId, int aremojiNum, String query, String ac, boolean hot) {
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
        // The query is also passed through buildQuery and sent as a separate argument, even when
        // it is empty and s_qr was left out of the map.
        String queryForCanvas = CardQueryManager.buildQuery(query, Global.getContext());
        return NetworkUtil.wrap(defaultService().searchData(map, queryForCanvas)).map(new CardBeanFunction());
    }

    /**
     * qt is fixed at 5, and the language keys are spelled "tans_from" and "tans_to" as written
     * here. An empty language is left out of the map. The source text is not in the map and
     * reaches the request only through buildQuery.
     */
    public static IReactiveCall<TransResultBean> translateText(String source, String fromLanguage, String toLanguage) {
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
     * Unlike its neighbours, this returns IRxCall and goes through lexNlpQuery with the full URL.
     */
    public static IRxCall<ResponseBody> downloadUrl(String url) {
        return NetworkUtil.wrap(defaultService().lexNlpQuery(url));
    }

    /**
     * Each call makes a fresh builder whose only addition is an upload logging interceptor fed by
     * the application's response and failure consumers. It does not start from
     * getBaseConfiguration, so interceptors added there are absent.
     */
    private static RetrofitUtils.Configuration buildConfiguration(final String url) {
        RetrofitUtils.Configuration.Builder builder = new RetrofitUtils.Configuration.Builder();
        UploadLoggingInterceptor interceptor =
                new UploadLoggingInterceptor(ImeApplicationLike.getResponseConsumer(),
                        ImeApplicationLike.getFailureConsumer());
        builder.addInterceptor(interceptor);
        // The base URL is given as a Supplier that returns the captured url each time it is asked.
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

    public static IReactiveCall<CommendatoryHotWordBean> fetchCommendatoryHotWords() {
        return NetworkUtil.wrap(defaultService().fetchSsList()).map(new CommendationHotWordFunction());
    }

    public static IReactiveCall<HotPatchClassicBean> fetchPatchClassic(long base, long target) {
        return NetworkUtil.wrap(defaultService().upgradeHotpatch(base, target));
    }

    /**
     * Uses the shared service, so the download goes through its base URL and interceptors.
     */
    public static IReactiveCall<Boolean> verifyDownload(String url, final String savePath) {
        return verifyDownloadWith(url, savePath, defaultService());
    }

    /**
     * Builds a new service per call whose configuration holds only the base URL, with none of the
     * interceptors that buildConfiguration or getBaseConfiguration add.
     */
    public static IReactiveCall<Boolean> verifyDownloadWithBaseUrl(String url, final String savePath) {
        RetrofitUtils.Configuration config = new RetrofitUtils.Configuration.Builder()
                .baseUrl(ImeApplicationLike.getBaseUrl())
                .build();
        APIService service = createService(config);
        return verifyDownloadWith(url, savePath, service);
    }

    /**
     * Order of steps: fetch the URL, apply RxUtils.defaultStep, then write the body to savePath.
     * The Boolean result is whatever DownloadUtils.downloadToFile reports.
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
     * The progress interceptor is added to a service built for this call only, so the listener
     * sees just this download. The application context keeps the configuration from holding onto a
     * shorter-lived context.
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

    public static IReactiveCall<ResponseBody> fetchUrl(String url) {
        return NetworkUtil.wrap(defaultService().fetchDynamicUrl(url));
    }

    public static IReactiveCall<BaseBean<String>> fetchTextBean() {
        return NetworkUtil.wrap(defaultService().queryTextBean());
    }

    public static IReactiveCall<ResponseBody> uploadFile(String path, String query, File file) {
        // The form field is named "file" and the part's filename is the file's own name.
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("file", file.getName(), requestFile);
        return NetworkUtil.wrap(defaultService().uploadFilePart(path, query, part));
    }

    public static IReactiveCall<BaseBean<String>> fetchTextNotice() {
        return NetworkUtil.wrap(defaultService().queryTextNotice());
    }

    public static IReactiveCall<ResponseBody> fetchResourceList() {
        return NetworkUtil.wrap(defaultService().queryResourceList());
    }

    /**
     * Same body shape as uploadAttachment and uploadBytesPart; only the endpoint differs.
     */
    public static IReactiveCall<ResponseBody> uploadBytes(String name, String fileName, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postBytesPart(body));
    }

    public static IReactiveCall<ResponseBody> uploadAttachment(String name, String fileName, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postAttachment(body));
    }

    public static IReactiveCall<ResponseBody> fetchByParam(String param) {
        return NetworkUtil.wrap(defaultService().queryByParam(param));
    }

    /**
     * A new service is built per call with host as its base URL, so path is resolved against host
     * rather than the default base URL.
     */
    public static IReactiveCall<ResponseBody> postFormToHost(String host, String path, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(createService(buildConfiguration(host)).postFormTo(path, requestContent));
    }

    public static IReactiveCall<ResponseBody> fetchByName(String name) {
        return NetworkUtil.wrap(defaultService().queryByName(name));
    }

    public static IReactiveCall<ResponseBody> fetchPagedList(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().queryPagedList(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchPagedRanking(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().queryPagedRanking(first, second, third));
    }

    public static IReactiveCall<ResponseBody> searchPaged(String keyword, int first, int second) {
        return NetworkUtil.wrap(defaultService().querySearchPaged(keyword, first, second));
    }

    public static IReactiveCall<ResponseBody> fetchPagedCategory(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().queryPagedCategory(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchDetail(String id) {
        return NetworkUtil.wrap(defaultService().queryDetail(id));
    }

    public static IReactiveCall<ResponseBody> fetchById(int id) {
        return NetworkUtil.wrap(defaultService().queryById(id));
    }

    public static IReactiveCall<ResponseBody> fetchFiltered(String keyword, int first, int second, int third, int fourth) {
        return NetworkUtil.wrap(defaultService().queryFiltered(keyword, first, second, third, fourth));
    }

    public static IReactiveCall<ResponseBody> fetchSorted(String keyword, int first, int second, int third, int fourth) {
        return NetworkUtil.wrap(defaultService().querySorted(keyword, first, second, third, fourth));
    }

    public static IReactiveCall<ResponseBody> fetchInfo(String param) {
        return NetworkUtil.wrap(defaultService().queryInfo(param));
    }

    public static IReactiveCall<ResponseBody> fetchState(String param) {
        return NetworkUtil.wrap(defaultService().queryState(param));
    }

    public static IReactiveCall<ResponseBody> fetchSummary(String param) {
        return NetworkUtil.wrap(defaultService().querySummary(param));
    }

    public static IReactiveCall<ResponseBody> fetchIndex() {
        return NetworkUtil.wrap(defaultService().queryIndex());
    }

    public static IReactiveCall<ResponseBody> fetchCatalog() {
        return NetworkUtil.wrap(defaultService().queryCatalog());
    }

    public static IReactiveCall<ResponseBody> fetchRecord(String param) {
        return NetworkUtil.wrap(defaultService().queryRecord(param));
    }

    public static IReactiveCall<ResponseBody> fetchEntry(String param) {
        return NetworkUtil.wrap(defaultService().queryEntry(param));
    }

    /**
     * Sends two parts, the main file under field "0" and the key file under "key", each named
     * after its own file.
     */
    public static IReactiveCall<ResponseBody> uploadFileWithKey(String path, String query, File file, File keyFile) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part filePart = MultipartBody.Part.createFormData("0", file.getName(), requestFile);
        RequestBody requestKey = RequestBody.create(MediaType.parse("multipart/form-data"), keyFile);
        MultipartBody.Part keyPart = MultipartBody.Part.createFormData("key", keyFile.getName(), requestKey);
        return NetworkUtil.wrap(defaultService().postFileWithKey(path, query, filePart, keyPart));
    }

    public static IReactiveCall<ResponseBody> fetchPair(String first, String second) {
        return NetworkUtil.wrap(defaultService().queryPair(first, second));
    }

    /**
     * Same as uploadFile except the field name is "key" and the endpoint differs.
     */
    public static IReactiveCall<ResponseBody> uploadKeyFile(String path, String query, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part part = MultipartBody.Part.createFormData("key", file.getName(), requestFile);
        return NetworkUtil.wrap(defaultService().postKeyFile(path, query, part));
    }

    public static IReactiveCall<ResponseBody> postEncodedData(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitEncoded(requestContent));
    }

    public static IReactiveCall<ResponseBody> fetchNotice() {
        return NetworkUtil.wrap(defaultService().queryNotice());
    }

    public static IReactiveCall<ResponseBody> fetchByType(int type) {
        return NetworkUtil.wrap(defaultService().queryByType(type));
    }

    public static IReactiveCall<ResponseBody> fetchWithOptions(String keyword, int first, int second, int third,
                                                               int fourth, int fifth, int sixth) {
        return NetworkUtil.wrap(defaultService().queryWithOptions(keyword, first, second, third, fourth, fifth, sixth));
    }

    public static IReactiveCall<ResponseBody> fetchByNameAndType(String name, int type) {
        return NetworkUtil.wrap(defaultService().queryByNameAndType(name, type));
    }

    public static IReactiveCall<ResponseBody> fetchByNameAndPage(String name, int page) {
        return NetworkUtil.wrap(defaultService().queryByNameAndPage(name, page));
    }

    public static IReactiveCall<ResponseBody> fetchSettings() {
        return NetworkUtil.wrap(defaultService().querySettings());
    }

    public static IReactiveCall<ResponseBody> fetchByVersion(int version) {
        return NetworkUtil.wrap(defaultService().queryByVersion(version));
    }

    public static IReactiveCall<ResponseBody> fetchByCategory(int category) {
        return NetworkUtil.wrap(defaultService().queryByCategory(category));
    }

    public static IReactiveCall<ResponseBody> fetchSwitches() {
        return NetworkUtil.wrap(defaultService().querySwitches());
    }

    public static IReactiveCall<ResponseBody> fetchRecommendations() {
        return NetworkUtil.wrap(defaultService().queryRecommendations());
    }

    public static IReactiveCall<ResponseBody> fetchUpdates() {
        return NetworkUtil.wrap(defaultService().queryUpdates());
    }

    public static IReactiveCall<ResponseBody> postEncodedText(String content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitEncodedText(requestContent));
    }

    public static IReactiveCall<ResponseBody> fetchWithTime(String first, int type, String second, long time) {
        return NetworkUtil.wrap(defaultService().queryWithTime(first, type, second, time));
    }

    public static IReactiveCall<ResponseBody> fetchTasks() {
        return NetworkUtil.wrap(defaultService().queryTasks());
    }

    /**
     * names, fileNames and contents are read by the same index. fileNames and contents must have
     * at least names.size() entries, or get(i) throws IndexOutOfBoundsException. Entries past
     * names.size() are ignored.
     */
    public static IReactiveCall<ResponseBody> uploadParts(Map<String, String> params, List<String> names,
                                                          List<String> fileNames, List<byte[]> contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        for (int i = 0; i < names.size(); i++) {
            RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), contents.get(i));
            builder.addFormDataPart(names.get(i), fileNames.get(i), requestContent);
        }
        builder.setType(MultipartBody.FORM);
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().postParts(params, body));
    }

    public static IReactiveCall<ResponseBody> fetchByWord(String word) {
        return NetworkUtil.wrap(defaultService().queryByWord(word));
    }

    public static IReactiveCall<CheckCategoryCkBean> checkCategoryCk(String first, String second) {
        return NetworkUtil.wrap(defaultService().fetchCategoryCheck(first, second));
    }

    public static IReactiveCall<CheckBiWordCkBean> checkBiWordCk(String first, String second, String third) {
        return NetworkUtil.wrap(defaultService().fetchTwTde(first, second, third));
    }

    public static IReactiveCall<ResponseBody> postEncodedWithParams(Map<String, String> params, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitWithParams(params, requestContent));
    }

    public static IReactiveCall<ResponseBody> postReport(Map<String, String> params, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitReport(params, requestContent));
    }

    /**
     * The caller passes an already encoded multipart payload and its boundary. That payload
     * becomes a single part inside a new FORM body, so it is nested within an outer multipart body
     * that has its own boundary.
     */
    public static IReactiveCall<CheckWifiBean> checkWifi(Map<String, String> params, byte[] content, String boundary) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("multipart/form-data; boundary=" + boundary), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM).addPart(requestContent).build();
        return NetworkUtil.wrap(defaultService().queryWifi(params, body));
    }

    public static IReactiveCall<CheckLocationBean> checkLocation() {
        return NetworkUtil.wrap(defaultService().fetchOemLocation());
    }

    public static IReactiveCall<ResponseBody> fetchTips() {
        return NetworkUtil.wrap(defaultService().queryTips());
    }

    public static IReactiveCall<ResponseBody> fetchRules() {
        return NetworkUtil.wrap(defaultService().queryRules());
    }

    public static IReactiveCall<ActiveBean> fetchActive() {
        return NetworkUtil.wrap(defaultService().fetchActiveInfo());
    }

    public static IReactiveCall<ResponseBody> postEncodedStats(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitEncodedStats(requestContent));
    }

    /**
     * The flag goes out as the text "true" or "false".
     */
    public static IReactiveCall<ResponseBody> fetchWithFlag(boolean flag) {
        return NetworkUtil.wrap(defaultService().queryWithFlag(String.valueOf(flag)));
    }

    public static IReactiveCall<ResponseBody> fetchByCode(String code) {
        return NetworkUtil.wrap(defaultService().queryByCode(code));
    }

    public static IReactiveCall<ResponseBody> fetchPagedFeed(int first, int second, int third) {
        return NetworkUtil.wrap(defaultService().queryPagedFeed(first, second, third));
    }

    public static IReactiveCall<ResponseBody> fetchPacks() {
        return NetworkUtil.wrap(defaultService().queryPacks());
    }

    public static IReactiveCall<ResponseBody> fetchRange(int start, int end) {
        return NetworkUtil.wrap(defaultService().queryRange(start, end));
    }

    public static IReactiveCall<ResponseBody> uploadBytesPart(String name, String fileName, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postBytesUpload(body));
    }

    /**
     * The three arrays are parallel. fileNames and contents must be at least names.length long, or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    public static IReactiveCall<ResponseBody> uploadFiles(String[] names, String[] fileNames, byte[][] contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String fileName = fileNames[i];
            byte[] content = contents[i];
            builder.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), content));
        }
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().postFiles(body));
    }

    public static IReactiveCall<ResponseBody> fetchFeeds() {
        return NetworkUtil.wrap(defaultService().queryFeeds());
    }

    public static IReactiveCall<ResponseBody> postEncodedLog(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitEncodedLog(requestContent));
    }

    /**
     * type is passed to the service as a byte, unchanged.
     */
    public static IReactiveCall<ResponseBody> postEncodedTyped(byte[] content, byte type) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitEncodedTyped(requestContent, type));
    }

    /**
     * Same body building as uploadFiles; only the endpoint differs.
     */
    public static IReactiveCall<ResponseBody> uploadFileBatch(String[] names, String[] fileNames, byte[][] contents) {
        MultipartBody.Builder builder = new MultipartBody.Builder();
        builder.setType(MultipartBody.FORM);
        for (int i = 0; i < names.length; i++) {
            String name = names[i];
            String fileName = fileNames[i];
            byte[] content = contents[i];
            builder.addFormDataPart(name, fileName, RequestBody.create(MediaType.parse("application/octet-stream"), content));
        }
        MultipartBody body = builder.build();
        return NetworkUtil.wrap(defaultService().postFileBatch(body));
    }

    public static IReactiveCall<ResponseBody> uploadIndexedBytes(int first, int second, String name, String fileName,
                                                                 byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/octet-stream"), content);
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart(name, fileName, requestContent).build();
        return NetworkUtil.wrap(defaultService().postIndexedBytes(first, second, body));
    }

    /**
     * start and end are sent as decimal strings, for example 0 and 20 become "0" and "20".
     */
    public static IReactiveCall<ResponseBody> fetchRangeAsText(int start, int end) {
        return NetworkUtil.wrap(defaultService().queryRangeAsText(String.valueOf(start), String.valueOf(end)));
    }

    public static IReactiveCall<ResponseBody> fetchByNumber(int number) {
        return NetworkUtil.wrap(defaultService().queryByNumber(String.valueOf(number)));
    }

    public static IReactiveCall<ResponseBody> fetchConfigs() {
        return NetworkUtil.wrap(defaultService().queryConfigs());
    }

    public static IReactiveCall<ResponseBody> fetchFlags() {
        return NetworkUtil.wrap(defaultService().queryFlags());
    }

    public static IReactiveCall<ResponseBody> postIndexedEncoded(int first, int second, byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded"), content);
        return NetworkUtil.wrap(defaultService().submitIndexedEncoded(first, second, requestContent));
    }

    public static IReactiveCall<ResponseBody> fetchPlans() {
        return NetworkUtil.wrap(defaultService().queryPlans());
    }

    public static IReactiveCall<ResponseBody> fetchReports() {
        return NetworkUtil.wrap(defaultService().queryReports());
    }

    /**
     * Alias for getService, so it carries the same configuration check and returns the same cached
     * instance. fetchBot and uploadHotspots call getService directly and get that same service.
     */
    private static APIService defaultService() {
        return getService();
    }

    /**
     * Order of steps: request the URL, apply RxUtils.defaultStep, then report the length the
     * response body declares. The body content itself is not read here.
     */
    public static IReactiveCall<Long> fetchLength(String url) {
        return NetworkUtil.wrap(defaultService().queryLength(url))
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

    /**
     * Boxes the body's declared length and turns it into a reactive call.
     */
    private static IReactiveCall<Long> contentLength(ResponseBody response) {
        return ReactiveCall.from(Observable.just(Long.valueOf(response.contentLength())));
    }

    public static IReactiveCall<CheckResInfoBean> fetchCheckResInfo(String info) {
        return NetworkUtil.wrap(defaultService().fetchResInfo(info));
    }

    public static IReactiveCall<SearchBaseBean<List<String>>> fetchSearchWords(int type) {
        return NetworkUtil.wrap(defaultService().fetchSearchHotword(type));
    }

    public static IReactiveCall<SearchBaseBean<EmojiSugBean>> fetchEmojiSuggest(String timeStamp) {
        return NetworkUtil.wrap(defaultService().suggestEmoji(timeStamp));
    }

    public static IReactiveCall<ResponseBody> fetchPagedByName(String name, int first, int second) {
        return NetworkUtil.wrap(defaultService().queryPagedByName(name, first, second));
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
     * The map is built by double-brace initialization, an anonymous subclass whose instance
     * initializer fills it. The result is returned as the raw service call, without
     * NetworkUtil.wrap.
     */
    public static Observable<OcrResultBean> recognizeText(String image) {
        final String im = image;
        return defaultService().recognizeOcr(new
                ArrayMap<String,String>(){{
                    // The timestamp is read once so that "sign" and "tm" use the same value.
                    // Reading the clock twice could make them differ by a millisecond. For
                    // example, image "abc" at 1000 ms is signed over "abc" + key + "1000" and
                    // sends tm=1000.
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
     * Same signing as recognizeText. It adds "type" as a decimal string and leaves out
     * detect_language.
     */
    public static Observable<BaseBean<JsonObject>> recognizeTyped(String image, int type) {
        final String im = image;
        final int ty = type;
        return defaultService().recognizeOcrTyped(new
                ArrayMap<String,String>(){{
                    // One timestamp feeds both the signature and "tm" so the two always match.
                    final long timestampInMs = System.currentTimeMillis();
                    put("image", im);
                    put("sign", MD5Util.toMd5((im + "YOUR_OCR_SIGN_KEY" + timestampInMs).getBytes(), false));
                    put("detect_direction", "true");
                    put("type", String.valueOf(ty));
                    put("tm", String.valueOf(timestampInMs));
                }});
    }

    /**
     * Sends only image, sign and tm, and unlike the other two recognize methods wraps the call
     * with NetworkUtil.
     */
    public static IReactiveCall<ResponseBody> recognizeNoType(String image) {
        final String im = image;
        return NetworkUtil
                .wrap(defaultService().recognizeOcrRaw(new
                        ArrayMap<String,String>(){{
                            // The same single timestamp is used for the signature and for "tm".
                            final long timestampInMs = System.currentTimeMillis();
                            put("image", im);
                            put("sign", MD5Util.toMd5((im + "YOUR_OCR_SIGN_KEY" + timestampInMs).getBytes(), false));
                            put("tm", String.valueOf(timestampInMs));
                        }}));
    }

    /**
     * Returns the service call type directly with no wrapping, as does fetchSpecialBrowsers.
     */
    public static Observable<BaseBean<HotWordBean>> fetchHotWords() {
        return defaultService().fetchAiHotwords();
    }

    public static Observable<BaseBean<List<SpecialBrowserBean>>> fetchSpecialBrowsers() {
        return defaultService().fetchAiSearchWl();
    }

    public static IReactiveCall<ResponseBody> fetchByNameAndIndex(String name, int index) {
        return NetworkUtil.wrap(defaultService().queryByNameAndIndex(name, index));
    }

    public static IReactiveCall<ResponseBody> fetchByLevel(int level) {
        return NetworkUtil.wrap(defaultService().queryByLevel(level));
    }

    public static IReactiveCall<ResponseBody> fetchTags() {
        return NetworkUtil.wrap(defaultService().queryTags());
    }

    /**
     * A new service is built for a fixed mobile host on every call, with the upload logging
     * interceptor from buildConfiguration.
     */
    public static Call<ResponseBody> fetchMobileUrl(String url) {
        return createService(buildConfiguration("http://m.baidu.com")).queryMobileUrl(url);
    }

    /**
     * Returned unwrapped; the four strings are passed through in order.
     */
    public static Call<ResponseBody> fetchWithQuery(String first, String second, String third, String fourth) {
        return defaultService().queryWithQuery(first, second, third, fourth);
    }

    public static IReactiveCall<ResponseBody> fetchStats() {
        return NetworkUtil.wrap(defaultService().queryStats());
    }

    public static IReactiveCall<ResponseBody> fetchLists() {
        return NetworkUtil.wrap(defaultService().queryLists());
    }

    public static IReactiveCall<ResponseBody> fetchPlugins() {
        return NetworkUtil.wrap(defaultService().queryPlugins());
    }

    /**
     * A null map is replaced by a new empty one. A non-null map is changed in place, so the
     * caller's map keeps the added keys. Type 6 adds c=zhuyin, e=zde, type 7 adds c=cangjie,
     * e=cde, and any other type sends the map unchanged.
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
     * The parameter object goes out as Base64 of its JSON in UTF-8. This method and several below
     * use ReactiveCall.from instead of NetworkUtil.wrap, so the wrapping differs per endpoint.
     */
    public static IReactiveCall<ResponseBody> sendRequest(RequestParam param) {
        String paramStr =  new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().postRequest(paramStr));
    }

    public static IReactiveCall<ResponseBody> sendRequest(String url, RequestParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().postRequestTo(url, paramStr));
    }

    public static IReactiveCall<ResponseBody> sendRequestAlt(RequestParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().postRequestAlt(paramStr));
    }

    public static IReactiveCall<ResponseBody> sendPolling(PollingParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().postPolling(paramStr));
    }

    /**
     * The response body is read as Base64 text of a RequestResult JSON. Status 0 maps to true and
     * any other status to false.
     */
    public static IReactiveCall<Boolean> sendRequestCheckStatus(String slotId, RequestParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return NetworkUtil.wrap(defaultService().postRequestForStatus(slotId, paramStr))
                .map(new Function<ResponseBody, Boolean>() {
                    @Override
                    public Boolean apply(ResponseBody responseBody) throws Exception {
                        return parseStatus(responseBody);
                    }

                    public Boolean parseStatus(ResponseBody body) {
                        // The result stays null when reading, decoding or parsing throws,
                        // including a null parse result. Callers must check for null before
                        // unboxing.
                        Boolean status = null;
                        try {
                            // string() reads the whole body, so it cannot be read again
                            // afterwards.
                            String str = body.string();
                            String content = Base64Encoder.B64Decode(str, "UTF-8");
                            Gson gson = new Gson();
                            RequestResult result = gson.fromJson(content, RequestResult.class);
                            status = result.getStatus() == 0;
                        } catch (Exception e) {
                            // ignored.
                        }
                        return status;
                    }
                });
    }

    /**
     * sendStatus and sendStatusAlt hit the same endpoint and differ only in wrapping,
     * NetworkUtil.wrap here versus ReactiveCall.from there.
     */
    public static IReactiveCall<ResponseBody> sendStatus(StatusParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return NetworkUtil.wrap(defaultService().postStatus(paramStr));
    }

    public static IReactiveCall<ResponseBody> sendStatusAlt(StatusParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().postStatus(paramStr));
    }

    public static IReactiveCall<ResponseBody> sendMerge(MergeParam param) {
        String paramStr = new Gson().toJson(param);
        paramStr = encodeBase64(paramStr);
        return ReactiveCall.from(defaultService().postMerge(paramStr));
    }

    /**
     * Encodes with UTF-8, the same charset parseStatus uses to decode replies.
     */
    private static String encodeBase64(String str) {
        return Base64Encoder.B64Encode(str, "UTF-8");
    }

    public static IReactiveCall<ResponseBody> fetchBot() {
        return NetworkUtil.wrap(getService().queryBot());
    }

    /**
     * The bytes are sent under field "hotspots" with filename "hotspots".
     */
    public static IReactiveCall<ResponseBody> uploadHotspots(byte[] fileBytes) {
        RequestBody requestStr = RequestBody.create(MediaType.parse("multipart/form-data"), fileBytes);
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("hotspots", "hotspots", requestStr).build();
        return NetworkUtil.wrap(getService().postHotspots(body));
    }

    public static IReactiveCall<DataBean> fetchData() {
        return NetworkUtil.wrap(defaultService().fetchAcsPl());
    }

    public static IReactiveCall<DataBean> fetchDataByKey(String key) {
        return NetworkUtil.wrap(defaultService().queryAcsWr(key));
    }

    public static IReactiveCall<BaseBean<ACGDownLoadBean>> fetchAcgDownload(int cardType) {
        return NetworkUtil.wrap(defaultService().fetchSkinfontList(cardType));
    }

    /**
     * The bytes are sent as one part with field name and filename both "an".
     */
    public static IReactiveCall<ResponseBody> uploadAnBytes(byte[] content) {
        RequestBody requestContent = RequestBody.create(MediaType.parse("multipart/form-data"), content);
        return NetworkUtil.wrap(defaultService().postAnPart(MultipartBody.Part.createFormData("an", "an", requestContent)));
    }

    public static IReactiveCall<BaseBean<DownloadInfo>> fetchDownloadInfo(int resType) {
        return NetworkUtil.wrap(defaultService().fetchOfflineVoiceInfo(String.valueOf(resType)));
    }

    /**
     * This is an unchecked cast. It throws ClassCastException when data is not a List and returns
     * null when data is null.
     */
    static final List dataAsList(BaseBean bean) throws Exception {
        return (List) bean.data;
    }

    public static IReactiveCall<BaseBean<TietuDownBean>> fetchTietu() {
        return NetworkUtil.wrap(defaultService().fetchEmojiRecommend());
    }

    /**
     * keys, files and contents are parallel arrays read by index. An entry whose content is null
     * is skipped entirely, so its key is not sent. ps must be non-null. Its entries are added
     * after the file parts as plain text fields, in the map's iteration order.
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
        return NetworkUtil.wrap(defaultService().postInstructionParts(body));
    }

    /**
     * The whole string is sent as the request body under this media type.
     */
    public static IReactiveCall<ResponseBody> postMultipartString(String paramStr) {
        RequestBody requestStr = RequestBody.create(MediaType.parse("multipart/form-data"), paramStr);
        return NetworkUtil.wrap(defaultService().postMultipartText(requestStr));
    }

    public static IReactiveCall<ResponseBody> fetchAssets() {
        return NetworkUtil.wrap(defaultService().queryAssets());
    }

    public static IRxCall<BaseBean<List<GreetingBean>>> fetchGreetings(int ver) {
        return NetworkUtil.wrap(defaultService().fetchAiGreetings(ver));
    }

    public static IReactiveCall<NoteBackupBean<NoteBackupBean.NoteBackupExist>> checkNoteBackupExist(String fid) {
        // fid is sent as a request body value rather than as a query parameter.
        RequestBody requestFid = RequestBody.create(MediaType.parse("multipart/form-data"), fid);
        return NetworkUtil.wrap(defaultService().checkNoteExist(requestFid));
    }

    /**
     * The md5 comes from the caller and is not computed from the file here. The file is sent under
     * field "note" with its own file name.
     */
    public static IReactiveCall<NoteBackupBean<JsonObject>> uploadNoteBackup(String fid, String md5, File file) {
        RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("note", file.getName(), requestFile);
        RequestBody requestMd5 = RequestBody.create(MediaType.parse("multipart/form-data"), md5);
        return NetworkUtil.wrap(defaultService().backupNote(fid, requestMd5, body));
    }

    /**
     * fid and md5 are passed the same way as in uploadNoteBackup, with md5 wrapped as a body
     * value.
     */
    public static IReactiveCall<NoteBackupBean<NoteBackupBean.NoteBackupUrl>> getNoteBackupUrl(String fid, String md5) {
        RequestBody requestMd5 = RequestBody.create(MediaType.parse("multipart/form-data"), md5);
        return NetworkUtil.wrap(defaultService().restoreNote(fid, requestMd5));
    }
}
