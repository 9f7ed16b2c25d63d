/*
 * Shares an online skin by fetching its share data, downloading the images the chosen target
 * needs, composing a preview, and sending it out. setShareType requests the data by token, and the
 * response returns through toUI code 93. That handler parses it into a ShareSkinData and calls
 * applySkinData, or delegates to a ShareLocalSkinHandler when the result array is empty.
 * applySkinData queues DownloadTask entries in mDownloadTaskList, and each finished download
 * reports to its task with code 92. Once no task is pending and none failed, runOnWorker calls
 * shareSkin and then notifyShareComplete(true) off the main thread. The share builders read the
 * files named by buildCachePath with IMAGE_SUFFIXES and the platform name.
 */
package com.baidu.input.theme;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;

import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.StatisticsManager2;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 这个处理器主要负责在有在线分享界面的情况下， 对在线皮肤进行分享处理。
 *
 */
public class ShareOnlineSkinHandler extends AbsShareSkinHandler implements
        INetListener,Runnable {
    /**
     * 分享皮肤数据。
     */
    private ShareSkinData skinData;

    /**
     * 初始化下载任务列表。
     */
    private List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();

    /**
     * Referred to by index throughout: 0 is the main share image, 1 the thumbnail, 2 the preview
     * picture, 3 the background and 4 the QR code. Reordering this array changes which file every
     * download, merge and ShareInfo uses.
     */
    private final static String[] IMAGE_SUFFIXES = { "share_image",
            "share_thumb", "share_pic", "share_pic_bg", "share_qrcode" };

    /**
     * 创建一个ShareOnlineSkinHandler实例。
     *
     */
    public ShareOnlineSkinHandler(Context context, ThemeInfo themeInfo) {
        super(context, themeInfo);
    }

    @Override
    public void setShareType(byte type) {

        // The start notice is sent before the request, so the local fallback in toUI is told not
        // to send it again.
        notifyShareStart();
        this.type = type;
        // 请求服务器下载分享皮肤数据
        if(themeInfo != null && themeInfo.token != null){
            String token = themeInfo.token;
            // The request key is "s" plus the token when skinFlag is 4, otherwise "t" plus the
            // token; token "123" with skinFlag 4 gives "s123".
            APIWrapper.fetchByNo(((themeInfo.skinFlag == 4)?"s":"t")
                                 + token
                    ).enqueue(new Callback<ResponseBody>(){
                @Override
                public void onFail(int err, String msg) {
                    // toUI treats any non-empty array as a response, so it tries to parse "false"
                    // as JSON; that throws JSONException and reports failure.
                    toUI(93, new String[] { "false",
                            "" + err });
                }

                @Override
                public void onSuc(ResponseBody responseBody) {
                    try {
                        // Reading the body can throw IOException, which is reported as failure
                        // here because toUI is never reached.
                        toUI(93,
                                new String[]{responseBody.string()});
                    } catch (IOException e) {
                        notifyShareComplete(false);
                    }
                }
            });
        }
    }

    @Override
    public void toUI(int code, String[] result) {
        switch (code) {
        case 93:
            // 服务器返回
            if (result != null && result.length != 0) {
                ShareSkinData ssd = new ShareSkinData();
                try {
                    JSONObject shareSkinJSON = new JSONObject(result[0]);
                    shareSkinJSON = shareSkinJSON.optJSONObject("data");
                    ssd.parseFrom(shareSkinJSON);
                    applySkinData(ssd, type);
                } catch (JSONException e) {
                    notifyShareComplete(false);
                }
            } else {
                ShareLocalSkinHandler localSkinShareHandler = new ShareLocalSkinHandler(
                        mContext, themeInfo);
                // 不再通知分享开始
                localSkinShareHandler.setResetFirst(false);
                if(shareListener != null){
                    localSkinShareHandler.setShareListener(shareListener);
                }
                localSkinShareHandler.setShareType(type);
            }
            break;
        default:
            break;
        }
    }

    /**
     * 把分享皮肤数据应用到分享组件内。
     *
     * @param skinData 分享皮肤数据
     * @param shareType 分享类型
     */
    public void applySkinData(ShareSkinData skinData, byte shareType) {
        try {
            // skinData must be stored before the download helpers run, because they and
            // getShareContent read it. Types 1 to 6 queue downloads; if nothing was queued,
            // sharing proceeds at once, otherwise it waits for the download callbacks.
            if(prepareCacheDir()){
                this.skinData = skinData;
                if (skinData != null) {
                    switch (shareType) {
                    case 1:
                        downloadWeixinAssets();
                        break;
                    case 2:
                        downloadWeixinCircleAssets();
                        break;
                    case 3:
                        downloadQqAssets();
                        break;
                    case 4:
                        downloadQzoneAssets();
                        break;
                    case 5:
                        downloadWeiboAssets();
                        break;
                    case 6:
                        downloadSystemAssets();
                        break;
                    }
                }
                if (mDownloadTaskList.isEmpty()) {
                    runOnWorker();
                } else {
                    downloadPending();
                }
            }else{
                notifyShareComplete(false);
            }
        } catch (Exception e) {
            notifyShareComplete(false);
        }
    }


    private void runOnWorker(){
        // Sharing is moved off the main looper by starting a plain thread; on any other thread it
        // runs inline.
        if(Looper.myLooper() == Looper.getMainLooper()){
            new Thread(this).start();
        }else{
            run();
        }
    }
    @Override
    public void run(){
        // Completion is reported only after shareSkin returns, and it is always reported as
        // success here.
        shareSkin();
        notifyShareComplete(true);
    }

    @Override
    protected void shareViaApp() {
        ShareInfo shareInfo = new ShareInfo();

        // sc is either the platform's own entry or a copy of commonContent renamed after type, so
        // sc.platform also picks the cached files below.
        ShareSkinData.ShareContent sc = getShareContent(type);
        shareInfo.setPlatform(sc.platform);

        // For type 4 the title is the description plus the video URL when one exists, otherwise
        // plus the page URL; other types use the title as given.
        if (type == 4) {
            if (!TextUtils.isEmpty(sc.videoUrl)) {
                // 如果有视频，用视频链接
                shareInfo.setTitle(sc.description + sc.videoUrl);
            } else {
                // 如果没有是吧官网链接加上
                shareInfo.setTitle(sc.description + sc.url);
            }
        } else {
            shareInfo.setTitle(sc.title);
        }

        shareInfo.setDescription(sc.description);
        shareInfo.setUrl(sc.url);
        shareInfo.setVideoUrl(sc.videoUrl);

        // 根据类型合成用于分享的预览图（基于背景），非微信应用使用
        if (!sc.platform.equals("weixin")) {
            switch (skinData.shareType) {
            case 1:
                mergeBgPicAndQrcode(sc);
                break;
            case 2:
                mergePicAndQrcode(sc);
                break;
            default:
                break;
            }
        }

        // Only the "weixin" platform gets a thumbnail path, matching downloadWeixinAssets, which
        // is the only app path that downloads a thumb.
        shareInfo.setImage(buildCachePath(IMAGE_SUFFIXES[0], sc.platform));
        // 暂时只有微信应用使用到Thumb
        if (sc.platform.equals("weixin")) {
            shareInfo.setThumb(buildCachePath(IMAGE_SUFFIXES[1], sc.platform));
        }
        // Dispatch and the statistics record (token plus a platform suffix, for example "abc_qq")
        // happen only while sharing is false.
        if(!sharing){
            switch (type) {
            case 1:
                shareToWeixin(shareInfo);
                StatisticsManager2.getInstance().record(50151,
                        themeInfo.token + "_weixin");
                break;
            case 2:
                shareToWeixinCircle(shareInfo);
                StatisticsManager2.getInstance().record(50151,
                        themeInfo.token + "_weixincircle");
                break;
            case 3:
                shareToQq(mContext, shareInfo);
                StatisticsManager2.getInstance().record(50151,
                        themeInfo.token + "_qq");
                break;
            case 4:
                shareToQzone(mContext, shareInfo);
                StatisticsManager2.getInstance().record(50151,
                        themeInfo.token + "_qzone");
                break;
            case 5:
                shareToWeibo(mContext, shareInfo);
                StatisticsManager2.getInstance().record(50151,
                        themeInfo.token + "_weibo");
                break;
            }
        }
    }

    @Override
    protected void shareViaSystem() {

        // The "system" content (type 6) decides which cached files are composed, and every entry
        // below reuses its image and thumbnail paths.
        ShareSkinData.ShareContent sc = getShareContent((byte) 6);
        // 根据类型合成用于分享的预览图（基于背景）
        switch (skinData.shareType) {
        case 1:
            mergeBgPicAndQrcode(sc);
            break;
        case 2:
            mergePicAndQrcode(sc);
            break;
        default:
            break;
        }

        // Two extra slots follow the platform entries for "more" and "sms"; with three platform
        // contents the array has five slots and those two land at indexes 3 and 4.
        ShareInfo[] infos = new ShareInfo[skinData.platformContents.size() + 2];
        for (int i = 0; i < skinData.platformContents.size(); i++) {
            ShareSkinData.ShareContent mc = skinData.platformContents.get(i);
            ShareInfo shareInfo = new ShareInfo();

            shareInfo.setPlatform(mc.platform);

            shareInfo
                    .setImage(buildCachePath(IMAGE_SUFFIXES[0], sc.platform));
            shareInfo.setThumb(buildCachePath(IMAGE_SUFFIXES[1],
                    sc.platform));

            // The description is the text plus the video URL, or else plus the page URL; it is set
            // only when the text exists and one of those URLs does too.
            if ("qzone".equals(mc.platform)) {
                // 对于QQ空间
                // 如果有文字，就用文字
                if (!TextUtils.isEmpty(mc.description)) {
                    if (!TextUtils.isEmpty(mc.videoUrl)) {
                        // 有视频
                        shareInfo.setDescription(mc.description + mc.videoUrl);
                    } else {
                        // 普通皮肤
                        if (!TextUtils.isEmpty(mc.url)) {
                            shareInfo.setDescription(mc.description + mc.url);
                        }
                    }
                }

                if (!TextUtils.isEmpty(mc.url)) {
                    shareInfo.setUrl(mc.url);
                }

                if (!TextUtils.isEmpty(mc.videoUrl)) {
                    shareInfo.setVideoUrl(mc.videoUrl);
                }
            } else if ("weixin".equals(mc.platform)) {
                // Title, description and URL are set together only when all three are present, so
                // a partial entry carries none of them.
                if (!TextUtils.isEmpty(mc.title)
                        && !TextUtils.isEmpty(mc.description)
                        && !TextUtils.isEmpty(mc.url)) {
                    shareInfo.setTitle(mc.title);
                    shareInfo.setDescription(mc.description);
                    shareInfo.setUrl(mc.url);
                }

                if (!TextUtils.isEmpty(mc.videoUrl)) {
                    shareInfo.setVideoUrl(mc.videoUrl);
                }

            } else {
                // "qq" entries get only platform and images; any other platform takes its
                // description from the title, falling back to the description.
                if (!"qq".equals(mc.platform)) {
                    if (!TextUtils.isEmpty(mc.title)) {
                        shareInfo.setDescription(mc.title);
                    } else if (!TextUtils.isEmpty(mc.description)) {
                        shareInfo.setDescription(mc.description);
                    }

                    if (!TextUtils.isEmpty(mc.url)) {
                        shareInfo.setUrl(mc.url);
                    }

                    if (!TextUtils.isEmpty(mc.videoUrl)) {
                        shareInfo.setVideoUrl(mc.videoUrl);
                    }
                }
            }
            infos[i] = shareInfo;
        }
        // 设置一个通用的分享组件信息
        ShareInfo shareInfo = buildOnlineShareInfo("more");
        infos[skinData.platformContents.size()] = shareInfo;
        shareInfo = buildOnlineShareInfo("sms");
        infos[skinData.platformContents.size() + 1] = shareInfo;
        if(!sharing){
            startShareActivity(infos);
        }
    }

    /**
     * 构造分享组件。
     *
     * @param packageName 分享目标名称
     * @return 分享信息
     */
    private ShareInfo buildOnlineShareInfo(String packageName) {
        ShareInfo shareInfo = new ShareInfo();
        if (packageName != null) {
            shareInfo.setPlatform(packageName);
        }

        // The description prefers "title: url" and falls back to "description: url"; with no URL
        // none is set. For example, title "Skin" and URL "u" give "Skin: u".
        ShareSkinData.ShareContent sc = getShareContent((byte) 6);
        // 图
        shareInfo.setImage(buildCachePath(IMAGE_SUFFIXES[0], sc.platform));
        // 略图
        shareInfo.setThumb(buildCachePath(IMAGE_SUFFIXES[1], sc.platform));
        // 描述
        if (!TextUtils.isEmpty(sc.title) && !TextUtils.isEmpty(sc.url)) {
            shareInfo.setDescription(sc.title + ": " + sc.url);
        } else if (!TextUtils.isEmpty(sc.description)
                && !TextUtils.isEmpty(sc.url)) {
            shareInfo.setDescription(sc.description + ": " + sc.url);
        }
        return shareInfo;
    }

    /**
     * 合并分享的预览图片。
     *
     * @return 合成图片的路径，失败时为null
     */
    private String mergePicAndQrcode(ShareSkinData.ShareContent sc) {
        // The preview picture and QR code files are decoded and composed, and the result is
        // written to the share_image path. The method returns that path, or null when any step
        // throws.
        String shareImage;

        // 分享类型为：只有预览图，没有背景图片
        try {
            Bitmap composed = JigsawUtils.composeSkinPreview(
                    BitmapFactory.decodeFile(buildCachePath(IMAGE_SUFFIXES[2], sc.platform)),
                    BitmapFactory.decodeFile(buildCachePath(IMAGE_SUFFIXES[4], sc.platform)));

            // 注意：非微信分享，都是取的这个地址。
            shareImage = buildCachePath(IMAGE_SUFFIXES[0],
                    sc.platform);
            saveBitmap(composed, shareImage);
        } catch (Exception e) {
            shareImage = null;
        }

        return shareImage;
    }

    private String mergeBgPicAndQrcode(ShareSkinData.ShareContent sc) {
        String shareImage;
        // Background, the downloaded share_image file and the QR code are combined, and the result
        // overwrites share_image itself.
        String bgPath = buildCachePath(IMAGE_SUFFIXES[3], sc.platform);

        String previewPath = buildCachePath(IMAGE_SUFFIXES[0], sc.platform);

        // 分享类型为：有预览图，又有背景图片
        try {
            Bitmap composed = JigsawUtils.composeJigsaw(BitmapFactory.decodeFile(bgPath),
                    BitmapFactory.decodeFile(previewPath),
                    BitmapFactory.decodeFile(buildCachePath(IMAGE_SUFFIXES[4], sc.platform)));
            shareImage = buildCachePath(IMAGE_SUFFIXES[0],
                    sc.platform);
            saveBitmap(composed, shareImage);
        } catch (Exception e) {
            shareImage = null;
        }

        return shareImage;
    }

    private void downloadPending() {
        // Each task's result is routed to its own toUI with code 92. Success carries the absolute
        // path of the target file, and failure carries "false".
        for (DownloadTask task : mDownloadTaskList) {
            try{
                new Downloader.Builder().setUrl(task.getUrl())
                .setTargetFile(new File(task.getFileName()))
                .build()
                .subscribe(new Callback<Downloader.Result>(){
                    @Override
                    public void onFail(int err, String msg) {
                        task.toUI(92,new String[]{"false"});
                    }
                    @Override
                    public void onSuc(Downloader.Result result) {
                        if(result.isSuccess()){
                            // The task counts this as success only when the absolute path string
                            // equals the filePath it was given, so cache paths must already be
                            // absolute.
                            task.toUI(92,new String[]{"true",result.getTargetFile().getAbsolutePath()});
                        }else{
                            task.toUI(92,new String[]{"false"});
                        }
                    }
                });
            }catch(RejectedExecutionException ree){
                // A rejected submission is reported as a failed task at once, so the completion
                // check in DownloadTask can still finish.
                task.toUI(92,new String[]{"false"});
            }
        }
    }

    private void addDownloadTask(String url, String fileName) {

        // Only non-empty http or https URLs are queued; anything else is skipped and not counted
        // as a failure.
        if (!TextUtils.isEmpty(url)
                && (Scheme.HTTP == Scheme.parse(url) || Scheme.HTTPS == Scheme
                        .parse(url))) {
            DownloadTask task = new DownloadTask(url, fileName);
            mDownloadTaskList.add(task);
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.baidu.input.theme.AbsShareSkinHandler#prepareShareData()
     */
    @Override
    protected void prepareShareData() {
        // 准备数据
        sharing = true;
    }

    /**
     * QQ空间所需图片。
     */
    private void downloadQzoneAssets() {
        downloadAssetsFor((byte) 4);
    }

    /**
     * 微博所需图片。
     */
    private void downloadWeiboAssets() {
        downloadAssetsFor((byte) 5);
    }

    /**
     * QQ好友所需图片。
     */
    private void downloadQqAssets() {
        downloadAssetsFor((byte) 3);
    }

    /**
     * 朋友圈所需资源。
     */
    private void downloadWeixinCircleAssets() {
        downloadAssetsFor((byte) 2);
    }

    /**
     * With shareType 2 and a picture URL, the picture is fetched; otherwise the background is
     * fetched when present. The QR code and the platform's default image are added as well. A null
     * sc, from a failed copy, queues nothing.
     */
    private void downloadAssetsFor(byte targetType) {
        ShareSkinData.ShareContent sc = getShareContent(targetType);
        if (sc != null) {
            // 如果有预览图，还要下载这个，需要在最后合成图片
            if (!TextUtils.isEmpty(skinData.sharePicUrl)
                    && skinData.shareType == 2) {
                addDownloadTask(skinData.sharePicUrl, buildCachePath(
                        IMAGE_SUFFIXES[2], sc.platform));

            } else if (!TextUtils.isEmpty(skinData.shareBgPicUrl)) {
                // 默认情况下，用背景图，二维码等，合成预览图
                addDownloadTask(skinData.shareBgPicUrl, buildCachePath(
                        IMAGE_SUFFIXES[3], sc.platform));
            }

            // 二维码
            if (!TextUtils.isEmpty(skinData.shareQrcodeUrl)) {
                addDownloadTask(skinData.shareQrcodeUrl,
                        buildCachePath(IMAGE_SUFFIXES[4],
                                sc.platform));
            }

            // 默认图片，QQ空间和微博需要
            if (!TextUtils.isEmpty(sc.image)) {
                addDownloadTask(sc.image, buildCachePath(
                        IMAGE_SUFFIXES[0], sc.platform));
            }
        }
    }

    /**
     * 微信好友所需图片。
     */
    private void downloadWeixinAssets() {
        ShareSkinData.ShareContent sc = getShareContent((byte) 1);

        // The image and thumb are queued together or not at all, so "weixin" never gets one
        // without the other.
        if (sc != null
                && !(TextUtils.isEmpty(sc.image) || TextUtils
                        .isEmpty(sc.thumb))) {
            addDownloadTask(sc.image, buildCachePath(IMAGE_SUFFIXES[0],
                    sc.platform));

            addDownloadTask(sc.thumb, buildCachePath(IMAGE_SUFFIXES[1],
                    sc.platform));
        }
    }

    /**
     * 系统所需图片。
     */
    private void downloadSystemAssets() {
        // The same choices as downloadAssetsFor, plus the thumbnail, all keyed to the system
        // content's platform name.
        ShareSkinData.ShareContent sc = getShareContent((byte) 6);

        // 如果有预览图，还要下载这个，需要在最后合成图片
        if (!TextUtils.isEmpty(skinData.sharePicUrl)
                && skinData.shareType == 2) {
            addDownloadTask(skinData.sharePicUrl, buildCachePath(
                    IMAGE_SUFFIXES[2], sc.platform));

        } else if (!TextUtils.isEmpty(skinData.shareBgPicUrl)) {
            // 默认情况下，用背景图，二维码等，合成预览图
            addDownloadTask(skinData.shareBgPicUrl, buildCachePath(
                    IMAGE_SUFFIXES[3], sc.platform));
        }

        // 二维码
        if (!TextUtils.isEmpty(skinData.shareQrcodeUrl)) {
            addDownloadTask(skinData.shareQrcodeUrl, buildCachePath(
                    IMAGE_SUFFIXES[4], sc.platform));
        }

        // 默认图，QQ空间，微博需要
        if (!TextUtils.isEmpty(sc.image)) {
            addDownloadTask(sc.image, buildCachePath(IMAGE_SUFFIXES[0],
                    sc.platform));
        }

        // 默认略图，微信需要
        if (!TextUtils.isEmpty(sc.thumb)) {
            addDownloadTask(sc.thumb, buildCachePath(IMAGE_SUFFIXES[1],
                    sc.platform));
        }
    }

    private ShareSkinData.ShareContent getShareContent(byte targetType) {
        ShareSkinData.ShareContent sc = null;
        // Types 1 to 6 look up their platform entry by name; any other type finds nothing and goes
        // straight to the fallback.
        switch (targetType) {
        case 1:
            sc = skinData.getContentByPlatform("weixin");
            break;
        case 2:
            sc = skinData.getContentByPlatform("weixincircle");
            break;
        case 3:
            sc = skinData.getContentByPlatform("qq");
            break;
        case 4:
            sc = skinData.getContentByPlatform("qzone");
            break;
        case 5:
            sc = skinData.getContentByPlatform("weibo");
            break;
        case 6:
            sc = skinData.getContentByPlatform("system");
            break;
        default:
            break;
        }
        if (sc == null) {
            // 如果这里为空，用commonContent
            try {
                // The fallback copies commonContent and renames it from the handler's type field,
                // not targetType; for type 6 or any unlisted value the name stays "common". For
                // example, type 3 with no "qq" entry returns a copy named "qq".
                sc = skinData.commonContent.copy();
                switch (type) {
                case 1:
                    sc.platform = "weixin";
                    break;
                case 2:
                    sc.platform = "weixincircle";
                    break;
                case 3:
                    sc.platform = "qq";
                    break;
                case 4:
                    sc.platform = "qzone";
                    break;
                case 5:
                    sc.platform = "weibo";
                    break;
                default:
                    break;
                }
            } catch (CloneNotSupportedException e) {
                sc = null;
            }
        }
        return sc;
    }

    /** 下载任务。 */
    class DownloadTask implements INetListener{
        /** 下载地址 */
        private String url;
        /** 本地文件，包含完整路径 */
        private String filePath;

        /** 没开始=0，完成=1，失败=2，分享开始后才返回=3 */
        private volatile byte status = 0;

        /**
         * 创建DownloadTask的实例。
         * @param path 下载地址。
         * @param asFileName 下载的文件名称。
         */
        public DownloadTask(String path, String asFileName) {
            this.url = path;
            this.filePath = asFileName;
        }

        /**
         * 返回下载地址。
         *
         * @return 下载地址
         */
        public String getUrl() {
            return this.url;
        }

        /**
         * 返回文件名称。
         *
         * @return 文件名称
         */
        public String getFileName() {
            return filePath;
        }

        @Override
        public void toUI(int code, String[] result) {
            // Once sharing has begun, the result is recorded as status 3 and ignored. Otherwise
            // status becomes 1 or 2, and all tasks are scanned: any status 0 means wait, and after
            // that, sharing proceeds only if none is 2. For example, final statuses 1, 2 and 1
            // report failure.
            switch (code) {
            case 92:
                if(sharing){
                    status = 3;
                }else{
                    if (result != null && result.length > 1 && result[0].equals("true")
                            && this.filePath.equals(result[1])) {
                        status = 1;
                    }else{
                        status = 2;
                    }
                    boolean isOk = true;
                    for (DownloadTask task : mDownloadTaskList) {
                        if(task.status == 0){
                            // 还有任务未完成
                            return;
                        }else if(task.status == 2){
                            isOk = false;
                        }
                    }
                    // 所有均下载完成，继续
                    if (isOk) {
                        runOnWorker();
                    }else{
                        notifyShareComplete(false);
                    }
                }
                break;
            default:
                break;
            }
        }
    }
}
