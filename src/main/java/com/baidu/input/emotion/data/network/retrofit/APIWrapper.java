/*
 * Static facade over the Retrofit-generated APIService. It lazily creates one service from the
 * Retrofit that RetrofitUtils has configured, and turns plain arguments into query maps, multipart
 * parts, joined id strings or JSON form values. It then returns the Observable as is or wraps it
 * through NetworkUtil or ReactiveCall into IRxCall or IReactiveCall. File downloads chain
 * downloadFile into saveResponseToFile on the io scheduler, which writes the body to a path and
 * logs IOExceptions through LogManager. RetrofitUtils must be configured before any call.
 */
package com.baidu.input.emotion.data.network.retrofit;

import android.text.TextUtils;

import com.baidu.aremotion.ARNative;
import com.google.gson.JsonObject;
import io.reactivex.Observable;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import com.baidu.input.common.function.Function;
import com.baidu.input.aremotion.framework.network.ConfigBean;
import com.baidu.input.common.network.BaseBean;
import com.baidu.input.common.network.NetworkUtil;
import com.baidu.input.common.network.retrofit.RetrofitUtils;
import com.baidu.input.common.rx.IReactiveCall;
import com.baidu.input.common.rx.IRxCall;
import com.baidu.input.common.rx.ReactiveCall;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.utils.FileUtils;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.devtool.log.BDLog;
import com.baidu.input.emotion.Emotion;
import com.baidu.input.emotion.common.Macro;
import com.baidu.input.emotion.data.db.greendao.gen.ARFightBean;
import com.baidu.input.emotion.data.db.greendao.gen.ARModuleBean;
import com.baidu.input.emotion.data.db.greendao.gen.AROnlineBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionBean;
import com.baidu.input.emotion.data.db.greendao.gen.EmotionCommendatory;
import com.baidu.input.emotion.data.network.bean.PerformanceBean;
import com.baidu.input.emotion.type.ar.armake.PerformanceUtil;
import com.baidu.input.emotion.type.ar.armake.data.ARMusicBean;
import com.baidu.input.emotion.type.ar.armake.data.ARSoundMagic;
import com.baidu.input.emotion.type.ar.armake.data.TransSoundFunction;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterial;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialCategroyList;
import com.baidu.input.emotion.type.ar.armake.material.ARMaterialUpdateTimeBean;
import com.baidu.input.network.CardQueryManager;
import com.baidu.LogManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class APIWrapper {

    /**
     * volatile is required by the double-checked locking in getService, so other threads see the
     * proxy fully built once it is assigned.
     */
    private static volatile APIService apiService;

    public static APIService getService() {
        // Checked on every call, even after the service exists. AssertionError is an Error, so
        // handlers that catch only Exception will not stop it.
        if (RetrofitUtils.getConfiguration() == null) {
            throw new AssertionError("configuration can not be null.");
        }

        if (apiService == null) {
            // The second null check inside the lock stops two threads that both saw null from each
            // creating a proxy.
            synchronized (RetrofitUtils.class) {
                if (apiService == null) {
                    apiService = RetrofitUtils.getRetrofit().create(APIService.class);
                }
            }
        }
        return apiService;
    }

    /**
     * Every wrapper method reaches the service through here, so all of them share the
     * configuration check.
     */
    private static APIService getDefaultService() {
        return getService();
    }

    /**
     * 搜索表情
     *
     * @param wd 搜索词汇
     */
    public static Observable<BaseBean<List<EmotionBean>>> searchEmotion(String wd,
                                                                        boolean isHost) {
        // The params are built from the raw word before CardQueryManager rewrites it. s_qr
        // therefore carries the original word, while the query form field carries the rewritten
        // one.
        Map<String, String> header = buildSearchParams(wd, isHost);
        wd = CardQueryManager.buildQuery(wd, Emotion.getContext());
        // @QueryMap sends this map as URL query parameters, not as HTTP headers.
        return getDefaultService().searchEmotion(header, wd);
    }

    /**
     * 搜索
     *
     * @param wd 搜索词汇
     */
    public static IRxCall<BaseBean<List<JsonObject>>> searchEmotionRx(String wd, boolean isHost) {
        // Same steps as searchEmotion, but the endpoint variant returns untyped JsonObjects,
        // wrapped in an IRxCall.
        Map<String, String> header = buildSearchParams(wd, isHost);
        wd = CardQueryManager.buildQuery(wd, Emotion.getContext());
        return NetworkUtil.toRxCall(getDefaultService().searchEmotionRaw(header, wd));
    }

    private static Map<String, String> buildSearchParams(String wd, boolean isHost) {
        // Capacity 8 covers the eight possible keys. When wd is null or empty, s_qr is left out
        // and seven keys remain.
        Map<String, String> header = new HashMap<>(8);
        header.put("qt", String.valueOf(3));
        header.put("svc_id", "-1");
        header.put("s_hot", "0");
        if (!TextUtils.isEmpty(wd)) {
            header.put("s_qr", wd);
        }

        // isHost true sends doutu=1, otherwise 0.
        header.put("doutu", isHost ? "1" : "0");
        header.put("s_ac", "1");
        header.put("is_ai", "1");
        header.put("del_more_card", "1");
        return header;
    }


    /**
     * 获取推荐表情
     */
    public static Observable<BaseBean<List<EmotionBean>>> getRecommendEmotion() {
        // A subset of the search parameters: svc_id, s_qr, doutu and del_more_card are not sent.
        Map<String, String> header = new HashMap<>();
        header.put("qt", String.valueOf(3));
        header.put("s_hot", "0");
        header.put("s_ac", "1");
        header.put("is_ai", "1");
        return getDefaultService().getRecommendEmotion(header);
    }

    /**
     * 获取斗图图片
     *
     * @param keyword 关键字
     */
    public static IRxCall<BaseBean<List<ARFightBean>>> getFightPicList(String keyword) {
        return NetworkUtil.toRxCall(getDefaultService().getFightPicList(keyword));
    }

    /**
     * 获取so列表
     */
    public static IRxCall<BaseBean<ARModuleBean>> getSoFileList(String version, long timestamp, long soVer) {
        return NetworkUtil.toRxCall(getDefaultService().getSoFileList(version, timestamp, soVer));
    }

    /**
     * 获取帝王榜列表
     */
    public static IRxCall<BaseBean<List<AROnlineBean>>> getEmperorList(String uKey, int pageNo, int pageSize) {
        // The ukey travels as a multipart part, while paging values go in the query string.
        return NetworkUtil.toRxCall(getDefaultService().getEmperorList(
                buildUkeyPart(uKey), pageNo, pageSize));
    }

    /**
     * 获取广场列表
     */
    public static IRxCall<BaseBean<List<AROnlineBean>>> getSquareList(String uKey, int pageNo, int pageSize) {
        return NetworkUtil.toRxCall(getDefaultService().getSquareList(buildUkeyPart(uKey), pageNo, pageSize));
    }

    /**
     * 排序
     */
    public static IRxCall<BaseBean<List<AROnlineBean>>> sortOnlineList(String uKey, long id) {
        return NetworkUtil.toRxCall(getDefaultService().sortOnlineList(buildUkeyPart(uKey), id));
    }

    /**
     * 获取个人列表
     */
    public static IRxCall<BaseBean<List<AROnlineBean>>> getMyList(String uKey, int pageNo, int pageSize) {
        return NetworkUtil.toRxCall(getDefaultService().getMyList(buildUkeyPart(uKey), pageNo, pageSize));
    }

    private static MultipartBody.Part buildUkeyPart(String uKey) {
        // A null or empty key still yields a part, with an empty name and value, rather than a
        // part named ukey.
        if (TextUtils.isEmpty(uKey)) {
            return MultipartBody.Part.createFormData("", "");
        }

        // The key is sent file-style, as a part named ukey with filename ukey and type
        // application/octet-stream.
        return MultipartBody.Part.createFormData("ukey", "ukey", RequestBody.create(MediaType
                .parse("application/octet-stream"), uKey));
    }

    /**
     * 上传
     */
    public static IRxCall<BaseBean<JsonObject>> uploadDiyVideo(String configPath, String uKey,
            File video, File cover, File coverGif) {
        // The config part carries the path string itself as a form value, not the file contents.
        MultipartBody.Part config = MultipartBody.Part.createFormData("config", configPath);

        // Unlike buildUkeyPart, this has no empty check, and uKey goes straight into the request
        // body.
        MultipartBody.Part ukey = MultipartBody.Part.createFormData("ukey", "ukey",
                RequestBody.create(MediaType
                        .parse("application/octet-stream"), uKey));

        // vid stays null when video is null or its extension is not exactly gif, mp4 or png.
        // Retrofit skips a null @Part, so the request then has no video part.
        MultipartBody.Part vid = null;
        if (video != null) {
            // The comparisons are case sensitive, so clip.MP4 yields MP4, matches no branch and
            // leaves vid null.
            String ext = getFileExtension(video.getName());
            if ("gif".equals(ext)) {
                RequestBody body = RequestBody.create(MediaType.parse("image/gif"), video);
                vid = MultipartBody.Part.createFormData("video", video.getName(), body);
            } else if ("mp4".equals(ext)) {
                RequestBody body = RequestBody.create(MediaType.parse("video/mp4"), video);
                vid = MultipartBody.Part.createFormData("video", video.getName(), body);
            } else if ("png".equals(ext)) {
                RequestBody body = RequestBody.create(MediaType.parse("image/png"), video);
                vid = MultipartBody.Part.createFormData("video", video.getName(), body);
            }
        }

        MultipartBody.Part cov = null;
        if (cover != null) {
            // The cover is always labelled image/png, whatever its extension.
            RequestBody body = RequestBody.create(MediaType.parse("image/png"), cover);
            cov = MultipartBody.Part.createFormData("cover", cover.getName(), body);
        }

        MultipartBody.Part gif = null;
        if (coverGif != null) {
            // The cover_gif part accepts only gif or png extensions. Anything else leaves gif null
            // and the part is omitted.
            String ext = getFileExtension(coverGif.getName());
            if ("gif".equals(ext)) {
                RequestBody body = RequestBody.create(MediaType.parse("image/gif"), coverGif);
                gif = MultipartBody.Part.createFormData("cover_gif", coverGif.getName(), body);
            } else if ("png".equals(ext)) {
                RequestBody body = RequestBody.create(MediaType.parse("image/png"), coverGif);
                gif = MultipartBody.Part.createFormData("cover_gif", coverGif.getName(), body);
            }
        }

        return NetworkUtil.toRxCall(getDefaultService().uploadDiyVideo(config, ukey, vid, cov, gif));
    }

    private static String getFileExtension(String path) {
        // Takes the text after the last dot: a.b.gif gives gif. A name without a dot makes
        // lastIndexOf return -1, so substring(0) returns the whole name.
        return path.substring(path.lastIndexOf(".") + 1);
    }

    public static IRxCall<BaseBean<JsonObject>> cancelUploadDiy(String id, String uKey) {
        MultipartBody.Part ukey = MultipartBody.Part.createFormData("ukey", "ukey",
                RequestBody.create(MediaType
                        .parse("application/octet-stream"), uKey));
        // The id goes as a plain form field, while ukey goes as a file-style part like in upload.
        MultipartBody.Part newId = MultipartBody.Part.createFormData("id", id);
        return NetworkUtil.toRxCall(getDefaultService().cancelUploadDiy(newId, ukey));
    }

    /**
     * 获取ai表情
     */
    public static IRxCall<BaseBean<EmotionCommendatory>> getEmotionCommendatory() {
        return NetworkUtil.toRxCall(getDefaultService().getAiEmojiList());
    }

    /**
     * 获取素材列表
     */
    public static Observable<BaseBean<List<ARMaterial>>> getMaterialList(Long timestamp,
                                                                         boolean isOther) {
        // isOther becomes isNewThumb 1 or 0. The native AR version is sent as a decimal string,
        // together with the phone type from getPhoneType.
        return getDefaultService()
                .getMaterialList(timestamp, getPhoneType(), String.valueOf(ARNative.nativeGetVersion()), isOther ? 1 : 0);
    }

    /**
     * 获取素材info
     *
     * @param id 素材id
     */
    public static Observable<BaseBean<ARMaterial>> getMaterialInfo(int id) {
        return getDefaultService().getMaterialInfo(id, getPhoneType());
    }

    /**
     * 获取素材更新时间
     */
    public static Observable<BaseBean<ARMaterialUpdateTimeBean>> getLastTimestamp() {
        return getDefaultService().getLastTimestamp();
    }

    /**
     * 素材使用tips
     *
     * @param id 素材id
     */
    public static Observable<BaseBean<Object>> getTips(int id) {
        return getDefaultService().getTips(id, getPhoneType());
    }

    // 是高端机则返回2，否则返回1
    private static int getPhoneType() {
        return PerformanceUtil.isHighPerformance() ? 2 : 1;
    }


    /**
     * Packs device and timing figures into one JSON string sent as the performance form field,
     * with version as the performance_version query parameter.
     */
    public static Observable<BaseBean<PerformanceBean>> reportPerformance(
            long version, String display, String model, String product, long frequency, long memory,
            long faceCost, long renderCost) {
        Observable<BaseBean<PerformanceBean>> call;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("display", display);
            jsonObject.put("model", model);
            jsonObject.put("product", product);
            jsonObject.put("frequency", frequency);
            jsonObject.put("memory", memory);
            jsonObject.put("face_cost", faceCost);
            jsonObject.put("render_cost", renderCost);
            call = APIWrapper.getDefaultService().getPerformanceInfo(version, jsonObject.toString());
            return call;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only when building the JSON throws. Callers then get null instead of an
        // Observable and must check for it.
        return null;
    }

    /**
     * 获取声音列表
     */
    public static IReactiveCall<List<ARSoundMagic>> getSoundMagicList() {
        // TransSoundFunction maps the ARSoundBean response to the list of ARSoundMagic items.
        return NetworkUtil.toReactiveCall(getDefaultService().getSoundList()).map(new TransSoundFunction());
    }

    /**
     * 获取音乐
     *
     * @param musicIds 音乐ids
     */
    public static IReactiveCall<List<ARMusicBean>> getMusicList(List<Integer> musicIds) {
        StringBuilder sb = new StringBuilder();
        // Joins ids with a trailing comma that is cut off below: [3, 7] gives "3,7," and then
        // "3,7". An empty list makes substring(0, -1) throw StringIndexOutOfBoundsException, so
        // callers pass at least one id.
        for (int i = 0; i < musicIds.size(); i++) {
            sb.append(musicIds.get(i)).append(",");
        }
        // Only baseBean.data is passed on, and the bean's other fields are dropped here.
        return NetworkUtil.toReactiveCall(getDefaultService().getMusicList(sb.substring(0, sb
                .length() - 1))).map((Function<BaseBean<List<ARMusicBean>>, List<ARMusicBean>>) baseBean -> baseBean.data);
    }

    /**
     * 下载数据
     *
     * @param url  资源地址
     * @param path 目标文件
     */
    public static IReactiveCall<Boolean> downloadFileToPath(String url, String path) {
        return downloadFileRx(url, path, getDefaultService());
    }

    /**
     * Each subscription issues its own request on the io scheduler and then saves the body through
     * flatMap.
     */
    private static IReactiveCall<Boolean> downloadFileRx(final String url,
                                                         final String path,
                                                         final APIService service) {
        return NetworkUtil.toReactiveCall(service.downloadFile(url))
                .subscribeOn(RxUtils.ioScheduler())
                .flatMap(new Function<ResponseBody, IReactiveCall<Boolean>>() {
                    @Override
                    public IReactiveCall<Boolean> apply(ResponseBody responseBody) {
                        // append is false, so an existing file at path is replaced rather than
                        // extended.
                        return saveResponseRx(responseBody, path, false);
                    }
                });
    }

    /**
     * 保存数据到相应的目录
     */
    private static IReactiveCall<Boolean> saveResponseRx(final ResponseBody responseBody,
                                                         final String path,
                                                         final boolean append) {
        // Observable.just evaluates its argument at once. The file is therefore written when apply
        // runs, on the thread that delivers the body, and the observable only emits the resulting
        // boolean.
        return ReactiveCall
                .from(Observable
                        .just(saveResponseToFile(responseBody, path, append)));
    }

    /**
     * Returns true when the copy finishes as described below, and false when an IOException occurs
     * or the copied count differs from total.
     */
    private static boolean saveResponseToFile(ResponseBody responseBody, String path, boolean append) {
        boolean success = false;
        try {
            File file = new File(path);
            InputStream is = responseBody.byteStream();
            // Takes the larger of the declared length and the bytes available now, so available()
            // stands in when the declared length is smaller.
            long declared = responseBody.contentLength();
            long total = Math.max(declared, is.available());
            int receiver = 0;
            OutputStream os = FileUtils.openOutputStream(file, append);
            // Without a declared length the stream is copied to its end. Otherwise succeeds only
            // when exactly total bytes were copied. Because of the int cast, totals
            // above Integer.MAX_VALUE do not fit.
            if (declared < 0) {
                IOUtils.copyBytes(is, os, receiver, Integer.MAX_VALUE, 16384);
                success = true;
            } else if (IOUtils.copyBytes(is, os, receiver, (int) total, 16384) == total) {
                success = true;
            }
        } catch (IOException e) {
            if (Macro.DEBUG) {
                BDLog.i(e);
            }
            try {
                JSONObject jo = new JSONObject();
                jo.put("dms", 0);
                // An exception cause whose text mentions ENOSPC (no space left on device) gets
                // errno 1005; any other IOException gets 1999.
                if (e.getCause() != null && e.getCause().toString().contains("ENOSPC")) {
                    jo.put("errno", 1005);
                } else {
                    jo.put("errno", 1999);
                }
                jo.put("status", 0);
                // Despite the key name, the local target path is logged, not the remote URL.
                jo.put("url", path);
                LogManager.getInstance().log(0, jo.toString());
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        return success;
    }

    /**
     * 上报taihe sdk
     */
    public static IReactiveCall<ResponseBody> reportTaiheCallbackRx(String data) {
        return NetworkUtil.toReactiveCall(getDefaultService().reportTaiheCallback(data));
    }

    /**
     * 获取音乐原始数据
     */
    public static IReactiveCall<BaseBean<List<ARMusicBean>>> getMusicListRaw(List<Integer> musicIds) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < musicIds.size(); i++) {
            sb.append(musicIds.get(i)).append(",");
        }
        // Same id joining as getMusicList, with the same empty-list rule. The whole BaseBean is
        // kept and wrapped with ReactiveCall.from rather than NetworkUtil.toReactiveCall.
        return
                ReactiveCall.from(getDefaultService().getMusicList(sb.substring(0, sb.length() - 1)));
    }

    /**
     * 获取ar素材分类
     */
    public static Observable<BaseBean<ARMaterialCategroyList>> getCategoryList() {
        // The category list depends on the phone type, like the material list, info and tips
        // requests.
        return getDefaultService().getCategoryList(getPhoneType());
    }

    /**
     * 上报统计数据
     */
    public static IReactiveCall<BaseBean<JsonObject>> reportStatistics(String data) {
        return NetworkUtil.toReactiveCall(getDefaultService().reportStatistics(data));
    }

    /**
     * 举报用户上传的表情
     */
    public static IReactiveCall<BaseBean<JsonObject>> reportProblem(long id) {
        return NetworkUtil.toReactiveCall(getDefaultService().reportProblem(id));
    }

    /**
     * 获取人脸跟踪的体验参数
     */
    public static IReactiveCall<BaseBean<ConfigBean>> getUEConfig() {
        return NetworkUtil.toReactiveCall(getDefaultService().getUEConfig());
    }
}
