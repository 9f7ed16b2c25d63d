/*
 * Prepares and starts a share request that a web page sends as JSON. handler first resets
 * per-request state and the cache directory. It then parses a common block and per-platform blocks
 * into ShareConetnt objects. For type 1 it downloads any http(s) media into the cache and launches
 * the share screen. For type 0 it hands the parsed contents to the callback for the search result
 * page. Each finished download reports through DownloadTask.toUI, and run builds the intent once
 * none is pending. Dialogs, toasts and the final launch go through a Handler on the constructing
 * thread's looper, and the volatile cancelled flag suppresses the launch.
 */
package com.baidu.input.ime.event;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.baidu.aiboard.ImeUserExperienceActivity;
import com.baidu.input.ImeSearchActivity;
import com.baidu.input.R;
import com.baidu.input.acgfont.AcgfontUtils;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.common.utils.ToastUtil;
import com.baidu.input.jsbridge.CallBackFunction;
import com.baidu.input.jsbridge.JSBridgeHandler;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.search.BaseBrowseShareHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SharePreHandler implements DialogInterface.OnCancelListener, Handler.Callback,
        OperatingParser.IOperationHandler, JSBridgeHandler, Runnable {

    /**
     * File name prefixes, indexed 0 for image, 1 for thumb and 2 for gif. buildImagePath joins one
     * with a platform name, so each kind and platform pair maps to exactly one cache file.
     */
    private static final String[] shareTypes = {"share_image","share_thumb","share_gif"};

    private Context mContext;
    //分享参数的解码器
    private IImageDecoder imageDecoder;
    /**
     * Created lazily on the first message 0 and reused afterwards. Cancelling it reaches onCancel,
     * which cancels the whole share.
     */
    private ProgressDialog progressDialog;
    /**
     * Top-level content of the JSON. Its platform stays "common" after reset, and it is the
     * fallback for fields that a platform block leaves empty.
     */
    private ShareConetnt shareContent = new ShareConetnt();
    /**
     * One entry per named item of the JSON "platform" array, in array order. It is cleared by
     * prepareCacheDir before each request.
     */
    private List<ShareConetnt> platformContents = new ArrayList<>();
    //是否已取消
    private volatile boolean cancelled = false;
    //网络下载task
    private List<DownloadTask> mDownloadTaskList = new ArrayList<>();
    //消息处理
    private final Handler mHandler = new Handler(this);
    //订阅下载后，用于取消下载使用
    private ISubscription subscription;

    //保存分享图片缓存文件的目录
    private File cacheDir;
    //分享结果回调
    private IShareCallback callback;

    //搜索结果页面分享时使用
    private List<CallBackFunction> callbackFunctions;
    /**
     * Written only by type 0 requests, as two strings: the type and a result code of 0 or -1.
     */
    private List<String> resultList;
    //type 为0时为搜索结果页面分享
    private byte type;

    /**
     * Constructor for the download-and-share flow. The two lists stay null, so type 0 needs the
     * other constructor, because that branch clears them.
     */
    public SharePreHandler(Context context, IShareCallback callback, byte type){
        mContext = context;
        this.callback = callback;
        // cacheDir may be null. In that case prepareCacheDir returns false and every request
        // reports failure.
        cacheDir = FilesManager.getInstance().getDir("share_cache");
        this.type = type;
    }

    /**
     * Constructor for the search result page. The two lists are kept by reference and overwritten
     * on each type 0 request.
     */
    public SharePreHandler(Context context, List<CallBackFunction> callbackFunctions, List<String> resultList, IShareCallback callback, byte type){
        mContext = context;
        this.callback = callback;
        this.callbackFunctions = callbackFunctions;
        this.resultList = resultList;
        cacheDir = FilesManager.getInstance().getDir("share_cache");
        this.type = type;
    }

    @Override
    public void handler(final String param, final CallBackFunction function) {
        if (callback != null){
            callback.onStart();
        }
        // For type 1, the JS callback reports whether parsing and setup succeeded, not whether the
        // share itself completed.
        if (type == 1) {
            boolean status = false;
            try {
                if (prepareCacheDir()) {
                    // Drops any pending dismiss so that it cannot undo the show message queued
                    // next. Both go through mHandler, so the dialog is only touched on its looper.
                    mHandler.removeMessages(1);
                    mHandler.sendEmptyMessage(0);
                    JSONObject eleShare = new JSONObject(param);
                    parseShareJson(eleShare);
                    // The common content is queued first, then each platform block. A task is made
                    // only for http or https URLs, so decoded or local images need no download.
                    addDownloadTasks(shareContent);
                    for (ShareConetnt content : platformContents) {
                        addDownloadTasks(content);
                    }
                    // With nothing to download, the share starts at once. Otherwise run is reached
                    // from the last DownloadTask callback.
                    if (mDownloadTaskList.isEmpty()) {
                        startShare();
                    } else {
                        startDownloads();
                    }
                    status = true;
                } else {
                    // Message 2 shows a toast of the string resource carried in arg1. Failure is
                    // reported with status 1.
                    Message.obtain(mHandler, 2, R.string.need_sdcard, 0).sendToTarget();
                    if (callback != null) {
                        callback.onShareResult((byte) 1, null);
                    }
                }
            } catch (JSONException ex) {
                // A JSON error dismisses the dialog shown above and reports failure.
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(1);
                Message.obtain(mHandler, 2, R.string.front_quickinput_share_fail, 0).sendToTarget();
                if (callback != null) {
                    callback.onShareResult((byte) 1, null);
                }
            } finally {
                // Runs on every path, so the page always hears back. Putting null removes the key,
                // so the sent object has only "type" and "result", e.g.
                // {"type":"trigger","result":false}.
                if (function!=null){
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("type","trigger");
                        jsonObject.put("result",status);
                        jsonObject.put("platform",null);
                        function.onCallBack(jsonObject.toString());
                    } catch (JSONException e) {
                    }
                }
            }
        } else if (type == 0){
            // Each type 0 request replaces the stored function and results. The result code stays
            // 0 on success. It becomes -1 when the context is not ImeSearchActivity, the cache
            // directory cannot be made, or the JSON is invalid.
            resultList.clear();
            callbackFunctions.clear();
            callbackFunctions.add(function);
            int result = 0;
            try {
                if (mContext instanceof ImeSearchActivity) {
                    if (prepareCacheDir()) {
                        mHandler.removeMessages(1);
                        mHandler.sendEmptyMessage(0);
                        JSONObject brwsShare = new JSONObject(param);
                        parseShareJson(brwsShare);
                        // Nothing is downloaded in this branch. The dialog is dismissed right
                        // after parsing, and the raw URLs or decoded images go to the callback.
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(1);
                        if (callback != null) {
                            callback.onShareResult((byte) 0, buildBrowseShareContents());
                        }
                    } else {
                        Message.obtain(mHandler, 2, R.string.need_sdcard, 0).sendToTarget();
                        if (callback != null) {
                            callback.onShareResult((byte) 1, null);
                        }
                        result = -1;
                    }
                } else {
                    result = -1;
                }
            } catch (JSONException ex) {
                mHandler.removeMessages(0);
                mHandler.sendEmptyMessage(1);
                Message.obtain(mHandler, 2, R.string.front_quickinput_share_fail, 0).sendToTarget();
                result = -1;
            }
            // Appended on every outcome. For example, invalid JSON leaves ["0", "-1"].
            resultList.add(String.valueOf(type));
            resultList.add(String.valueOf(result));
        }
    }

    //构建搜索结果页面的分享数据
    private List<BaseBrowseShareHandler.BrowseShareContent> buildBrowseShareContents() {
        // Produces six entries. The first five are weixin, weixincircle, qq, qzone and weibo, each
        // copied from its matching platform block or, when none matches, from the common block. A
        // "system" entry from the common block comes last. Fields are copied as they are, so an
        // empty platform field is not filled from the common content, unlike in run.
        List<BaseBrowseShareHandler.BrowseShareContent> ret = new ArrayList<>();
        for (byte i = 1; i <= 5; i++) {
            BaseBrowseShareHandler.BrowseShareContent temp = new BaseBrowseShareHandler.BrowseShareContent();
            ShareConetnt c = findContentByPlatform(platformName(i));
            temp.description = c.description;
            temp.image = c.image;
            temp.thumbUrl = c.thumb;
            temp.platformName = platformName(i);
            temp.title = c.title;
            temp.url = c.url;
            ret.add(temp);
        }
        BaseBrowseShareHandler.BrowseShareContent temp = new BaseBrowseShareHandler.BrowseShareContent();
        temp.url = shareContent.url;
        temp.description = shareContent.description;
        temp.image = shareContent.image;
        temp.thumbUrl = shareContent.thumb;
        temp.platformName = "system";
        temp.title = shareContent.title;
        ret.add(temp);
        return ret;
    }

    /**
     * Returns the first platform block whose name matches. A null or empty name, or no match,
     * yields the common content.
     */
    private ShareConetnt findContentByPlatform(String platform) {
        if (!TextUtils.isEmpty(platform)) {
            for(ShareConetnt c : platformContents){
                if (platform.equals(c.platform)){
                    return c;
                }
            }
        }
        return shareContent;
    }

    /**
     * Maps codes 1 to 6 to channel names. Any other code gives null.
     */
    protected String platformName(byte type) {
        String channel = null;
        switch (type) {
            case 1:
                channel = "weixin";
                break;
            case 2:
                channel = "weixincircle";
                break;
            case 3:
                channel = "qq";
                break;
            case 4:
                channel = "qzone";
                break;
            case 5:
                channel = "weibo";
                break;
            case 6:
                channel = "system";
                break;
        }
        return channel;
    }

    /**
     * Clears all per-request state and recreates an empty cache directory. Removing a pending
     * message 3 stops an earlier share from launching after a new one begins. Returns false when
     * there is no directory or mkdirs fails.
     */
    private boolean prepareCacheDir() {
        mHandler.removeMessages(3);
        cancelled = false;
        shareContent.reset();
        platformContents.clear();
        mDownloadTaskList.clear();
        if (cacheDir == null) {
            return false;
        } else {
            if (cacheDir.exists()) {
                deleteRecursively(cacheDir);
            }
            // mkdirs returns false if the path still exists, for example when the deletion above
            // left something behind.
            return cacheDir.mkdirs();
        }
    }

    /**
     * Deletes depth-first, removing children before their directory, because File.delete fails on
     * a non-empty directory. Delete results are ignored.
     */
    private static void deleteRecursively(File fileOrDirectory) {
        if (fileOrDirectory.exists()) {
            if (fileOrDirectory.isFile()) {
                fileOrDirectory.delete();
            } else if (fileOrDirectory.isDirectory()){
                File[] child = fileOrDirectory.listFiles();
                if (child == null || child.length == 0) {
                    fileOrDirectory.delete();
                } else {
                    for (File f : child) {
                        deleteRecursively(f);
                    }
                    fileOrDirectory.delete();
                }
            }
        }
    }

    /**
     * Each of image, thumb and gif gets at most one task. The path depends only on kind and
     * platform: a qq thumb goes to cacheDir/share_thumb_qq, and the common block's thumb goes to
     * share_thumb_common.
     */
    private void addDownloadTasks(ShareConetnt content) {
        if (!TextUtils.isEmpty(content.image)) {
            if (Scheme.HTTP == Scheme.fromUri(content.image) || Scheme.HTTPS == Scheme.fromUri(content.image)) {
                DownloadTask task = new DownloadTask(content.image, buildImagePath(shareTypes[0], content.platform, 0));
                mDownloadTaskList.add(task);
            }
        }
        if (!TextUtils.isEmpty(content.thumb)) {
            if (Scheme.HTTP == Scheme.fromUri(content.thumb) || Scheme.HTTPS == Scheme.fromUri(content.thumb)) {
                DownloadTask task = new DownloadTask(content.thumb, buildImagePath(shareTypes[1], content.platform, 0));
                mDownloadTaskList.add(task);
            }
        }
        if (!TextUtils.isEmpty(content.gifUrl)) {
            if (Scheme.HTTP == Scheme.fromUri(content.gifUrl) || Scheme.HTTPS == Scheme.fromUri(content.gifUrl)) {
                DownloadTask task = new DownloadTask(content.gifUrl, buildImagePath(shareTypes[2], content.platform, 0));
                mDownloadTaskList.add(task);
            }
        }
    }

    /**
     * Starts every download at once. subscription ends up holding only the last one. After cancel,
     * results from any download are still dropped by the cancelled check in toUI.
     */
    private void startDownloads() {
        for (final DownloadTask task : mDownloadTaskList){
            subscription = new Downloader.Builder()
                    .setUrl(task.getUrl())
                    .setTargetFile(new File(task.getFileName()))
                    .build()
                    .subscribe(new Callback<Downloader.Result>() {
                        @Override
                        public void onFail(int code, String error) {
                            // Both outcomes reach toUI with method 92 and the array [success, file
                            // name], which is the form toUI checks.
                            task.toUI(92,
                                    new String[]{"false", task.getFileName()});
                        }

                        @Override
                        public void onSuc(Downloader.Result result) {
                            task.toUI(92,
                                    new String[]{result.isSuccess() ? "true" : "false", task.getFileName()});
                        }
                    });
        }
    }

    //下载url本地保存的文件路径
    private String buildImagePath(String targetType, String targetPlat, int index) {
        // new File(name).getName() keeps only the last path segment. For example, platform "x/y"
        // yields the file name "y".
        String fileName = targetType + "_"
                + (TextUtils.isEmpty(targetPlat) ? "common" : targetPlat);
        return cacheDir + File.separator
                + new File(fileName).getName();
    }

    @Override
    public void run() {
        // Builds the intent with one ShareInfo per platform block, so an empty platform list gives
        // an empty array. Empty text fields fall back to the common content. For media, a block
        // without its own URL uses the common file: an empty qq image with a common image points
        // to share_image_common. A path is attached only if the file exists, so a skipped download
        // leaves that field unset.
        Intent intent = new Intent();
        intent.setAction(android.content.Intent.ACTION_SEND);
        intent.setClass(mContext, ImeUserExperienceActivity.class);
        intent.putExtra("key", (byte) 9);
        intent.putExtra("wx_stay_text", false);
        intent.putExtra("action", (byte) 8);
        ShareInfo[] infos = new ShareInfo[platformContents.size()];
        for (int i=0;i < platformContents.size();i++) {
            ShareConetnt sc = platformContents.get(i);
            ShareInfo info = new ShareInfo();
            info.setPlatform(sc.platform);
            info.setTitle(TextUtils.isEmpty(sc.title) ? shareContent.title : sc.title);
            info.setDescription(TextUtils.isEmpty(sc.description) ? shareContent.description : sc.description);
            info.setUrl(TextUtils.isEmpty(sc.url) ? shareContent.url : sc.url);
            if (!TextUtils.isEmpty(sc.image) || !TextUtils.isEmpty(shareContent.image)) {
                String pathName = buildImagePath(shareTypes[0], TextUtils.isEmpty(sc.image) ? "common" : info.getPlatform(), 0);
                if (new File(pathName).exists()){
                    info.setImage(pathName);
                }
            }
            if (!TextUtils.isEmpty(sc.thumb) || !TextUtils.isEmpty(shareContent.thumb)) {
                String pathName = buildImagePath(shareTypes[1], TextUtils.isEmpty(sc.thumb) ? "common" : info.getPlatform(), 0);
                if (new File(pathName).exists()){
                    info.setThumb(pathName);
                }
            }
            if (!TextUtils.isEmpty(sc.gifUrl) || !TextUtils.isEmpty(shareContent.gifUrl)) {
                String pathName = buildImagePath(shareTypes[2], TextUtils.isEmpty(sc.gifUrl) ? "common" : info.getPlatform(), 0);
                if (new File(pathName).exists()){
                    info.setGif(pathName);
                }
            }
            infos[i] = info;
        }
        intent.putExtra("common_share_param", infos);
        // NEW_TASK allows startActivity from a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // run may be on a worker thread, so the dismissal and the launch are posted to mHandler.
        // Replacing any pending message 3 leaves only this intent queued.
        mHandler.removeMessages(0);
        mHandler.sendEmptyMessage(1);
        mHandler.removeMessages(3);
        mHandler.obtainMessage(3, intent).sendToTarget();
    }

    /**
     * On the main looper, run moves to a new thread because it checks files. On a download
     * callback thread, it runs in place.
     */
    private void startShare() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            new Thread(this).start();
        } else {
            run();
        }
    }

    /**
     * Sets the flag before unsubscribing, so any toUI call or message 3 that arrives later is
     * ignored. It then reports status 2.
     */
    @Override
    public void cancel() {
        cancelled = true;
        if (subscription != null){
            subscription.unsubscribe();
        }
        if (callback != null){
            callback.onShareResult((byte) 2, null);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        cancel();
    }

    @Override
    public boolean handleMessage(android.os.Message msg) {
        // Message codes: 0 shows the dialog, 1 dismisses it, 2 toasts the string resource in arg1,
        // and 3 starts the intent in obj.
        switch (msg.what) {
            case 0:
                showProcessDialog();
                break;

            case 1:
                dismissProcessDialog();
                break;

            case 2:
                ToastUtil.showTextRes(mContext, msg.arg1, Toast.LENGTH_SHORT);
                break;

            case 3:
                // Checked at delivery time, because cancel can happen between posting and
                // handling.
                if (!cancelled){
                    mContext.startActivity((Intent) msg.obj);
                    if (callback != null){
                        callback.onShareResult((byte) 0,null);
                    }
                }
                break;
        }
        return true;
    }

    private void showProcessDialog() {
        // The dialog appears only for a live Activity context. Otherwise loading runs with no
        // dialog and no way to cancel from it.
        if (Activity.class.isInstance(mContext) && !((Activity)mContext).isFinishing()) {
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(mContext);
                progressDialog.setTitle(R.string.app_name);
                progressDialog.setMessage(mContext.getString(R.string.loading));
                // Being cancelable lets a back press reach onCancel and stop the share.
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(this);
            }
            if (!progressDialog.isShowing()) {
                AcgfontUtils.showDialog(progressDialog);
            }
        }
    }

    private void dismissProcessDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Must follow prepareCacheDir, since it only appends to platformContents. Items without a
     * non-empty name are skipped, and an item without "content" keeps null fields that fall back
     * to the common block. For example,
     * {"title":"T","platform":[{"name":"qq","content":{"url":"U"}}]} gives common title T and a qq
     * block with only url U.
     */
    private void parseShareJson(JSONObject json) {
        if (imageDecoder == null) {
            imageDecoder = new Base64ImageDecoder();
        }
        shareContent.fillFrom(json, imageDecoder);
        JSONArray platArray = json.optJSONArray("platform");
        if (platArray != null && platArray.length() > 0) {
            for (int i = 0; i < platArray.length(); i++) {
                JSONObject platJson = platArray.optJSONObject(i);
                if (platJson != null) {
                    String name = platJson.optString("name");
                    if (!TextUtils.isEmpty(name)) {
                        ShareConetnt cont = new ShareConetnt();
                        cont.platform = name;
                        JSONObject item = platJson.optJSONObject("content");
                        if (item != null) {
                            cont.fillFrom(item, imageDecoder);
                        }
                        platformContents.add(cont);
                    }
                }
            }
        }
    }

    /**
     * Tracks one download. toUI runs on whatever thread the downloader calls back on, and it scans
     * every task to decide whether the request is finished.
     */
    class DownloadTask implements INetListener {
        private String url;
        private String fileName;
        private volatile byte status = 0; //0--not start 1--success 2--fail 3--canceled

        public DownloadTask(String url, String fileName) {
            this.url = url;
            this.fileName = fileName;
        }

        public String getUrl() {
            return url;
        }

        public String getFileName() {
            return fileName;
        }

        @Override
        public void toUI(int method, String[] parameters) {
            // After cancel, the task is marked 3 and the dialog dismissed, and no share starts
            // from it.
            if (92 == method){
                if (cancelled){
                    mHandler.removeMessages(0);
                    mHandler.sendEmptyMessage(1);
                    status = 3;
                } else {
                    // Success needs "true" and a matching file name. Anything else, including a
                    // null array, counts as a failure.
                    if (parameters != null && parameters.length > 1
                            && parameters[0].equals("true")
                            && fileName.equals(parameters[1])) {
                        status = 1; //success
                    } else {
                        status = 2; //fail
                    }
                    // Returns while any task is still at 0. Once none is pending, a single task at
                    // 2 is enough to report a network error, and tasks at 3 do not count as
                    // failures.
                    boolean success = true;
                    for (DownloadTask dt : mDownloadTaskList){
                        if (dt.status == 0){
                            return;
                        } else if (dt.status == 2){
                            success = false;
                        }
                    }
                    if (success){
                        startShare();
                    } else {
                        mHandler.removeMessages(0);
                        mHandler.sendEmptyMessage(1);
                        Message.obtain(mHandler, 2, R.string.network_err, 0).sendToTarget();
                        if (callback != null) {
                            callback.onShareResult((byte) 1, null);
                        }
                    }
                }
            }
        }
    }

    /**
     * Plain holder for share fields. platform names the target, and "common" marks the top-level
     * block.
     */
    public static class ShareConetnt {
        public String platform;
        public String title;
        public String description;
        public String url;
        public String image;
        public String thumb;
        public String gifUrl;

        public ShareConetnt() {
            this.reset();
        }

        /**
         * Copies only non-empty values of known keys and ignores the rest. Fields are not cleared
         * first, so a missing key leaves the earlier value. image64 and thumb64 are decoded and
         * replace image or thumb only when the decoder returns non-null, and JSON key order
         * decides whether image or image64 wins. decoder must be non-null when those keys appear.
         */
        public ShareConetnt fillFrom(JSONObject jObject, IImageDecoder decoder) {
            if (jObject != null) {
                Iterator<String> keys = jObject.keys();
                String key = null;
                String param = null;
                while (keys.hasNext()) {
                    key = keys.next();
                    if (!TextUtils.isEmpty(key)) {
                        param = jObject.optString(key);
                        if (!TextUtils.isEmpty(param)) {
                            if ("title".equals(key)) {
                                title = param;
                            } else if ("description".equals(key)) {
                                description = param;
                            } else if ("url".equals(key)) {
                                url = param;
                            } else if ("image".equals(key)) {
                                image = param;
                            } else if ("thumb".equals(key)) {
                                thumb = param;
                            } else if ("gifurl".equals(key)) {
                                gifUrl = param;
                            } else if ("image64".equals(key)) {
                                if (decoder.decode(param) != null) {
                                    image = decoder.decode(param);
                                }
                            } else if ("thumb64".equals(key)) {
                                if (decoder.decode(param) != null) {
                                    thumb = decoder.decode(param);
                                }
                            }
                        }
                    }
                }
            }
            return this;
        }

        public void reset() {
            // "common" names the top-level block's cache files, for example share_image_common.
            platform = "common";
            title = null;
            description = null;
            url = null;
            image = null;
            thumb = null;
            gifUrl = null;
        }
    }

    /**
     * onStart fires at the start of every handler call. onShareResult gets status 0 for success, 1
     * for failure and 2 for cancel, with browse contents only on type 0 success.
     */
    public interface IShareCallback {
        void onStart();

        void onShareResult(byte status, List<BaseBrowseShareHandler.BrowseShareContent> shareContents);
    }
}
