/*
 * Fetches share data for an emoji item by id, downloads the images it names into a cache
 * directory, composes a final picture when needed and hands the result to a sharer or to a share
 * activity. startShare requests JSON on the IO scheduler, and toUI(93) parses it into
 * ShareSkinData and passes it to startShareData. startShareData clears the cache, queues downloads
 * for the chosen action, then either dispatches at once or waits for each DownloadTask to report
 * through toUI(92). run calls dispatchShare and then reports success. The cancelled flag,
 * startTime and the task list are shared across these steps, and every cache path embeds
 * startTime, so prepareCache must run before any buildFilePath call.
 */
package com.baidu.input.layout.store.emoji.share;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.aiboard.ImeUserExperienceActivity;
import okhttp3.ResponseBody;
import com.baidu.input.common.rx.Callback;
import com.baidu.input.common.rx.ISubscription;
import com.baidu.input.common.rx.RxUtils;
import com.baidu.input.common.share.ShareParam;
import com.baidu.input.common.share.Sharer;
import com.baidu.input.common.utils.IOUtils;
import com.baidu.input.common.utils.Scheme;
import com.baidu.input.ime.params.util.SkinPathUtil;
import com.baidu.input.layout.share.ShareInfo;
import com.baidu.input.layout.store.AbsStoreShareUtils;
import com.baidu.input.manager.FilesManager;
import com.baidu.input.network.INetListener;
import com.baidu.input.network.retrofit.APIWrapper;
import com.baidu.input.network.retrofit.Downloader;
import com.baidu.input.theme.JigsawUtils;
import com.baidu.input.theme.ShareSkinData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EmojiShareHandler implements INetListener, Runnable {
    /**
     * Base names of the cache files, always used by index: 0 is the final shared image (downloaded
     * or composed), 1 the thumbnail, 2 the share picture, 3 the background and 4 the QR code.
     */
    private static final String[] SHARE_FILE_NAMES = {
            "share_image", "share_thumb", "share_pic", "share_pic_bg", "share_qrcode"
    };

    /**
     * Set by cancelShare and cleared by prepareCache. It is volatile because download callbacks
     * and the share thread read it; once it is set, download results are dropped and the share
     * methods stop before calling Sharer or the activity.
     */
    protected volatile boolean cancelled = false;

    protected int id;
    /**
     * Chooses the request: 1 uses fetchByLevel and any other value uses fetchByOrder. It also
     * chooses the JSON shape: 0 parses the root object and any other value parses its "data"
     * object.
     */
    protected int mType;
    protected Context mContext;
    protected ShareSkinData shareData;
    protected AbsStoreShareUtils.OnShareListener shareListener;
    /**
     * Action code stored by startShare: 1 to 5 select one platform through getContentFor and
     * shareNormal, and 6 goes through shareMore.
     */
    protected byte shareAction;
    protected File shareCacheDir;
    /**
     * Time of the last prepareCache call, appended to every cache file name so that downloads and
     * later reads in one round resolve to the same paths.
     */
    private long startTime;

    /**
     * Tasks of the current round. startShareData clears the list, and each DownloadTask scans it
     * to decide whether the round has finished.
     */
    private List<DownloadTask> mDownloadTaskList = new ArrayList<DownloadTask>();
    /**
     * Holds the subscription of the most recently started download. cancelShare unsubscribes it,
     * while results from other downloads are dropped by the cancelled check in DownloadTask.toUI.
     */
    private ISubscription subscription;


    public EmojiShareHandler(Context context, int id, int type) {
        mContext = context;
        this.id = id;
        mType = type;
        // The cache directory is resolved once here; prepareCache deletes and recreates it at the
        // start of every share round.
        shareCacheDir = FilesManager.getInstance().getDir("share_cache");
    }

    /**
     * Notifies the listener, stores the action for the later dispatch and requests the share JSON.
     * Every outcome reaches toUI(93), including a failed body read, and a null parameter there
     * means failure.
     */
    public void startShare(byte type) {
        if (null != shareListener)
            shareListener.onShareStart();
        this.shareAction = type;
        (mType == 1 ? APIWrapper.fetchByLevel(id).schedule(RxUtils.getIoScheduler())
                : APIWrapper.fetchByOrder(id).schedule(RxUtils.getIoScheduler()))
                .subscribe(new Callback<ResponseBody>() {
            @Override
            public void onFail(int errorCode, String errorMsg) {
                toUI(93, null);
            }

            @Override
            public void onSuc(ResponseBody data) {
                try {
                    // ResponseBody.string() reads the whole body and can throw IOException, which
                    // is reported the same way as a network failure.
                    toUI(93, new String[]{data.string()});
                } catch (IOException e) {
                    toUI(93, null);
                }
            }
        });
    }

    @Override
    public void toUI(int what, String[] param) {
        switch (what) {
            case 93:
                // A null array, an empty array or an empty body string each end the share with
                // "fail" before any parsing happens.
                if (null == param || param.length == 0 || 0 == param[0].length()) {
                    if (null != shareListener)
                        shareListener.onShareComplete(new String[]{"fail"});
                } else {
                    ShareSkinData data = new ShareSkinData();
                    try {
                        JSONObject jsonObject = new JSONObject(param[0]);
                        // mType 0 responses carry their fields at the root, while other types wrap
                        // them in "data"; optJSONObject returns null when that key is absent.
                        data.parseFrom(mType != 0 ? jsonObject.optJSONObject("data") : jsonObject);
                        // startShareData catches its own exceptions and reports them, so the only
                        // errors caught here are JSON parse errors.
                        startShareData(data, shareAction);
                    } catch (JSONException e) {
                        if (null != shareListener)
                            shareListener.onShareComplete(new String[]{"fail"});
                    }
                }
                break;
            default:
                break;
        }
    }

    public void setShareListener(AbsStoreShareUtils.OnShareListener shareListener) {
        this.shareListener = shareListener;
    }

    /**
     * Action 6 shares to several platforms at once through an activity; every other action value
     * goes through shareNormal.
     */
    protected void dispatchShare() {
        if (shareAction == 6)
            shareMore();
        else
            shareNormal();
    }

    /**
     * Starts a share round: stamps startTime, resets cancelled and rebuilds an empty cache
     * directory. It returns the result of mkdirs, which is false when shareCacheDir is null or the
     * directory was not created; startShareData then returns without any listener call.
     */
    protected boolean prepareCache() {
        startTime = System.currentTimeMillis();
        cancelled = false;
        boolean made = false;
        if (null != shareCacheDir) {
            if (shareCacheDir.exists())
                clearDir(shareCacheDir);
            made = shareCacheDir.mkdirs();
        }
        return made;
    }

    /**
     * 删除文件或文件夹下所有文件
     */
    private void clearDir(File dir) {
        // Deletes depth first so that each directory is already empty when its own delete runs.
        // The starting directory is removed too, which is why prepareCache calls mkdirs
        // afterwards.
        if (!dir.exists()) return;
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (null == files || files.length == 0)
                dir.delete();
            else {
                for (File f : files) {
                    clearDir(f);
                }
                dir.delete();
            }
        }
    }

    /**
     * Used for action 1 on platform 1. With a URL it shares a web page using the thumb path, or
     * the image when the thumb is empty; without a URL it shares that same thumb-or-image as a
     * picture.
     */
    protected void shareLink(ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(shareInfo.getUrl())) {
            String thumb;
            if (!TextUtils.isEmpty(shareInfo.getThumb()))
                thumb = shareInfo.getThumb();
            else
                thumb = shareInfo.getImage();
            Sharer.getInstance(mContext).shareWebPage(1,
                    shareInfo.getTitle(), shareInfo.getDescription(), thumb, shareInfo.getUrl(), null);
        } else {
            String image;
            if (!TextUtils.isEmpty(shareInfo.getThumb()))
                image = shareInfo.getThumb();
            else
                image = shareInfo.getImage();
            if (!TextUtils.isEmpty(image))
                Sharer.getInstance(mContext).shareImage(1, image, null);
        }
    }

    /**
     * 分享到朋友圈
     *
     * @param shareInfo
     * @param type      0: 链接和缩略图; 2: 只分享图片
     */
    protected void shareByType(ShareInfo shareInfo, int type) {
        // Only types 0 and 2 send anything. Type 0 needs a URL and shares a web page to platform
        // 2, and type 2 needs an image path and shares the image alone; any other type, including
        // 1, shares nothing.
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(shareInfo.getUrl())) {
                    String thumb;
                    if (!TextUtils.isEmpty(shareInfo.getThumb()))
                        thumb = shareInfo.getThumb();
                    else
                        thumb = shareInfo.getImage();
                    Sharer.getInstance(mContext).shareWebPage(2,
                            shareInfo.getTitle(), shareInfo.getDescription(), thumb, shareInfo.getUrl(), null);
                }
                break;
            case 2:
                if (!TextUtils.isEmpty(shareInfo.getImage())) {
                    String image = shareInfo.getImage();
                    Sharer.getInstance(mContext).shareImage(2, image, null);
                }
                break;
        }
    }

    protected void shareTextOrImage(ShareInfo shareInfo, int type) {
        // On platform 3, type 0 with a URL sends plain text: title "Hi" and URL "u" give "Hi\nu".
        // Every other case sends the image path, if one is set.
        if (type == 0 && !TextUtils.isEmpty(shareInfo.getUrl())) {
            String text = shareInfo.getTitle() + "\n" + shareInfo.getUrl();
            Sharer.getInstance(mContext).shareText(3, text, null);
        } else if (!TextUtils.isEmpty(shareInfo.getImage())) {
            Sharer.getInstance(mContext).shareImage(3, shareInfo.getImage(), null);
        }
    }

    protected void shareImageWithText(ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            // Request type 4 sends the image with the title and URL, joined by a newline, as its
            // title, on platform 2.
            ShareParam shareParam = new ShareParam().setType(4)
                    .setPlatform(2).setTitle(shareInfo.getTitle() + "\n"
                            + shareInfo.getUrl()).setImage(shareInfo.getImage());
            Sharer.getInstance(mContext).share(shareParam);
        }
    }

    protected void shareImage(ShareInfo shareInfo) {
        if (!TextUtils.isEmpty(shareInfo.getImage())) {
            // Request type 5 sends the image with the title alone, on platform 2.
            ShareParam shareParam = new ShareParam().setType(5)
                    .setPlatform(2).setTitle(shareInfo.getTitle())
                    .setImage(shareInfo.getImage());
            Sharer.getInstance(mContext).share(shareParam);
        }
    }

    /**
     * Launches ImeUserExperienceActivity with the whole ShareInfo array under
     * "common_share_param", along with fixed key, action and wx_stay_text extras. A null array
     * launches nothing.
     */
    protected void startShareActivity(ShareInfo[] shareInfo) {
        if (null != shareInfo) {
            Intent intent = new Intent();
            intent.setClass(mContext, ImeUserExperienceActivity.class);
            intent.putExtra("key", (byte) 9);
            intent.putExtra("wx_stay_text", false);
            intent.putExtra("action", (byte) 8);
            intent.putExtra("common_share_param", shareInfo);
            mContext.startActivity(intent);
        }
    }

    protected String buildFilePath(String desName, String platform) {
        // Joins the directory, base name, platform and startTime. For example, base share_thumb,
        // platform weixin and startTime 1000 give shareCacheDir/share_thumb_weixin1000 followed by
        // SkinPathUtil.exts[20]. Download targets and later reads use this same formula, so they
        // match only within one round.
        return shareCacheDir + File.separator + desName + '_' + platform
            + startTime + SkinPathUtil.exts[20];
    }

    /**
     * Writes bmp as JPEG at quality 100, first deleting any existing file. Any exception,
     * including a null bitmap left by a failed decode, makes it return false; closeQuietly in
     * finally covers the paths where close was never reached.
     */
    protected boolean saveBitmap(Bitmap bmp, String targetPath) {
        boolean result = false;
        FileOutputStream stream = null;
        try {
            File targetFile = new File(targetPath);
            if (targetFile.exists()) targetFile.delete();
            stream = new FileOutputStream(targetFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            stream.flush();
            stream.close();
            result = true;
        } catch (Exception e) {
            // ignore
        } finally {
            IOUtils.closeQuietly(stream);
        }
        return result;
    }

    /**
     * Clears the cache and the task list, then lets the prepare method for the action queue its
     * downloads. With no queued tasks (null data, an unknown action or no usable URLs) it
     * dispatches at once; otherwise the DownloadTask callbacks drive completion. Any exception
     * here ends the share with "fail".
     */
    public void startShareData(ShareSkinData data, byte shareType) {
        try {
            if (!prepareCache()) return;
            // Must be set before the prepare methods run, because they read it through
            // getContentFor.
            shareData = data;
            mDownloadTaskList.clear();
            if (null != data) {
                switch (shareType) {
                    case 1:
                        prepareSessionDownloads();
                        break;
                    case 2:
                        prepareCircleDownloads();
                        break;
                    case 3:
                        prepareQqDownloads();
                        break;
                    case 4:
                        prepareQzoneDownloads();
                        break;
                    case 5:
                        prepareWeiboDownloads();
                        break;
                    case 6:
                        prepareMoreDownloads();
                        break;
                    default:
                        break;
                }
            }
            if (mDownloadTaskList.isEmpty()) {
                dispatchOnThread();
            } else {
                startDownloads();
            }
        } catch (Exception e) {
            if (null != shareListener)
                shareListener.onShareComplete(new String[]{"fail"});
        }
    }

    /**
     * Share work decodes and writes bitmaps, so on the main looper it is moved to a new thread. On
     * any other thread, such as a callback thread, it runs inline.
     */
    private void dispatchOnThread() {
        Looper myLooper = Looper.myLooper();
        if (myLooper == Looper.getMainLooper()) {
            new Thread(this).start();
        } else {
            run();
        }
    }

    @Override
    public void run() {
        // onShareComplete("success") follows whenever dispatchShare returns, whether or not that
        // call reached Sharer or the activity.
        dispatchShare();
        if (null != shareListener)
            shareListener.onShareComplete(new String[]{"success"});
    }

    /**
     * Builds one ShareInfo from the content for shareAction and returns without sharing when that
     * platform has no content. The thumb and image fields always point at cache paths, whether or
     * not those files were downloaded.
     */
    protected void shareNormal() {
        ShareInfo shareInfo = new ShareInfo();
        ShareSkinData.ShareContent content = getContentFor(shareAction);
        if (null == content) return;
        shareInfo.setPlatform(content.platform);
        shareInfo.setTitle(content.title);
        shareInfo.setDescription(content.description);
        shareInfo.setUrl(content.url);
        shareInfo.setThumb(buildFilePath(SHARE_FILE_NAMES[1], content.platform));

        // Action 1 shares the downloaded image and thumb unchanged. Other actions first compose
        // share_image from the parts their prepare method downloaded: shareType 1 builds a jigsaw,
        // and 2 builds a picture with a QR code.
        if (shareAction != 1) {
            switch (shareData.shareType) {
                case 1:
                    buildJigsawPic(content);
                    break;
                case 2:
                    composePic(content);
                    break;
            }
        }
        shareInfo.setImage(buildFilePath(SHARE_FILE_NAMES[0], content.platform));

        // Checked after the slow composition step, so a cancel made during composition stops the
        // share before any Sharer call.
        if (cancelled) return;
        switch (shareAction) {
            case 1:
                shareLink(shareInfo);
                break;

            case 2:
                // shareType also serves as the mode for shareByType and shareTextOrImage.
                shareByType(shareInfo, shareData.shareType);
                break;

            case 3:
                shareTextOrImage(shareInfo, shareData.shareType);
                break;

            case 4:
                shareImageWithText(shareInfo);
                break;

            case 5:
                shareImage(shareInfo);
                break;
        }
    }

    /**
     * Composes one picture from the "system" content and gives every platform entry the same image
     * and thumb paths. Per-platform texts fall back to the common values when they are empty.
     */
    protected void shareMore() {
        ShareSkinData.ShareContent common = getContentFor((byte) 6);
        if (null == common) return;
        switch (shareData.shareType) {
            case 1:
                buildJigsawPic(common);
                break;
            case 2:
                composePic(common);
                break;
        }

        ShareInfo[] shareInfo = new ShareInfo[shareData.platformContents.size()];
        for (int i = 0; i < shareData.platformContents.size(); i++) {
            ShareSkinData.ShareContent content = shareData.platformContents.get(i);
            ShareInfo share = new ShareInfo();
            // Entries for "system" are renamed "more" before they reach the share activity.
            share.setPlatform("system".equals(content.platform) ? "more" : content.platform);
            share.setUrl(TextUtils.isEmpty(content.url) ? common.url : content.url);
            String title = TextUtils.isEmpty(content.title) ? common.title : content.title;
            share.setTitle(title);
            String desc = content.description;
            if (TextUtils.isEmpty(desc)) desc = common.description;
            // For qq and qzone the description is replaced by title plus URL: an empty qq title
            // with common title "Hi" and common URL "u" gives "Hiu". Weibo uses the title alone.
            if ("qq".equals(content.platform) || "qzone".equals(content.platform)) {
                desc = title + (TextUtils.isEmpty(share.getUrl()) ? "" : share.getUrl());
            } else if ("weibo".equals(content.platform)) {
                desc = title;
            }
            share.setDescription(desc);
            // the composed picture, if any, is saved as share_image
            share.setImage(buildFilePath(SHARE_FILE_NAMES[0], common.platform));
            share.setThumb(buildFilePath(SHARE_FILE_NAMES[1], common.platform));
            shareInfo[i] = share;
        }
        if (cancelled) return;
        startShareActivity(shareInfo);
    }

    /**
     * 将分享图片与二维码合成，保存为 share_image
     */
    private String composePic(ShareSkinData.ShareContent content) {
        try {
            Bitmap decodeFile = BitmapFactory.decodeFile(buildFilePath(SHARE_FILE_NAMES[2], content.platform));
            Bitmap bitmap = BitmapFactory.decodeFile(buildFilePath(SHARE_FILE_NAMES[4], content.platform));
            // Both inputs come from this round's downloads (share_pic and share_qrcode); any
            // exception during decoding, composition or saving makes the method return null.
            bitmap = JigsawUtils.composeSkinPreview(decodeFile, bitmap);
            String target = buildFilePath(SHARE_FILE_NAMES[0], content.platform);
            saveBitmap(bitmap, target);
            return target;
        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    /**
     * 将背景图、分享图片和二维码拼接，保存为 share_image
     */
    private String buildJigsawPic(ShareSkinData.ShareContent data) {
        String background = buildFilePath(SHARE_FILE_NAMES[3], data.platform);
        String image = buildFilePath(SHARE_FILE_NAMES[0], data.platform);
        try {
            Bitmap backgroundBitmap = BitmapFactory.decodeFile(background);
            // share_image is both an input and the output path here, so the jigsaw result replaces
            // the downloaded image it was built from.
            Bitmap imageBitmap = BitmapFactory.decodeFile(image);
            String qrcode = buildFilePath(SHARE_FILE_NAMES[4], data.platform);
            Bitmap qrcodeBitmap = BitmapFactory.decodeFile(qrcode);
            backgroundBitmap = JigsawUtils.composeJigsaw(backgroundBitmap, imageBitmap, qrcodeBitmap);
            String target = buildFilePath(SHARE_FILE_NAMES[0], data.platform);
            saveBitmap(backgroundBitmap, target);
            return target;
        } catch (Exception e) {
            // ignore
            return null;
        }
    }

    /**
     * Starts all queued downloads at once. Each result reaches its own task's toUI(92), with
     * "true" and the target path on success or "false" otherwise.
     */
    private void startDownloads() {
        for (DownloadTask task : mDownloadTaskList) {
            // Overwritten on each pass, so after the loop only the subscription of the last
            // download is held.
            subscription = new Downloader.Builder()
                    .setUrl(task.getUrl())
                    .setTargetFile(new File(task.getFileName()))
                    .build()
                    .subscribe(new Callback<Downloader.Result>() {
                @Override
                public void onFail(int errorCode, String errorMsg) {
                    task.toUI(92, new String[]{"false"});
                }

                @Override
                public void onSuc(Downloader.Result data) {
                    if (data.isSuccess()) task.toUI(92, new String[]{"true", task.getFileName()});
                    else task.toUI(92, new String[]{"false"});
                }
            });
        }
    }

    private void addDownloadTask(String url, String name) {
        // Empty URLs and schemes other than HTTP and HTTPS are skipped silently, so a round can
        // end with no downloads and dispatch straight away.
        if (TextUtils.isEmpty(url)) return;
        if (Scheme.HTTP != Scheme.fromUrl(url) && Scheme.HTTPS != Scheme.fromUrl(url)) return;
        DownloadTask downloadTask = new DownloadTask(url, name);
        mDownloadTaskList.add(downloadTask);
    }

    /**
     * The flag is set first so that callbacks arriving afterwards are dropped; the next
     * prepareCache resets it.
     */
    protected void cancelShare() {
        cancelled = true;
        if (subscription != null) {
            subscription.unsubscribe();
            subscription = null;
        }
    }

    /**
     * 分割线，下面是每个渠道的图片下载规则
     */
    private void prepareSessionDownloads() {
        // Needs both the image and the thumb URL; if either is empty, nothing is queued for this
        // action.
        ShareSkinData.ShareContent content = getContentFor((byte) 1);
        if (null != content) {
            if (TextUtils.isEmpty(content.image) || TextUtils.isEmpty(content.thumb)) return;
            addDownloadTask(content.image, buildFilePath(SHARE_FILE_NAMES[0], content.platform));
            addDownloadTask(content.thumb, buildFilePath(SHARE_FILE_NAMES[1], content.platform));
        }
    }

    private void prepareCircleDownloads() {
        ShareSkinData.ShareContent content = getContentFor((byte) 2);
        if (null != content) {
            // Downloads match what shareNormal composes for the same shareType: 1 adds the
            // background and QR code for buildJigsawPic, 2 adds the share picture and QR code for
            // composePic, and 0 fetches only the image and thumb.
            switch (shareData.shareType) {
                case 0:
                    // 普通链接
                    if (!TextUtils.isEmpty(content.image))
                        addDownloadTask(content.image, buildFilePath(SHARE_FILE_NAMES[0], content.platform));
                    if (!TextUtils.isEmpty(content.thumb))
                        addDownloadTask(content.thumb, buildFilePath(SHARE_FILE_NAMES[1], content.platform));
                    break;
                case 1:
                    // 背景图(shareBgPicUrl) + 二维码 shareQrcodeUrl
                    if (!TextUtils.isEmpty(shareData.shareBgPicUrl))
                        addDownloadTask(shareData.shareBgPicUrl, buildFilePath(SHARE_FILE_NAMES[3], content.platform));
                    if (!TextUtils.isEmpty(shareData.shareQrcodeUrl))
                        addDownloadTask(shareData.shareQrcodeUrl, buildFilePath(SHARE_FILE_NAMES[4], content.platform));
                    if (!TextUtils.isEmpty(content.image))
                        addDownloadTask(content.image, buildFilePath(SHARE_FILE_NAMES[0], content.platform));
                    if (!TextUtils.isEmpty(content.thumb))
                        addDownloadTask(content.thumb, buildFilePath(SHARE_FILE_NAMES[1], content.platform));
                    break;
                case 2:
                    // 分享图片(sharePicUrl) + 二维码 shareQrcodeUrl
                    if (!TextUtils.isEmpty(shareData.sharePicUrl))
                        addDownloadTask(shareData.sharePicUrl, buildFilePath(SHARE_FILE_NAMES[2], content.platform));
                    if (!TextUtils.isEmpty(shareData.shareQrcodeUrl))
                        addDownloadTask(shareData.shareQrcodeUrl, buildFilePath(SHARE_FILE_NAMES[4], content.platform));
                    if (!TextUtils.isEmpty(content.image))
                        addDownloadTask(content.image, buildFilePath(SHARE_FILE_NAMES[0], content.platform));
                    if (!TextUtils.isEmpty(content.thumb))
                        addDownloadTask(content.thumb, buildFilePath(SHARE_FILE_NAMES[1], content.platform));
                    break;
            }
        }
    }

    private void prepareWeiboDownloads() {
        // 这个是分享图片
        prepareDownloadsFor((byte) 5);
    }

    private void prepareQqDownloads() {
        prepareDownloadsFor((byte) 3);
    }

    private void prepareQzoneDownloads() {
        prepareDownloadsFor((byte) 4);
    }

    private void prepareMoreDownloads() {
        // Background, picture and QR code are named with commonContent's platform; the image and
        // thumb are named with the platform of the "system" content from getContentFor(6).
        if (!TextUtils.isEmpty(shareData.shareBgPicUrl))
            addDownloadTask(shareData.shareBgPicUrl, buildFilePath(SHARE_FILE_NAMES[3], shareData.commonContent.platform));
        if (!TextUtils.isEmpty(shareData.sharePicUrl)) {
            addDownloadTask(shareData.sharePicUrl, buildFilePath(SHARE_FILE_NAMES[2], shareData.commonContent.platform));
        }
        if (!TextUtils.isEmpty(shareData.shareQrcodeUrl)) {
            addDownloadTask(shareData.shareQrcodeUrl, buildFilePath(SHARE_FILE_NAMES[4], shareData.commonContent.platform));
        }

        ShareSkinData.ShareContent content = getContentFor((byte) 6);
        if (null != content) {
            if (!TextUtils.isEmpty(content.image))
                addDownloadTask(content.image, buildFilePath(SHARE_FILE_NAMES[0], content.platform));
            if (!TextUtils.isEmpty(content.thumb))
                addDownloadTask(content.thumb, buildFilePath(SHARE_FILE_NAMES[1], content.platform));
        }
    }

    /**
     * Queues the picture, background and QR code plus the platform image, but no thumbnail.
     * Nothing is queued when the platform has no content.
     */
    private void prepareDownloadsFor(byte type) {
        ShareSkinData.ShareContent content = getContentFor(type);
        if (null != content) {
            if (!TextUtils.isEmpty(shareData.sharePicUrl))
                addDownloadTask(shareData.sharePicUrl, buildFilePath(SHARE_FILE_NAMES[2], content.platform));
            if (!TextUtils.isEmpty(shareData.shareBgPicUrl))
                addDownloadTask(shareData.shareBgPicUrl, buildFilePath(SHARE_FILE_NAMES[3], content.platform));
            if (!TextUtils.isEmpty(shareData.shareQrcodeUrl))
                addDownloadTask(shareData.shareQrcodeUrl, buildFilePath(SHARE_FILE_NAMES[4], content.platform));
            if (!TextUtils.isEmpty(content.image))
                addDownloadTask(content.image, buildFilePath(SHARE_FILE_NAMES[0], content.platform));
        }
    }

    /**
     * Maps 1 to weixin, 2 to weixincircle, 3 to qq, 4 to qzone and 5 to weibo; 6 and any other
     * value fall back to "system". The result may be null, and every caller checks for that.
     */
    private ShareSkinData.ShareContent getContentFor(byte actionType) {
        ShareSkinData.ShareContent content;
        switch (actionType) {
            case 1:
                content = shareData.getContentByPlatform("weixin");
                break;
            case 2:
                content = shareData.getContentByPlatform("weixincircle");
                break;
            case 4:
                content = shareData.getContentByPlatform("qzone");
                break;
            case 3:
                content = shareData.getContentByPlatform("qq");
                break;
            case 5:
                content = shareData.getContentByPlatform("weibo");
                break;
            default:
                content = shareData.getContentByPlatform("system");
                break;
        }
        return content;
    }

    /**
     * Records the outcome of one download; its callback scans the outer task list to decide
     * whether the whole round is done.
     */
    class DownloadTask implements INetListener {
        private String url;
        private String fileName;
        /**
         * Written by this task's download callback and read by the callbacks of other tasks, hence
         * volatile.
         */
        private volatile byte state = 0; // 0 is pending, 1 is success, 2 is error, 3 is cancelled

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
        public void toUI(int what, String[] param) {
            switch (what) {
                case 92:
                    // After a cancel, a result only marks its task as cancelled (3); no dispatch
                    // or listener call follows.
                    if (!cancelled) {
                        // Success needs "true" and a path equal to this task's target; anything
                        // else counts as an error.
                        if (null != param && param.length > 1 && param[0].equals("true") && fileName.equals(param[1]))
                            state = 1;
                        else
                            state = 2;
                        // Any pending task stops the check. Once none is pending, a single error
                        // fails the round: tasks finishing success, success, error leave states 1,
                        // 1, 2 and produce "fail", while three successes dispatch the share.
                        boolean allSuccess = true;
                        for (DownloadTask task : mDownloadTaskList) {
                            if (task.state == 0) {
                                return;
                            } else if (task.state == 2) {
                                allSuccess = false;
                            }
                        }
                        if (allSuccess)
                            dispatchOnThread();
                        else if (null != shareListener)
                            shareListener.onShareComplete(new String[]{"fail"});
                    } else
                        state = 3;
                    break;
                default:
                    break;
            }
        }
    }

}
